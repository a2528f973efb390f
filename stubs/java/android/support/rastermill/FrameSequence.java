/*
 * Stand-in for AOSP's framesequence library (native GIF/WebP decoder, not in the package
 * registries): decodes the first frame with BitmapFactory. Used by ImportSDKHelper and
 * android.support.rastermill.Helper.
 */
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

public class FrameSequence {
    private final Bitmap firstFrame;

    private FrameSequence(Bitmap firstFrame) {
        this.firstFrame = firstFrame;
    }

    /** The decoded sequence, or null when the stream is no image. */
    public static FrameSequence decodeStream(InputStream stream) {
        // Keeps just the first frame; the library decodes all.
        Bitmap bitmap = BitmapFactory.decodeStream(stream);
        return bitmap == null ? null : new FrameSequence(bitmap);
    }

    public int getWidth() {
        return firstFrame.getWidth();
    }

    public int getHeight() {
        return firstFrame.getHeight();
    }

    Bitmap getFirstFrame() {
        return firstFrame;
    }
}
