/*
 * Shows the tilt-to-open prompt of a splash ad. It inflates a layout holding masks, a sensor
 * indicator and a phone icon, and loops a rocking animation on the icon from construction. The
 * owner must call configure, which sizes the masks and the indicator margin for the rect or
 * non-rect layout. On the UI thread, configure then arms the SensorIndicateView with a configured
 * threshold, a sample delay and a listener that may vibrate before passing the event on. The
 * rocking animator is cancelled once the view leaves the window or its window stops being visible.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;

public class InteractiveSensorView extends RelativeLayout {

    private SensorIndicateView sensorIndicate;
    private View topMask;
    private View bottomMask;
    private View indicateLay;
    private TextView titleView;
    private ImageView phoneIcon;
    /**
     * Started in initViews and set to null once cancelled; nothing in this class creates it again.
     */
    private ObjectAnimator rotateAnimator;

    public InteractiveSensorView(Context context) {
        super(context);
        initViews();
    }

    private void cancelAnimator() {
        if (rotateAnimator != null) {
            rotateAnimator.cancel();
            rotateAnimator = null;
        }
    }

    /**
     * Returns the indicator container found in initViews, or null if the inflated layout has no
     * view with that id.
     */
    public View getIndicateLay() {
        return indicateLay;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        //取消动画
        cancelAnimator();
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Any state other than VISIBLE, whether INVISIBLE or GONE, stops the animation for good.
        if (visibility != View.VISIBLE) {
            cancelAnimator();
        }
    }

    private void initViews() {
        // With this view as root, inflate attaches the layout and returns this view itself, so the
        // lookups below search this view's own children.
        View inflate = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext()))
                .inflate(ResourceHelper.getLayoutId(getContext(),
                        "xm_ad_host_splash_interactive_sensor_lay"), this);
        topMask = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_splash_interactive_sensor_mask_top"));
        bottomMask = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_splash_interactive_sensor_mask_bottom"));
        indicateLay = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_splash_interactive_sensor_real"));
        sensorIndicate = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_sensor_indicate"));
        phoneIcon = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_sensor_phone_icon"));
        titleView = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_sensor_title"));

        // Eight evenly spaced keyframes over 1200 ms are about 171 ms apart. The icon tips to -45
        // degrees at 171 ms and again at 514 ms, is back at 0 by 686 ms, and rests there for the
        // last 514 ms of each cycle.
        rotateAnimator = ObjectAnimator.ofFloat(phoneIcon, "rotation", 0f, -45f, 0f, -45f, 0f, 0f, 0f, 0f);
        rotateAnimator.setDuration(1200);
        rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
        // The 800 ms delay applies only before the first cycle; repeats restart with no pause.
        rotateAnimator.setStartDelay(800);
        rotateAnimator.start();
    }


    public InteractiveSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public InteractiveSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }


    /**
     * Call after construction so the views exist. isRect picks the larger sizes: masks of 260 dp
     * and 229 dp with a 140 dp indicator margin, against 197 dp, 112 dp and 30 dp otherwise.
     */
    public final void configure(boolean isRect, SensorIndicateView.OnAngleReachedListener listener) {
        ViewGroup.LayoutParams layoutParams = topMask.getLayoutParams();
        // The height is left unchanged when the mask has no layout params.
        if (layoutParams != null) {
            layoutParams.height = AdCommonUtils.dpToPx(getContext(), isRect ? 260f : 197f);
            topMask.setLayoutParams(layoutParams);
        }
        layoutParams = bottomMask.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.height = AdCommonUtils.dpToPx(getContext(), isRect ? 229f : 112f);
            bottomMask.setLayoutParams(layoutParams);
        }

        layoutParams = indicateLay.getLayoutParams();
        // The margin is set only when the params support margins, as the RelativeLayout params
        // given to inflated children do.
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.bottomMargin = AdCommonUtils.dpToPx(getContext(), isRect ? 140f : 30f);
            indicateLay.setLayoutParams(marginLayoutParams);
        }
        // The indicator's fields are set on the UI thread, the thread that draws the indicator and
        // reads them.
        TaskManager.getInstance().runOnUiThreadAuto(new Runnable() {
            @Override
            public final void run() {
                // Threshold in degrees.
                int value = JsonConfigStore.ConfigInstanceHolder.getInstance().getInt("splashSensorValue", SensorIndicateView.DEFAULT_THRESHOLD_ANGLE);
                Logger2.writeToFile("InteractiveSensorView : angle = " + value);
                // Wraps the caller's listener so that an optional vibration happens first.
                SensorIndicateView.OnAngleReachedListener angleListener = new SensorIndicateView.OnAngleReachedListener() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public final void onAngleReached() {
                        // Vibration errors are printed and swallowed, so the caller's listener
                        // still runs.
                        try {
                            boolean ret = JsonConfigStore.ConfigInstanceHolder.getInstance().getBoolean("splashHasVibration", false);
                            if (ret) {
                                Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                                if (vibrator != null) {
                                    // Vibrates for 500 ms, and only when the splashHasVibration
                                    // flag is true.
                                    vibrator.vibrate(500);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (listener != null) {
                            listener.onAngleReached();
                        }
                    }
                };
                // These four assignments do what SensorIndicateView.startDetection does. Setting
                // armed lets onSensorChanged start computing angles, and a delayMs of 0 means no
                // wait after the first sample.
                sensorIndicate.delayMs = JsonConfigStore.ConfigInstanceHolder.getInstance().getInt("splashSensorDelay", 0);
                sensorIndicate.armed = true;
                sensorIndicate.threshold = value;
                sensorIndicate.listener = angleListener;
            }
        });
    }
}
