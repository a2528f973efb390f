/*
 * Scroller whose animations always last the duration field, 800 ms unless changed, whatever the
 * distance or requested time. AutoScrollViewPager installs one and updates the field through
 * setFiexSpeedTime.
 */
package com.ximalaya.ting.android.adsdk.view.pager;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

// 以固定时长滚动的 Scroller.
public final class FixedSpeedScroller2 extends Scroller {
    int duration = 800;

    private FixedSpeedScroller2(Context context) {
        super(context);
    }

    private int getScrollDuration() {
        return duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy) {
        super.startScroll(startX, startY, dx, dy, duration);
    }

    private void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    public void startScroll(int startX, int startY, int dx, int dy, int duration) {
        // The duration passed in is ignored in favour of the field.
        super.startScroll(startX, startY, dx, dy, this.duration);
    }

    public FixedSpeedScroller2(Context context, Interpolator interpolator) {
        super(context, interpolator);
    }
}
