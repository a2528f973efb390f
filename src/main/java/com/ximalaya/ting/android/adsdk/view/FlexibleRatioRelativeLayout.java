/*
 * Measures a RelativeLayout against up to three aspect ratios, each width divided by height, read
 * from XML attributes. initRatio turns a wrap_content side into an exact size derived from the
 * other side. When the width is match_parent, minRatio and maxRatio reshape a layout that is too
 * tall or too wide. Too tall shrinks the height and gives every child equal negative top and
 * bottom margins; too wide shrinks the height and sets every child's height. The margins replaced
 * by the minRatio rule are kept in originalMargins and restored on the first measure pass where
 * that rule no longer applies.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;

import java.util.Map;
import java.util.WeakHashMap;

public class FlexibleRatioRelativeLayout extends RelativeLayout {

    /**
     * 初始ratio
     */
    private float initRatio = 0;
    /**
     * A value of 0, the default when the attribute is absent, turns this bound off; the same holds
     * for maxRatio.
     */
    private float minRatio  = 0;
    private float maxRatio  = 0;
    /**
     * Margins the children had before the minRatio rule replaced them (top, bottom).
     */
    private final Map<View, int[]> originalMargins = new WeakHashMap<>();


    public FlexibleRatioRelativeLayout(Context context) {
        super(context);
    }

    public FlexibleRatioRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlexibleRatioRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The styleable array and its indices are looked up by name at run time through
        // ResourceHelper, and each ratio defaults to 0 when unset.
        TypedArray ta = context.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray(context, "FlexibleRatioRelativeLayout"), defStyleAttr, 0);
        initRatio = ta.getFloat(ResourceHelper.getStyleableId(context, "FlexibleRatioRelativeLayout_layout_init_ratio"), 0);
        minRatio = ta.getFloat(ResourceHelper.getStyleableId(context, "FlexibleRatioRelativeLayout_layout_min_ratio"), 0);
        maxRatio = ta.getFloat(ResourceHelper.getStyleableId(context, "FlexibleRatioRelativeLayout_layout_max_ratio"), 0);
        ta.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int width = widthMeasureSpec;
        int height = heightMeasureSpec;

        ViewGroup.LayoutParams layoutParams = getLayoutParams();

        if (initRatio != 0 && layoutParams != null) {
            // Example: initRatio 0.5 with a match_parent height of 800 px makes the width exactly
            // 400 px. The opposite combination divides instead, so a width of 600 px gives a
            // height of 1200 px.
            if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT && layoutParams.height == ViewGroup.LayoutParams.MATCH_PARENT) {
                width = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(height) * initRatio), MeasureSpec.EXACTLY);
            }
            if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
                height = MeasureSpec.makeMeasureSpec((int) (MeasureSpec.getSize(width) / initRatio), MeasureSpec.EXACTLY);
            }
        }

        boolean clampedByMinRatio = false;
        // Both bounds test the sizes from the incoming specs, not the sizes initRatio may have
        // adjusted. A wrap_content height skips this block entirely.
        if (layoutParams.width == ViewGroup.LayoutParams.MATCH_PARENT && layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT) {
            int realWidth = MeasureSpec.getSize(widthMeasureSpec);
            int realHeight = MeasureSpec.getSize(heightMeasureSpec);

            if (minRatio > 0 && realHeight > 0) {
                float realRatio = realWidth * 1.0f / realHeight;
                // Example: width 1080, height 1920 and minRatio 0.75 give a ratio of 0.5625, a new
                // height of 1440 and an offset of 240. Every child then gets top and bottom
                // margins of -240, so a child aligned to both edges spans 1920 px and overhangs
                // the layout by 240 px on each side.
                if (realRatio < minRatio) {
                    clampedByMinRatio = true;
                    float realHeightWithMinRatio = realWidth / minRatio;
                    float offset = (realHeight - realHeightWithMinRatio) / 2;
                    int topMargin = (int) (0 - offset);
                    int bottomMargin = topMargin;

                    for (int i = 0; i < getChildCount(); ++i) {
                        View childView = getChildAt(i);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                        // Only the first clamp records a child's margins. Later passes see the
                        // -offset values already written and must not overwrite the originals.
                        if (!originalMargins.containsKey(childView)) {
                            originalMargins.put(childView, new int[]{lp.topMargin, lp.bottomMargin});
                        }
                        lp.topMargin = topMargin;
                        lp.bottomMargin = bottomMargin;
                        childView.setLayoutParams(lp);
                    }
                    // The cast truncates, so a fractional height loses up to one pixel.
                    height = MeasureSpec.makeMeasureSpec((int) realHeightWithMinRatio, MeasureSpec.EXACTLY);
                }
            }

            if (maxRatio > 0 && realHeight > 0) {
                float realRatio = realWidth * 1.0f / realHeight;
                // Example: width 1080, height 400 and maxRatio 2 give a ratio of 2.7, so the
                // layout and every child become 540 px tall.
                if (realRatio > maxRatio) {
                    float realHeightWithMaxRatio = realWidth / maxRatio;
                    for (int i = 0; i < getChildCount(); ++i) {
                        View childView = getChildAt(i);
                        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
                        lp.height = (int) realHeightWithMaxRatio;
                        childView.setLayoutParams(lp);
                    }
                    height = MeasureSpec.makeMeasureSpec((int) realHeightWithMaxRatio, MeasureSpec.EXACTLY);
                }
            }
        }

        // This runs on every pass where the minRatio rule did not fire, including passes where the
        // width is no longer match_parent. A layout that grows back to a wider ratio therefore
        // gets its children's own margins back.
        if (!clampedByMinRatio) {
            restoreChildMargins();
        }
        super.onMeasure(width, height);
    }

    private void restoreChildMargins() {
        if (originalMargins.isEmpty()) {
            return;
        }
        for (Map.Entry<View, int[]> entry : originalMargins.entrySet()) {
            View childView = entry.getKey();
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) childView.getLayoutParams();
            lp.topMargin = entry.getValue()[0];
            lp.bottomMargin = entry.getValue()[1];
            childView.setLayoutParams(lp);
        }
        // Clearing after the restore lets the next clamp record whatever margins the children hold
        // at that moment.
        originalMargins.clear();
    }

}
