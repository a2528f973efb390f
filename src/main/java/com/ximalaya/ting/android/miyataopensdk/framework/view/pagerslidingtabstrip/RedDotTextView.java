/*
 * Draws a badge over a TextView's text in onDraw, placed to the right of and above the centred
 * text or background bitmap. The badge is either a plain oval dot or a circle or pill holding a
 * count. The show methods snapshot the current margins and padding into the last* fields, the draw
 * methods compute the badge rect and cache it until it is emptied, and hideRedDot writes the
 * snapshot back. When the badge would stick out past the right edge of a WRAP_CONTENT view, the
 * draw code grows the padding on both sides, and may shrink the margins, so the badge fits. The
 * plain dot wins over the count when both are set.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.pagerslidingtabstrip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.Nullable;

/**
 * 在onDraw中绘制小红点或带数字的小红点角标的TextView。
 * 角标超出View宽度时，会调整margin和padding，隐藏时进行恢复。
 */
public class RedDotTextView extends TextView {

    private static final String TAG = "RedDotTextView";

    /**
     * One shape serves both badge kinds: setRedDot replaces it, while drawRedDotNumText only
     * changes its shape and corner radius, so the count badge keeps the colours set by setRedDot.
     */
    private GradientDrawable drawable = new GradientDrawable();;

    // 圆点实心区域（即color颜色内容）的大小和边框颜色的宽度
    private int solidSize;
    private int strokeSize;

    /**
     * Side of the dot in pixels, the solid size plus one stroke width: size 8 and stroke 2 give
     * 10.
     */
    private int redDotSize;
    /**
     * Set only by showRedDot(); onDraw checks it first, so the plain dot wins over a count.
     */
    private boolean showRedDot;
    // 用于显示出红点的区域。
    private Rect rect = new Rect();
    // paddingLeft和paddingRight在显示红点时可能会进行调整，记录时则进行backup，在隐藏时进行恢复或修改。
    private int lastPaddingLeft = -1;
    /**
     * -1 means no snapshot is held. hideRedDot restores padding only when both sides are >= 0 and
     * then resets them to -1.
     */
    private int lastPaddingRight = -1;
    // marginLeft和marginRight在显示红点时可能会进行调整等等，记录时则进行backup，在隐藏时进行恢复或修改。
    private int lastMarginLeft = -1;
    /**
     * Same -1 convention as the padding pair; a snapshot is taken only when the layout params are
     * MarginLayoutParams.
     */
    private int lastMarginRight = -1;

    /**
     * Horizontal offset added to the badge's left edge, which otherwise starts at the right edge
     * of the centred content.
     */
    private int leftMargin;
    /**
     * Vertical offset added to the badge's top; values that push it above the view are clamped in
     * the draw methods.
     */
    private int topMargin;
    /**
     * Stays null until setRedDotHintPaint is called, and count badges are not drawn while it is
     * null.
     */
    private Paint redDotHintPaint;
    /**
     * Space added on each side of the count text when the badge is sized.
     */
    private int redDotHintPadding;
    /**
     * 当角标为>0的数值时
     *     >99时仅显示...等内容，使用另外的参数来表示；
     *     <=99时直接表示数值也行。
     */
    private int retDotHintNum = -1; // 默认不显示数值
    // 省略文案，遇到时按特殊方式测量和绘制
    private String numPoint = "...";
    // 静态文案"..."
    private String defaultRedDotHint = "...";
    /**
     * 为true时每次绘制都重新计算红点区域，否则只在rect为空时计算
     */
    public boolean redDotForceUpdateRect;

    public RedDotTextView(Context context) {
        super(context);
    }

    public RedDotTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RedDotTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public int getLeftMargin() {
        return leftMargin;
    }

    public int getRedDotHintPadding() {
        return redDotHintPadding;
    }

    public int getTopMargin() {
        return topMargin;
    }

    /**
     * Clears both badge kinds at once and writes back the snapshot taken by the last show call.
     * The early return means that calling it twice does nothing the second time.
     */
    public void hideRedDot() {
        if (!showRedDot && retDotHintNum < 0) {
            return;
        }
        showRedDot = false;
        retDotHintNum = -1;
        // 恢复，隐藏时需要将外边距进行处理
        ViewGroup.MarginLayoutParams layoutParams = cast(getLayoutParams(), ViewGroup.MarginLayoutParams.class);
        // Both sides must hold a snapshot. If the params were not MarginLayoutParams at show time,
        // the values stay -1 and the margins are left alone.
        if (lastMarginLeft >= 0 && lastMarginRight >= 0 && layoutParams != null) {
            layoutParams.leftMargin = lastMarginLeft;
            layoutParams.rightMargin = lastMarginRight;
            // 将margin into 初始状态，便于下次进行判断。
            lastMarginRight = -1;
            lastMarginLeft = -1;
        }
        if (lastPaddingRight >= 0 && lastPaddingLeft >= 0) {
            setPadding(lastPaddingLeft, getPaddingTop(), lastPaddingRight, getPaddingBottom());
            // 将padding into 初始状态，便于下次进行判断。
            lastPaddingRight = -1;
            lastPaddingLeft = -1;
        }
        // 清空rect，下次绘制时重新计算
        rect.bottom = 0;
        rect.top = 0;
        rect.right = 0;
        rect.left = 0;
        postInvalidate();
    }

    public boolean isShowRedDot() {
        return showRedDot;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The badge is painted before super.onDraw, so the text lands on top where they overlap.
        // Counts 1 to 99 show as digits and 100 or more as the ellipsis: 5 gives "5" and 150 gives
        // "...". Zero or negative draws nothing.
        if (showRedDot) {
            drawRedDot(canvas);
        } else if (retDotHintNum > 0) {
            String text = retDotHintNum <= 99 ? String.valueOf(retDotHintNum) : defaultRedDotHint;
            drawRedDotNumText(canvas, text);

        }
        super.onDraw(canvas);
    }

    public void setLeftMargin(int leftMargin) {
        this.leftMargin = leftMargin;
    }

    /**
     * The badge side becomes size + strokeSize. The new drawable starts with the default shape,
     * and drawRedDot sets the oval on every draw.
     */
    public void setRedDot(int size, int color, int strokeSize, int strokeColor) {
        this.solidSize = size;
        this.strokeSize = strokeSize;
        redDotSize = size + strokeSize;

        drawable = new GradientDrawable();
        drawable.setSize(size, size);
        drawable.setColor(color);
        drawable.setStroke(strokeSize, strokeColor);
    }

    public void setRedDotHintPadding(int redDotHintPadding) {
        this.redDotHintPadding = redDotHintPadding;
    }

    /**
     * Must be called before a count badge can appear; textSize is in pixels, as Paint expects.
     */
    public void setRedDotHintPaint(int textSize, @ColorInt int textColor) {
        redDotHintPaint = new Paint();
        redDotHintPaint.setTextSize(textSize);
        redDotHintPaint.setColor(textColor);
        redDotHintPaint.setAntiAlias(true);
    }

    public void setTopMargin(int topMargin) {
        this.topMargin = topMargin;
    }

    /**
     * Unlike showRedDot(int), this keeps the cached rect, so a position computed earlier is reused
     * unless hideRedDot emptied it or redDotForceUpdateRect is set. The snapshot is retaken on
     * every call and records whatever margins and padding are current, including any adjustment
     * from an earlier draw.
     */
    public void showRedDot() {
        showRedDot = true;

        ViewGroup.MarginLayoutParams layoutParams = cast(getLayoutParams(), ViewGroup.MarginLayoutParams.class);
        if (layoutParams != null) {
            lastMarginLeft = layoutParams.leftMargin;
            lastMarginRight = layoutParams.rightMargin;
        }
        lastPaddingLeft = getPaddingLeft();
        lastPaddingRight = getPaddingRight();
        postInvalidate();
    }

    public void showRedDot(int hintNum) {
        // Unlike showRedDot(), this does not set showRedDot; hideRedDot still clears this badge
        // and restores the layout.
        this.retDotHintNum = hintNum;
        // 数值可能变化，清空rect，下次绘制时重新计算
        rect.setEmpty();
        // Takes the same snapshot as showRedDot(). Any int is stored, but only positive values
        // draw.
        ViewGroup.MarginLayoutParams layoutParams = cast(getLayoutParams(), ViewGroup.MarginLayoutParams.class);
        if (layoutParams != null) {
            lastMarginLeft = layoutParams.leftMargin;
            lastMarginRight = layoutParams.rightMargin;
        }
        lastPaddingLeft = getPaddingLeft();
        lastPaddingRight = getPaddingRight();
        postInvalidate();
    }

    /**
     * Returns null instead of throwing when o is null or not an instance of clazz, so callers skip
     * margin handling for other layout params. The result is an unchecked cast to the caller's
     * inferred type.
     */
    private <T> T cast(Object o, Class<?> clazz) {
        if (o == null) return null;
        if (clazz.isInstance(o)) {
            return (T) o;
        }
        return null;
    }

    /**
     * Measures the content, places the dot, handles right-edge overflow and shifts the rect by
     * scroll. The rect is computed only when it is empty or when redDotForceUpdateRect is set.
     */
    private void drawRedDot(Canvas canvas) {
        Drawable textBgDrawable = getBackground();
        if (redDotForceUpdateRect || rect.isEmpty()) {
            // Only a BitmapDrawable background counts toward the content size; shapes, colours and
            // other drawables are treated as no background.
            if (textBgDrawable != null && !(textBgDrawable instanceof BitmapDrawable)) {
                textBgDrawable = null;
            }
            // 背景的size
            int bgWidth = textBgDrawable != null ? textBgDrawable.getIntrinsicWidth() : 0;
            int bgHeight = textBgDrawable != null ? textBgDrawable.getIntrinsicHeight() : 0;

            CharSequence text = getText();
            // 文字的size
            int textWidth = 0;
            int textHeight = 0;
            if (getLayout() != null) {
                // Only the first line's width is used, while the height covers all lines of the
                // layout.
                textWidth = (int) getLayout().getLineWidth(0);
                textHeight = getLayout().getHeight();
            } else if (!TextUtils.isEmpty(text)) {
                // With no layout yet, rect holds the text bounds as scratch; it is overwritten
                // with the dot position below.
                getPaint().getTextBounds((String) getText(), 0, getText().length(), rect);
                textWidth = rect.width();
                textHeight = rect.height();
            }

            textWidth = Math.max(bgWidth, textWidth);
            textHeight = Math.max(bgHeight, textHeight);

            // should be measured by layout width & height
            int left = (int) Math.floor(getWidth() / 2f + textWidth / 2f + leftMargin);
            int top = (int) Math.floor(getHeight() / 2f - textHeight / 2f - redDotSize + topMargin);

            // 需要处理 top 的值，否则可能会因为 topMargin 过大，导致在 Tab 不可见的区域绘制红点
            if (top < 0) {
                // 则认为 topMargin 过大看不见，按中心位置计算，仍不可见时使用顶部
                top = (int) Math.floor(getHeight() / 2d - redDotSize);
                // When half the height is smaller than the dot, the dot is pinned to the top edge:
                // height 16 and dot 10 give 8 - 10 = -2, which is clamped to 0.
                if (top < 0) {
                    top = 0;
                }
            }

            rect.set(left, top, left + redDotSize, top + redDotSize);
            // check if out of bounds
            if (left + redDotSize > getWidth()) {
                // Left 72 and dot 10 in a 78-wide view overflow by 4. For WRAP_CONTENT, padding
                // grows by 4 on each side, widening the view by 8, and margins shrink by 4 each
                // only when both snapshots exceed 4, which keeps the total footprint unchanged.
                // For other widths, the dot is moved left until its right edge meets the view's
                // right edge.
                int rightOutOfBounds = left + redDotSize - getWidth();
                // 只处理宽度为WRAP_CONTENT的情况
                if (getLayoutParams() != null && getLayoutParams().width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    ViewGroup.MarginLayoutParams layoutParams = cast(getLayoutParams(), ViewGroup.MarginLayoutParams.class);
                    // 再处理MarginLeft和MarginRight的值，一般情况下保证lastMarginLeft/lastMarginRight > rightOutOfBounds
                    if (layoutParams != null && lastMarginLeft > rightOutOfBounds && lastMarginRight > rightOutOfBounds) {
                        // 可以在Left进行越界的值的补偿，会在hideRedDot()中进行恢复的
                        layoutParams.leftMargin = lastMarginLeft - rightOutOfBounds;
                        layoutParams.rightMargin = lastMarginRight - rightOutOfBounds;
                    }
                    // 再处理padding，是在显示红点时本身对padding进行相关值的补偿，side为rightOutOfBounds
                    // 因此在显示红点时需要对lastPaddingLeft进行补偿，使lastPaddingLeft + rightOutOfBounds
                    setPadding(lastPaddingLeft + rightOutOfBounds, getPaddingTop(), lastPaddingRight + rightOutOfBounds, getPaddingBottom());
                } else {
                    // fallback
                    rect.set(getWidth() - redDotSize, top, getWidth(), top + redDotSize);
                }
            }

            // The rect is shifted by the scroll offset that applied when it was computed, and it
            // keeps that shift while it stays cached.
            rect.left += getScrollX();
            rect.right += getScrollX();
            rect.top += getScrollY();
            rect.bottom += getScrollY();
        }

        // The oval is set on every draw because drawRedDotNumText may have left the shared
        // drawable as a rounded rectangle.
        drawable.setBounds(rect);
        drawable.setShape(GradientDrawable.OVAL);
        drawable.draw(canvas);
    }

    /**
     * @param hintText 角标中显示的文字
     */
    private void drawRedDotNumText(Canvas canvas, String hintText) {
        // Nothing is drawn without a paint. From onDraw the text is always digits or the ellipsis,
        // so it is not empty.
        if (TextUtils.isEmpty(hintText) || redDotHintPaint == null) {
            return;
        }
        // Content is measured in the same steps as drawRedDot; the badge size comes from the hint
        // text instead of redDotSize.
        Drawable textBgDrawable = getBackground();
        if (redDotForceUpdateRect || rect.isEmpty()) {
            if (textBgDrawable != null && !(textBgDrawable instanceof BitmapDrawable)) {
                textBgDrawable = null;
            }
            // 背景的size
            int bgWidth = textBgDrawable != null ? textBgDrawable.getIntrinsicWidth() : 0;
            int bgHeight = textBgDrawable != null ? textBgDrawable.getIntrinsicHeight() : 0;

            CharSequence text = getText();
            // 文字的size
            int textWidth = 0;
            int textHeight = 0;
            if (getLayout() != null) {
                textWidth = (int) getLayout().getLineWidth(0);
                textHeight = getLayout().getHeight();
            } else if (!TextUtils.isEmpty(text)) {
                getPaint().getTextBounds((String) getText(), 0, getText().length(), rect);
                textWidth = rect.width();
                textHeight = rect.height();
            }

            textWidth = Math.max(bgWidth, textWidth);
            textHeight = Math.max(bgHeight, textHeight);

            // 按角标文字的边界计算背景大小
            measureRedDotTextRect(hintText, rect);
            // Width and height come from the hint bounds just written into rect, which replace the
            // scratch text bounds from above.
            int hintWidth = rect.right - rect.left;
            int hintHeight = rect.bottom - rect.top;
            // 单个字符时为圆形，宽高都取文字高度加上内边距
            boolean isRedDotNumText = hintText.length() == 1;
            // Bounds 7 wide and 10 high with padding 3 give one digit a 16 by 16 circle; "23" at
            // 14 wide gets a 20 by 16 pill with corner radius 8.
            int height = hintHeight + redDotHintPadding * 2;
            int width = isRedDotNumText ? height : hintWidth + redDotHintPadding * 2;
            // 构造背景
            if (isRedDotNumText) {
                drawable.setShape(GradientDrawable.OVAL);
            } else {
                drawable.setShape(GradientDrawable.RECTANGLE);
                drawable.setCornerRadius(height / 2f);
            }

            // should be measured by layout width & height
            int left = (int) Math.floor(getWidth() / 2f + textWidth / 2f + leftMargin);
            // Same placement as the dot, with the badge height in place of redDotSize, so the
            // badge's bottom sits at the text's top plus topMargin.
            int top = (int) Math.floor(getHeight() / 2f - textHeight / 2f - height + topMargin);

            // 需要处理 top 的值，否则可能会因为 topMargin 过大，导致在 Tab 不可见的区域绘制红点
            if (top < 0) {
                // 则认为 topMargin 过大看不见，按中心位置计算，仍不可见时使用顶部
                top = (int) Math.floor(getHeight() / 2d - height);
                // Pins the badge to the top edge when it is taller than half the view.
                if (top < 0) {
                    top = 0;
                }
            }

            rect.set(left, top, left + width, top + height);
            // check if out of bounds
            if (left + width > getWidth()) {
                // Overflow is handled as in drawRedDot, using the badge width instead of
                // redDotSize.
                int rightOutOfBounds = left + width - getWidth();
                ViewGroup.LayoutParams params = getLayoutParams();
                // 只处理宽度为WRAP_CONTENT的情况
                if (params != null && params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
                    ViewGroup.MarginLayoutParams layoutParams = cast(params, ViewGroup.MarginLayoutParams.class);
                    // 再处理MarginLeft和MarginRight的值，一般情况下保证lastMarginLeft/lastMarginRight > rightOutOfBounds
                    if (layoutParams != null && lastMarginLeft > rightOutOfBounds && lastMarginRight > rightOutOfBounds) {
                        // 可以在Left进行越界的值的补偿，会在hideRedDot()中进行恢复的
                        layoutParams.leftMargin = lastMarginLeft - rightOutOfBounds;
                        layoutParams.rightMargin = lastMarginRight - rightOutOfBounds;
                    }
                    // 再处理padding，是在显示红点时本身对padding进行相关值的补偿，side为rightOutOfBounds
                    // 因此在显示红点时需要对lastPaddingLeft进行补偿，使lastPaddingLeft + rightOutOfBounds
                    setPadding(lastPaddingLeft + rightOutOfBounds, getPaddingTop(), lastPaddingRight + rightOutOfBounds, getPaddingBottom());
                } else {
                    // fallback
                    rect.set(getWidth() - width, top, getWidth(), top + height);
                }
            }

            // The shift uses the scroll offset at computation time and is kept while the rect
            // stays cached.
            rect.left += getScrollX();
            rect.right += getScrollX();
            rect.top += getScrollY();
            rect.bottom += getScrollY();
        }

        // The shape is not reset here; the drawable keeps whatever the recompute branch last set.
        drawable.setBounds(rect);
        drawable.draw(canvas);
        // 绘制文字
        if (hintText.equals(numPoint)) {
            redDotHintPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(hintText, rect.left + (rect.right - rect.left) / 2f, rect.bottom - (rect.bottom - rect.top) / 2f, redDotHintPaint);
        } else {
            redDotHintPaint.setTextAlign(Paint.Align.CENTER);
            Paint.FontMetricsInt metricsInt = redDotHintPaint.getFontMetricsInt();
            // Centres the font box on the rect: rect 0 to 16 with metrics top -12 and bottom 3
            // gives (16 - 3 + 12) / 2 = 12.
            int baseline = ((rect.bottom + rect.top) - metricsInt.bottom - metricsInt.top) / 2;
            canvas.drawText(hintText, rect.centerX(), baseline, redDotHintPaint);
        }

    }

    /**
     * 测量角标文字的边界，结果写入rect
     */
    private void measureRedDotTextRect(String hintText, Rect rect) {
        // Leaves rect untouched when no paint is set; the only caller has already returned in that
        // case.
        if (redDotHintPaint == null) {
            return;
        }
        // 遇到省略文案时，换算成数字值进行边界计算
        if (hintText.equals(numPoint)) {
            // The ellipsis is measured as the digits of (length - 1) * 10, which is "20" for
            // "...", so it gets the same pill width as a two-digit count.
            hintText = String.valueOf((numPoint.length() - 1) * 10);
        }
        redDotHintPaint.getTextBounds(hintText, 0, hintText.length(), rect);
    }
}
