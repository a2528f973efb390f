/*
 * Draws a circular progress ring whose arc and knob follow how far the phone has turned about its
 * vertical axis since the first rotation-vector sample. It reports once when that turn exceeds a
 * threshold. Sensor registration follows the aggregated visibility callback, which also resets the
 * baseline. onSensorChanged does nothing until an owner sets armed, threshold, delayMs and
 * listener; after that it turns each sample into a signed angle from the start, handling the wrap
 * at ±180 degrees, and requests redraws. onDraw makes the threshold check: on crossing it, it
 * unregisters the sensor, calls the listener and animates the arc to a full circle in the turn's
 * direction.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;

/**
 * 带重力感应的旋转
 */
public class SensorIndicateView extends VisibilityAggregatedCompatView implements SensorEventListener {

    /**
     * A turn in degrees, compared with a strict greater-than, so a turn of exactly 45 does not
     * trigger.
     */
    public static final int DEFAULT_THRESHOLD_ANGLE = 45;

    public interface OnAngleReachedListener {
        void onAngleReached();
    }


    private static final int STROKE_WIDTH_DP = 4;


    private Paint trackPaint;
    private Paint progressPaint;
    private Paint knobPaint;
    private int knobRadius;
    private RectF arcBounds;
    /**
     * Azimuth of the first sample after each registration; it is also moved to the current azimuth
     * after a jump of more than 30 degrees.
     */
    private float startAngle;
    private float currentAngle;
    /**
     * The last angle that caused a redraw; it is used only to filter out small and sudden changes.
     */
    private float displayAngle;
    /**
     * Time of the first sample; delayMs is measured from it.
     */
    private long lastSampleTime;
    /**
     * Once true, sensor input no longer affects drawing and only finalAngle is drawn.
     */
    private boolean finished;
    private float finalAngle;
    /**
     * Package-private so that InteractiveSensorView can set it along with listener, armed and
     * delayMs.
     */
    int threshold = DEFAULT_THRESHOLD_ANGLE;
    /**
     * Signed turn in degrees from startAngle, written by onSensorChanged and read by onDraw.
     */
    private float angle;
    private SensorManager sensorManager = null;
    /**
     * Reused by drawKnob on every frame, so nothing is allocated while drawing.
     */
    private final Path path = new Path();
    private final PathMeasure pathMeasure = new PathMeasure();
    private final Matrix matrix = new Matrix();
    private final RectF tmpRect = new RectF();
    OnAngleReachedListener listener;
    boolean armed = false;
    int delayMs;


    public SensorIndicateView(@NonNull Context context) {
        super(context);
        initPaints();
    }

    /**
     * Finds where the arc ends. The path's end matrix holds only a translation, so mapping an
     * empty rect at the origin moves it onto that point.
     */
    private void drawKnob(Canvas canvas, float sweep) {
        path.reset();
        // A sweep under 0.1 degree in either direction is replaced with 0.1 so the arc has some
        // length to measure.
        if (Math.abs(sweep) < 0.1f) {
            sweep = 0.1f;
        }
        // -90 degrees is the top of the circle, and positive sweeps run clockwise on the canvas.
        path.addArc(arcBounds, -90f, sweep);
        pathMeasure.setPath(path, false);
        pathMeasure.getMatrix(pathMeasure.getLength(), matrix, PathMeasure.POSITION_MATRIX_FLAG);
        tmpRect.setEmpty();
        matrix.mapRect(tmpRect);
        canvas.drawCircle(tmpRect.centerX(), tmpRect.centerY(), knobRadius, knobPaint);
    }

    private void drawProgress(Canvas canvas, float sweepAngle) {
        // The full track circle is drawn under the progress arc with the same stroke width.
        canvas.drawCircle(arcBounds.centerX(), arcBounds.centerY(), arcBounds.width() / 2f, trackPaint);
        canvas.drawArc(arcBounds, -90f, sweepAngle, false, progressPaint);
        drawKnob(canvas, sweepAngle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until onSizeChanged has set the bounds.
        if (arcBounds == null) return;
        if (finished) {
            drawProgress(canvas, finalAngle);
            return;
        }
        float current = angle;
        // Example: with a threshold of 45, an angle of -46 triggers, and the arc then animates
        // from -46 to -360, counterclockwise.
        if (Math.abs(current) > threshold) {
            if (sensorManager != null) {
                // Unregistered before the listener runs, so no further samples arrive.
                sensorManager.unregisterListener(this);
            }
            // Once finished is set, later draws skip this branch, so the listener is called at
            // most once for each instance.
            finished = true;
            if (listener != null) {
                listener.onAngleReached();
            }
            finalAngle = current;
            // Each update stores the value and redraws, completing the ring in 250 ms.
            ValueAnimator animator = ValueAnimator.ofFloat(current, current > 0f ? 360f : -360f);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public final void onAnimationUpdate(ValueAnimator animation) {
                    finalAngle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(250);
            animator.start();
            return;
        }
        drawProgress(canvas, current);
    }

    private final float[] rotationMatrix = new float[16];
    private final float[] orientation = new float[3];
    private boolean firstSample = true;

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Events from other sensor types are dropped; a null event passes this check and is caught
        // on the next line.
        if (event != null && event.sensor != null && event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR) {
            return; // we only request rotation vector
        }
        if (event == null) return;
        if (!armed) return;
        // lastSampleTime is 0 before the first sample, so the first event passes; later events are
        // ignored until delayMs has passed since the first sample.
        if (System.currentTimeMillis() - lastSampleTime < delayMs) {
            return;
        }

        SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
        SensorManager.getOrientation(rotationMatrix, orientation);
        // getOrientation gives the azimuth in radians from -π to π, so this value runs from -180
        // to 180 degrees.
        float azimuthDeg = (float) (orientation[0] * 180.0F / Math.PI);
        //current angle是当前旋转到的角度
        currentAngle = azimuthDeg;
        if (firstSample) {
            startAngle = azimuthDeg;
            firstSample = false;
            lastSampleTime = System.currentTimeMillis();
        } else {
            // Differing signs mean the reading may have crossed 0 or ±180. Example: start 170 and
            // current -170 give 180-170+180-170 = 20 degrees, while start 10 and current -10 give
            // -20.
            if (startAngle > 0 && currentAngle < 0) {
                if (startAngle > 90) {
                    angle = 180 - startAngle + 180 + currentAngle;
                } else {
                    angle = currentAngle - startAngle;
                }
            } else if (startAngle < 0 && currentAngle > 0) {
                // Example: start -170, current 170 gives 170+170-360 = -20 degrees.
                if (startAngle < -90) {
                    angle = currentAngle - startAngle - 360;
                } else {
                    // Example: start -10 and current 10 give 20 degrees.
                    angle = (-1* startAngle) + currentAngle;
                }
            } else {

                // When both readings share a sign, the plain difference is used; start 30 and
                // current 50 give 20.
                angle = currentAngle - startAngle;
            }
        }
        // Changes under 1 degree skip the redraw; angle itself has already been updated, and
        // onDraw reads angle rather than displayAngle.
        if (Math.abs(displayAngle - angle) < 1) {
            return;
        }

        // A jump of more than 30 degrees from the last drawn value resets the baseline to the
        // current azimuth instead of being drawn.
        if (Math.abs(displayAngle - angle) > 30) {
            startAngle = currentAngle;
            return;
        }
        displayAngle = angle;
        postInvalidate();
    }

    /**
     * Reads the sample delay from config, 0 when unset, then arms detection with the given
     * threshold and listener.
     */
    private void startDetection(int thresholdAngle, OnAngleReachedListener listener) {
        delayMs = JsonConfigStore.ConfigInstanceHolder.getInstance().getInt("splashSensorDelay", 0);
        armed = true;
        this.threshold = thresholdAngle;
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A 5 dp inset keeps the stroke and the knob inside the view.
        int pad = AdCommonUtils.dpToPx(getContext(), 5f);
        arcBounds = new RectF(pad, pad, getWidth() - pad, getHeight() - pad);
        invalidate();

    }

    private void initPaints() {
        // Every later use of sensorManager checks it for null first.
        sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);

        int stroke = AdCommonUtils.dpToPx(getContext(), STROKE_WIDTH_DP);
        knobRadius = AdCommonUtils.dpToPx(getContext(), 5f);


        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setAntiAlias(true);
        knobPaint.setColor(Color.parseColor("#ffffff"));
        knobPaint.setShadowLayer(1f, 0f, 0f, Color.parseColor("#19000000"));

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setAntiAlias(true);
        trackPaint.setStrokeJoin(Paint.Join.ROUND);
        trackPaint.setStrokeCap(Paint.Cap.ROUND);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(Color.parseColor("#99ffffff"));

        progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        progressPaint.setAntiAlias(true);
        progressPaint.setStrokeJoin(Paint.Join.ROUND);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setColor(Color.WHITE);

    }


    public SensorIndicateView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    final void setAggregatedVisible(boolean active) {
        super.setAggregatedVisible(active);
        if (sensorManager != null) {
            if (active) {
                firstSample = true;
                sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR), SensorManager.SENSOR_DELAY_UI);
            } else {
                sensorManager.unregisterListener(this);
            }
        }

    }


    public SensorIndicateView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaints();
    }

}
