/*
 * Shows a shake-to-open prompt for a splash ad: a swinging phone icon over a tinted mask and a
 * title, backed by a ShakeDetector. The owner must call bind, which fills in the title and mask
 * colour from the FeedAd, sets the title margin for the rect or non-rect layout, creates and
 * registers the detector, and resets triggered. Detector callbacks pass the highest speed seen to
 * the caller. The first shake while the view is visible becomes a single onShake, with optional
 * vibration. Tapping the mask calls onShake directly. Detaching unregisters the detector and stops
 * the animation; reattaching restarts only the animation.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Vibrator;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.viewcheck.ViewStateCheckUtil;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public class ShakeSensorView extends RelativeLayout {
    public interface OnShakeCallback {
        void onShake();

        void onSpeedChanged(int speed);
    }

    /**
     * Created on the first bind and reused afterwards; each bind replaces its callback.
     */
    public ShakeDetector shaker;
    public View shakeIconMask;
    View iconView;
    public TextView titleView;
    public ObjectAnimator shakeAnimator;
    /**
     * Set by the first accepted shake; it blocks further shakes and speed reports until the next
     * bind.
     */
    public boolean triggered = false;
    /**
     * Highest speed reported so far; bind does not reset it.
     */
    int shakeValue = 0;
    /**
     * True only after onPagePause has unregistered the detector; onPageResume re-registers only in
     * that state.
     */
    public boolean paused = false;

    public ShakeSensorView(Context context) {
        super(context);
        initViews();
    }
    /**
     * Unregisters the detector and drops the animator, so onAttachedToWindow has nothing to
     * restart. Does nothing if bind has never run.
     */
    private void onPagePause() {
        Logger2.writeToFile("ShakeSensorView : onPagePause");
        if (shaker != null) {
            paused = true;
            shaker.unregister();
            if (shakeAnimator != null) {
                shakeAnimator.cancel();
                shakeAnimator = null;
            }
        }
    }

    public View getSensorMask() {
        return shakeIconMask;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Restarts an animation cancelled by an earlier detach; on the first attach the animator
        // has already been started by initViews.
        if (shakeAnimator != null && !shakeAnimator.isStarted()) {
            shakeAnimator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if(shaker != null){
            shaker.unregister();
        }
        if (shakeAnimator != null) {
            // The animator is kept, so a later attach can start it again.
            shakeAnimator.cancel();
        }
    }

    /**
     * Accepts a colour with or without the leading '#'; an empty value uses the default string.
     */
    public void setIconMask(String color) {
        if (shakeIconMask == null) {
            return;
        }

        if (TextUtils.isEmpty(color)) {
            color = "#A1000000";
        }

        // Example: FF3366 becomes #FF3366.
        if (!color.startsWith("#")) {
            color = "#" + color;
        }

        // The background must be a GradientDrawable; if there is no background, nothing is tinted.
        GradientDrawable drawable = (GradientDrawable) shakeIconMask.getBackground();
        if (drawable == null) {
            return;
        }
        // Color.parseColor throws IllegalArgumentException for text it cannot parse.
        drawable.setColor(Color.parseColor(color));
        // A seven-character #RRGGBB colour carries no alpha, so an alpha of 160 out of 255 is
        // applied; an #AARRGGBB value keeps its own alpha.
        if (color.length() == 7) {
            drawable.setAlpha(160);
        }
    }

    private boolean isViewVisible(){
        return ViewStateCheckUtil.checkIsVisibility(this, 1);
    }
    /**
     * Re-registers only after onPagePause; the animator that pause dropped is not recreated.
     */
    private void onPageResume() {
        Logger2.writeToFile("ShakeSensorView : onPageResume");
        if (shaker != null) {
            if (!paused) {
                return;
            }
            paused = false;
            shaker.register();
        }
    }

    private void initViews() {
        View inflate = LayoutInflater.from(getContext()).inflate(ResourceHelper.getLayoutId(getContext(),
                "xm_ad_host_splash_shake_sensor_lay"), this);
        shakeIconMask = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_shake_sensor_icon_mask"));
        iconView = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_shake_sensor_icon"));
        // The icon swings around this pivot, 28 dp across and 70 dp down.
        iconView.setPivotX(AdCommonUtils.dpToPx(getContext(), 28));
        iconView.setPivotY(AdCommonUtils.dpToPx(getContext(), 70));
        titleView = inflate.findViewById(ResourceHelper.getId(getContext(),
                "host_shake_sensor_title"));
        // Nine keyframes over 1200 ms are 150 ms apart. The icon swings to 12, -14, 12 and -14
        // degrees, is back at 0 by 750 ms, and then rests for 450 ms.
        shakeAnimator = ObjectAnimator.ofFloat(iconView, "rotation", 0f, 12f, -14f, 12f, -14f, 0f, 0f, 0f, 0f);
        shakeAnimator.setDuration(1200);
        shakeAnimator.setRepeatCount(ValueAnimator.INFINITE);
        shakeAnimator.setRepeatMode(ValueAnimator.RESTART);
        shakeAnimator.setStartDelay(1000);
        shakeAnimator.start();
    }


    public ShakeSensorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }


    public ShakeSensorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * feedAd must be non-null; listener receives both shakes and mask taps.
     */
    public final void bind(FeedAd feedAd, boolean isRect, @NonNull OnShakeCallback listener) {
        triggered = false;
        ViewGroup.LayoutParams layoutParams = titleView.getLayoutParams();
        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) layoutParams;
            marginLayoutParams.bottomMargin = AdCommonUtils.dpToPx(getContext(), isRect ? 117f : 32f);
            titleView.setLayoutParams(marginLayoutParams);
        }
        String title = feedAd.adJumpText;
        if (TextUtils.isEmpty(title)) {
            // An empty adJumpText falls back to a fixed default prompt.
            title = "点击跳转至第三方页面";
        }
        titleView.setText(title);
        setIconMask(feedAd.shakeMaskColor);
        // A tap calls onShake directly, skipping the visibility and triggered checks that the
        // sensor path applies.
        shakeIconMask.setOnClickListener(new OnClickListener() {
            @Override
            public final void onClick(View v) {
                listener.onShake();
            }
        });
        if (shaker == null) {
            // The speed threshold comes from config, defaults to 380, and is fixed when the
            // detector is created; later binds keep the first detector.
            int shakeSpeed = JsonConfigStore.ConfigInstanceHolder.getInstance().getInt("splashShakeSpeed", 380);
            shaker = new ShakeDetector(getContext(), shakeSpeed);
        }
        shaker.callback = new ShakeDetector.SpeedCallback() {
            @Override
            public final void onSpeedChanged(int speed) {
                if (triggered) {
                    return;
                }
                // Reports a running maximum: speeds of 200, 450 and 300 are passed on as 200, 450
                // and 450.
                shakeValue = Math.max(shakeValue, speed);
                listener.onSpeedChanged(shakeValue);
            }

            @SuppressLint("MissingPermission")
            @Override
            public final void onShake() {
                // A shake while the view is not visible is ignored and does not set triggered, so
                // a later visible shake still counts.
                boolean visible = isViewVisible();
                System.out.println("ShakeSensorView : onShake  " + visible);
                if (!visible) {
                    return;
                }
                if (triggered) {
                    return;
                }
                // Set before vibrating and calling out, so only one shake is delivered per bind.
                triggered = true;
                try {
                    boolean ret = JsonConfigStore.ConfigInstanceHolder.getInstance().getBoolean("splashHasVibration", false);
                    if (ret) {
                        Vibrator vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
                        if (vibrator != null) {
                            vibrator.vibrate(500);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                listener.onShake();
            }
        };
        // The detector is registered again on every bind.
        shaker.register();
    }
}
