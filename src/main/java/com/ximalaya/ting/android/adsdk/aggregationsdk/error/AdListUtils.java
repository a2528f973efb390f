/*
 * Helpers for splash ad lists: removing ads flagged by the error checker or marked virtual,
 * locating the cache file, deciding whether loading can start, and turning ads into preload
 * material models. reportAds chooses the model shape by show style and hands all the models to
 * PreloadAdManager in one call.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.base.util.NetworkType;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.ISplashAd.IShowStyle;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.preload.model.AdPreloadMaterialModel;
import com.ximalaya.ting.android.adsdk.preload.model.BasePreloadMaterialModel;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;
import com.ximalaya.ting.android.adsdk.splash.SplashLongAdRenderer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AdListUtils {

    /**
     * True for the same reference, including two nulls, or for two non-null ads that agree on ad
     * id, ad type, cache flag and the cover, background, video and dynamic image URLs.
     */
    private static boolean isSameAd(@Nullable FeedAd ad1, @Nullable FeedAd ad2) {
        if (ad1 == ad2) {
            return true;
        }
        return ad1 != null && ad2 != null &&
                ad1.getAdid() == ad2.getAdid() &&
                ad1.adType == ad2.adType &&
                ad1.cache == ad2.cache &&
                TextUtils.equals(ad1.cover, ad2.cover) &&
                TextUtils.equals(ad1.bgCover, ad2.bgCover) &&
                TextUtils.equals(ad1.videoCover, ad2.videoCover) &&
                TextUtils.equals(ad1.dynamicImage, ad2.dynamicImage);
    }

    /**
     * Offline here means only that NetworkType reports no available network.
     */
    private static boolean isOffline(Context context) {
        return !NetworkType.isNetworkAvailable(context);
    }

    /**
     * Removes entries in place through the iterator, so the list must support removal; a null list
     * is ignored.
     */
    public static void filterInvalid(@Nullable List<FeedAd> ads) {
        if (ads == null) {
            return;
        }
        Iterator<FeedAd> iterator = ads.iterator();
        while (iterator.hasNext()) {
            FeedAd ad = iterator.next();
            if (AdErrorChecker.hasAdType(ad) ||
                    AdReportHelper.isVirtualAd(ad)) {
                iterator.remove();
            }
        }
    }

    /**
     * With no context the path is an empty string; otherwise it is a fixed file name under the
     * app's internal files directory.
     */
    static String getCacheFilePath(Context context) {
        if (context == null) {
            return "";
        }
        File file = new File(context.getFilesDir(), "loading_request_file_new");
        return file.getAbsolutePath();
    }

    /**
     * Skips null ads and ads flagged by hasAdType, and adds at most one model per remaining ad,
     * each marked isOldPreload. preload is called only when at least one model was built, with
     * force passed through unchanged.
     */
    public static void reportAds(List<FeedAd> ads, boolean force) {
        if (AdCommonUtils.isCollectionEmpty(ads)) {
            return;
        }

        List<BasePreloadMaterialModel> preloadAdModelList = new ArrayList<>();
        for (FeedAd ad : ads) {
            if (ad != null && !AdErrorChecker.hasAdType(ad)) {
                // Long-style ads use the renderer's report model; a null model adds nothing, and
                // continue skips the other branches.
                if (ad.showStyle == IShowStyle.IMG_SHOW_TYPE_WELCOME_LONG) {
                    BasePreloadMaterialModel basePreloadMaterialModel = SplashLongAdRenderer.buildReport(ad);
                    if (basePreloadMaterialModel != null) {
                        basePreloadMaterialModel.isOldPreload = true;
                        preloadAdModelList.add(basePreloadMaterialModel);
                    }
                    continue;
                }
                if (ad.showStyle == IShowStyle.IMG_SHOW_TYPE_UNITED_SCREEN) {
                    AdPreloadMaterialModel model = null;
                    if (ad != null) {
                        model = new AdPreloadMaterialModel();
                        model.adId = ad.getAdid();
                        model.startAt = ad.startAt;
                        model.endAt = ad.endAt;
                        List<String> imgUrls = new ArrayList<>();
                        // Cover and giant cover are added even when empty, unlike the other URLs.
                        imgUrls.add(ad.cover);
                        imgUrls.add(ad.giantCover);
                        // Dazzle covers and the button cover are used only when dazzleType is set
                        // and is not "NO"; the box cover is checked on its own.
                        if (!TextUtils.isEmpty(ad.dazzleType) && !"NO".equals(ad.dazzleType)) {
                            if (!TextUtils.isEmpty(ad.dazzleCover1)) {
                                imgUrls.add(ad.dazzleCover1);
                            }
                            if (!TextUtils.isEmpty(ad.dazzleCover2)) {
                                imgUrls.add(ad.dazzleCover2);
                            }
                            if (!TextUtils.isEmpty(ad.dazzleCover3)) {
                                imgUrls.add(ad.dazzleCover3);
                            }
                            if (!TextUtils.isEmpty(ad.buttonCover)) {
                                imgUrls.add(ad.buttonCover);
                            }
                        }
                        if (!TextUtils.isEmpty(ad.boxCover)){
                            imgUrls.add(ad.boxCover);
                        }
                        model.imgUrls = imgUrls;
                        // Video cover and giant video cover are listed only when non-empty, so the
                        // list may be empty.
                        List<String> videoList = new ArrayList<>();
                        if (!TextUtils.isEmpty(ad.videoCover)) {
                            videoList.add(ad.videoCover);
                        }
                        if (!TextUtils.isEmpty(ad.giantVideoCover)) {
                            videoList.add(ad.giantVideoCover);
                        }
                        model.videoUrls = videoList;
                    }
                    if (model != null) {
                        model.isOldPreload = true;
                        preloadAdModelList.add(model);
                    }
                } else {
                    // Remaining styles gather covers, dynamic images and videos into separate
                    // lists, leaving out empty URLs.
                    List<String> imageCovers = new ArrayList<>();
                    List<String> dynamicUrls = new ArrayList<>();
                    List<String> videoCovers = new ArrayList<>();
                    List<String> downloadZipUrls = null;
                    // Zip packages are taken only from web-style ads that have a zip URL.
                    if (ad.showStyle == IShowStyle.IMG_SHOW_TYPE_WEB_AD && !TextUtils.isEmpty(ad.zipUrl)) {
                        downloadZipUrls = new ArrayList<>();
                        downloadZipUrls.add(ad.zipUrl);
                    }
                    if (!TextUtils.isEmpty(ad.cover)) {
                        imageCovers.add(ad.cover);
                    }
                    if (!TextUtils.isEmpty(ad.bgCover)) {
                        imageCovers.add(ad.bgCover);
                    }
                    if (!TextUtils.isEmpty(ad.dynamicImage)) {
                        dynamicUrls.add(ad.dynamicImage);
                    }
                    if (!TextUtils.isEmpty(ad.videoCover)) {
                        videoCovers.add(ad.videoCover);
                    }

                    // Example: an offline ad with only a cover URL yields a model whose image list
                    // holds that cover, while its video, dynamic and zip lists stay unset. An ad
                    // with none of these URLs yields no model.
                    if (!AdCommonUtils.isCollectionEmpty(dynamicUrls)
                            || !AdCommonUtils.isCollectionEmpty(imageCovers)
                            || !AdCommonUtils.isCollectionEmpty(videoCovers)
                            || !AdCommonUtils.isCollectionEmpty(downloadZipUrls)) {
                        AdPreloadMaterialModel preloadAdViewModel = new AdPreloadMaterialModel();
                        preloadAdViewModel.adId = ad.getAdid();
                        preloadAdViewModel.startAt = ad.startAt;
                        preloadAdViewModel.endAt = ad.endAt;
                        preloadAdViewModel.imgUrls = imageCovers;
                        // Image URLs are always set. Video, dynamic and zip URLs are attached only
                        // when the network is reported as connected.
                        if (NetworkType.isNetworkAvailable(XmAdSdk.getInstance().context)) {
                            preloadAdViewModel.videoUrls = videoCovers;
                            preloadAdViewModel.dynamicUrls = dynamicUrls;
                            preloadAdViewModel.zipUrls = downloadZipUrls;
                        }
                        preloadAdViewModel.isOldPreload = true;
                        preloadAdModelList.add(preloadAdViewModel);
                    }
                }
            }
        }
        // One preload call covers the whole batch.
        if (!AdCommonUtils.isCollectionEmpty(preloadAdModelList)) {
            PreloadAdManager.getInstance().preload((List) preloadAdModelList, force);
        }
    }

    /**
     * Loading may proceed when the network is available, or while offline when the given state
     * already has its material; a null state while offline gives false.
     */
    public static boolean canLoadNow(Context context, SplashAdMaterial state) {
        return !isOffline(context) || (state != null && state.hasMaterial);
    }
}
