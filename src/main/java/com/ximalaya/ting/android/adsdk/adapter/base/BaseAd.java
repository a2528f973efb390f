/*
 * Base for ad wrappers that hold the raw data, the FeedAd model and show and cache timestamps, and
 * that send show and click reports. reportShow sends a "tingShow" report at most once per FeedAd,
 * guarded by the model's recordedToShow flag. It settles the product-manager style and lets a
 * handler adjust the builder before passing the result to ReportDispatcher's listener. reportClick
 * builds a "tingClick" report, converts the model for AdClickHandler and records the click through
 * ClickRecordDispatcher once the click handling finishes. Both reports need adModel to be set
 * first.
 */
package com.ximalaya.ting.android.adsdk.adapter.base;

import androidx.annotation.CallSuper;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.adapter.base.listener.ReportDispatcher;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.ClickRecordDispatcher;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.external.IBaseAd;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderCallback;
import com.ximalaya.ting.android.adsdk.model.report.ReportBuilderHandler;

public abstract class BaseAd<T> implements IBaseAd {
    protected T data;
    /**
     * Wall-clock milliseconds taken when the wrapper is constructed.
     */
    protected long createTime;
    public FeedAd adModel;

    public long showTime;

    public boolean shown;

    /** Whether AdCacheManager holds this ad, and since when. */
    public boolean cached;

    public long cacheTime;

    /**
     * Private, so subclasses must go through BaseAd(T), which also stamps createTime.
     */
    private BaseAd() {
    }

    private void setShowTime(long showTime) {
        this.showTime = showTime;
    }

    private long getShowTime() {
        return showTime;
    }

    protected abstract boolean isDirectAd();

    public abstract boolean hasCustomClickViews();

    @CallSuper
    protected void reportShow(ReportBuilderHandler handler) {
        DebugAssert.checkNotNull(adModel, "adModel不能为null");
        // The flag lives on the shared FeedAd, so two wrappers around the same model report a show
        // only once between them.
        if (adModel.recordedToShow) { //本地广告显示过了
            return;
        } else {
            adModel.recordedToShow = true;
        }
        SDKAdReportModel.Builder builder = new SDKAdReportModel.Builder("tingShow", adModel.positionName);

        // Precedence: style enabled false always gives false; otherwise true when the model or
        // isDirectAd asks for it. Example: a direct ad with style disabled is set to true here,
        // then back to false.
        if (adModel.productManagerStyle) {
            builder.isProductManagerStyle(true);
        }
        if (isDirectAd()) {//直投是否真实有用
            builder.isProductManagerStyle(true);
        }
        if (!adModel.productManagerStyleEnabled) {
            builder.isProductManagerStyle(false);
        }
        // Runs after the style rules, so the handler has the final say over any field it sets.
        if (handler != null) {
            handler.handleBuildReport(builder);
        }

        ReportDispatcher reportDispatcher = ReportDispatcher.SingletonHolder.getInstance();
        FeedAd reportAdModel = adModel;
        SDKAdReportModel reportModel = builder.build();
        // ReportDispatcher's report listener has to be configured before any show is reported.
        DebugAssert.checkNotNull(reportDispatcher.reportListener, "需要配置下clickRecord的实现");
        reportDispatcher.reportListener.report(reportAdModel, reportModel);
    }

    public final void reportClick(@Nullable AdDownUpPositionModel adDownUpPositionModel, ReportBuilderCallback callback, boolean anotherClick) {
        FeedAd adModel = getAdModel();
        DebugAssert.checkNotNull(adModel, "adModel不能为null");

        SDKAdReportModel.Builder reportModelBuilder = new SDKAdReportModel.Builder("tingClick", adModel.positionName)
                .adDownUpPositionModel(adDownUpPositionModel);
        // The callback is optional and runs before build, so it can change any field of the
        // report.
        if (callback != null) callback.onBuildReport(reportModelBuilder);
        SDKAdReportModel report = reportModelBuilder.build();

        AdSDKAdapterModel adapterModel = AdModelConverter.toAdModel(adModel);
        // The success flag from clickOver is ignored; the click is recorded only in onClickOver.
        AdClickHandler.handleClick(adapterModel, new AdClickHandler.ClickOverListener() {
            @Override
            public void clickOver(boolean succeed) {
            }

            @Override
            public void onClickOver() {
                ClickRecordDispatcher.getInstance().recordClick(adapterModel, report);
            }
        }, report, anotherClick || hasCustomClickViews() ? 2 : 3);
    }


    @Nullable
    public final T getData() {
        return data;
    }


    private boolean isShown() {
        return shown;
    }

    private void markShown() {
        this.shown = true;
    }


    public BaseAd(T data) {
        this.data = data;
        this.createTime = System.currentTimeMillis();
    }

    private FeedAd getAdModel() {
        return adModel;
    }

    private void setAdModel(FeedAd adModel) {
        this.adModel = adModel;
    }
}
