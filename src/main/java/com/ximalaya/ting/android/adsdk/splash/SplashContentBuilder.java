/*
 * Builds a SplashUnitContent for a splash FeedAd from cover images, an optional cached video and
 * other ad fields. Cover images named by the ad are fetched through the SDK image source, and the
 * download callbacks store them in four drawable fields. buildContent later picks among those
 * fields by the ad's dazzle type, so it sees only covers already delivered when it runs. A layout
 * whose required covers are not all present gets no bitmaps or button cover, while the video and
 * other fields are still filled.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.external.SplashUnitContent;
import com.ximalaya.ting.android.adsdk.helper.VideoEndHelper;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.videoui.AdVideoView;

import java.io.File;

public final class SplashContentBuilder {
    /**
     * Cover slots shared between the download callbacks (via setCover) and buildContent; each
     * stays null until an image for that slot arrives, and buildContent treats null as not ready.
     */
    Drawable dazzleCover1;
    Drawable dazzleCover2;
    Drawable dazzleCover3;
    Drawable buttonCover;

    /**
     * Requests nothing when the ad is null, has no dazzle type, or its type is "NO"; otherwise it
     * requests all three dazzle covers plus the ad's bannerCover, which is stored in the
     * buttonCover slot.
     */
    private void applyDazzleCovers(FeedAd ad) {
        if (ad == null || TextUtils.isEmpty(ad.dazzleType) || "NO".equals(ad.dazzleType)) {
            return;
        }

        loadCover(ad.dazzleCover1, "dazzleCover1");
        loadCover(ad.dazzleCover2, "dazzleCover2");
        loadCover(ad.dazzleCover3, "dazzleCover3");
        loadCover(ad.bannerCover, "buttonCover");
    }

    /**
     * Returns null only for a null ad; otherwise it always returns a content object, even when no
     * cover set is complete for the dazzle type.
     */
    private SplashUnitContent buildContent(FeedAd ad) {
        if (ad == null) {
            return null;
        }
        SplashUnitContent content = new SplashUnitContent();
        // A null dazzleType is switched as an empty string, because switch on a String
        // dereferences it. The entry guard only checks ad for null.
        switch (ad.dazzleType == null ? "" : ad.dazzleType) {
            // LEFT needs covers 1 and 2 plus the button cover; if any of them is missing, neither
            // bitmaps nor button cover are set, but the steps after the switch still run.
            case "LEFT":
                if (dazzleCover1 != null && dazzleCover2 != null && buttonCover != null) {
                    content.setBitmaps(new Drawable[]{dazzleCover1, dazzleCover2});
                    content.setButtonCover(buttonCover);
                }
                break;
            // RIGHT shows a single cover and needs only cover 1 and the button cover.
            case "RIGHT":
                if (dazzleCover1 != null && buttonCover != null) {
                    content.setBitmaps(new Drawable[]{dazzleCover1});
                    content.setButtonCover(buttonCover);
                }
                break;
            // CENTER and MULTI_CENTER share this branch and need all three covers; e.g. with only
            // covers 1 and 3 loaded, nothing is set here.
            case "CENTER":
            case "MULTI_CENTER":
                if (dazzleCover1 != null && dazzleCover2 != null && dazzleCover3 != null && buttonCover != null) {
                    content.setBitmaps(new Drawable[]{dazzleCover1, dazzleCover2, dazzleCover3});
                    content.setButtonCover(buttonCover);
                }
                break;
            // Same requirement and result as RIGHT: one bitmap plus the button cover.
            case "SINGLE_CENTER":
                if (dazzleCover1 != null && buttonCover != null) {
                    content.setBitmaps(new Drawable[]{dazzleCover1});
                    content.setButtonCover(buttonCover);
                }
                break;
            default:
                break;
        }

        // May be null when no cached video file exists, in which case the content carries no video
        // view.
        AdVideoView videoView = createVideoView(ad);
        content.setVideoView(videoView);

        content.setGiantCover(ad.giantCover);
        content.setBoxCover(ad.boxCover);
        content.setBox(ad.isBox);
        content.setChainTouchId(ad.chainTouchId);
        if (ad != null) {
            content.setDazzleType(ad.dazzleType);
        }
        return content;
    }

    /**
     * Builds a player only when the preload manager returns a non-empty cached path for
     * giantVideoCover and that file exists on disk; otherwise it returns null.
     */
    private static AdVideoView createVideoView(FeedAd ad) {
        if (ad == null) {
            return null;
        }
        AdVideoView videoView = null;
        String videoPath = PreloadAdManager.getInstance().getCachedPath(ad.giantVideoCover);
        if (!TextUtils.isEmpty(videoPath) &&
                new File(videoPath).exists()
        ) {
            videoView = new AdVideoView(XmAdSdk.getInstance().context);
            VideoPlayOptions options =
                    new VideoPlayOptions(videoPath);
            // The local file plays once, automatically and without caching, showing
            // videoFirstFrame as its cover.
            options.autoPlay = true;
            options.interruptible = false;
            options.playMode = 0;
            options.loop = false;
            options.coverUrl = ad.videoFirstFrame;
            options.prepared = true;
            options.cacheEnabled = false;
            options.blurCover = false;
            if (ad != null) {
                float volume = 0;
                if (ad != null) {
                    volume = ad.giantVolume;
                }
                options.volume = volume;
                // Full screen needs a fixedFrameDiagramLink and a click type other than 2; e.g. a
                // link with click type 2 gives false, so no source URL or end info is set.
                boolean fullScreen = !TextUtils.isEmpty(ad.fixedFrameDiagramLink) && ad.getClickType() != 2;
                options.fullScreen = fullScreen;
                if (fullScreen) {
                    options.sourceUrl = ad.fixedFrameDiagramLink;
                    if (fullScreen && ad != null) {
                        VideoEndHelper.fillEndInfo(options, ad);
                    }
                }
            }
            // Options are passed only after every field above is set, together with the ad.
            videoView.loadAd(ad, options);
        }
        return videoView;
    }

    /**
     * Requests the giant, box and first-frame images with no callback and the third argument true,
     * whereas loadCover passes a callback and false.
     */
    private static void preloadImages(FeedAd ad) {
        IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
        imageSource.downloadImage(ad.giantCover, null, true);
        imageSource.downloadImage(ad.boxCover, null, true);
        imageSource.downloadImage(ad.videoFirstFrame, null, true);
    }

    /**
     * Static form of setCover that writes into the given builder instead of this one; null inputs
     * and unknown types change nothing.
     */
    private static void assignCover(SplashContentBuilder contentBuilder, Drawable drawable, String coverType) {
        if (drawable == null || coverType == null) {
            return;
        }
        switch (coverType) {
            case "dazzleCover1":
                contentBuilder.dazzleCover1 = drawable;
                break;
            case "dazzleCover2":
                contentBuilder.dazzleCover2 = drawable;
                break;
            case "dazzleCover3":
                contentBuilder.dazzleCover3 = drawable;
                break;
            case "buttonCover":
                contentBuilder.buttonCover = drawable;
                break;
            default:
                break;
        }
    }

    /**
     * A null or empty URL requests nothing; the callback sends the drawable to setCover under
     * coverType, so that string must match one of setCover's four cases.
     */
    public void loadCover(String url, final String coverType) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        IImageSource imageSource = XmAdSdk.getInstance().getImageSource();
        imageSource.downloadImage(url, new IImageSource.ISourceDisplayCallBack() {
            @Override
            public void onResponse(String url, Drawable drawable) {
                setCover(drawable, coverType);
            }
        }, false);
    }

    /**
     * A null drawable keeps whatever the slot already holds, and an unknown type is dropped.
     */
    private void setCover(Drawable drawable, String coverType) {
        if (drawable == null || coverType == null) {
            return;
        }
        switch (coverType) {
            case "dazzleCover1":
                dazzleCover1 = drawable;
                break;
            case "dazzleCover2":
                dazzleCover2 = drawable;
                break;
            case "dazzleCover3":
                dazzleCover3 = drawable;
                break;
            case "buttonCover":
                buttonCover = drawable;
                break;
            default:
                break;
        }
    }
}
