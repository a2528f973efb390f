/*
 * A feed view that hosts one SDK express ad inside the FrameLayout from its inflated layout.
 * showFeedAd binds interaction and download listeners, renders with the flag false, and moves the
 * SDK's feed view into the container when that view has no parent. Clicks, closes and exposures
 * are reported to AdReporter under this view's config and from-id. Of these events, only a close
 * reaches the caller's AdLoadListener, through onAdClose with this view. The view is handed to the
 * caller through the loader's onAdsLoaded list, not from any render callback.
 */
package com.smart.system.advertisement.express;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.smart.jjadsdk.JJDownloadListener;
import com.smart.jjadsdk.JJExpressAd;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.R;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.log.AdLog;
import com.smart.system.advertisement.report.AdReporter;
import com.smart.system.advertisement.statistics.UploadStatisticsManager;

/**
 * Created by ExpressFeedLoader, one per returned ad; the AttributeSet constructors leave config,
 * from-id and the stored Context unset.
 */
public class ExpressFeedAdView extends AdBaseView {
    private final static String logTag = ExpressFeedAdView.class.getSimpleName();
    private ViewGroup adContainer;
    private Context context;
    private JJExpressAd expressAd;
    boolean downloadFinished = false;
    boolean clicked = false;
    boolean destroyed = false;
    private boolean renderEnabled = true;

    /**
     * The layout is inflated by the constructor chain before context, config and from-id are
     * assigned.
     */
    public ExpressFeedAdView(Context context, AdConfigData adConfigData, String fromId) {
        this(context, null);
        this.context = context;
        this.mAdConfigData = adConfigData;
        this.mFromId = fromId;
    }


    /**
     * Detaches and empties the view and marks it destroyed; the SDK ad object is not released
     * here.
     */
    @Override
    public void onDestroy() {
        AdLog.debug(logTag, "onDestroy");
        destroyed = true;
        setOnClickListener(null);
        removeAllViews();
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Feed ads always render with false, and listeners are attached first so no early callback is
     * lost.
     */
    private void renderFeedAd(JJExpressAd expressAd, JJAdManager.AdLoadListener listener) {
        //绑定广告事件
        bindAdListener(expressAd, listener);

        bindDownloadListener(ExpressFeedAdView.this, expressAd);

        // Unlike the banner view, no caller flag is forwarded here.
        expressAd.render(false);
    }

    /**
     * The caller's AdLoadListener is told only about closes; clicks and exposures are reported but
     * not forwarded.
     */
    private void bindAdListener(JJExpressAd ad, final JJAdManager.AdLoadListener listener) {
        AdLog.debug(logTag, "bindAdListener -->");
        ad.setJJExpressAdInteractionListener(new JJExpressAd.JJExpressAdInteractionListener() {
            @Override
            public void onAdClicked() {
                AdLog.debug(logTag, "onAdClicked -->");
                // Click is recorded without telling the caller, since no click method of
                // AdLoadListener is called.
                clicked = true;
                AdReporter.reportClick(context, mAdConfigData, mFromId);
            }

            @Override
            public void onAdClosed() {
                // Clears the view, reports the close and tells the caller which view closed, so it
                // can drop that item.
                removeAllViews();
                AdReporter.reportClose(getContext(), mAdConfigData, mFromId);
                if (listener != null) {
                    listener.onAdClose(ExpressFeedAdView.this);
                }
                UploadStatisticsManager.getInstance(getContext()).uploadIfNeeded();
            }

            // Exposure goes to AdReporter only; the listener is not told.
            @Override
            public void onAdShow() {
                AdLog.debug(logTag, "");
                AdReporter.reportExposure(context, mAdConfigData, mFromId);
            }

            @Override
            public void onRenderFail() {

            }

            // Empty render callbacks: a feed view is delivered to the caller whether or not its
            // render succeeds.
            @Override
            public void onRenderSuccess() {

            }
        });
    }

    /**
     * Returns null for a null ad so the loader leaves it out of the delivered list; otherwise
     * returns this view after rendering.
     */
    public ExpressFeedAdView showFeedAd(JJExpressAd expressAd, JJAdManager.AdLoadListener listener) {
        downloadFinished = false;
        this.expressAd = expressAd;
        if (expressAd == null) {
            AdLog.debug(logTag, "isAdModeMatch --> express ad null");
            return null;
        }
        // Rendering is started before the SDK view is moved into the container, so the view that
        // is added is the one the render call acted on.
        renderFeedAd(expressAd, listener);
        if (adContainer != null) {
            View expressAdView = expressAd.getmJJExpressFeedAdView();
            // Only an SDK view without a parent is moved in. Otherwise the container keeps
            // whatever it held before.
            if (expressAdView != null && expressAdView.getParent() == null) {
                adContainer.removeAllViews();
                adContainer.addView(expressAdView);
            }
        }
        return this;
    }

    public ExpressFeedAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExpressFeedAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * Inflates a different layout from the banner view but looks up the same container id.
     */
    public ExpressFeedAdView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        View adView = LayoutInflater.from(context).inflate(R.layout.tt_express_native_ad_view, this, true);
        adContainer = (FrameLayout) adView.findViewById(R.id.iv_listitem_express);
    }

    /**
     * 注册下载监听器
     */
    private void bindDownloadListener(ExpressFeedAdView adView, JJExpressAd expressAd) {
        AdLog.debug(logTag, "bindDownloadListener -->");
        // The downloadStarted field declared in this anonymous listener is not used by any of its
        // callbacks.
        expressAd.setJJExpressDownloadListener(new JJDownloadListener() {
            private boolean downloadStarted = false;

            @Override
            public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                AdLog.debug(logTag, "bindDownloadListener --> onDownloadActive");
            }

            @Override
            public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                // Stage 2 is reported on finish and stage 3 on install; both set downloadFinished.
                downloadFinished = true;
                AdLog.debug(logTag, "bindDownloadListener --> onDownloadFinished");
                AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 2, appName);
            }


            @Override
            public void onDownloadStart(String fileName, String appName) {
                AdLog.debug(logTag, "onDownloadStart -->" + fileName);
                AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 1, appName);
            }

            @Override
            public void onInstalled(String fileName, String appName) {
                downloadFinished = true;
                AdLog.debug(logTag, "bindDownloadListener --> onInstalled");
                AdReporter.reportDownload(getContext(), mAdConfigData, mFromId, 3, appName);
            }
        });
    }
}
