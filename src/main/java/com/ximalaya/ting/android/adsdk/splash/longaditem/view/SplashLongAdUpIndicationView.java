/*
 * Shows a handle image and a text label, and loops an animation that moves the handle up to its
 * resting place. startAnimation builds, on its first call only, a 2000 ms translationY animation
 * that repeats without end. When that animation starts, and again on each repeat, a 500 ms set
 * plays that grows the handle from half size to full and slides it in from 5 dp to the left.
 * cancelAnimations stops both animations, and it also runs when the view is detached from the
 * window.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;

public class SplashLongAdUpIndicationView extends RelativeLayout {

	private ImageView handle;
	private ObjectAnimator handleAnimator;
	private AnimatorSet animatorSet;
	public TextView text;

	/**
	 * Inflates the layout with this view as root and attachToRoot true, then looks up the handle
	 * and text by resource name.
	 */
	private void initView() {
		LayoutInflater layoutInflater = LayoutInflater.from(getContext());
		layoutInflater = FactoryInstaller.wrapInflater(layoutInflater);
		View rootView = layoutInflater.inflate(
				ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_long_ad_up_indication_view"), this,
				true);
		handle = (ImageView) rootView.findViewById(ResourceHelper.getId(getContext(), "host_long_ad_up_handle"));
		text = (TextView) rootView.findViewById(ResourceHelper.getId(getContext(), "host_long_ad_up_text"));
	}

	public SplashLongAdUpIndicationView(Context context) {
		super(context);
		initView();
	}

	public SplashLongAdUpIndicationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SplashLongAdUpIndicationView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}

	/**
	 * The animator is created lazily and reused, so later calls only restart the existing one.
	 */
	public final void startAnimation() {
		if (handleAnimator == null) {
			// Moves the handle from 56 dp below its laid-out position up to 0.
			handleAnimator = ObjectAnimator.ofFloat(handle, "translationY",
					AdCommonUtils.dpToPx(getContext(), 56), 0f);
			handleAnimator.setRepeatCount(ObjectAnimator.INFINITE);
			// RESTART jumps back to the 56 dp offset at each cycle instead of running backwards.
			handleAnimator.setRepeatMode(ObjectAnimator.RESTART);

			handleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
			handleAnimator.setDuration(2000);
			handleAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationRepeat(Animator animation) {
					super.onAnimationRepeat(animation);
					// The set is created in onAnimationStart, hence the null check; restarting it
					// here replays the scale and slide at the top of every 2000 ms cycle.
					if (animatorSet != null) {
						animatorSet.start();
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					// Built only on the first start and kept for every later repeat and restart.
					if (animatorSet == null) {
						ObjectAnimator scaleLinearX = ObjectAnimator.ofFloat(handle, "scaleX", 0.5f, 1f);
						ObjectAnimator scaleLinearY = ObjectAnimator.ofFloat(handle, "scaleY", 0.5f, 1f);
						ObjectAnimator translateX = ObjectAnimator.ofFloat(handle, "translationX", -AdCommonUtils.dpToPx(getContext(), 5), 0f);
						animatorSet = new AnimatorSet();
						animatorSet.playTogether(scaleLinearX, scaleLinearY, translateX);
						// 500 ms in total, so each replay ends well inside one 2000 ms cycle.
						animatorSet.setDuration(300 + 200);
					}
					animatorSet.start();
				}
			});
		}
		handleAnimator.start();
	}

	private void showText() {
		if (text != null) {
			text.setVisibility(View.VISIBLE);
		}
	}


	private void hideText() {
		if (text != null) {
			text.setVisibility(View.INVISIBLE);
		}
	}


	/**
	 * Both animators are kept after cancelling, so a later startAnimation reuses them.
	 */
	public final void cancelAnimations() {
		if (handleAnimator != null) {
			handleAnimator.cancel();
		}
		if (animatorSet != null) {
			animatorSet.cancel();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Stops the endlessly repeating animation once the view leaves the window.
		cancelAnimations();
	}
}
