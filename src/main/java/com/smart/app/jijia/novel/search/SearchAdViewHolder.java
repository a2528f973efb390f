/*
 * Displays an ad row for a NovelTag item: the row is hidden on bind, a request keyed by the tag's
 * value and label is registered with AdViewCache, and the row becomes visible only when an entry
 * is accepted into the container. The container's tag marks the current binding, and the accept
 * callback places an entry only while that tag is the same object as the holder's current adData.
 * When the ad view asks to be removed, the holder empties the container, removes its item from the
 * adapter by position and releases the cache entry.
 */
package com.smart.app.jijia.novel.search;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.ad.AdViewCache;
import com.smart.app.jijia.novel.model.NovelTag;
import com.smart.app.jijia.novel.util.DensityUtil;
import com.smart.app.jijia.novel.util.ScreenUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;

public class SearchAdViewHolder extends BaseViewHolder {
    /**
     * Entry last placed into the container by the accept callback.
     */
    private AdViewCache.AdViewCacheEntry adView;
    private NovelTag adData;
    private FrameLayout container;
    /**
     * Request registered on the last bind; passed to removeWaitingAdView before a new one replaces
     * it.
     */
    private AdViewCache.WaitingAdRequest loadCallback;

    public SearchAdViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        container = itemView.findViewById(R.id.feed_container);
        viewType = 5;
    }

    /**
     * A view that still has a parent cannot be added to another ViewGroup (Android throws
     * IllegalStateException), so the ad view is taken out of its old container first.
     */
    private static void detachView(android.view.View child) {
        ViewGroup parent = (ViewGroup) child.getParent();
        if (parent != null && parent.indexOfChild(child) != -1) {
            parent.removeView(child);
        }

    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        if (data instanceof NovelTag) {
            // Stays hidden until an ad entry is accepted; data that is not a NovelTag leaves the
            // row hidden.
            itemView.setVisibility(View.GONE);
            adData = (NovelTag) data;
            // Tag identity is what isBoundTo compares against.
            container.setTag(adData);
            // Drops any ad view left over from a previous binding of this recycled holder.
            container.removeAllViews();
            fillAdView(itemView, container, position);
        } else {
            itemView.setVisibility(View.GONE);
        }
    }

    private void fillAdView(final View view, final FrameLayout container, final int position) {
        DebugLogUtil.debug("AdViewHolder", "fillADView " + position);
        AdViewCache.getInstance().removeWaitingAdView(this.loadCallback);

        // Captured copy used for the request key; the accept callback instead reads the field,
        // which bind may have changed since.
        final NovelTag adData = this.adData;
        AdViewCache adViewCache = AdViewCache.getInstance();
        AdViewCache.WaitingAdRequest loadCallback = new AdViewCache.WaitingAdRequest(adData.getValue(),
                adData.getLabel(), adData, AdViewCache.buildActivityKey(context)) {
            @Override
            public boolean accept(AdViewCache.AdViewCacheEntry entry) {
                // Compares the container tag with the holder's current adData, not the captured
                // one.
                boolean isBind = isBoundTo(container, SearchAdViewHolder.this.adData);
                DebugLogUtil.debug("AdViewHolder", "onLoadSuccess isBind:" + isBind + ", " + entry + ", newsCardItemAd: " + String.valueOf(SearchAdViewHolder.this.adData));
                if (isBind) {
                    adView = entry;
                    // The entry's view may still sit in another container.
                    detachView(entry.getAdBaseView());
                    container.addView(entry.getAdBaseView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    view.setVisibility(View.VISIBLE);
                    entry.setOperateListener(new AdBaseView.FeedViewOperateListener() {
                        @Override
                        public void onRemoveView() {
                            Log.d("AdViewHolder", "removeView");
                            entry.setOperateListener(null);
                            view.setVisibility(android.view.View.GONE);
                            container.removeAllViews();
                            // Uses the position from the fillAdView call; the adapter removes
                            // nothing if a different object now sits there.
                            getAdapter().removeItem(SearchAdViewHolder.this.adData, position);
                            AdViewCache.getInstance().releaseViewCache("infoStreamChannel.getId()",
                                    SearchAdViewHolder.this.adData.getLabel(), SearchAdViewHolder.this.adData);
                        }
                    });
                    // True reports that this entry was placed in this row.
                    return true;
                }
                return false;
            }
        };
        this.loadCallback = loadCallback;

        adViewCache.getAdView(context, adData.getValue(), adData.getLabel(),
                adData, false, loadCallback);
        // Preloading uses the screen width passed through DensityUtil.pxToDp and a height of 0.
        int screenWidthPx = ScreenUtil.getScreenWidth(context);
        adViewCache.preLoadAd(context, adData.getValue(), adData.getLabel(), false,
                new AdPosition.Builder().setWidth(DensityUtil.pxToDp(context, screenWidthPx))
                        .setHeight(0)
                        .build());
    }

    private boolean isBoundTo(FrameLayout container, NovelTag adData) {
        Object tag = container.getTag();
        // Reference comparison; a null adData never matches.
        return adData != null && tag == adData;
    }
}
