/*
 * Produces a cover bitmap for an ad video from options.coverUrl and reports it through
 * ThumbnailCallback. The frame is extracted on a max-priority TaskManager task. The result is then
 * checked on the UI thread against the size values in the options. Each call ends in exactly one
 * callback: the bitmap or onNoThumbnail.
 */
package com.ximalaya.ting.android.adsdk.videoui;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.XmAdSdk;

import java.io.File;
import java.util.HashMap;

/**
 * 加载视频缩略图
 */
final class VideoThumbnailHelper {

    void loadThumbnail(final VideoPlayOptions options, @NonNull final ThumbnailCallback callback) {
        // An empty or null coverUrl gets its answer at once on the calling thread, with no
        // background task.
        if (TextUtils.isEmpty(options.coverUrl)) {
            callback.onNoThumbnail();
            return;
        }
        TaskManager.getInstance().runMaxPriority(new Runnable() {
            @Override
            public final void run() {
                Bitmap bitmap = null;
                try {
                    File file = new File(options.coverUrl);
                    Logger2.writeToFile("文件是否存在 == " + file.exists() + "    " + options.coverUrl);
                    // Any http or https address is read remotely through MediaMetadataRetriever.
                    // Anything else is treated as a local file path for ThumbnailUtils at micro
                    // size.
                    if (options.coverUrl.startsWith("http")) {
                        bitmap = extractFrame(options.coverUrl);
                    } else {
                        bitmap = ThumbnailUtils.createVideoThumbnail(options.coverUrl, MediaStore.Video.Thumbnails.MICRO_KIND);
                    }
                } catch (Exception e) {
                    // A failure leaves bitmap null, which ends in onNoThumbnail.
                    e.printStackTrace();
                }
                final Bitmap thumb = bitmap;
                TaskManager.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public final void run() {
                        // 缩略图宽高比与视频比例不符
                        boolean ratioMismatch = thumb == null || thumb.getWidth() == 0 || thumb.getHeight() == 0
                                || (options.duration == 9 && options.volume2 == 16 // 9:16竖屏视频
                                        ? !(bitmapRatio(thumb.getWidth(), thumb.getHeight()) - 0.5625 < 0.1D)
                                        : !(Math.abs(thumb.getWidth() * 1.0F / thumb.getHeight() - 16f / 9f) < 0.1f));
                        // Example: with duration and volume2 both 0, a 100x100 thumb gives |1.0 -
                        // 1.778| = 0.778, which is not under 0.1, so ratioMismatch holds. Its
                        // ratio of 1.0 is below 1.5, so vertical holds and the bitmap is
                        // delivered. With duration 9 and volume2 16, a 90x160 thumb gives 0.5625 -
                        // 0.5625 = 0, which is under 0.1, so ratioMismatch is false and
                        // onNoThumbnail is called.
                        boolean denseTopic = (options.duration > 0 && options.volume2 > 0
                                && ratioOfInts(options.duration, options.volume2) < 1.5D);
                        boolean vertical = (thumb != null && thumb.getWidth() > 0 && thumb.getHeight() > 0
                                && bitmapRatio(thumb.getWidth(), thumb.getHeight()) < 1.5D);
                        // The thumbnail is delivered only when it is non-null, ratioMismatch holds,
                        // and either the configured ratio or the bitmap ratio is below 1.5.
                        if (thumb != null && ratioMismatch && (denseTopic || vertical)) {
                            callback.onThumbnailReady(thumb);
                        } else {
                            callback.onNoThumbnail();
                        }
                    }
                });
            }
        });
    }

    private static double ratioOfInts(int numerator, int denominator) {
        return 1D * numerator / denominator;
    }

    private static double bitmapRatio(int width, int height) {
        return 1D * width / height;
    }

    private static Bitmap extractFrame(String videoUrl) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Passing a header map selects the overload for network URIs.
            retriever.setDataSource(videoUrl, new HashMap<>());
            //获取一帧图片
            return retriever.getFrameAtTime();
        } finally {
            try {
                // Release runs whether or not extraction threw. Its own failure is only printed,
                // so the frame or the original exception still propagates.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

}
