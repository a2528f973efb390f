// Stand-in for the GroMore mediation SDK (com.bytedance.msdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.msdk.api.banner;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.msdk.api.AdError;
import com.bytedance.msdk.api.AdSlot;
import com.bytedance.msdk.api.TTMediationAdSdk;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAd;

/** A banner of the asked size (dp) naming the slot; with the close button allowed, closing is reported. */
public class TTBannerViewAd {
    private final Activity activity;
    private final String adUnitId;
    private final List<String> loadInfos = new ArrayList<>();
    private TTAdBannerListener listener;
    private boolean allowShowCloseBtn;
    /**
     * Stored only: this stub never refreshes the banner, unlike the real SDK, which reloads it on
     * this interval.
     */
    private int refreshTime;
    private FrameLayout bannerView;
    private boolean destroyed;

    public TTBannerViewAd(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setRefreshTime(int seconds) {
        this.refreshTime = seconds;
    }

    public void setAllowShowCloseBtn(boolean allow) {
        this.allowShowCloseBtn = allow;
    }

    public void setTTAdBannerListener(TTAdBannerListener listener) {
        this.listener = listener;
    }

    public void loadAd(final AdSlot slot, final TTAdBannerLoadCallBack callback) {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdError error = TTMediationAdSdk.checkReady(adUnitId);
                loadInfos.add(adUnitId + ":" + (error == null ? "loaded" : error.message));
                if (error != null) {
                    callback.onAdFailedToLoad(error);
                    return;
                }
                FrameLayout view = new FrameLayout(activity);
                int w = slot.getImgAcceptedWidth() > 0 ? StandInAd.dp(activity, slot.getImgAcceptedWidth()) : -1;
                int h = slot.getImgAcceptedHeight() > 0 ? StandInAd.dp(activity, slot.getImgAcceptedHeight()) : -2;
                view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
                // Only click and close reach the listener; onAdOpened, onAdLeftApplication and
                // onAdShowFail are never called by this stub.
                StandInAd.fill(view, StandInAd.title("GroMore", adUnitId), new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClicked();
                        }
                    }
                }, !allowShowCloseBtn ? null : new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onAdClosed();
                        }
                    }
                });
                StandInAd.onShown(view, new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null && !destroyed) {
                            listener.onAdShow();
                        }
                    }
                });
                bannerView = view;
                callback.onAdLoaded();
            }
        });
    }

    public View getBannerView() {
        return bannerView;
    }

    public List<String> getAdLoadInfoList() {
        return loadInfos;
    }

    /**
     * These getters give a fixed platform id, a fixed eCPM and the GroMore unit id here; the real
     * SDK reports the values of the network that filled the ad.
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

    public void destroy() {
        destroyed = true;
        bannerView = null;
    }
}
