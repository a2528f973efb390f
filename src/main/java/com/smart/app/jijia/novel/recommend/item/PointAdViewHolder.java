/*
 * Shows one feed ad in a list row, requesting it directly from JJAdManager rather than waiting on
 * the cache. bind tags the container with the NovelTag and hides the row; loadAdSuccess checks
 * that the tag still holds the item captured when the request started before it adds the first
 * returned view and shows the row. An empty result is reported to the EmptyListener instead. Each
 * fill also asks AdViewCache to preload an ad.
 */
package com.smart.app.jijia.novel.recommend.item;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.system.advertisement.R;
import com.smart.app.jijia.novel.ad.AdViewCache;
import com.smart.app.jijia.novel.model.NovelTag;
import com.smart.app.jijia.novel.util.CollectionUtil;
import com.smart.app.jijia.novel.util.DensityUtil;
import com.smart.app.jijia.novel.util.ScreenUtil;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.util.List;

public class PointAdViewHolder extends BaseViewHolder {

    private FrameLayout adContainer;

    /**
     * Set through setEmptyListener and may stay null, so it is null-checked before use.
     */
    private EmptyListener emptyListener;
    private NovelTag adItem;

    public PointAdViewHolder(Context context, @NonNull View itemView) {
        super(context, itemView);
        adContainer = itemView.findViewById(R.id.ad_container);
        type = 8;
    }

    @Override
    public void onViewDetached() {
        super.onViewDetached();
        if (data instanceof NovelTag) {
            DebugLogUtil.debug("PointAdViewHolder", "onViewDetachedFromWindow..." + ((NovelTag) data).getLabel());
        }
    }

    @Override
    public void onRecycle() {
        super.onRecycle();
        // The request is not cancelled; the cleared tag is what makes a late loadAdSuccess fail
        // its bound check.
        adContainer.setTag(null);
        adContainer.removeAllViews();
    }

    @Override
    public void onViewAttached() {
        super.onViewAttached();
        if (data instanceof NovelTag) {
            DebugLogUtil.debug("PointAdViewHolder", "onViewAttachedToWindow..." + ((NovelTag) data).getLabel());
        }
    }

    /**
     * 将广告视图从其父容器中移除
     */
    static void removeFromParent(View view) {
        detachFromParent(view);
    }

    @Override
    public void setEmptyListener(EmptyListener emptyListener) {
        super.setEmptyListener(emptyListener);
        this.emptyListener = emptyListener;
    }

    /**
     * Removes the view from its current parent, if any, so addView does not throw
     * IllegalStateException; the cast assumes any parent is a ViewGroup.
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

            // The tag is what isBoundTo compares; it must be set before fillAdView. The row stays
            // hidden until an ad view is added.
            adContainer.setTag(adItem);
            adContainer.removeAllViews();
            fillAdView(itemView, adContainer, position);

        } else {
            // Data that is not a NovelTag leaves the row hidden and requests nothing.
            itemView.setVisibility(View.GONE);
        }
    }

    private void fillAdView(View view, FrameLayout container, int position) {
        DebugLogUtil.debug("PointAdViewHolder", "fillADView " + position);
        // Captured at request time because a later bind may replace adItem before this callback
        // runs; comparing the captured item ensures only its own result is shown.
        final NovelTag requestItem = adItem;

        //拉取广告
        JJAdManager.getInstance().getFeedAdView(context, adItem.getValue(), adItem.getLabel(), 1, false, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(List<AdBaseView> adBaseViews) {
                DebugLogUtil.debug("PointAdViewHolder", "loadListAd end reqAdNum:");
                boolean isBind = isBoundTo(container, requestItem);
                DebugLogUtil.debug("PointAdViewHolder", "onLoadSuccess isBind:" + isBind + ", isEmpty: " + CollectionUtil.isEmpty(adBaseViews));
                if (isBind) {
                    //广告已经成功回来
                    if (CollectionUtil.isEmpty(adBaseViews)) {
                        if (null != emptyListener) {
                            emptyListener.onEmpty(requestItem);
                        }
                    } else {
                        // Only the first returned view is used; it is detached from any old parent
                        // before being added full size.
                        removeFromParent(adBaseViews.get(0));
                        container.addView(adBaseViews.get(0), new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
                        view.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void removeView(AdBaseView adBaseView) {

            }
        }, new AdPosition.Builder().setWidth(0).setHeight(0).build());


        // Unlike the direct request, which passes width and height 0, the preload uses the screen
        // width converted to dp.
        int width = ScreenUtil.getScreenWidth(context);
        //预加载广告
        AdViewCache.getInstance().preLoadAd(context,adItem.getValue(), adItem.getLabel(), false, new AdPosition.Builder().setWidth(DensityUtil.px2dp(context, width)).setHeight(0).build());

    }

    /***判断条目是不是和holder绑定***/
    private boolean isBoundTo(View container, NovelTag item) {
        Object tag = container.getTag();
        // Reference comparison; a null item never matches, and neither does a tag cleared by
        // onRecycle or replaced by a later bind.
        return item != null && tag == item;
    }

    /**
     * Called when a load for the still-bound item returns no ad views, with that item as the
     * argument.
     */
    public interface EmptyListener {
        void onEmpty(NovelTag tag);
    }
}
