/*
 * Request settings for splash loads. It names the slot id, flags for hot load, real bid and full
 * style, and the slotAdm string. It also carries an optional IAdLoadTimeListener that reports the
 * start and return of the request, the resource load and the SDK load. Values are stored without
 * checks.
 */
package com.ximalaya.ting.android.adsdk.external;

import androidx.annotation.AnyThread;

public class XmSplashAdParams {
    /**
     * 广告位id
     */
    private String slotId;
    /**
     * The three flags default to false, and neither constructor sets hotLoad or fullStyle.
     */
    private boolean hotLoad;
    private boolean slotRealBid;
    private boolean fullStyle;

    private String slotAdm;

    /**
     * Null unless setAdLoadTimeListener was called, so a reader must check before calling it.
     */
    private IAdLoadTimeListener adLoadTimeListener;

    public XmSplashAdParams(String slotId) {
        this.slotId = slotId;
    }

    public IAdLoadTimeListener getAdLoadTimeListener() {
        return adLoadTimeListener;
    }

    public String getSlotAdm() {
        return slotAdm;
    }

    public String getSlotId() {
        return slotId;
    }

    public boolean isFullStyle() {
        return fullStyle;
    }

    public boolean isHotLoad() {
        return hotLoad;
    }

    public boolean isSlotRealBid() {
        return slotRealBid;
    }

    public void setAdLoadTimeListener(IAdLoadTimeListener adLoadTimeListener) {
        this.adLoadTimeListener = adLoadTimeListener;
    }

    public void setFullStyle(boolean fullStyle) {
        this.fullStyle = fullStyle;
    }

    public void setHotLoad(boolean hotLoad) {
        this.hotLoad = hotLoad;
    }

    public void setSlotAdm(String slotAdm) {
        this.slotAdm = slotAdm;
    }

    public void setSlotRealBid(boolean slotRealBid) {
        this.slotRealBid = slotRealBid;
    }

    public XmSplashAdParams(String slotId, boolean slotRealBid, String slotAdm) {
        this.slotId = slotId;
        this.slotRealBid = slotRealBid;
        this.slotAdm = slotAdm;
    }

    @Override
    public String toString() {
        // Shows only slotId, slotRealBid and slotAdm. It leaves out hotLoad, fullStyle and the
        // listener.
        return "XmSplashAdParams{" +
                "slotId='" + slotId + '\'' +
                ", slotRealBid=" + slotRealBid +
                ", slotAdm='" + slotAdm + '\'' +
                '}';
    }

    public interface IAdLoadTimeListener {
        void onAdRequestBegin();

        void onResourceLoadBegin();

        @AnyThread
        void onApiBack();

        @AnyThread
        void onResourceLoadBack();

        @AnyThread
        void onSDKLoadBack();

        void onSDKLoadBegin();

    }
}
