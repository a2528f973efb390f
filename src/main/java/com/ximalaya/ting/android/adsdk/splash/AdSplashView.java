/*
 * Hosts a splash ad. bindSplashAd stores the ad and the material and wraps the caller's
 * SplashController in a ForwardingSplashController. It then lets SplashComponentFactory pick a
 * component that draws the ad into this view, and finally wires up input. Input reaches the
 * controller through a plain click that can be debounced, and through an optional full-size flip
 * area whose flips, slide distances and taps become controller calls. A touch binder also records
 * the release position and may hide the ad. Slide progress reported by the controller is cached in
 * flipDistance and mirrored onto the flip area's margin, and ads with click type 2 get none of
 * this input wiring.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.bridge.viewcheck.AdCheckView;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IJumpMode;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.ClickTouchBinder;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

public class AdSplashView extends AdCheckView {
    /**
     * The component the factory chose for this ad; the finish and availability helpers below check
     * it for extra interfaces.
     */
    public BaseSplashAdComponent strategy;
    public ForwardingSplashController controller;
    public SplashAdMaterial material;
    public FeedAd adModel;
    /**
     * Null unless buildFlipView accepts the ad's jump mode; margin updates from slide progress are
     * applied to it.
     */
    public View flipView;
    /**
     * Latest slide distance from the controller's progress listener; it is null until the first
     * report, and the flip area then starts with a margin of 0.
     */
    public Integer flipDistance;
    /**
     * Time of the last accepted click, used by the 300ms click filter.
     */
    long lastClickTime;
    /**
     * Last recorded touch position, filled by the touch binder or by a flip-area tap and passed
     * along with clicks.
     */
    AdDownUpPositionModel downUpPosition;
    /**
     * Guards notifyFinish so that onFinish is not called again once it has run.
     */
    public boolean actionTriggered = false;

    public AdSplashView(Context context) {
        super(context);
    }

    /**
     * True only when the component implements SplashAdCheck and reports itself unavailable; any
     * other component counts as available.
     */
    private boolean isComponentUnavailable() {
        BaseSplashAdComponent component = strategy;
        return component instanceof SplashAdCheck && !((SplashAdCheck) component).isAvailable();
    }

    private boolean isFinishListener() {
        return strategy instanceof SplashFinishListener;
    }

    private boolean hasFinishListener() {
        return strategy instanceof SplashFinishListener;
    }

    /**
     * actionTriggered is set before onFinish is called, so a nested call from inside onFinish
     * returns early. A component that isn't a SplashFinishListener is skipped and leaves the flag
     * unset.
     */
    private void notifyFinish() {
        if (actionTriggered) {
            return;
        }
        BaseSplashAdComponent component = strategy;
        if (component instanceof SplashFinishListener) {
            actionTriggered = true;
            ((SplashFinishListener) component).onFinish();
        }
    }

    public AdSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdSplashView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The controller has to exist before the factory runs, because the component receives it, and
     * before initClickListeners, which reads its root layout and container.
     */
    public void bindSplashAd(FeedAd feedAd, @NonNull SplashAdMaterial material, SplashController splashController) {
        adModel = feedAd;
        this.material = material;
        new SplashComponentFactory();
        controller = createController(splashController);
        // pick the splash component by the ad's show style
        BaseSplashAdComponent component;
        // The factory picks it; with a null ad, component is null and the showAdView call
        // below throws.
        component = SplashComponentFactory.create(feedAd, controller);
        strategy = component;
        component.showAdView(feedAd, material, this);
        initClickListeners();
    }

    /**
     * Progress is cached in flipDistance as well as applied to flipView, which is still null on a
     * first bind; initClickListeners applies the cached value again after it builds the flip area.
     */
    private ForwardingSplashController createController(SplashController splashController) {
        return new ForwardingSplashController(splashController, new ForwardingSplashController.ProgressListener() {
            @Override
            public void onProgress(int distance) {
                flipDistance = distance;
                SplashViewUtils.setFlipAreaMargin(flipView, distance);
            }
        });
    }

    private void initClickListeners() {
        // Click type 2 skips every listener, including the touch binder and the flip area.
        if (adModel != null && adModel.getClickType() == 2) {
            return;
        }
        final OnClickListener clickListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean clickFilter = JsonConfigStore.getInstance().getBoolean("splashClickFilter", false);
                Logger2.writeToFile("SplashAdManager : splashClickFilter " + clickFilter + "   " + (System.currentTimeMillis() - lastClickTime < 300));
                // The 300ms filter applies only when the "splashClickFilter" config is on, and a
                // dropped click doesn't update lastClickTime. For example, with clicks at 1000 and
                // 1200 ms the second is dropped, and a third at 1350 ms is 350 ms after the last
                // accepted click and passes.
                if (System.currentTimeMillis() - lastClickTime < 300 && clickFilter) {
                    return;
                }
                lastClickTime = System.currentTimeMillis();
                controller.handleClick(downUpPosition, false, null);
            }
        };

        flipView = buildFlipView(adModel, new SplashViewUtils.FlipListener() {
            // Buffer reused on every tap for the jump view's screen position.
            int[] location = new int[2];
            @Override
            public void onFlip() {
                // A completed flip counts as a click with the jump flag set and no position.
                controller.handleClick(null, true, null);
            }

            @Override
            public void onFlipDistance(int distance) {
                controller.setSlideDistance(distance);
            }

            @Override
            public void onTap(MotionEvent event) {
                float x = event.getX();
                float y = event.getY();
                AdDownUpPositionModel positionModel = new AdDownUpPositionModel((int) x, (int) y);
                // Percent coordinates need a measured size, so they are skipped while the width or
                // height is 0; a tap at (540, 960) on a 1080x1920 view gives (0.5, 0.5).
                if (AdSplashView.this.getWidth() > 0 && AdSplashView.this.getHeight() > 0) {
                    positionModel.updateDownPercentXY(x / AdSplashView.this.getWidth(), y / AdSplashView.this.getHeight());
                }
                // A tap has no movement, so the up position equals the down position.
                positionModel.updateUpXY((int) x, (int) y);
                downUpPosition = positionModel;
                boolean isClickJumpView = false;
                ViewGroup group = controller.getRootLayout();
                if (group != null && event != null) {
                    // findViewById may return null here, and the bounds check is then skipped.
                    View jumpView = group.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "xm_ad_jump_view_id"));
                    if (jumpView != null) {
                        jumpView.getLocationOnScreen(location);
                        int left = location[0];
                        int top = location[1];
                        int right = left + jumpView.getMeasuredWidth();
                        int bottom = top + jumpView.getMeasuredHeight();
                        // Compares raw screen coordinates with the jump view's on-screen
                        // rectangle; because the comparisons are strict, a tap exactly on an edge
                        // does not count as a hit.
                        if (event.getRawX() > left && event.getRawX() < right
                                && event.getRawY() > top && event.getRawY() < bottom) {
                            isClickJumpView = true;
                        }
                    }
                }
                controller.handleClick(downUpPosition, isClickJumpView, null);
            }
        });
        if (flipView != null) {
            ViewGroup group = controller.getRootLayout();
            if (group != null) {
                flipView.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
                flipView.setId(ResourceHelper.getId(getContext(), "xm_ad_flip_area_view_id"));
                View jumpView = group.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "xm_ad_jump_view_id"));
                // Inserted right after the jump view, so it is drawn above the jump view and gets
                // touches first; onTap then picks out jump-view hits by their bounds.
                if (jumpView != null && jumpView.getParent() == group) {
                    group.addView(flipView, group.indexOfChild(jumpView) + 1);
                } else {
                    // place the flip area right above the content layout
                    ViewGroup contentLayout = controller.getContainer();
                    // Index 1 is used when the root is itself the content layout. Otherwise the
                    // area goes right after the content layout, or at the end (-1) when there is
                    // no content layout. If the content layout isn't a child of the root,
                    // indexOfChild gives -1 and the index becomes 0.
                    int index = 1;
                    if (group != contentLayout) {
                        if (contentLayout != null) {
                            index = 1 + group.indexOfChild(contentLayout);
                        } else {
                            index = -1;
                        }
                    }
                    // addView throws for an index past the child count, so such an index falls
                    // back to appending.
                    group.addView(flipView, index <= group.getChildCount() ? index : -1);
                }
            }
            // Runs even when no root layout was found and applies the cached slide distance, or 0
            // if there is none.
            SplashViewUtils.setFlipAreaMargin(flipView, flipDistance != null ? flipDistance.intValue() : 0);
        }
        ClickTouchBinder.bindTouchListener(this, new ClickTouchBinder.TouchCallback() {
            @Override
            public void onDownPercent(float xPercent, float yPercent) {

            }

            @Override
            public void onUpPosition(AdDownUpPositionModel positionModel) {
                downUpPosition = positionModel;
            }

            @Override
            public void onTouchUp() {
                // Unless clickableAreaType is 2, every touch release asks the controller to hide
                // the ad.
                if (adModel != null && adModel.clickableAreaType == 2) {
                    return;
                }
                if (controller != null) {
                    controller.hideAd();
                }
            }
        });
        setOnClickListener(clickListener);
    }

    private View buildFlipView(FeedAd feedAd, final SplashViewUtils.FlipListener listener) {
        // A flip area is built only for a non-null ad whose click type isn't 2, for which
        // AdErrorChecker.hasAdType is false, and whose jump mode is one of the two slide modes; in
        // every other case this returns null.
        if (feedAd == null || feedAd.getClickType() == 2
                || AdErrorChecker.hasAdType(feedAd)
                || feedAd.jumpModeType != IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP && feedAd.jumpModeType != IJumpMode.MODE_SLIDE_JUMP_TEST) {
            return null;
        }
        View view = new View(XmAdSdk.getInstance().context);
        // The trigger distance comes from config in dp with a default of 60 and is converted to
        // pixels; at density 3 the default becomes 180px.
        int flipDistance = JsonConfigStore.getInstance().getInt("splashFlipDistance", 60);
        Logger2.writeToFile("FlipAreaView flipArea = " + flipDistance);
        flipDistance = AdCommonUtils.dpToPx(XmAdSdk.getInstance().context, flipDistance);
        boolean onlyUpFling = false;
        // Only the color-change slide mode reads the up-only setting, which defaults to true; the
        // slide test mode always passes false.
        if (feedAd.jumpModeType == IJumpMode.MODE_COLOR_CHANGE_SLIDE_JUMP){
            onlyUpFling = JsonConfigStore.getInstance().getBoolean("splashFlipOnlyUp", true);
        }
        Logger2.writeToFile("FlipAreaView : onlyUpFling =" + onlyUpFling);
        // Touches on the view go through GestureTouchListener into a detector backed by
        // FlipGestureListener, which gets the listener, the pixel distance and the view.
        GestureDetector gestureDetector = new GestureDetector(XmAdSdk.getInstance().context,
                new FlipGestureListener(feedAd, listener, onlyUpFling, flipDistance, view)
               );
        view.setOnTouchListener(new GestureTouchListener(gestureDetector));
        return view;
    }
}
