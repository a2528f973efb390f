// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.ad;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.IBannerAdListener;
import com.heytap.msp.mobad.api.params.NativeAdError;

import stubs.ads.StandInAd;

/** A banner whose view loadAd fills with the slot's title and a close control. */
public class BannerAd {
    private final String posId;
    private final FrameLayout view;
    private IBannerAdListener listener;
    private boolean destroyed;

    public BannerAd(Activity activity, String posId) {
        this.posId = posId;
        this.view = new FrameLayout(activity);
    }

    public void setAdListener(IBannerAdListener listener) {
        this.listener = listener;
    }

    public View getAdView() {
        return view;
    }

    public void loadAd() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                // Loading needs no network in this stub: it only checks that the SDK was
                // initialized and that the pos id is set, then fills the view locally.
                NativeAdError error = MobAdManager.getInstance().checkLoad(posId);
                if (error != null) {
                    listener.onAdFailed(error.getCode(), error.getMsg());
                    return;
                }
                StandInAd.fill(view, StandInAd.title("OPPO", posId), new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClick();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onAdClose();
                    }
                });
                listener.onAdReady();
                StandInAd.onShown(view, new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onAdShow();
                        }
                    }
                });
            }
        });
    }

    public void destroyAd() {
        destroyed = true;
        view.removeAllViews();
    }
}
