/*
 * Tells a CanInterceptView to take a touch only when the ad's skipTipPositionType is 4 or 6, the
 * ad is not a special-layout ad, and the touch point lies inside the group's hit rect.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.view.CanInterceptView;

/**
 * 判断触点是否落到某一视图 hitRect 的拦截器。
 */
public final class HitRectIntercept implements CanInterceptView.TouchInterceptor {

    final FeedAd ad;
    final ViewGroup group;
    // 复用临时 Rect，避免每次触摸分配
    final Rect hitRect;

    public HitRectIntercept(FeedAd ad, ViewGroup group) {
        this.ad = ad;
        this.group = group;
        hitRect = new Rect();
    }

    @Override
    public boolean shouldIntercept(MotionEvent event) {
        boolean result = false;
        if ((ad.skipTipPositionType == 4
                || ad.skipTipPositionType == 6)
                && !SplashViewUtils.isSpecialLayoutAd(ad)) {
            // The rect is refilled on every call, so the check always uses the group's current
            // position.
            group.getHitRect(hitRect);
            if (hitRect.contains((int) event.getX(), (int) event.getY())) {
                result = true;
            }
        }
        return result;
    }
}
