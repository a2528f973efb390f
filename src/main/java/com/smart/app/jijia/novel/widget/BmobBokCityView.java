/*
 * A FrameLayout that logs every touch event with its position and the view's offset and height. On
 * a touch-down inside its top 80 dp it asks its ancestors not to intercept the gesture, and then
 * dispatches every event normally.
 */
package com.smart.app.jijia.novel.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.util.AppInfo;

public class BmobBokCityView extends FrameLayout {
    public BmobBokCityView(@NonNull Context context) {
        super(context);
    }

    public BmobBokCityView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BmobBokCityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BmobBokCityView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        DebugLogUtil.debug("BmobBokCityView", "dispatchTouchEvent..ev" + ev.getY() + "view.y=" + this.getY() + "tran=" + this.getTranslationY()+ "this.="+this.getHeight());

        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // ev.getY() is relative to this view, so the zone moves with it. If AppInfo.dp2px
            // gives 240 px at density 3, a down at y=200 qualifies and one at y=300 does not.
            if (ev.getY() <= AppInfo.dp2px(getContext() ,80)) {
                // The request passes up to the parents, so a scrolling ancestor does not take over
                // the rest of this gesture; the framework clears it at the next touch-down.
                requestDisallowInterceptTouchEvent(true);
            }
        }
        return super.dispatchTouchEvent(ev);
    }
}
