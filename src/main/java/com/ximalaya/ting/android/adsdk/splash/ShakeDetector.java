/*
 * Detects shakes from the accelerometer. After register, each sensor event is dropped unless at
 * least 70 ms have passed since the last accepted one. For an accepted event, the change in the
 * acceleration vector since the previous sample is divided by the elapsed time and scaled to a
 * per-second rate. Rates above 1 go to a SpeedCallback, and rates at or above the threshold
 * trigger onShake. The callback is a public field that callers assign directly. Each register
 * should be paired with unregister.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.ximalaya.ting.android.adsdk.base.util.SystemServices;

/**
 * 用于检测用户的摇一摇操作。
 */
public final class ShakeDetector implements SensorEventListener {

    /**
     * Threshold in per-second change that counts as a shake.
     */
    private static final int DEFAULT_THRESHOLD = 200;

    /**
     * Events closer together than this are ignored, which also keeps deltaMs from being zero in
     * the division.
     */
    private static final int MIN_INTERVAL_MS = 70;

    private SensorManager sensorManager = null;

    /**
     * May be null, in which case events only update the stored samples. It receives onSpeedChanged
     * only if it is a SpeedCallback.
     */
    public ShakeCallback callback = null;

    private int threshold;

    /**
     * Starts at 0, so the first event passes the interval check with a very large deltaMs. It is
     * compared against zero samples, which gives a rate close to zero.
     */
    private long lastTimeMillis;

    private float lastX;

    private float lastY;

    private float lastZ;

    private ShakeDetector(Context appContext) {
        sensorManager = SystemServices.getSensorManager(appContext);
        threshold = DEFAULT_THRESHOLD;
    }

    public ShakeDetector(Context appContext, int threshold) {
        sensorManager = SystemServices.getSensorManager(appContext);
        this.threshold = threshold;
    }

    private void setListener(ShakeCallback callback) {
        this.callback = callback;
    }

    public final void register() {
        if (sensorManager != null) {
            Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public final void unregister() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        long now = System.currentTimeMillis();
        long deltaMs = now - lastTimeMillis;
        if (deltaMs < MIN_INTERVAL_MS) {
            return;
        }

        lastTimeMillis = now;
        float x = sensorEvent.values[SensorManager.DATA_X];
        float y = sensorEvent.values[SensorManager.DATA_Y];
        float z = sensorEvent.values[SensorManager.DATA_Z];

        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;

        lastX = x;
        lastY = y;
        lastZ = z;

        double difference = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ);
        // Example: a change of (3, 4, 0) has length 5; over 80 ms that is 62.5 per second, below
        // the default 200. A change of (12, 16, 0) has length 20, which gives 250 and triggers
        // onShake.
        double deltaPerSecond = difference / deltaMs * 1000.0;
        // The speed is reported before the shake check and truncated to an int, for example 62.5
        // becomes 62.
        if (callback != null && callback instanceof SpeedCallback && deltaPerSecond > 1.0) {
            ((SpeedCallback) callback).onSpeedChanged((int) deltaPerSecond);
        }
        if (deltaPerSecond >= threshold) {
            if (callback != null) {
                callback.onShake();
            }
        }
    }


    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface ShakeCallback {
        void onShake();
    }

    public interface SpeedCallback extends ShakeCallback {
        void onSpeedChanged(int speed);
    }
}
