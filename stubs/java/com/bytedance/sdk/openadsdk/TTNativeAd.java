// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAd;

/**
 * A native ad whose texts name the slot, with one image carried in its URL. Taps on the click views and creative views are reported; the container's first showing is
 * the exposure.
 */
public class TTNativeAd {
    final Context context;
    final AdSlot slot;
    boolean destroyed;

    TTNativeAd(Context context, AdSlot slot) {
        this.context = context;
        this.slot = slot;
    }

    public String getTitle() {
        return StandInAd.title("TT", slot.getCodeId());
    }

    public String getDescription() {
        return StandInAd.desc("TT", slot.getCodeId());
    }

    public String getSource() {
        return "TT";
    }

    public TTImage getIcon() {
        return new TTImage(StandInAd.IMAGE_WIDTH, StandInAd.IMAGE_HEIGHT, StandInAd.IMAGE_URL);
    }

    public List<TTImage> getImageList() {
        List<TTImage> list = new ArrayList<>();
        list.add(new TTImage(StandInAd.IMAGE_WIDTH, StandInAd.IMAGE_HEIGHT, StandInAd.IMAGE_URL));
        return list;
    }

    /** 3: one large image. */
    public int getImageMode() {
        // Fixed in this stub; the real SDK returns the image mode of the ad it served, which can
        // differ from one ad to the next.
        return 3;
    }

    public int getInteractionType() {
        return TTAdConstant.INTERACTION_TYPE_LANDING_PAGE;
    }

    public void setActivityForDownloadApp(Activity activity) {
    }

    /**
     * Ignored in this stub, which serves only landing-page ads; the real SDK reports download
     * progress to this listener for app-download ads.
     */
    public void setDownloadListener(TTAppDownloadListener listener) {
    }

    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           final AdInteractionListener listener) {
        registerViewForInteraction(container, clickViews, creativeViews, null, listener);
    }

    /** The dislike view only closes in the host's own handling: the stand-in leaves it alone. */
    public void registerViewForInteraction(ViewGroup container, List<View> clickViews, List<View> creativeViews,
                                           View dislikeView, final AdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (final View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAdClicked(view, TTNativeAd.this);
                        }
                    });
                }
            }
        }
        if (creativeViews != null) {
            for (final View v : creativeViews) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onAdCreativeClick(view, TTNativeAd.this);
                        }
                    });
                }
            }
        }
        if (container != null) {
            StandInAd.onShown(container, new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        listener.onAdShow(TTNativeAd.this);
                    }
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
    }

    public interface AdInteractionListener {
        void onAdClicked(View view, TTNativeAd ad);

        void onAdCreativeClick(View view, TTNativeAd ad);

        void onAdShow(TTNativeAd ad);
    }
}
