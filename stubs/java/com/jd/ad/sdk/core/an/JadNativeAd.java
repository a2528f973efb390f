// Stand-in for the JD ad SDK (com.jd.ad.sdk): no ad network; see stubs.ads.StandInAd.
package com.jd.ad.sdk.core.an;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.ads.StandInAd;

/**
 * A native ad of one item naming the placement. Taps on the click views are clicks, taps on the
 * creative views (where the host puts its close control) close it; the container's first showing
 * makes it visible.
 */
public class JadNativeAd {
    private final List<JadMaterialData> dataList = new ArrayList<>();
    private boolean destroyed;

    public JadNativeAd(String placementId) {
        dataList.add(new JadMaterialData(StandInAd.title("JD", placementId), StandInAd.desc("JD", placementId),
                Collections.singletonList(StandInAd.IMAGE_URL)));
    }

    public List<JadMaterialData> getDataList() {
        return dataList;
    }

    /** The ad mark: a small solid grey image. */
    public static Bitmap getLogo() {
        Bitmap logo = Bitmap.createBitmap(24, 12, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.GRAY);
        return logo;
    }

    public void registerNativeView(Activity activity, ViewGroup container, List<View> clickViews,
                                   List<View> creativeViews, final JadNativeAdInteractionListener listener) {
        if (listener == null) {
            return;
        }
        if (clickViews != null) {
            for (View v : clickViews) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!destroyed) {
                                listener.nativeAdDidClick(JadNativeAd.this, view);
                            }
                        }
                    });
                }
            }
        }
        if (creativeViews != null) {
            for (View v : creativeViews) {
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (!destroyed) {
                                listener.nativeAdDidClose(JadNativeAd.this, view);
                            }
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
                        listener.nativeAdBecomeVisible(JadNativeAd.this);
                    }
                }
            });
        }
    }

    public void destroy() {
        destroyed = true;
    }
}
