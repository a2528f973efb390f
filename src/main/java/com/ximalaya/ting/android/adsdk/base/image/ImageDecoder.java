/*
 * Turns an HTTP response for a BitmapRequest into a Drawable. GIF URLs are streamed into the
 * shared disk cache and read back through DiskImageCache.get. Other images are decoded to a
 * Bitmap: on API 28 and above with a body of at most 10485760 bytes, the platform ImageDecoder and
 * a ScaleHeaderListener do the work; otherwise BitmapFactory does. The BitmapFactory path detects
 * WebP from the first 12 bytes, and for fixed-size requests runs a bounds-only decode first to
 * pick an inSampleSize. decodeResponse and decodeBitmap are static synchronized, so they share one
 * class-wide lock.
 */
package com.ximalaya.ting.android.adsdk.base.image;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.HashUtils;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.HttpUtils;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

final class ImageDecoder {

    /**
     * Returns null for a null response, for a request that is not a BitmapRequest, or for a GIF
     * whose entry cannot be read back. Write failures while caching a GIF are aborted, printed and
     * rethrown.
     */
    static synchronized Drawable decodeResponse(XmHttpResponse response) throws Exception {
        Drawable drawable = null;
        if (response != null) {
            if (response.getRequest() instanceof BitmapRequest) {
                String url = response.getRequest().getUrl();
                Logger2.log("decodeStreamOrGif url=" + url);
                if (ImageUtils.isGifUrl(url)) {
                    // Uses the disk level of the shared CacheProvider directly, with the same
                    // hashed key, so the bytes land where DiskImageCache.get looks for them.
                    DiskImageCache cache = CacheProvider.SingletonHolder.getInstance().diskCache;
                    InputStream inputStream = response.byteStream();
                    String key = HashUtils.hashString(url);
                    // Gifs are written to the disk cache first and then loaded from there.
                    if (!(inputStream == null || cache.diskCache == null)) {
                        DiskLruCache.Editor editor = null;
                        OutputStream outputStream = null;
                        try {
                            editor = cache.diskCache.edit(key);
                            // When no editor is returned the write is skipped, but the read-back
                            // below still runs, so an entry cached earlier can still be returned.
                            if (editor != null) {
                                outputStream = editor.newOutputStream(0);
                                byte[] buffer = new byte[8192];
                                while (true) {
                                    int read = inputStream.read(buffer);
                                    if (read == -1) {
                                        break;
                                    }
                                    outputStream.write(buffer, 0, read);
                                }
                                editor.commit();
                                cache.diskCache.flush();
                            }
                        } catch (Exception e2) {
                            if (editor != null) {
                                editor.abort();
                            }
                            try {
                                cache.diskCache.flush();
                            } catch (IOException e5) {
                                e5.printStackTrace();
                            }
                            e2.printStackTrace();
                            throw e2;
                        } finally {
                            try {
                                inputStream.close();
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
                    // DiskImageCache.get sees the GIF URL and builds a frame-sequence drawable
                    // from the file, falling back to a plain bitmap decode.
                    drawable = cache.get(url);
                } else {
                    Bitmap bitmap = decodeBitmap(response);
                    if (bitmap != null) {
                        drawable = new BitmapDrawable(bitmap);
                    }
                }
            }
        }
        return drawable;
    }

    @RequiresApi(28)
    private static Bitmap decodeWithImageDecoder(XmHttpResponse response) throws IOException {
        android.graphics.ImageDecoder.Source source = android.graphics.ImageDecoder.createSource(ByteBuffer.wrap(response.bytes()));
        ScaleHeaderListener scaleHeaderListener = new ScaleHeaderListener(response);
        return android.graphics.ImageDecoder.decodeBitmap(source, scaleHeaderListener);
    }

    @SuppressLint({"Override"})
    @RequiresApi(28)
    private static Bitmap decodeWithImageDecoderSuppressed(XmHttpResponse response) throws IOException {
        android.graphics.ImageDecoder.Source source = android.graphics.ImageDecoder.createSource(ByteBuffer.wrap(response.bytes()));
        ScaleHeaderListener scaleHeaderListener = new ScaleHeaderListener(response);
        return android.graphics.ImageDecoder.decodeBitmap(source, scaleHeaderListener);
    }

    private static synchronized Bitmap decodeBitmap(XmHttpResponse response) throws IOException {
        // 10485760 is 10 × 1024 × 1024, so bodies over 10 MiB go to the stream-based BitmapFactory
        // path instead of being buffered for ImageDecoder.
        boolean tooLarge = response.getContentLength() > 10485760;
        if (Build.VERSION.SDK_INT >= 28 && !tooLarge) {
            return decodeWithImageDecoderSuppressed(response);
        }
        BitmapRequest bitmapRequest = (BitmapRequest) response.getRequest();
        BitmapFactory.Options buildDecodeOptions = buildDecodeOptions(bitmapRequest);
        boolean isBoundsOnly = isBoundsOnly(buildDecodeOptions);
        MarkableInputStream markableInputStream = new MarkableInputStream(response.byteStream());
        markableInputStream.allowExpire = false;
        // The header probe below consumes 12 bytes, so the position saved here is restored
        // afterwards and the decode starts from the first byte.
        long position = markableInputStream.savePosition(1024);
        byte[] riff = "RIFF".getBytes("UTF-8");
        byte[] webp = "WEBP".getBytes("UTF-8");
        byte[] header = new byte[12];
        // WebP files begin with RIFF at offset 0 and WEBP at offset 8. A match on either marks the
        // stream as WebP, and an empty stream gives false.
        boolean isWebp = (markableInputStream.read(header) != -1) && (matchesAt(header, 0, riff) || matchesAt(header, 8, webp));
        markableInputStream.reset(position);
        markableInputStream.allowExpire = true;
        if (isWebp) {
            // WebP data is buffered in full, so the bounds pass and the real decode can each read
            // it from the start without a second reset.
            byte[] byteArray = HttpUtils.toByteArray(markableInputStream);
            if (isBoundsOnly) {
                BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, buildDecodeOptions);
                applySampleSize(bitmapRequest.width, bitmapRequest.height, buildDecodeOptions, bitmapRequest);
            }
            return BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, buildDecodeOptions);
        }
        if (isBoundsOnly) {
            // Read the bounds first, then rewind and decode with the computed sample size.
            markableInputStream.allowExpire = false;
            long boundsPosition = markableInputStream.savePosition(1024);
            // With inJustDecodeBounds set, this returns no bitmap and only fills outWidth and
            // outHeight, which applySampleSize turns into inSampleSize.
            BitmapFactory.decodeStream(markableInputStream, null, buildDecodeOptions);
            applySampleSize(bitmapRequest.width, bitmapRequest.height, buildDecodeOptions, bitmapRequest);
            markableInputStream.reset(boundsPosition);
            markableInputStream.allowExpire = true;
        }
        Bitmap hqBmp = BitmapFactory.decodeStream(markableInputStream, null, buildDecodeOptions);
        if (hqBmp == null) {
            throw new IOException("Failed to decode stream.");
        }
        return hqBmp;
    }

    /**
     * Returns null when the request has neither a fixed size nor a config, and BitmapFactory
     * accepts null as default options. A fixed size turns on the bounds-only first pass.
     */
    private static BitmapFactory.Options buildDecodeOptions(BitmapRequest request) {
        boolean hasConfig;
        BitmapFactory.Options options = null;
        boolean needsResize = request.hasFixedSize();
        if (request.config != null) {
            hasConfig = true;
        } else {
            hasConfig = false;
        }
        if (needsResize || hasConfig) {
            options = new BitmapFactory.Options();
            options.inJustDecodeBounds = needsResize;
            if (hasConfig) {
                options.inPreferredConfig = request.config;
            }
        }
        return options;
    }

    private static boolean isBoundsOnly(BitmapFactory.Options options) {
        return options != null && options.inJustDecodeBounds;
    }

    private static boolean needsResize(boolean scaleDownOnly, int inWidth, int inHeight, int targetWidth, int targetHeight) {
        // True when upscaling is allowed, or when the source exceeds a non-zero target in either
        // dimension. With scaleDownOnly set, a 300x200 source against a 400x0 target gives false,
        // and against a 250x0 target gives true.
        return !scaleDownOnly || (targetWidth != 0 && inWidth > targetWidth) || (targetHeight != 0 && inHeight > targetHeight);
    }

    /**
     * Applies the same test as needsResize.
     */
    private static boolean needsResizeAlt(boolean scaleDownOnly, int inWidth, int inHeight, int targetWidth, int targetHeight) {
        return !scaleDownOnly || (targetWidth != 0 && inWidth > targetWidth) || (targetHeight != 0 && inHeight > targetHeight);
    }

    private static boolean matchesAt(byte[] header, int i, byte[] bytes) throws IOException {
        if (i < 0) {
            return false;
        }
        // Copies bytes.length bytes from offset i and compares them; Arrays.copyOfRange pads with
        // zeros past the header's end, so such a range cannot match these letters.
        byte[] copy = Arrays.copyOfRange(header, i, bytes.length + i);
        return Arrays.equals(copy, bytes);
    }

    private static void applySampleSize(int requestWidth, int requestHeight, BitmapFactory.Options options, BitmapRequest request) {
        // Uses the source size that the preceding bounds-only decode wrote into options.
        computeSampleSize(requestWidth, requestHeight, options.outWidth, options.outHeight, options, request);
    }

    /**
     * Picks an integer subsampling factor by flooring each source-to-request ratio. For an 800x600
     * source and a 200x100 request, the height ratio is 6 and the width ratio 4. CENTER_INSIDE
     * takes the larger, 6, so the whole image fits, and other scale types take 4. A source no
     * larger than the request keeps 1, and a zero request dimension leaves only the other ratio.
     */
    private static void computeSampleSize(int requestWidth, int requestHeight, int outWidth, int outHeight, BitmapFactory.Options options, BitmapRequest request) {
        int ratio;
        int sampleSize = 1;
        if (outHeight > requestHeight || outWidth > requestWidth) {
            if (requestHeight == 0) {
                ratio = (int) Math.floor((double) (((float) outWidth) / ((float) requestWidth)));
            } else if (requestWidth == 0) {
                ratio = (int) Math.floor((double) (((float) outHeight) / ((float) requestHeight)));
            } else {
                int heightRatio = (int) Math.floor((double) (((float) outHeight) / ((float) requestHeight)));
                int widthRatio = (int) Math.floor((double) (((float) outWidth) / ((float) requestWidth)));
                if (request.scaleType == ImageView.ScaleType.CENTER_INSIDE) {
                    ratio = Math.max(heightRatio, widthRatio);
                } else {
                    ratio = Math.min(heightRatio, widthRatio);
                }
            }
            sampleSize = ratio;
        }
        options.inSampleSize = sampleSize;
        // Clearing the flag makes the next decode with these options return pixels instead of
        // bounds only.
        options.inJustDecodeBounds = false;
    }

    /**
     * Reads and consumes the first 12 bytes of the stream, using the same RIFF or WEBP test as
     * decodeBitmap.
     */
    private static boolean isWebp(InputStream stream) throws IOException {
        byte[] riff = "RIFF".getBytes("UTF-8");
        byte[] webp = "WEBP".getBytes("UTF-8");
        byte[] header = new byte[12];
        if (stream.read(header) == -1) {
            return false;
        }
        if (matchesAt(header, 0, riff) || matchesAt(header, 8, webp)) {
            return true;
        }
        return false;
    }

    @RequiresApi(28)
    private static Bitmap decodeSource(android.graphics.ImageDecoder.Source source, XmHttpResponse response) throws IOException {
        ScaleHeaderListener scaleHeaderListener = new ScaleHeaderListener(response);
        return android.graphics.ImageDecoder.decodeBitmap(source, scaleHeaderListener);
    }
}
