/*
 * Stand-in for AOSP's FrameSequenceDrawable (see FrameSequence.java): draws the sequence's first
 * frame, scaled to its bounds.
 */
package android.support.rastermill;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class FrameSequenceDrawable extends Drawable implements Animatable {

    /** Supplies the bitmaps frames are drawn into. */
    public interface BitmapProvider {
        Bitmap acquireBitmap(int minWidth, int minHeight);

        void releaseBitmap(Bitmap bitmap);
    }

    private final FrameSequence sequence;
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private boolean running;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_XY;

    public FrameSequenceDrawable(FrameSequence sequence) {
        this(sequence, null);
    }

    /**
     * This stub ignores the provider; AOSP's drawable draws its frames into bitmaps acquired from
     * it.
     */
    public FrameSequenceDrawable(FrameSequence sequence, BitmapProvider provider) {
        if (sequence == null) {
            throw new IllegalArgumentException("sequence");
        }
        this.sequence = sequence;
    }

    public Bitmap getFirstFrame() {
        return sequence.getFirstFrame();
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        // Only the first frame is drawn, stretched to the bounds whatever the scale type; AOSP's
        // drawable steps through the frames while running.
        canvas.drawBitmap(sequence.getFirstFrame(), null, getBounds(), paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public int getIntrinsicWidth() {
        return sequence.getWidth();
    }

    @Override
    public int getIntrinsicHeight() {
        return sequence.getHeight();
    }

    @Override
    public void start() {
        running = true;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }
}
