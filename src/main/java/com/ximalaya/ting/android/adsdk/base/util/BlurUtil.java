/*
 * Produces a blurred, optionally darkened bitmap. Both public entries go through one synchronized
 * method that first converts RGB_565 input to ARGB_8888. On API 18 and above it shrinks the image
 * to at most 70 pixels wide and blurs it with RenderScript's intrinsic blur, darkening it with a
 * translucent black overlay when colorHue is non-zero. If RenderScript throws, or on older
 * systems, it falls back to a pure-Java two-pass stack blur over the full-size pixels, with a
 * larger radius and darkening by per-channel subtraction. The two paths can therefore return
 * bitmaps of different sizes.
 */
package com.ximalaya.ting.android.adsdk.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.media.ThumbnailUtils;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import java.nio.ByteBuffer;

public final class BlurUtil {
    /**
     * Shared between calls and guarded by the synchronized blurBitmapInternal. It is created
     * lazily, then destroyed and nulled in the finally block after every RenderScript attempt, so
     * each call builds a new context.
     */
    private static RenderScript renderScript;
    public static int DEFAULT_RADIUS = 50;
    public static int MAX_RADIUS = 25;

    /**
     * Radius 30 and colorHue 15. The RenderScript path blurs at the clamped radius 25 and overlays
     * black at alpha 38 (15 / 100 * 255 = 38.25, truncated). The fallback blurs at 45, or at 40
     * when the failure came after clamping, and subtracts 15 from each channel.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap) {
        return blurBitmapInternal(context, bitmap, 30, 15);
    }

    /**
     * colorHue 0 skips darkening in both paths.
     */
    public static Bitmap blurBitmapWithRadius(Context context, Bitmap bitmap, int radius) {
        return blurBitmapInternal(context, bitmap, radius, 0);
    }

    private static synchronized Bitmap blurBitmapInternal(Context context, Bitmap originBitmap, int radius, int colorHue) {
        if (context == null) {
            return null;
        }
        if (originBitmap == null) {
            return null;
        }
        // Zero radius and zero-sized bitmaps return the caller's own object, not a copy.
        if (radius == 0) {
            return originBitmap;
        }
        if (originBitmap.getWidth() == 0 || originBitmap.getHeight() == 0) {
            return originBitmap;
        }
        Bitmap srcBitmap = originBitmap;
        // RGB_565 input is copied through an int pixel array into a new ARGB_8888 bitmap, so the
        // allocation matches the four-byte U8_4 element of the blur script; the caller's bitmap is
        // left as it was.
        if (originBitmap.getConfig() != null && originBitmap.getConfig() == Bitmap.Config.RGB_565) {
            int[] pixels = new int[originBitmap.getWidth() * originBitmap.getHeight()];
            originBitmap.getPixels(pixels, 0, originBitmap.getWidth(), 0, 0, originBitmap.getWidth(), originBitmap.getHeight());
            srcBitmap = Bitmap.createBitmap(originBitmap.getWidth(), originBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            srcBitmap.setPixels(pixels, 0, srcBitmap.getWidth(), 0, 0, srcBitmap.getWidth(), srcBitmap.getHeight());
        }
        // The RenderScript path runs only above API 17; any Throwable inside it drops through to
        // the software blur below instead of failing the call.
        if (Build.VERSION.SDK_INT > 17) {
            try {
                // Wide bitmaps are scaled to 70 pixels wide with the height kept in proportion,
                // e.g. 700x350 becomes 70x35. Narrower ones are copied as mutable so the blur can
                // write back into them.
                Bitmap bitmap = srcBitmap.getWidth() > 70 ? ThumbnailUtils.extractThumbnail(srcBitmap, 70, (int)((float)srcBitmap.getHeight() * 1.0f / (float)srcBitmap.getWidth() * 70.0f)) : srcBitmap.copy(srcBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : srcBitmap.getConfig(), true);
                if (renderScript == null) {
                    renderScript = RenderScript.create(context);
                }
                Allocation input = Allocation.createFromBitmap(renderScript, bitmap, Allocation.MipmapControl.MIPMAP_NONE, 1);
                Allocation output = Allocation.createTyped(renderScript, input.getType());
                ScriptIntrinsicBlur scriptIntrinsicBlur = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
                // ScriptIntrinsicBlur accepts radii only up to 25, so larger requests are clamped;
                // e.g. 30 becomes 25.
                int clampedRadius = radius <= 25 ? radius : 25;
                try {
                    scriptIntrinsicBlur.setRadius((float)clampedRadius);
                    scriptIntrinsicBlur.setInput(input);
                    scriptIntrinsicBlur.forEach(output);
                    output.copyTo(bitmap);
                    if (colorHue != 0) {
                        Canvas canvas = new Canvas(bitmap);
                        Paint paint = new Paint();
                        int color = Color.argb((int)((float)Math.abs(colorHue) / 100.0f * 255.0f), 0, 0, 0);
                        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_OVER));
                        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
                    }
                    input.destroy();
                    output.destroy();
                    scriptIntrinsicBlur.destroy();
                } catch (Throwable e) {
                    // the software fallback below then continues with the clamped radius
                    radius = clampedRadius;
                    throw e;
                }
                return bitmap;
            }
            catch (Throwable e2) {
                e2.printStackTrace();
            }
            finally {
                try {
                    if (renderScript != null) {
                        renderScript.destroy();
                        renderScript = null;
                    }
                }
                catch (Exception e3) {
                    e3.printStackTrace();
                }
            }
        }
        // The software stack blur uses 15 more than the requested (or clamped) radius; e.g. 30
        // becomes 45.
        radius += 15;
        if (srcBitmap == null) {
            return null;
        }
        try {
            // Raises the current thread to the top Java priority for the pixel loops below.
            Thread.currentThread().setPriority(10);
            // Works on a mutable full-size copy, so the input bitmap is never modified by this
            // path.
            Bitmap bmp = srcBitmap.copy(srcBitmap.getConfig() == null ? Bitmap.Config.ARGB_8888 : srcBitmap.getConfig(), true);
            if (radius <= 0) {
                return null;
            }
            int bmpW = bmp.getWidth();
            int bmpH = bmp.getHeight();
            int pixelCount = bmpW * bmpH;
            int[] pixels = new int[pixelCount];
            bmp.getPixels(pixels, 0, bmpW, 0, 0, bmpW, bmpH);
            int wm = bmpW - 1;
            int hm = bmpH - 1;
            // The stack holds 2*radius+1 pixels. A pixel at distance d from the centre is weighted
            // radius+1-d, which gives a triangular kernel.
            int pixelCountForStack = radius * 2 + 1;
            int[] stackR = new int[pixelCount];
            int[] stackG = new int[pixelCount];
            int[] stackB = new int[pixelCount];
            int[] mulTable = new int[Math.max(bmpW, bmpH)];
            // r1 equals radius+1, and r1*r1 is the sum of all kernel weights: for radius 2 the
            // weights 1,2,3,2,1 add up to 9. dvStack turns a weighted sum into an average by table
            // lookup, and its size r1r1*256 covers the largest possible sum, 255*r1r1.
            int r1 = pixelCountForStack + 1 >> 1;
            int r1r1 = r1 * r1;
            int[] dvStack = new int[r1r1 * 256];
            for (int dv = 0; dv < dvStack.length; ++dv) {
                dvStack[dv] = dv / r1r1;
            }
            int[][] stack = new int[pixelCountForStack][3];
            int stackpointer = radius + 1;
            int p = 0;
            int yp = 0;
            // The horizontal pass blurs each row's R, G and B into stackR, stackG and stackB. It
            // leaves pixels untouched, so the vertical pass still has each pixel's original alpha.
            for (int y = 0; y < bmpH; ++y) {
                int rOutSum = 0;
                int gOutSum = 0;
                int bOutSum = 0;
                int rInSum = 0;
                int gInSum = 0;
                int bInSum = 0;
                int rSum = 0;
                int gSum = 0;
                int bSum = 0;
                // Primes the stack for x = 0, with positions left of the image repeating the first
                // pixel. The out sums hold the centre and left half and the in sums the right
                // half, which lets each step update the weighted sum in constant time.
                for (int i = -radius; i <= radius; ++i) {
                    int clr = pixels[yp + Math.min(wm, Math.max(i, 0))];
                    int[] sir = stack[i + radius];
                    sir[0] = (clr & 16711680) >> 16;
                    sir[1] = (clr & 65280) >> 8;
                    sir[2] = clr & 255;
                    int rbs = stackpointer - Math.abs(i);
                    rSum += sir[0] * rbs;
                    gSum += sir[1] * rbs;
                    bSum += sir[2] * rbs;
                    if (i > 0) {
                        rInSum += sir[0];
                        gInSum += sir[1];
                        bInSum += sir[2];
                        continue;
                    }
                    rOutSum += sir[0];
                    gOutSum += sir[1];
                    bOutSum += sir[2];
                }
                int stackStart = radius;
                // Each step writes the current average and drops the left half's contribution. It
                // then refills the leaving stack slot with the pixel radius+1 to the right,
                // clamped to the last column, and moves the centre one slot round the ring.
                for (int x = 0; x < bmpW; ++x) {
                    stackR[p] = dvStack[rSum];
                    stackG[p] = dvStack[gSum];
                    stackB[p] = dvStack[bSum];
                    rSum -= rOutSum;
                    gSum -= gOutSum;
                    bSum -= bOutSum;
                    int[] stackstart = stack[(0 + (stackStart - radius + pixelCountForStack)) % pixelCountForStack];
                    rOutSum -= stackstart[0];
                    gOutSum -= stackstart[1];
                    bOutSum -= stackstart[2];
                    if (y == 0) {
                        // Right-edge indices depend only on x, so they are filled once on the
                        // first row and reused for every later row.
                        mulTable[x] = Math.min(x + radius + 1, wm);
                    }
                    int clr = pixels[yp + mulTable[x]];
                    stackstart[0] = (clr & 16711680) >> 16;
                    stackstart[1] = (clr & 65280) >> 8;
                    stackstart[2] = clr & 255;
                    rInSum += stackstart[0];
                    gInSum += stackstart[1];
                    bInSum += stackstart[2];
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;
                    stackStart = (++stackStart) % pixelCountForStack;
                    stackstart = stack[stackStart % pixelCountForStack];
                    rOutSum += stackstart[0];
                    gOutSum += stackstart[1];
                    bOutSum += stackstart[2];
                    rInSum -= stackstart[0];
                    gInSum -= stackstart[1];
                    bInSum -= stackstart[2];
                    ++p;
                }
                yp += bmpW;
            }
            // The vertical pass goes column by column, reading the horizontally blurred channels
            // and writing the final colours into pixels.
            for (int x = 0; x < bmpW; ++x) {
                int rOutSum = 0;
                int gOutSum = 0;
                int bOutSum = 0;
                int rInSum = 0;
                int gInSum = 0;
                int bInSum = 0;
                int rSum = 0;
                int gSum = 0;
                int bSum = 0;
                // rowOffset starts radius rows above the image and is clamped to row 0, so the top
                // edge repeats the first row. It stops advancing once i reaches hm, so short
                // images repeat their last row.
                int rowOffset = -radius * bmpW;
                for (int i = -radius; i <= radius; ++i) {
                    int yi = Math.max(0, rowOffset) + x;
                    int[] sir = stack[i + radius];
                    sir[0] = stackR[yi];
                    sir[1] = stackG[yi];
                    sir[2] = stackB[yi];
                    int rbs = stackpointer - Math.abs(i);
                    rSum += stackR[yi] * rbs;
                    gSum += stackG[yi] * rbs;
                    bSum += stackB[yi] * rbs;
                    if (i > 0) {
                        rInSum += sir[0];
                        gInSum += sir[1];
                        bInSum += sir[2];
                    } else {
                        rOutSum += sir[0];
                        gOutSum += sir[1];
                        bOutSum += sir[2];
                    }
                    if (i >= hm) continue;
                    rowOffset += bmpW;
                }
                int yi = x;
                int stackStart = radius;
                for (int y = 0; y < bmpH; ++y) {
                    // Keeps each pixel's own alpha byte and puts the blurred channels in the other
                    // three bytes.
                    pixels[yi] = pixels[yi] & -16777216 | dvStack[rSum] << 16 | dvStack[gSum] << 8 | dvStack[bSum];
                    if (colorHue != 0) {
                        int originColor = pixels[yi];
                        int origA = Color.alpha(originColor);
                        int origR = Color.red(originColor);
                        int origG = Color.green(originColor);
                        int origB = Color.blue(originColor);
                        // Darkens by subtracting colorHue from each channel and clamping to 0–255;
                        // e.g. with colorHue 15, 200 becomes 185 and 10 becomes 0.
                        origR = origR - colorHue > 255 ? 255 : (origR - colorHue < 0 ? 0 : (origR -= colorHue));
                        origG = origG - colorHue > 255 ? 255 : (origG - colorHue < 0 ? 0 : (origG -= colorHue));
                        origB = origB - colorHue > 255 ? 255 : (origB - colorHue < 0 ? 0 : (origB -= colorHue));
                        pixels[yi] = Color.argb(origA, origR, origG, origB);
                    }
                    rSum -= rOutSum;
                    gSum -= gOutSum;
                    bSum -= bOutSum;
                    int[] stackstart = stack[(0 + (stackStart - radius + pixelCountForStack)) % pixelCountForStack];
                    rOutSum -= stackstart[0];
                    gOutSum -= stackstart[1];
                    bOutSum -= stackstart[2];
                    if (x == 0) {
                        // mulTable is shared with the horizontal pass. The x == 0 column
                        // overwrites each entry with the row offset of y+radius+1, clamped to the
                        // last row, before any read, so stale column indices are never used.
                        mulTable[y] = Math.min(y + stackpointer, hm) * bmpW;
                    }
                    int index = mulTable[y] + x;
                    stackstart[0] = stackR[index];
                    stackstart[1] = stackG[index];
                    stackstart[2] = stackB[index];
                    rInSum += stackstart[0];
                    gInSum += stackstart[1];
                    bInSum += stackstart[2];
                    rSum += rInSum;
                    gSum += gInSum;
                    bSum += bInSum;
                    stackStart = ++stackStart % pixelCountForStack;
                    stackstart = stack[stackStart];
                    rOutSum += stackstart[0];
                    gOutSum += stackstart[1];
                    bOutSum += stackstart[2];
                    rInSum -= stackstart[0];
                    gInSum -= stackstart[1];
                    bInSum -= stackstart[2];
                    yi += bmpW;
                }
            }
            bmp.setPixels(pixels, 0, bmpW, 0, 0, bmpW, bmpH);
            return bmp;
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Draws the same translucent black overlay as the RenderScript path, in place on the given
     * bitmap, which has to be mutable for Canvas to draw into it.
     */
    private static Bitmap applyColorOverlay(Bitmap bitmap, int colorHue) {
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        int color = Color.argb((int)((float)Math.abs(colorHue) / 100.0f * 255.0f), 0, 0, 0);
        paint.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_OVER));
        canvas.drawBitmap(bitmap, 0.0f, 0.0f, paint);
        return bitmap;
    }

    /**
     * Does the same per-channel subtraction with clamping as the vertical pass and keeps the
     * alpha.
     */
    private static int darkenColor(int color, int darkenValue) {
        int alpha = Color.alpha(color);
        int red = Color.red(color);
        int green = Color.green(color);
        int blue = Color.blue(color);
        red = red - darkenValue > 255 ? 255 : (red - darkenValue < 0 ? 0 : (red -= darkenValue));
        green = green - darkenValue > 255 ? 255 : (green - darkenValue < 0 ? 0 : (green -= darkenValue));
        blue = blue - darkenValue > 255 ? 255 : (blue - darkenValue < 0 ? 0 : (blue -= darkenValue));
        return Color.argb(alpha, red, green, blue);
    }

    /**
     * Decodes raw RGB_565 bytes by hand. Each pixel is two bytes, low byte first; its top five
     * bits, middle six bits and low five bits give red, green and blue. These are shifted left by
     * 3, 2 and 3 to fill eight bits, e.g. a full 5-bit red of 31 becomes 248. Alpha is set to 255.
     */
    private static Bitmap rgb565ToArgb8888(Bitmap bitmap) {
        int bmpW = bitmap.getWidth();
        int bmpH = bitmap.getHeight();
        ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
        bitmap.copyPixelsToBuffer(buffer);
        byte[] bytesOfRGB565 = buffer.array();
        int[] pixelsOfARGB8888 = new int[bmpW * bmpH];
        for (int i = 0; i < pixelsOfARGB8888.length; ++i) {
            int p1 = 0 + i * 2;
            int pixel = bytesOfRGB565[p1 + 0] + bytesOfRGB565[p1 + 1] * 256;
            int r = pixel & 63488;
            r = r >> 11 << 3;
            pixelsOfARGB8888[i] = 255 << 24 | r << 16;
            int g = pixel & 2016;
            g = g >> 5 << 2;
            pixelsOfARGB8888[i] = pixelsOfARGB8888[i] | g << 8;
            int b = pixel & 31;
            pixelsOfARGB8888[i] = pixelsOfARGB8888[i] | (b = b << 3);
        }
        Bitmap bitmapOfARGB8888 = Bitmap.createBitmap(bmpW, bmpH, Bitmap.Config.ARGB_8888);
        bitmapOfARGB8888.setPixels(pixelsOfARGB8888, 0, bmpW, 0, 0, bmpW, bmpH);
        return bitmapOfARGB8888;
    }

    /**
     * Copies a bitmap of any config into a new ARGB_8888 bitmap through an int pixel array.
     */
    private static Bitmap copyBitmap(Bitmap bitmap) {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        Bitmap copyBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        copyBitmap.setPixels(pixels, 0, copyBitmap.getWidth(), 0, 0, copyBitmap.getWidth(), copyBitmap.getHeight());
        return copyBitmap;
    }
}
