package com.ximalaya.ting.android.miyataopensdk.framework.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The album page's header-and-tabs column; scrollTo(0, 0) brings the header back into view.
 */
public class StickyNavLayout extends LinearLayout {
    public StickyNavLayout(Context context) {
        this(context, null);
    }

    public StickyNavLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Set after super, so this overrides any orientation given in layout attributes.
        setOrientation(VERTICAL);
    }
}
