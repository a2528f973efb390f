// Stand-in for the OPPO (heytap) ad SDK (com.heytap.msp.mobad.api): no ad network; see stubs.ads.StandInAd.
package com.heytap.msp.mobad.api.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.heytap.msp.mobad.api.MobAdManager;
import com.heytap.msp.mobad.api.listener.INativeTempletAdListener;
import com.heytap.msp.mobad.api.params.INativeTempletAdView;
import com.heytap.msp.mobad.api.params.NativeAdError;
import com.heytap.msp.mobad.api.params.NativeAdSize;

import java.util.ArrayList;
import java.util.List;

import stubs.ads.StandInAd;

/** Loads one template ad of the asked width; rendering fills it with the slot's title and a close control. */
public class NativeTempletAd {
    private final Context context;
    private final String posId;
    private final NativeAdSize size;
    private final INativeTempletAdListener listener;
    private boolean destroyed;

    public NativeTempletAd(Context context, String posId, NativeAdSize size, INativeTempletAdListener listener) {
        this.context = context;
        this.posId = posId;
        this.size = size;
        this.listener = listener;
    }

    public void loadAd() {
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                NativeAdError error = MobAdManager.getInstance().checkLoad(posId);
                if (error != null) {
                    listener.onAdFailed(error);
                    return;
                }
                // A successful load here always yields exactly one view, whatever size or count
                // the caller might expect.
                List<INativeTempletAdView> views = new ArrayList<>();
                views.add(new TempletAdView());
                listener.onAdSuccess(views);
            }
        });
    }

    public void destroyAd() {
        destroyed = true;
    }

    private class TempletAdView implements INativeTempletAdView {
        private final FrameLayout view = new FrameLayout(context);
        private boolean rendered;
        private boolean gone;

        TempletAdView() {
            int w = size != null && size.getWidthInDp() > 0 ? StandInAd.dp(context, size.getWidthInDp()) : -1;
            view.setLayoutParams(new ViewGroup.LayoutParams(w, -2));
        }

        @Override
        public View getAdView() {
            return view;
        }

        @Override
        public void render() {
            if (rendered || gone) {
                return;
            }
            rendered = true;
            final TempletAdView self = this;
            StandInAd.fill(view, StandInAd.title("OPPO", posId), new Runnable() {
                @Override
                public void run() {
                    listener.onAdClick(self);
                }
            }, new Runnable() {
                @Override
                public void run() {
                    listener.onAdClose(self);
                }
            });
            StandInAd.onShown(view, new Runnable() {
                @Override
                public void run() {
                    if (!gone) {
                        listener.onAdShow(self);
                    }
                }
            });
            // Rendering in this stub never fails: onRenderFailed is never called, and
            // onRenderSuccess is posted after the view is already filled.
            StandInAd.post(new Runnable() {
                @Override
                public void run() {
                    listener.onRenderSuccess(self);
                }
            });
        }

        @Override
        public void destroy() {
            gone = true;
            view.removeAllViews();
        }
    }
}
