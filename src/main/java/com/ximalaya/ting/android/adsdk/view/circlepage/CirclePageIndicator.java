/*
 * Draws a centred row of dots, one for each real page, and fills the dot of the current pager
 * position taken modulo that count. setViewPager registers the view for page changes and reads the
 * starting item; setPagerRealCount sets the count that sizes the view, and it must be above zero
 * for anything to be drawn.
 */
package com.ximalaya.ting.android.adsdk.view.circlepage;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * One dot a page under a looping pager, the current one filled. The pager's adapter may repeat the
 * pages, so the real count is set apart and positions are taken modulo it.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Number of distinct pages; zero until setPagerRealCount is called.
     */
    private int realCount;
    /**
     * Raw pager position, which may exceed realCount when the adapter repeats pages.
     */
    private int current;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        fillPaint.setColor(Color.WHITE);
        strokePaint.setColor(0x80FFFFFF);
    }

    public void setViewPager(ViewPager pager) {
        if (pager != null) {
            pager.addOnPageChangeListener(this);
            current = pager.getCurrentItem();
        }
        invalidate();
    }

    public void setPagerRealCount(int count) {
        realCount = count;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float radius = getResources().getDisplayMetrics().density * 3;
        // Each dot gets a slot four radii wide. Example: density 2 gives radius 6, so five pages
        // want 120px plus padding in width and 12px plus padding in height.
        int width = (int) (realCount * radius * 4) + getPaddingLeft() + getPaddingRight();
        int height = (int) (radius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (realCount <= 0) {
            return;
        }
        float radius = getResources().getDisplayMetrics().density * 3;
        float cy = getHeight() / 2f;
        // Centre of the first dot: the row is centred in the full width, then moved in by half a
        // slot.
        float left = (getWidth() - realCount * radius * 4) / 2f + radius * 2;
        // Example: with 5 real pages, position 7 fills dot 2.
        int selected = current % realCount;
        for (int i = 0; i < realCount; i++) {
            canvas.drawCircle(left + i * radius * 4, cy, radius, i == selected ? fillPaint : strokePaint);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        current = position;
        invalidate();
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
