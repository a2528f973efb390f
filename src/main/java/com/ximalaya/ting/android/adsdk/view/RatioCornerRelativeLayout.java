/*
 * A RelativeLayout that forces a fixed aspect ratio, width divided by height, taken from XML or
 * from setRatio; while the ratio is 0 it measures like a plain RelativeLayout.
 */
package com.ximalaya.ting.android.adsdk.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;

public class RatioCornerRelativeLayout extends RelativeLayout {

    private float ratio = 0;

    public RatioCornerRelativeLayout(Context context) {
	    super(context);
    }

    public RatioCornerRelativeLayout(Context context, AttributeSet attrs) {
	    this(context, attrs, 0);
    }

    public RatioCornerRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
	    super(context, attrs, defStyleAttr);
	    TypedArray ta = context.obtainStyledAttributes(attrs,
			    ResourceHelper.getStyleableArray(context, "RatioCornerRelativeLayout"), defStyleAttr, 0);
		ratio = ta.getFloat(ResourceHelper.getStyleableId(context, "RatioCornerRelativeLayout_layout_ratio"), 0);
	    ta.recycle();
    }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = widthMeasureSpec;
		int height = heightMeasureSpec;

		if (ratio != 0) {
			ViewGroup.LayoutParams layoutParams = getLayoutParams();
			if (null != layoutParams) {
				// MATCH_PARENT is -1 and WRAP_CONTENT is -2, so the >= test accepts match_parent
				// or any exact height, and only then is the width derived from the height. Every
				// other case derives the height from the width; for example, ratio 1.5 and a width
				// of 300 px give a height of 200 px.
				if (layoutParams.width == ViewGroup.LayoutParams.WRAP_CONTENT
						&& layoutParams.height >= ViewGroup.LayoutParams.MATCH_PARENT) {
					width = MeasureSpec.makeMeasureSpec(
							(int) (MeasureSpec.getSize(height) * ratio),
							MeasureSpec.EXACTLY);

				} else {
					height = MeasureSpec.makeMeasureSpec(
							(int) (MeasureSpec.getSize(width) / ratio),
							MeasureSpec.EXACTLY);
				}
			}
		}
		super.onMeasure(width, height);
	}

	public void setRatio(float ratio) {
		// An equal value returns early without requesting layout. A changed value triggers a new
		// measure pass that applies it.
		if (this.ratio == ratio) {
			return;
		}
		this.ratio = ratio;
		requestLayout();
	}
}
