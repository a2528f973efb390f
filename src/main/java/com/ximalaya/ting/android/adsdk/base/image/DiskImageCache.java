/*
 * Stores downloaded images as files in an xm_ad_img_cache folder under the app's files directory,
 * using a DiskLruCache keyed by HashUtils.hashString of the URL. Each method hashes the URL the
 * same way, as does the GIF write in ImageDecoder, so they all address one entry per URL. put
 * persists bitmaps by compressing them through writeBitmap. get reads the file back as a
 * frame-sequence drawable for GIF URLs, or as a decoded BitmapDrawable otherwise. When the
 * DiskLruCache fails to open, diskCache is null, so every lookup misses and every write is
 * skipped.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.base.util.HashUtils;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class DiskImageCache implements ImageLoader.MemoryCache {
    private final Context context;
    @Nullable
    public DiskLruCache diskCache;

    DiskImageCache(Context context) {
        this.context = context;
        File diskDir = new File(buildCachePath(context, "xm_ad_img_cache"));
        if (!diskDir.exists()) {
            diskDir.mkdirs();
        }
        try {
            this.diskCache = DiskLruCache.open(diskDir);
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    private static String buildCachePath(Context context, String folder) {
        return context.getFilesDir().getAbsolutePath() + File.separator + folder;
    }

    /**
     * Returns the text after the last dot of the URL's file name, after cutting a query at the
     * last '?' and then a suffix at the last '!'. For a/b.png!w100?x=1 the cuts give a/b.png, then
     * the name b.png, then the result png. Null or empty input, or a name without a dot, gives an
     * empty string.
     */
    private static String getFileExtension(@Nullable String originUrl) {
        String fileWithParams = "";
        if (originUrl != null && !originUrl.isEmpty()) {
            int end = originUrl.lastIndexOf('?');
            // A '?' or '!' at index 0 is kept, since only positions above zero trigger a cut.
            if (end > 0) {
                originUrl = originUrl.substring(0, end);
            }
            int end2 = originUrl.lastIndexOf('!');
            if (end2 > 0) {
                originUrl = originUrl.substring(0, end2);
            }
            int l = originUrl.lastIndexOf('/');
            if (l < 0) {
                fileWithParams = originUrl;
            } else {
                fileWithParams = originUrl.substring(l + 1);
            }
        }
        if (TextUtils.isEmpty(fileWithParams)) {
            return "";
        }
        int l2 = fileWithParams.lastIndexOf(".");
        if (l2 < 0) {
            return "";
        }
        return fileWithParams.substring(l2 + 1);
    }

    /**
     * Applies the same trimming as getFileExtension but returns the whole last path segment, or
     * the trimmed string itself when it holds no '/'; for a/b.png!w100?x=1 it returns b.png.
     */
    private static String getFileName(@Nullable String originUrl) {
        String fileWithParams = "";
        if (originUrl == null || originUrl.isEmpty()) {
            return fileWithParams;
        }
        int end = originUrl.lastIndexOf('?');
        if (end > 0) {
            originUrl = originUrl.substring(0, end);
        }
        int end2 = originUrl.lastIndexOf('!');
        if (end2 > 0) {
            originUrl = originUrl.substring(0, end2);
        }
        int l = originUrl.lastIndexOf('/');
        if (l < 0) {
            return originUrl;
        }
        return originUrl.substring(l + 1);
    }

    public void remove(String url) {
        if (this.diskCache != null) {
            try {
                this.diskCache.remove(HashUtils.hashString(url));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public final boolean contains(String url) {
        String hashKey = HashUtils.hashString(url);
        String path = null;
        if (this.diskCache != null) {
            path = this.diskCache.getFilePath(hashKey);
        }
        // A key the cache knows still counts as absent when its file is gone from disk, so
        // contains agrees with what get can read.
        if (path == null || !new File(path).exists()) {
            return false;
        }
        return true;
    }

    @Override
    @Nullable
    public final Drawable get(String url) {
        String path;
        // The GIF decision comes from the URL via ImageUtils, not from the file's bytes.
        boolean isGif = ImageUtils.isGifUrl(url);
        String hashKey = HashUtils.hashString(url);
        if (this.diskCache != null) {
            path = this.diskCache.getFilePath(hashKey);
        } else {
            path = null;
        }
        if (path == null || !new File(path).exists()) {
            return null;
        }
        if (isGif) {
            try {
                // If the frame-sequence drawable cannot be built, the Throwable is printed and the
                // file falls through to the plain bitmap decode below.
                return ImportSDKHelper.getAdFrameSequenceDrawable(path);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return new BitmapDrawable(this.context.getResources(), BitmapFactory.decodeFile(path));
    }

    @Override
    public final void put(String url, Drawable drawable) {
        String hashKey = HashUtils.hashString(url);
        if (this.diskCache != null) {
            try {
                // Only BitmapDrawable contents are written, and other drawable types are ignored
                // here. Any exception from writeBitmap is printed and not passed to the caller.
                if (drawable instanceof BitmapDrawable) {
                    writeBitmap(hashKey, ((BitmapDrawable) drawable).getBitmap());
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }

    /**
     * Copies the stream into slot 0 of the entry for the hashed URL in 8192-byte chunks, then
     * commits and flushes. On failure the edit is aborted, the cache flushed and the exception
     * rethrown. Both streams are closed in finally, including when edit returns null.
     */
    private void writeStream(String url, InputStream stream) throws Exception {
        String key = HashUtils.hashString(url);
        if (stream != null && this.diskCache != null) {
            DiskLruCache.Editor editor = null;
            OutputStream outputStream = null;
            try {
                editor = this.diskCache.edit(key);
                if (editor == null) {
                    return;
                }
                outputStream = editor.newOutputStream(0);
                byte[] buffer = new byte[8192];
                while (true) {
                    int read = stream.read(buffer);
                    if (read == -1) {
                        break;
                    }
                    outputStream.write(buffer, 0, read);
                }
                editor.commit();
                this.diskCache.flush();
            } catch (Exception e) {
                if (editor != null) {
                    editor.abort();
                }
                try {
                    this.diskCache.flush();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
                throw e;
            } finally {
                try {
                    stream.close();
                } catch (IOException e3) {
                    e3.printStackTrace();
                }
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e4) {
                        e4.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Writes the bitmap as PNG when it has alpha, so transparency survives, and as JPEG otherwise.
     * Quality is 100 on API 11 and above and 70 below. The stream is closed here after
     * compressing, and a recycled bitmap raises an IOException without writing.
     */
    private static void compressBitmap(Bitmap bitmap, OutputStream stream) throws IOException {
        if (bitmap == null || !bitmap.isRecycled()) {
            int quality = 70;
            try {
                if (Build.VERSION.SDK_INT >= 11) {
                    quality = 100;
                }
                if (bitmap.hasAlpha()) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, quality, stream);
                } else {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, quality, stream);
                }
                if (stream == null) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (stream != null) {
                    stream.close();
                }
                return;
            } catch (Throwable th2) {
                if (stream != null) {
                    stream.close();
                }
                throw th2;
            }
            stream.close();
        } else {
            throw new IOException("图片已经被回收");
        }
    }

    /**
     * Follows the same edit, commit and flush sequence as writeStream, but fills slot 0 through
     * compressBitmap. The IOException for a recycled bitmap aborts the edit and is rethrown to
     * put, which prints it.
     */
    private void writeBitmap(String key, Bitmap bitmap) throws Exception {
        if (bitmap != null && this.diskCache != null) {
            DiskLruCache.Editor editor = null;
            OutputStream outputStream = null;
            try {
                editor = this.diskCache.edit(key);
                if (editor == null) {
                    return;
                }
                outputStream = editor.newOutputStream(0);
                compressBitmap(bitmap, outputStream);
                editor.commit();
                this.diskCache.flush();
            } catch (Exception e) {
                if (editor != null) {
                    editor.abort();
                }
                try {
                    this.diskCache.flush();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
                e.printStackTrace();
                throw e;
            } finally {
                // compressBitmap normally closes the stream already; this second close covers
                // paths where it did not.
                if (outputStream != null) {
                    try {
                        outputStream.close();
                    } catch (IOException e3) {
                        e3.printStackTrace();
                    }
                }
            }
        }
    }
}
