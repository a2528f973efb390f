/*
 * A full overlay that shows one of four states: hidden, loading with a spinning icon, load failed,
 * or no network. While visible it swallows all touches. Each show method and hide sets the icon,
 * text, click listener and visibility, starts or stops the single shared rotation animator, and
 * records the new state. A call for the state already shown returns at once, so repeated calls
 * neither restart the spinner nor replace the listener.
 */
package com.smart.app.jijia.novel.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bun.miitmdid.R;
import com.smart.app.jijia.novel.DebugLogUtil;

public class PageErrorView extends FrameLayout {
    private final ImageView iconView;
    private final TextView messageView;
    private Animator rotateAnimator;
    // 0 = hidden, 1 = loading, 2 = load failed, 3 = no network
    private int state = 0;

    /**
     * This is the only constructor, so the view is built through XML inflation or with null attrs.
     */
    public PageErrorView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(2131427579, this, true);
        final ViewGroup contentLayout = findViewById(R.id.content);
        iconView = findViewById(2131231372);
        messageView = findViewById(2131232146);

        // One full turn every 1000 ms; the linear interpolator keeps the speed constant, so each
        // restart shows no visible pause.
        ObjectAnimator animator = ObjectAnimator.ofFloat(iconView, "rotation", 0, 360).setDuration(1000);
        // The spinner runs until stopRotation cancels it.
        animator.setRepeatCount(ObjectAnimator.INFINITE);
        animator.setRepeatMode(ObjectAnimator.RESTART);
        animator.setInterpolator(new LinearInterpolator());

        rotateAnimator = animator;
    }

    private void stopRotation() {
        if (this.rotateAnimator.isRunning()) {
            this.rotateAnimator.cancel();
        }
        // Rotation is reset even when the animator was not running, so the failure icons never
        // appear tilted at the angle where the spinner stopped.
        iconView.setRotation(0);
    }

    private void startRotation() {
        if (!this.rotateAnimator.isRunning()) {
            this.rotateAnimator.start();
        }
    }

    public void showLoadFailed(View.OnClickListener clickListener) {
        // Because of this guard, calling showLoadFailed again with a different listener keeps the
        // first listener until another state is shown.
        if (state != 2) {
            setOnClickListener(clickListener);
            iconView.setImageResource(2131165825);
            messageView.setText("加载失败，点击重试");
            stopRotation();
            this.setVisibility(VISIBLE);
            state = 2;
        }
    }

    public void showNoNetwork(View.OnClickListener clickListener) {
        if (state != 3) {
            setOnClickListener(clickListener);
            iconView.setImageResource(2131165827);
            messageView.setText("网络未连接，请检查网络设置");
            stopRotation();
            this.setVisibility(VISIBLE);
            state = 3;
        }
    }

    public TextView getTextView() {
        return messageView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting every event keeps the inner views from ever getting touches; the events go
        // to this view's own onTouchEvent instead.
        super.onInterceptTouchEvent(ev);
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // super.onTouchEvent still runs so a set click listener fires. Returning true consumes
        // touches even with no listener, so nothing underneath reacts while the view is shown.
        super.onTouchEvent(event);
        return true;
    }

    public void hide() {
        if (state != 0) {
            DebugLogUtil.debug("PageErrorView", "setGone....");
            setOnClickListener(null);
            // The icon and text are cleared so a later show starts from empty views.
            iconView.setImageBitmap(null);
            messageView.setText(null);
            stopRotation();
            this.setVisibility(GONE);
            state = 0;
        }
    }

    public void showLoading() {
        // Loading clears any retry listener, so taps during loading do nothing. The view is made
        // visible before the spinner starts.
        if (state != 1) {
            setOnClickListener(null);
            iconView.setImageResource(2131165826);
            messageView.setText("努力加载中...");
            this.setVisibility(VISIBLE);
            startRotation();
            state = 1;
        }
    }
}
