package com.ximalaya.ting.android.adsdk.splash;

import com.ximalaya.ting.android.adsdk.bridge.importsdk.IViewPager;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher.SingletonHolder;

/**
 * Tracks pager scrolling to lock skip and the mark views during a swipe. It also triggers the landing
 * action when the user swipes past the last page.
 */
final class SplashLongAdPageChangeListener implements IViewPager.OnPageChangeListener {
    final SplashLongAdRenderer renderer;
    final SplashLongAdRenderer.SplashLongAdHolder holder;
    final FeedAd feedAd;

    boolean hasScrolled;

    SplashLongAdPageChangeListener(SplashLongAdRenderer renderer, SplashLongAdRenderer.SplashLongAdHolder holder, FeedAd adModel) {
        this.renderer = renderer;
        this.holder = holder;
        this.feedAd = adModel;
        this.hasScrolled = false;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // State 1 is dragging and state 0 is idle. Only the idle state re-enables skip, and the
        // mark views return only on the first page.
        renderer.isScrolling = (state == 1);
        if (state == 0) {
            renderer.controller.setSkippable(true);
            if (holder.viewPager.getCurrentItem() == 0) {
                renderer.controller.setMarkViewsVisible(true);
            }
        }
    }

    @Override
    public void onPageScrolled(final int position, float positionOffset, int positionOffsetPixels) {
        // The first real drag, past a 10% offset, hides the ad once. It also raises the offscreen
        // limit so every page stays loaded after that.
        if (!hasScrolled && positionOffset > 0.1f) {
            hasScrolled = true;
            renderer.controller.hideAd();
            holder.viewPager.setOffscreenPageLimit(feedAd.bootUps.size());
        }
        if (positionOffset > 0.1f) {
            renderer.controller.setSkippable(false);
            renderer.controller.setMarkViewsVisible(false);
        }
        // An attempted drag past the last page leaves the offset pixels at 0 while dragging. The
        // first such event is let through; every later one is ignored by the early return, because
        // isFirstShow is never reset.
        if (renderer.isLastPage && renderer.isScrolling && positionOffsetPixels == 0) {
            if (renderer.isFirstShow) {
                renderer.isFirstShow = false;
            } else {
                return;
            }
            if (AdClickHandler.isModelClickable(feedAd)) {
                renderer.controller.handleClick(null, true, new SplashLongAdPageReporter(this, position));
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
        // isLastPage must be set here, before the scroll events above read it.
        renderer.isLastPage = position == feedAd.bootUps.size() - 1;

        // This guard skips status updates for positions beyond the item list.
        if (feedAd.bootUps.size() > position) {
            SingletonHolder.getInstance().notifyLongAdPageSelected(feedAd, position);
        }
    }
}
