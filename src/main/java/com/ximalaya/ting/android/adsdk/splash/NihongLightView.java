/*
 * Draws a ring of small white dots inside a rounded rectangle around the view's edge. The dots
 * appear to chase because drawing switches every 100 ms between two dot sets, the second shifted
 * half a spacing along the outline. A main-thread Handler drives the loop: togglePhase flips
 * phase, redraws and posts the next message, and the handler calls it again while running is true.
 * Becoming visible starts the loop; becoming hidden or being detached clears running, so the next
 * pending message ends it. Dot positions are built lazily on the first draw from the measured
 * size.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

public class NihongLightView extends View {
    private int padding;
    private int cornerRadius;
    private Paint paint;
    private int viewWidth;
    private int viewHeight;
    /**
     * Stays -1 until the view is first shown, and in that state onDraw draws no dots.
     */
    private int phase = -1;
    private int dotRadius;
    private int dotSpacing;
    private float[][] pointsA;
    private float[][] pointsB;
    private float halfSpacing;
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public final void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // A message posted before running was cleared still arrives, so this check is what
                // ends the loop.
                if (running) {
                    togglePhase();
                }
            }
        }
    };
    private boolean running;

    public NihongLightView(Context context) {
        super(context);
        initDimens();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        running = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Positions are computed once and cached from the size set in onMeasure; later size
        // changes do not rebuild them.
        if (pointsA == null || pointsA.length == 0) {
            pointsA = buildPoints(false);
        }
        if (pointsB == null || pointsB.length == 0) {
            pointsB = buildPoints(true);
        }
        // Both sets hold the same number of dots, since they share one path length and one
        // spacing.
        int n = pointsA.length;
        if (phase == 0) {
            for (int i = 0; i < n; i++) {
                canvas.drawCircle(pointsA[i][0], pointsA[i][1], dotRadius, paint);
            }
        } else {
            if (phase == 1) {
                for (int i = 0; i < n; i++) {
                    canvas.drawCircle(pointsB[i][0], pointsB[i][1], dotRadius, paint);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        viewHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(viewWidth, viewHeight);
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == View.VISIBLE) {
            // Setting phase to 1 first means the toggle below turns it to 0, so set A is drawn
            // first.
            phase = 1;
            running = true;
            togglePhase(); // start toggling
        } else {
            running = false;
        }
    }

    private void initDimens() {
        padding = AdCommonUtils.dpToPx(getContext(), 4f);
        dotSpacing = AdCommonUtils.dpToPx(getContext(), 13f);
        cornerRadius = AdCommonUtils.dpToPx(getContext(), 49f);
        dotRadius = AdCommonUtils.dpToPx(getContext(), 2f);
        // With 13 dp spacing this is 6.5 dp, the shift applied to set B.
        halfSpacing = dotSpacing / 2f;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.parseColor("#FFFFFFFF"));
    }

    /**
     * Only 0 and 1 swap. A phase of -1 stays as it is but still redraws and reschedules.
     */
    private void togglePhase() {
        // switch phases
        if (phase == 0) {
            phase = 1;
        } else if (phase == 1) {
            phase = 0;
        }
        invalidate();

        Message m = new Message();
        m.what = 1;
        handler.sendMessageDelayed(m, 100);
    }


    public NihongLightView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDimens();
    }


    public NihongLightView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initDimens();
    }

    /**
     * Walks the outline from the path start in dotSpacing steps; with offset true, each dot sits
     * half a spacing further along.
     */
    private float[][] buildPoints(boolean offset) {
        RectF bounds = new RectF(padding, padding, viewWidth - padding, viewHeight - padding);
        Path path = new Path();
        path.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
        PathMeasure pm = new PathMeasure(path, false);
        float length = pm.getLength();

        // For example, a 260 dp outline with 13 dp spacing gives 20 dots. Because of the rounding,
        // the last step can end past or short of the full length.
        int count = Math.round(length / dotSpacing);
        float startOffset = offset ? halfSpacing : 0f;
        float[][] pts = new float[count][2];
        for (int i = 0; i < count; i++) {
            float distance = dotSpacing * i + startOffset;
            // getPosTan writes x and y straight into pts[i]; distances past the end are pinned to
            // the path length.
            pm.getPosTan(distance, pts[i], null);
        }
        return pts;
    }
}
