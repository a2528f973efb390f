/*
 * A LinearLayout that consumes every touch reaching its own onTouchEvent, so taps on its empty
 * areas do not fall through to views underneath. Children still receive events first through
 * normal dispatch.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

public class BlockInputLinearLayout extends LinearLayout {
    public BlockInputLinearLayout(Context context) {
        super(context);
    }

    public BlockInputLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BlockInputLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BlockInputLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true claims the gesture from ACTION_DOWN onward, so the rest of the stream
        // comes here and no parent's onTouchEvent gets it.
        return true;
    }
}
