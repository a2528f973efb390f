// Stand-in for the Baidu mobads SDK (com.baidu.mobads.sdk.api): no ad network; see stubs.ads.StandInAd.
package com.baidu.mobads.sdk.api;

import android.content.Context;
import android.text.TextUtils;
import android.widget.FrameLayout;

import org.json.JSONObject;

import stubs.ads.StandInAd;

/** A banner view: it loads once made, fills itself with the slot's title and reports to its listener. */
public class AdView extends FrameLayout {
    private final String adPlaceId;
    private AdViewListener listener;
    private boolean destroyed;

    public AdView(Context context, String adPlaceId) {
        super(context);
        this.adPlaceId = adPlaceId;
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                load();
            }
        });
    }

    public void setListener(AdViewListener listener) {
        this.listener = listener;
    }

    private void load() {
        if (destroyed || listener == null) {
            return;
        }
        if (TextUtils.isEmpty(adPlaceId)) {
            listener.onAdFailed("no ad place id");
            return;
        }
        // Fills the view with a local placeholder titled after the slot; the SDK fetches an ad
        // instead.
        StandInAd.fill(this, StandInAd.title("Baidu", adPlaceId), new Runnable() {
            @Override
            public void run() {
                listener.onAdClick(info());
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onAdClose(info());
            }
        });
        listener.onAdReady(this);
        StandInAd.onShown(this, new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onAdShow(info());
                }
            }
        });
    }

    private JSONObject info() {
        JSONObject o = new JSONObject();
        try {
            o.put("adPlaceId", adPlaceId);
        } catch (Exception ignored) {
            // a string value always fits
        }
        return o;
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
