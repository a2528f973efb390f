// Stand-in for the GDT (com.qq.e) ad SDK: no ad network; see stubs.ads.StandInAd.
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;

import java.util.HashMap;
import java.util.Map;

import stubs.ads.StandInAd;

/** A banner: loadAD fills this view with the slot's title and a close control. */
public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final UnifiedBannerADListener listener;
    private final Map<String, String> loadParams;
    private boolean destroyed;

    public UnifiedBannerView(Activity activity, String posId, UnifiedBannerADListener listener,
                             Map<String, String> loadParams) {
        super(activity);
        this.posId = posId;
        this.listener = listener;
        this.loadParams = loadParams;
    }

    public void loadAD() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(4001, "no slot"));
                    return;
                }
                StandInAd.fill(UnifiedBannerView.this, StandInAd.title("GDT", posId), new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClicked();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        listener.onADClosed();
                    }
                });
                listener.onADReceive();
                StandInAd.onShown(UnifiedBannerView.this, new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onADExposure();
                        }
                    }
                });
            }
        });
    }

    /** Extra values of the last click; the stand-in has none. */
    public Map<String, Object> getExt() {
        return new HashMap<>();
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
