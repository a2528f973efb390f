// Stand-in for the GDT (com.qq.e) ad SDK: no ad network; see stubs.ads.StandInAd.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

import stubs.ads.StandInAd;

/** One template ad: render() fills it with the slot's title and a close control. */
public class NativeExpressADView extends FrameLayout {
    private final String posId;
    private final NativeExpressAD.NativeExpressADListener listener;
    private NativeExpressMediaListener mediaListener;
    private boolean destroyed;
    private boolean rendered;

    NativeExpressADView(Context context, ADSize size, String posId, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.posId = posId;
        this.listener = listener;
        setLayoutParams(new ViewGroup.LayoutParams(size == null ? -1 : size.getWidth(), size == null ? -2 : size.getHeight()));
    }

    public void render() {
        if (destroyed || rendered) {
            return;
        }
        rendered = true;
        final NativeExpressADView self = this;
        StandInAd.fill(this, StandInAd.title("GDT", posId), new Runnable() {
            @Override
            public void run() {
                listener.onADClicked(self);
            }
        }, new Runnable() {
            @Override
            public void run() {
                listener.onADClosed(self);
            }
        });
        StandInAd.onShown(this, new Runnable() {
            @Override
            public void run() {
                if (!destroyed) {
                    listener.onADExposure(self);
                }
            }
        });
        StandInAd.post(new Runnable() {
            @Override
            public void run() {
                listener.onRenderSuccess(self);
            }
        });
    }

    /**
     * The media listener is kept but never called, since this stub plays no video; the real view
     * reports its video events to it.
     */
    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    public AdData getBoundData() {
        return new AdData() {
            @Override
            public String getTitle() {
                return StandInAd.title("GDT", posId);
            }

            @Override
            public String getDesc() {
                return StandInAd.desc("GDT", posId);
            }

            @Override
            public int getAdPatternType() {
                return 1;
            }

            @Override
            public int getECPM() {
                return -1;
            }

            @Override
            public <T> T getProperty(Class<T> type) {
                return null;
            }
        };
    }

    public void destroy() {
        destroyed = true;
        removeAllViews();
    }
}
