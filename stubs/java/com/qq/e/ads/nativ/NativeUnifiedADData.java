// Stand-in for the GDT (com.qq.e) ad SDK: no ad network; see stubs.ads.StandInAd.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.qq.e.ads.cfg.VideoOption;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubs.ads.StandInAd;

/** One native ad of one image (carried in its URL), not an app. */
public class NativeUnifiedADData {
    /** Extra values of the last click; the stand-in has none. */
    public static final Map<String, Object> ext = new HashMap<>();

    private final String posId;
    private NativeADEventListener eventListener;
    private boolean destroyed;

    NativeUnifiedADData(String posId) {
        this.posId = posId;
    }

    public String getTitle() {
        return StandInAd.title("GDT", posId);
    }

    public String getDesc() {
        return StandInAd.desc("GDT", posId);
    }

    public String getIconUrl() {
        return StandInAd.IMAGE_URL;
    }

    public String getImgUrl() {
        return StandInAd.IMAGE_URL;
    }

    public List<String> getImgList() {
        return Collections.singletonList(StandInAd.IMAGE_URL);
    }

    /** 1: one image; 2 would be a video, which the stand-in doesn't serve. */
    public int getAdPatternType() {
        return 1;
    }

    public boolean isAppAd() {
        return false;
    }

    public int getAppStatus() {
        return 0;
    }

    public int getProgress() {
        return 0;
    }

    public int getVideoDuration() {
        return 0;
    }

    public void setNativeAdEventListener(NativeADEventListener listener) {
        this.eventListener = listener;
    }

    /** Taps on the clickable views are clicks; the container's first showing is the exposure. */
    public void bindAdToView(Context context, NativeAdContainer container, FrameLayout.LayoutParams logoParams,
                             List<View> clickableViews) {
        StandInAd.clicks(clickableViews, new Runnable() {
            @Override
            public void run() {
                if (eventListener != null && !destroyed) {
                    eventListener.onADClicked();
                }
            }
        });
        if (container != null) {
            StandInAd.onShown(container, new Runnable() {
                @Override
                public void run() {
                    if (eventListener != null && !destroyed) {
                        eventListener.onADExposed();
                    }
                }
            });
        }
    }

    /** There is no video to play: the media view stays empty. */
    public void bindMediaView(MediaView mediaView, VideoOption option, NativeADMediaListener listener) {
    }

    public void resume() {
    }

    public void destroy() {
        destroyed = true;
    }
}
