/*
 * Sends the click-report requests for one ad click. It returns true without sending anything when
 * the ad id is flagged negative, the ad is a preview without the click-report flag, or the click
 * is marked goto-only with no record. Otherwise it returns false after sending. Click URLs and
 * third-party click URLs are sent unless the log type is showOb or clickOb. The ad's link URL is
 * then built and requested when a real link exists or the ad type or ignore-target flag allows it.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.report;

import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.http.ApiClient;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.click.AdReportUrlBuilder;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;

public final class AdClickReporter {

    @WorkerThread
    public static boolean reportAdClick(AdSDKAdapterModel adModel, SDKAdReportModel clickModel) {

        // clickModel must be non-null; adModel is dereferenced without a check, so callers must
        // not pass null.
        DebugAssert.checkNotNull(clickModel, "");

        final boolean isNotVirtualAdForClick = adModel.isPreviewAd() && !adModel.isClickReportFlag();

        // A true result means no request was sent for this click.
        if (clickModel.isAdIdIsNegative() || isNotVirtualAdForClick || clickModel.isOnlyGotoClickNoRecord()) {
            return true;
        }

        // showOb and clickOb events skip the click and third-party URL lists but still reach the
        // link request below.
        if (!"showOb".equals(clickModel.getLogType()) && !"clickOb".equals(clickModel.getLogType())) {
            if (adModel.getClickUrls() != null) {
                for (String url : adModel.getClickUrls()) {
                    AdReportUrlBuilder.getInstance(XmAdSdk.InstanceHolder.getInstance().context).sendReport(url, adModel, clickModel);
                }
            }

            // 第三方上报点击
            if (adModel.getThirdClickStatUrls() != null) {
                for (String url : adModel.getThirdClickStatUrls()) {
                    // URLs that begin with either thirdAdRecord prefix are built and fetched
                    // straight through ApiClient; any other URL, including an empty one, goes
                    // through sendReport.
                    if (!TextUtils.isEmpty(url) && (url.startsWith("http://ad.adserver.example/adrecord/thirdAdRecord") || url.startsWith("http://ad.test.adserver.example/adrecord/thirdAdRecord"))) {
                        // 如果是第三方广告则直接上报第三方广告监测链接
                        String replacedUrl = AdReportUrlBuilder.getInstance(XmAdSdk.InstanceHolder.getInstance().context).buildUrl(url, adModel, clickModel);
                        ApiClient.getInstance().getAsync(replacedUrl, null, null, null);
                    } else {
                        AdReportUrlBuilder.getInstance(XmAdSdk.InstanceHolder.getInstance().context).sendReport(url, adModel, clickModel);
                    }
                }
            }
        }

        // A non-empty real link triggers a request to the built form of getLinkUrl(), not of the
        // real link itself.
        if (!TextUtils.isEmpty(adModel.getRealLink())) {
            String realLinkUrl = AdReportUrlBuilder.getInstance(XmAdSdk.InstanceHolder.getInstance().context).buildUrl(adModel.getLinkUrl(), adModel, clickModel);
            if (!TextUtils.isEmpty(realLinkUrl)) {
                ApiClient.getInstance().getAsync(realLinkUrl, null, null, null);
            }
        } else if ((AdErrorChecker.hasAdType(adModel) || clickModel.isIgnoreTarget()) && !clickModel.isOnlyGotoClickNoRecord()) {
            String realLinkUrl = AdReportUrlBuilder.getInstance(XmAdSdk.InstanceHolder.getInstance().context).buildUrl(adModel.getLinkUrl(), adModel, clickModel);
            // This branch is reached only when getRealLink() is empty, so this flag is true and
            // only realLinkUrl decides whether a request goes out.
            boolean trackingUrlValid = TextUtils.isEmpty(adModel.getRealLink());
            if (trackingUrlValid && !TextUtils.isEmpty(realLinkUrl)) {
                ApiClient.getInstance().getAsync(realLinkUrl, null, null, null);
            }
        }
        return false;
    }
}
