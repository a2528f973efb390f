// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import stubs.ads.StandInAd;

/**
 * A template ad: render() fills its view with the slot's title and reports the size; the view's
 * first showing is the exposure; its close control opens the dislike dialog the host gave, or else
 * reports a dislike choice, and the host takes the ad away. An interstitial one is shown over the
 * activity and its close dismisses it.
 */
public class TTNativeExpressAd {
    private final Context context;
    private final AdSlot slot;
    private final boolean interstitial;
    private final FrameLayout view;
    private ExpressAdInteractionListener interactionListener;
    private TTAdDislike.DislikeInteractionCallback dislikeCallback;
    private Dialog dislikeDialog;
    private boolean rendered;
    private boolean destroyed;

    TTNativeExpressAd(Context context, AdSlot slot, boolean interstitial) {
        this.context = context;
        this.slot = slot;
        this.interstitial = interstitial;
        this.view = new FrameLayout(context);
        int w = slot.getExpressViewAcceptedWidth() > 0 ? StandInAd.dp(context, slot.getExpressViewAcceptedWidth()) : -1;
        int h = slot.getExpressViewAcceptedHeight() > 0 ? StandInAd.dp(context, slot.getExpressViewAcceptedHeight()) : -2;
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    public View getExpressAdView() {
        return view;
    }

    /** 3: one large image. */
    public int getImageMode() {
        return 3;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public DislikeInfo getDislikeInfo() {
        return new DislikeInfo();
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setExpressInteractionListener(AdInteractionListener listener) {
        this.interactionListener = listener;
    }

    public void setDislikeCallback(Activity activity, TTAdDislike.DislikeInteractionCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setDislikeDialog(Dialog dialog) {
        this.dislikeDialog = dialog;
    }

    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    /**
     * Ignored here because this stub serves no video; the real SDK reports playback events of a
     * video template ad to this listener.
     */
    public void setVideoAdListener(ExpressVideoAdListener listener) {
    }

    public void setCanInterruptVideoPlay(boolean can) {
    }

    /**
     * Ignored here because this stub has no carousel; the real SDK rotates its banner ads at this
     * interval.
     */
    public void setSlideIntervalTime(int ms) {
    }

    public void render() {
        if (destroyed || rendered) {
            return;
        }
        rendered = true;
        StandInAd.fill(view, StandInAd.title("TT", slot.getCodeId()), new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null) {
                    interactionListener.onAdClicked(view, getInteractionType());
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                onClose();
            }
        }, interstitial);
        StandInAd.onShown(view, new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null && !destroyed) {
                    interactionListener.onAdShow(view, getInteractionType());
                }
            }
        });
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (interactionListener != null && !destroyed) {
                    float density = context.getResources().getDisplayMetrics().density;
                    // This stub reports the accepted size rather than a measured one. With no
                    // accepted width it gives the screen width in dp: for example, 1080 px at
                    // density 2.75 gives about 392.7. The height passes through as set, even when
                    // it is 0.
                    interactionListener.onRenderSuccess(view, slot.getExpressViewAcceptedWidth() > 0
                            ? slot.getExpressViewAcceptedWidth() : context.getResources().getDisplayMetrics().widthPixels / density,
                            slot.getExpressViewAcceptedHeight());
                }
            }
        });
    }

    private void onClose() {
        if (interstitial) {
            if (interactionListener instanceof AdInteractionListener) {
                ((AdInteractionListener) interactionListener).onAdDismiss();
            }
        } else if (dislikeDialog != null) {
            dislikeDialog.show();
        } else if (dislikeCallback != null) {
            dislikeCallback.onShow();
            // The real SDK shows its own dislike dialog and reports the user's pick. This stub
            // shows nothing and reports the first filter word at once, as if it had been chosen.
            dislikeCallback.onSelected(0, getDislikeInfo().getFilterWords().get(0).getName(), false);
        }
    }

    /** Shows the (rendered) interstitial over the activity. */
    public void showInteractionExpressAd(Activity activity) {
        if (destroyed || activity == null || activity.isFinishing()) {
            return;
        }
        if (!rendered) {
            render();
        }
        ViewGroup content = activity.findViewById(android.R.id.content);
        if (view.getParent() == null && content != null) {
            content.addView(view, new ViewGroup.LayoutParams(-1, -1));
        }
    }

    public void destroy() {
        destroyed = true;
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null && interstitial) {
            parent.removeView(view);
        }
        view.removeAllViews();
    }

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String msg, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    public interface AdInteractionListener extends ExpressAdInteractionListener {
        void onAdDismiss();
    }

    public interface ExpressVideoAdListener {
        void onVideoLoad();

        void onVideoError(int errorCode, int extraCode);

        void onVideoAdStartPlay();

        void onVideoAdPaused();

        void onVideoAdContinuePlay();

        void onProgressUpdate(long current, long duration);

        void onVideoAdComplete();

        void onClickRetry();
    }
}
