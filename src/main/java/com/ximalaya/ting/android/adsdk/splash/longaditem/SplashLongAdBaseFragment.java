/*
 * Shared base for the pages of a long splash ad. It reads the ad, the carousel model, the page
 * position and the page count from the arguments, and it turns taps on the page into item clicks.
 * It also inflates an overlay with a swipe-up indication and a goto button. The first page
 * (position 0) keeps the overlay hidden until a subclass calls refreshIndicator, which shows the
 * button title and reports the first show. Becoming visible starts the indication animation,
 * schedules the title and loads or re-mutes any subclass video, using one static sound flag shared
 * by all pages.
 */
package com.ximalaya.ting.android.adsdk.splash.longaditem;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.adsdk.base.util.ActivityUtil;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.DeviceUtils;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.PlayerControl;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IJumpMode;
import com.ximalaya.ting.android.adsdk.external.fragment.BaseFragment;
import com.ximalaya.ting.android.adsdk.helper.ClickTouchBinder;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.data.CarouselAd;
import com.ximalaya.ting.android.adsdk.splash.longaditem.view.SplashLongAdUpIndicationView;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;

public abstract class SplashLongAdBaseFragment extends BaseFragment {

    /**
     * Argument keys written by newInstance and read back in initUi.
     */
    static final String adModelKey = "long_ad_model";
    static final String bootupModelKey = "long_ad_bootup_model";
    static final String positionKey = "position";
    static final String pageNumKey = "pageNum";

    /**
     * Static, so one mute state is shared by all pages: a toggle on one page carries over to the
     * next page when it becomes visible.
     */
    protected static boolean soundOn;

    @Nullable
    FeedAd adModel;
    @Nullable
    CarouselAd bootupModel;
    /**
     * Index of this page. Position 0 gets special handling for the overlay, the indication text
     * and the first-show callback.
     */
    int position;
    int pageNum;

    /**
     * Set directly by newInstance and not kept in the arguments. Each call in this class checks it
     * for null first.
     */
    LongAdEventListener eventListener;

    @Nullable
    private ViewGroup gotoLayout;
    @Nullable
    private TextView gotoTextView;
    @Nullable
    private SplashLongAdUpIndicationView upIndicationView;

    /**
     * Down and up position reported by the touch binder, passed along with each page click.
     */
    private AdDownUpPositionModel touchPosition;
    private float touchX;
    private float touchY;

    private View contentView;
    /**
     * True once the video has been loaded, so later visibility changes only adjust its volume.
     */
    private boolean videoAdded;

    /**
     * titleScheduled makes showTitle run at most once per instance. needShowTitle remembers a
     * title request made while the overlay was hidden, so refreshIndicator can honour it.
     */
    private boolean titleScheduled = false;
    private boolean needShowTitle = false;

    @Override
    public void initUi(Bundle savedInstanceState) {
        Bundle arguments = getArgumentsCompat();
        if (arguments != null) {
            adModel = arguments.getParcelable(SplashLongAdBaseFragment.adModelKey);
            bootupModel = arguments.getParcelable(SplashLongAdBaseFragment.bootupModelKey);
            position = arguments.getInt(SplashLongAdBaseFragment.positionKey);
            pageNum = arguments.getInt(SplashLongAdBaseFragment.pageNumKey);
        }

        // Without both models the page gets no click handling and no overlay.
        if (adModel == null || bootupModel == null) {
            return;
        }

        // The listeners and the overlay need the root to be a ViewGroup, since the base layout is
        // inflated into it.
        if (getView() instanceof ViewGroup) {
            // Records where the touch went down, as percentages, and the down/up position that the
            // click listener below reads once the tap completes.
            ClickTouchBinder.bindTouchListener(getView(), new ClickTouchBinder.TouchCallback() {
                @Override
                public void onDownPercent(float xPercent, float yPercent) {
                    touchX = xPercent;
                    touchY = yPercent;
                }

                @Override
                public void onUpPosition(AdDownUpPositionModel position) {
                    touchPosition = position;
                }
            });

            getView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In color-change jump mode, a tap flashes the goto text background at once,
                    // without the delay used when the title first appears.
                    if (adModel != null && adModel.jumpModeType == IJumpMode.MODE_COLOR_CHANGE) {
                        animateBackground(adModel.jumpLightColor, false);
                    }

                    // The tap is forwarded only for a clickable ad model, with the last recorded
                    // touch position.
                    if (AdClickHandler.isModelClickable(adModel)) {
                        if (eventListener != null) {
                            eventListener.onItemClick(position, touchPosition);
                        }
                    }
                }
            });

            LayoutInflater inflater = FactoryInstaller.wrapInflater(LayoutInflater.from(getContext()));
            // With attachToRoot true, the layout is added to the root view and inflate returns
            // that root, so the lookups below search the whole page.
            View wrappedView = inflater
                    .inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_host_splash_long_ad_base_lay"),
                            (ViewGroup) getView(), true);

            contentView = wrappedView.findViewById(ResourceHelper.getId(getContext(), "host_ad_indication_layout"));
            if (contentView != null) {
                upIndicationView = contentView
                        .findViewById(ResourceHelper.getId(getContext(), "host_long_ad_up_indication"));
                gotoTextView = contentView.findViewById(ResourceHelper.getId(getContext(), "host_long_ad_goto_text"));
                gotoLayout = contentView.findViewById(ResourceHelper.getId(getContext(), "host_long_ad_goto_lay"));

                try {
                    if (ActivityUtil.isActivityAlive(getActivity())) {
                        // Pushes the overlay down below the status bar. This is skipped when the
                        // activity is not alive, and any failure is only printed.
                        contentView.setPadding(contentView.getPaddingLeft(), DeviceUtils.getStatusBarHeight(getContext()),
                                contentView.getPaddingRight(), contentView.getPaddingBottom());
                    }
                } catch (Throwable throwable) {
                    throwable.printStackTrace();
                }

                if (upIndicationView != null) {
                    // Both branches show the indication view; only the first page also shows its
                    // text.
                    if (position == 0) {
                        if (upIndicationView.text != null) {
                            upIndicationView.text.setVisibility(View.VISIBLE);
                        }
                        upIndicationView.setVisibility(View.VISIBLE);
                    } else {
                        if (upIndicationView.text != null) {
                            upIndicationView.text.setVisibility(View.INVISIBLE);
                        }
                        upIndicationView.setVisibility(View.VISIBLE);
                    }
                }

                // The first page hides the overlay until refreshIndicator reveals it, which also
                // triggers the title and onFirstShow.
                if (position == 0) {
                    contentView.setVisibility(View.INVISIBLE);
                }

            }
        }

        // Only the first page starts the animation here; other pages start it when they become
        // visible to the user.
        if (position == 0 && upIndicationView != null) {
            upIndicationView.startAnimation();
        }
    }

    @Override
    public void loadData() {
        // Subclasses supply the mute button. The base returns null, which skips this setup.
        final View muteButton = getMuteButton();
        if (muteButton != null) {
            muteButton.setSelected(soundOn);
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View v) {
                    // Flips the shared flag, then applies it to the current video's volume and
                    // tells the listener.
                    soundOn = !soundOn;
                    muteButton.setSelected(soundOn);

                    final AdVideoView videoView = getVideoView();
                    if (videoView != null) {
                        PlayerControl videoControl = videoView.getAdVideoControl();
                        if (videoControl != null) {
                            if (soundOn) {
                                videoControl.restoreVolume();
                            } else {
                                videoControl.muteVolume();
                            }
                        }
                    }

                    if (eventListener != null) {
                        eventListener.onMuteToggle();
                    }
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        if (upIndicationView != null) {
            upIndicationView.cancelAnimations();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Resets the shared sound flag, so pages shown afterwards start muted.
        soundOn = false;
        super.onDestroyView();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        // The animation runs only while the page is both visible and resumed; in any other case it
        // is cancelled.
        if (isVisibleToUser && isResumedCompat()) {
            if (upIndicationView != null) {
                upIndicationView.startAnimation();
            }

            // A title is shown only for a clickable ad with button text. If the overlay is still
            // hidden, as on the first page before refreshIndicator, the request is deferred
            // through needShowTitle.
            if (adModel != null && !TextUtils.isEmpty(adModel.buttonText) && AdClickHandler
                    .isModelClickable(adModel)) {
                if (null == contentView || contentView.getVisibility() != View.VISIBLE) {
                    needShowTitle = true;
                } else {
                    showTitle(adModel.buttonText);
                }
            }

        } else {
            if (upIndicationView != null) {
                upIndicationView.cancelAnimations();
            }
        }

        // Video handling needs a subclass video view, because the base getVideoView returns null.
        if (isVisibleToUser && isResumedCompat()) {
            if (bootupModel != null) {
                final AdVideoView videoView = getVideoView();
                if (videoView != null) {
                    // On later visits the loaded video only takes the current sound state.
                    if (videoAdded) {
                        PlayerControl control = videoView.getAdVideoControl();
                        if (control != null) {
                            if (soundOn) {
                                control.restoreVolume();
                            } else {
                                control.muteVolume();
                            }
                        }
                    } else {
                        // The first visit plays the video cover from the preload cache path,
                        // looping and autoplaying with no controls. It plays at volume 1.0 when
                        // soundOn is set and 0.0 otherwise.
                        VideoPlayOptions options = new VideoPlayOptions(
                                PreloadAdManager.getInstance().getCachedPath(bootupModel.videoCover));

                        options.volume = soundOn ? 1.0f : 0.0f;
                        options.loop = true;
                        options.autoPlay = true;
                        options.prepareSynchronously = true;
                        options.showControls = false;
                        options.prepared = true;
                        options.cacheEnabled = false;
                        videoView.loadAd(adModel, options);
                        videoView.setVisibility(View.VISIBLE);
                        videoAdded = true;
                    }
                }

                // Re-syncs the button state, since another page may have changed the shared flag.
                final View muteButton = getMuteButton();
                if (muteButton != null) {
                    muteButton.setSelected(soundOn);
                }
            }
        }

    }

    /**
     * Creates a fragment of the given class with the ad data as its arguments.
     */
    public static <T extends SplashLongAdBaseFragment> T newInstance(Class<T> clazz,
            FeedAd adModel, CarouselAd bootupModel,
            int position, int pageNum,
            LongAdEventListener eventListener) {
        // The fragment is created by reflection, and null is returned on failure, so callers must
        // handle null.
        SplashLongAdBaseFragment fragment = createFragment(clazz);
        if (fragment == null) {
            return null;
        }
        Bundle arg = new Bundle();
        arg.putParcelable(SplashLongAdBaseFragment.adModelKey, adModel);
        arg.putParcelable(SplashLongAdBaseFragment.bootupModelKey, bootupModel);
        arg.putInt(SplashLongAdBaseFragment.positionKey, position);
        arg.putInt(SplashLongAdBaseFragment.pageNumKey, pageNum);
        fragment.setArguments(arg);
        // The listener is held on the instance, not in the bundle.
        fragment.eventListener = eventListener;
        return (T) fragment;
    }

    private static <T extends BaseFragment> T createFragment(Class<T> clazz) {
        try {
            // Needs an accessible no-argument constructor; any exception is printed and null
            // returned.
            return clazz.newInstance();
        } catch (Fragment.InstantiationException e) {
            e.printStackTrace();

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Nullable
    private FeedAd getAdModel() {
        return adModel;
    }

    protected @Nullable
    AdVideoView getVideoView() {
        // Overridden by pages that play video; null means no video handling.
        return null;
    }

    protected @Nullable
    View getMuteButton() {
        return null;
    }

    private void showTitle(final String title) {
        // Runs at most once per instance, even if both a visibility change and refreshIndicator
        // request it.
        if (titleScheduled) {
            return;
        }
        titleScheduled = true;

        // Posted to the UI thread with a delay of 200, so the title appears just after the page
        // shows.
        TaskManager.getInstance().runOnUiThreadDelay(new Runnable() {
            @Override
            public final void run() {
                // A positive vertical touch size pads the goto layout above and below and reduces
                // its bottom margin by the same amount. This enlarges the tap area without moving
                // the button. For example, 10 dp adds 10 dp of padding on each side and takes 10
                // dp off the bottom margin.
                if (adModel != null && adModel.aroundTouchSize != null) {
                    int height = AdCommonUtils
                            .dpToPx(getContext(), (float) adModel.aroundTouchSize.vertical);
                    if (height > 0) {
                        if (gotoLayout != null) {
                            gotoLayout.setPadding(0, height, 0, height);
                        }
                        ViewGroup.LayoutParams lp = gotoLayout.getLayoutParams();
                        if (lp instanceof RelativeLayout.LayoutParams) {
                            ((RelativeLayout.LayoutParams) lp).bottomMargin -= height;
                            gotoLayout.setLayoutParams(lp);
                        }
                    }
                }

                // area type 2: the goto button itself handles the click
                if (adModel != null && adModel.clickableAreaType == 2) {
                    if (gotoLayout != null) {
                        gotoLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public final void onClick(View v) {
                                if (eventListener != null) {
                                    eventListener.onGotoClick();
                                }
                            }
                        });
                    }
                }
                if (gotoTextView != null) {
                    gotoTextView.setVisibility(View.VISIBLE);
                    gotoTextView.setText(title);

                    if (adModel != null && adModel.jumpModeType == IJumpMode.MODE_COLOR_CHANGE) {
                        animateBackground(adModel.jumpLightColor, true);
                    }

                    // The text starts 60 dp below its place and slides up over 240 ms.
                    int ty = AdCommonUtils.dpToPx(getContext(), 60f);
                    gotoTextView.setTranslationY(ty);
                    ObjectAnimator animator = ObjectAnimator
                            .ofFloat(gotoTextView, "translationY",
                                    ty, 0f);
                    animator.setDuration(240);
                    animator.start();
                }
            }
        }, 200);
    }

    private void animateBackground(String color, boolean enableAlpha) {
        // An empty color falls back to the default, and a missing '#' is added.
        if (TextUtils.isEmpty(color)) {
            color = "#BFFF7C05";
        }
        if (!color.startsWith("#")) {
            color = "#" + color;
        }
        // The background is set to a fixed start color at once and animated to the parsed color.
        // If the color can't be parsed, end stays equal to start, so the color does not change.
        int start = Color.parseColor("#7f000000");
        setIndicationBackground(start, false);
        int end = start;
        try {
            end = Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        // A "#RRGGBB" color (7 characters) has no alpha of its own, so each frame forces alpha 191
        // of 255. A "#AARRGGBB" color keeps its own alpha.
        boolean enableAlphaAnimation = color.length() == 7;
        ValueAnimator animator = ValueAnimator.ofObject(new ArgbEvaluator(), start, end);
        animator.setDuration(700);
        // When the title first appears, the color change waits 260 ms, just past the 240 ms
        // slide-in.
        if (enableAlpha) {
            animator.setStartDelay(260);
        }
        animator.start();
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public final void onAnimationUpdate(ValueAnimator animation) {
                setIndicationBackground((int) animation.getAnimatedValue(),
                        enableAlphaAnimation);
            }
        });
    }

    private void setIndicationBackground(int intColor, final boolean enableAlpha) {
        if (gotoTextView == null) {
            return;
        }
        // A new shape drawable is built for each frame; null radii give plain square corners.
        ShapeDrawable drawable = new ShapeDrawable(new RoundRectShape(null, null, null));
        drawable.getPaint().setColor(intColor);
        if (enableAlpha) {
            drawable.getPaint().setAlpha(191);
        }
        gotoTextView.setBackgroundDrawable(drawable);
    }

    final void refreshIndicator() {
        // Reveals the overlay only once. The title follows only if a visibility change deferred it
        // or this is the first page.
        if (this.contentView != null && this.contentView.getVisibility() != View.VISIBLE) {
            this.contentView.setVisibility(View.VISIBLE);
            if (needShowTitle || position == 0) {
                if (adModel != null && !TextUtils.isEmpty(adModel.buttonText)) {
                    showTitle(adModel.buttonText);
                }
            }
        }

        // Called on every refresh of the first page, not only the first one.
        if (eventListener != null) {
            if (position == 0) {
                eventListener.onFirstShow();
            }
        }
    }

}
