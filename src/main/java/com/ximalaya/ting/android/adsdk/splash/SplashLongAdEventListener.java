/*
 * Receives events from the long ad's pager pages and routes them to the renderer's controller.
 * Item clicks and the goto click both go to handleClick, each with a report callback that fills in
 * show type and page index. The first page show forwards the renderer's shared state, at most once
 * per listener. The listener also serves page drawables from the material's cache.
 */
package com.ximalaya.ting.android.adsdk.splash;

import android.graphics.drawable.Drawable;

import com.ximalaya.ting.android.adsdk.bridge.model.AdDownUpPositionModel;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.longaditem.LongAdEventListener;

final class SplashLongAdEventListener implements LongAdEventListener {
    final SplashLongAdRenderer renderer;

    final FeedAd feedAd;
    final SplashLongAdRenderer.SplashLongAdHolder holder;
    final SplashAdMaterial material;

    /**
     * Guards onFirstShow so the state is forwarded only once. A new listener is created on each
     * pager bind.
     */
    boolean firstShown;

    SplashLongAdEventListener(SplashLongAdRenderer renderer, FeedAd feedAd, SplashLongAdRenderer.SplashLongAdHolder holder,
                              SplashAdMaterial material) {
        this.renderer = renderer;
        this.feedAd = feedAd;
        this.holder = holder;
        this.material = material;
        this.firstShown = false;
    }

    @Override
    public void onItemClick(int position, AdDownUpPositionModel pos) {
        // The reporter captures the clicked page's position, so the report describes that page
        // even if the pager moves before the report is built.
        renderer.controller.handleClick(pos, false, new SplashLongAdItemClickReporter(this, position));
    }

    @Override
    public void onGotoClick() {
        // The goto reporter reads the pager's current item when the report is built instead of
        // capturing an index here.
        renderer.controller.handleClick(null, true, new SplashLongAdGotoReporter(this));
    }

    @Override
    public void onMuteToggle() {
        renderer.controller.hideAd();
    }

    @Override
    public void onFirstShow() {
        if (!firstShown) {
            firstShown = true;
            // Forwards the state that the renderer's pager bind filled in. The pager path does not
            // forward it itself, so this call is what delivers it.
            renderer.forwardAdState(feedAd, renderer.state);
        }
    }

    @Override
    public Drawable getCachedDrawable(String uri) {
        // Returns null when the material carries no drawable cache.
        if (material.drawableCache != null) {
            return material.drawableCache.get(uri);
        }
        return null;
    }
}
