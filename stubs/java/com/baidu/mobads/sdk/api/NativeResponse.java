// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): no ad network; see stubs.ads.StandInAd.
package com.baidu.mobads.sdk.api;

import android.view.View;

import java.util.Collections;
import java.util.List;

import stubs.ads.StandInAd;

/** One native ad of the large-image style; its image is carried in its URL. */
public class NativeResponse {
    /** The large-image style. */
    static final int STYLE_LARGE_IMAGE = 33;

    private final String adPlaceId;
    private AdInteractionListener interactionListener;
    private AdPrivacyListener privacyListener;

    NativeResponse(String adPlaceId) {
        this.adPlaceId = adPlaceId;
    }

    public String getTitle() {
        return StandInAd.title("Baidu", adPlaceId);
    }

    public String getDesc() {
        return StandInAd.desc("Baidu", adPlaceId);
    }

    public String getBrandName() {
        return "Baidu";
    }

    public String getIconUrl() {
        return StandInAd.IMAGE_URL;
    }

    public String getImageUrl() {
        return StandInAd.IMAGE_URL;
    }

    public List<String> getMultiPicUrls() {
        return Collections.singletonList(StandInAd.IMAGE_URL);
    }

    /**
     * Both logo URLs are empty here, whereas the real SDK gives image URLs for the ad and Baidu
     * logos.
     */
    public String getAdLogoUrl() {
        return "";
    }

    public String getBaiduLogoUrl() {
        return "";
    }

    public int getStyleType() {
        return STYLE_LARGE_IMAGE;
    }

    /** The container's first showing is the exposure. */
    public void registerViewForInteraction(View container, final AdInteractionListener listener) {
        this.interactionListener = listener;
        if (container != null && listener != null) {
            StandInAd.onShown(container, new Runnable() {
                @Override
                public void run() {
                    listener.onADExposed();
                }
            });
        }
    }

    /**
     * Here a click only tells the listener; the real SDK also opens the ad's landing page.
     */
    public void handleClick(View view) {
        if (interactionListener != null) {
            interactionListener.onAdClick();
        }
    }

    public void unionLogoClick() {
        if (interactionListener != null) {
            interactionListener.onAdUnionClick();
        }
    }

    public void setAdPrivacyListener(AdPrivacyListener listener) {
        this.privacyListener = listener;
    }

    public interface AdInteractionListener {
        void onADExposed();

        void onADExposureFailed(int reason);

        void onADStatusChanged();

        void onAdClick();

        void onAdUnionClick();
    }

    public interface AdPrivacyListener {
        void onADPermissionShow();

        void onADPermissionClose();

        void onADPrivacyClick();
    }
}
