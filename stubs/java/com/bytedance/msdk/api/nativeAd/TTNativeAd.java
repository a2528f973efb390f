// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api.nativeAd;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.TTAdDislike;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTDislikeCallback;

import java.util.Collections;
import java.util.List;

import stubs.ads.StandInAd;

/**
 * One mediated ad whose texts name the slot, with its image carried in its URL. An express one (the slot's
 * default style) renders into its own view of the asked size (dp; height 0 wraps) with a close
 * control that asks the dislike callback; a native one is bound to the host's views by registerView.
 */
public class TTNativeAd {
    private final Context context;
    private final String adUnitId;
    private final AdSlot slot;
    private final FrameLayout expressView;
    private TTNativeAdListener listener;
    private TTDislikeCallback dislikeCallback;
    private boolean rendered;
    private boolean destroyed;

    TTNativeAd(Context context, String adUnitId, AdSlot slot) {
        this.context = context;
        this.adUnitId = adUnitId;
        this.slot = slot;
        this.expressView = new FrameLayout(context);
        int w = slot.getImgAcceptedWidth() > 0 ? StandInAd.dp(context, slot.getImgAcceptedWidth()) : -1;
        int h = slot.getImgAcceptedHeight() > 0 ? StandInAd.dp(context, slot.getImgAcceptedHeight()) : -2;
        expressView.setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    public boolean isExpressAd() {
        return slot.getAdStyleType() != AdSlot.TYPE_NATIVE_AD;
    }

    public String getTitle() {
        return StandInAd.title("GroMore", adUnitId);
    }

    public String getDescription() {
        return StandInAd.desc("GroMore", adUnitId);
    }

    public String getSource() {
        return "GroMore";
    }

    public String getActionText() {
        return "";
    }

    public String getIconUrl() {
        return StandInAd.IMAGE_URL;
    }

    public String getImageUrl() {
        return StandInAd.IMAGE_URL;
    }

    public List<String> getImageList() {
        return Collections.singletonList(StandInAd.IMAGE_URL);
    }

    /** 3: one large image. */
    public int getAdImageMode() {
        // Fixed for every ad here; the real SDK reports each loaded ad's own mode.
        return 3;
    }

    /** 3: a landing page. */
    public int getInteractionType() {
        // Also fixed here, whatever the ad.
        return 3;
    }

    /**
     * These getters give fixed values and the GroMore unit id here, not the values of the network
     * that filled the ad.
     */
    public int getAdNetworkPlatformId() {
        return 0;
    }

    public String getAdNetworkRitId() {
        return adUnitId;
    }

    public String getPreEcpm() {
        return "0";
    }

    public boolean hasDislike() {
        return true;
    }

    public TTAdDislike getDislikeDialog(Activity activity) {
        TTAdDislike dislike = new TTAdDislike();
        dislike.setDislikeCallback(dislikeCallback);
        return dislike;
    }

    public void setDislikeCallback(Activity activity, TTDislikeCallback callback) {
        this.dislikeCallback = callback;
    }

    public void setTTNativeAdListener(TTNativeAdListener listener) {
        this.listener = listener;
    }

    /**
     * Ignored: this stub plays no video, so no TTVideoListener callback ever comes.
     */
    public void setTTVideoListener(TTVideoListener listener) {
    }

    public View getExpressView() {
        return isExpressAd() ? expressView : null;
    }

    /** An express ad fills its view and reports the size; a native one has nothing to render. */
    public void render() {
        if (!isExpressAd() || rendered || destroyed) {
            return;
        }
        rendered = true;
        StandInAd.fill(expressView, getTitle(), new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClick();
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                if (dislikeCallback != null) {
                    dislikeCallback.onShow();
                    dislikeCallback.onSelected(0, "Not interested");
                }
            }
        }, false);
        StandInAd.onShown(expressView, new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdShow();
                }
            }
        });
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                // Only onRenderSuccess is ever sent; onRenderFail never comes from this stub.
                // Sizes are in dp, and a width of 0 gives the screen width, so 1080 px at density
                // 3 gives 360.
                if (listener instanceof TTNativeExpressAdListener && !destroyed) {
                    float density = context.getResources().getDisplayMetrics().density;
                    ((TTNativeExpressAdListener) listener).onRenderSuccess(
                            slot.getImgAcceptedWidth() > 0 ? slot.getImgAcceptedWidth()
                                    : context.getResources().getDisplayMetrics().widthPixels / density,
                            slot.getImgAcceptedHeight() > 0 ? slot.getImgAcceptedHeight() : -2);
                }
            }
        });
    }

    /** Taps on the click and creative views are clicks; the container's first showing is the exposure. */
    public void registerView(ViewGroup container, List<View> clickViews, List<View> creativeViews, TTViewBinder binder) {
        Runnable click = new Runnable() {
            @Override
            public void run() {
                if (listener != null && !destroyed) {
                    listener.onAdClick();
                }
            }
        };
        StandInAd.clicks(clickViews, click);
        StandInAd.clicks(creativeViews, click);
        if (container != null) {
            StandInAd.onShown(container, new Runnable() {
                @Override
                public void run() {
                    if (listener != null && !destroyed) {
                        listener.onAdShow();
                    }
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
        expressView.removeAllViews();
    }
}
