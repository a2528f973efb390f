// Stand-in for the JJ ad SDK (com.smart.jjadsdk): no ad server is reached; see stubs.ads.StandInAd.
package com.smart.jjadsdk;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import stubs.ads.StandInAd;

/** A template ad: render fills its view with the slot's title and a close control. */
public class JJExpressAd {
    private final JJAdSlot slot;
    private final FrameLayout view;
    private JJExpressAdInteractionListener listener;
    private boolean rendered;

    JJExpressAd(Context context, JJAdSlot slot) {
        this.slot = slot;
        this.view = new FrameLayout(context);
        int w = slot.getWidth() > 0 ? StandInAd.dp(context, slot.getWidth()) : -1;
        int h = slot.getHeight() > 0 ? StandInAd.dp(context, slot.getHeight()) : -2;
        view.setLayoutParams(new ViewGroup.LayoutParams(w, h));
    }

    /** The content provider of the ad. */
    public String getAdCp() {
        return "JJ";
    }

    public View getJJExpressBannerAdView() {
        return view;
    }

    public View getmJJExpressFeedAdView() {
        return view;
    }

    public void setJJExpressAdInteractionListener(JJExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    public void setJJExpressDownloadListener(JJDownloadListener listener) {
    }

    /** layoutHorizontal is the layout of the text beside the image; the stand-in has only the title. */
    public void render(boolean layoutHorizontal) {
        if (rendered) {
            return;
        }
        rendered = true;
        StandInAd.fill(view, StandInAd.title("JJ", slot.getSlotSid()), new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdClicked();
                }
            }
        }, new Runnable() {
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
                if (listener != null) {
                    listener.onAdShow();
                }
            }
        });
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onRenderSuccess();
                }
            }
        });
    }

    public interface JJExpressAdInteractionListener {
        void onAdClicked();

        void onAdClosed();

        void onAdShow();

        void onRenderFail();

        void onRenderSuccess();
    }
}
