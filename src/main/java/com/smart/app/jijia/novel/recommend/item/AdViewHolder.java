/*
 * Shows one cached feed ad inside a list row. bind tags the container with the NovelTag, hides the
 * row and registers a WaitingAdRequest with the shared AdViewCache. When the cache offers an
 * entry, accept checks that the container tag is still that exact item before it moves the ad view
 * in and shows the row. onRecycle clears the tag, unhooks the shown entry and withdraws the
 * pending request, so an ad that arrives late is not placed in a reused row.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.system.advertisement.R;
import com.smart.app.jijia.novel.ad.AdViewCache;
import com.smart.app.jijia.novel.model.NovelTag;
import com.smart.app.jijia.novel.util.DensityUtil;
import com.smart.app.jijia.novel.util.ScreenUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;

public class AdViewHolder extends BaseViewHolder {

    private FrameLayout adContainer;
    /**
     * Entry currently shown in adContainer; null until accept takes an entry, and reset on every
     * bind and recycle.
     */
    private AdViewCache.AdViewCacheEntry adView;
    private NovelTag adItem;
    /**
     * Pending request for this holder, kept so it can be withdrawn on the next fillAdView or on
     * onRecycle.
     */
    private AdViewCache.WaitingAdRequest loadCallback;


    public AdViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        adContainer = itemView.findViewById(R.id.ad_container);
        type = 5;
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        if (data instanceof NovelTag) {
            DebugLogUtil.debug("AdViewHolder", "onViewAttachedToWindow..." + ((NovelTag) data).getLabel());
        }
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        if (data instanceof NovelTag) {
            DebugLogUtil.debug("AdViewHolder", "onViewDetachedFromWindow..." + ((NovelTag) data).getLabel());
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // With the tag cleared, isBoundTo fails for any request still in flight, so its accept
        // returns false.
        adContainer.setTag(null);
        adContainer.removeAllViews();
        if (adView != null) {
            // Unhooks the removal listener so a later removal event cannot hide or remove items
            // through this reused holder, then flags the entry to the cache as recycled.
            adView.setOperateListener(null);
            adView.setViewRecycled(true);
            adView = null;
        }
        AdViewCache.getInstance().removeWaitingAdView(loadCallback);
    }

    /**
     * 将广告视图从其父容器中移除
     */
    static void removeFromParent(View view) {
        detachFromParent(view);
    }

    /**
     * A View can have only one parent, and addView throws IllegalStateException for a view that
     * still has one, so the ad view is detached first. The cast assumes any parent is a ViewGroup.
     */
    private static void detachFromParent(View view) {
        ViewGroup viewgroup = (ViewGroup) view.getParent();
        if (viewgroup != null && viewgroup.indexOfChild(view) != -1) {
            //被当前viewGroup包含
            viewgroup.removeView(view);
        }
    }

    @Override
    public void bind(Object data, int position) {
        super.bind(data, position);
        if (data instanceof NovelTag) {

            adItem = (NovelTag) data;

            //刷新广告
            itemView.setVisibility(View.GONE);

            // The tag is the identity isBoundTo compares against; it must be set before fillAdView
            // so the callback can match this item. The row stays hidden until an ad is attached.
            adContainer.setTag(adItem);
            adContainer.removeAllViews();
            adView = null;
            fillAdView(itemView, adContainer, position);

        } else {
            // Data that is not a NovelTag leaves the row hidden and starts no request.
            itemView.setVisibility(View.GONE);
        }
    }

    private void fillAdView(View view, FrameLayout container, int position) {
        DebugLogUtil.debug("AdViewHolder", "fillADView " + position);
        //移除上一个等待中的广告请求
        AdViewCache.getInstance().removeWaitingAdView(loadCallback);

        loadCallback = new AdViewCache.WaitingAdRequest(adItem.getValue(),adItem.getLabel(), adItem, AdViewCache.buildActivityKey(context)) {
            @Override
            public boolean accept(AdViewCache.AdViewCacheEntry adEntry) {
                // Returning false tells the cache this holder declined the entry, for example when
                // the row was recycled or rebound to another item.
                boolean isBind = isBoundTo(container, adItem);
                DebugLogUtil.debug("AdViewHolder", "onLoadSuccess isBind:" + isBind + ", " + adEntry +
                        ", newsCardItemAd: " + adItem);
                if (isBind) {
                    //广告已经成功回来
                    adView = adEntry;
                    // The same ad view may still sit in another container, so it is detached
                    // before being added here full size.
                    removeFromParent(adEntry.getAdBaseView());
                    container.addView(adEntry.getAdBaseView(), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                    view.setVisibility(View.VISIBLE);

                    // When the ad asks to be removed, the row is hidden and emptied, and the item
                    // is removed from the adapter at the position captured when it was bound, and
                    // from the cache.
                    adEntry.setOperateListener(new AdBaseView.FeedViewOperateListener() {
                        @Override
                        public void onRemoveView() {
                            Log.d("AdViewHolder","removeView");
                            adEntry.setOperateListener(null);
                            view.setVisibility(View.GONE);
                            container.removeAllViews();
                            getAdapter().removeItem(adItem, position);
                            AdViewCache.getInstance().removeViewCache("infoStreamChannel.getId()",adItem.getLabel(), adItem);
                        }
                    });
                    return true;
                }
                return false;
            }
        };
        AdViewCache.getInstance().getAdView(context, adItem.getValue(), adItem.getLabel(), adItem, false, loadCallback);
        // Preloads a further ad sized to the full screen width converted to dp, with height 0.
        int width = ScreenUtil.getScreenWidth(context);
        //预加载广告
        AdViewCache.getInstance().preLoadAd(context,adItem.getValue(), adItem.getLabel(), false, new AdPosition.Builder().setWidth(DensityUtil.px2dp(context, width)).setHeight(0).build());
       
    }

    /***判断条目是不是和holder绑定***/
    private boolean isBoundTo(View container, NovelTag item) {
        Object tag = container.getTag();
        // Compares by reference, not equals; a null item never counts as bound, and a tag cleared
        // by onRecycle never matches.
        return item != null && tag == item;
    }
}
