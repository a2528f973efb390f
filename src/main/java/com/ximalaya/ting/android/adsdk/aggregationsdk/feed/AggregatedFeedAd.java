/*
 * Wraps the ads of one feed slot as a single IFeedAd. addAds fills the model list and, for two or
 * more ads or a group request, wraps all of them in a GroupNativeAd; otherwise it may wrap the
 * lone ad in a NativeAdAdapter. applyPosition stamps every held FeedAd with a one-based index and
 * a position-index rank string. getAdModel picks the representative model from the adapter, then
 * from the group's first ad, then from the raw list. The boolean fields hold render, exposure,
 * selection, load and user-close state for this slot.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.feed;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.adapter.NativeAdAdapter;
import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.adapter.base.BaseAd;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.feedad.GroupNativeAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IAdModel;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.List;

public final class AggregatedFeedAd implements IFeedAd {
    // 创建容器
    List<FeedAd> adModels = new ArrayList<>();
    boolean rendered;
    boolean exposed;

    AdItem adapterAd;
    GroupNativeAd groupAd;
    int index;
    int position;
    boolean groupLoaded;
    boolean selected;
    boolean shown;
    private boolean reported;
    private boolean pending;

    /**
     * Takes over the other instance's adapter, group and model list by reference, so both
     * instances then share one list. It marks the group loaded, then re-applies this instance's
     * own position and index, which restamps the shared FeedAds with this slot's rank.
     */
    private void mergeFrom(AggregatedFeedAd other) {
        adapterAd = other.adapterAd;
        groupAd = other.groupAd;
        adModels = other.adModels;
        groupLoaded = true;
        applyPosition(position, index);
    }

    /**
     * Same takeover as mergeFrom, except it copies the other instance's exposure flag instead of
     * marking the group loaded.
     */
    private void copyFrom(AggregatedFeedAd other) {
        adapterAd = other.adapterAd;
        groupAd = other.groupAd;
        adModels = other.adModels;
        exposed = other.exposed;
        applyPosition(position, index);
    }

    private void markShown() {
        if (!shown) {
            shown = true;
        }
    }

    private boolean isShown() {
        return shown;
    }

    private void markExposed() {
        exposed = true;
    }

    private AdItem getAdapterAd() {
        return adapterAd;
    }

    private boolean isExposed() {
        return exposed;
    }

    private boolean isRendered() {
        return rendered;
    }

    private boolean isGroupLoaded() {
        return groupLoaded;
    }

    private int getIndex() {
        return index;
    }

    private boolean isSelected() {
        return selected;
    }

    private void markSelected() {
        selected = true;
    }

    private boolean isPending() {
        return pending;
    }

    private List<FeedAd> getAdModels() {
        return adModels;
    }

    private void setPending(boolean pending) {
        this.pending = pending;
    }

    private void setAdapterAd(AdItem adapterAd) {
        this.adapterAd = adapterAd;
    }

    private void setGroupLoaded(boolean groupLoaded) {
        this.groupLoaded = groupLoaded;
    }

    private void setRendered(boolean rendered) {
        this.rendered = rendered;
    }

    private void setIndex(int index) {
        // Keeps the current position and replaces only the index, so the rank strings are rebuilt
        // with the old position.
        applyPosition(position, index);
    }

    protected final boolean isVirtualAd() {
        // Only the first model is consulted, and an empty list gives false. isSpecialAd below
        // follows the same rule.
        if (!AdCommonUtils.isCollectionEmpty(adModels)) {
            return AdReportHelper.isVirtualAd(adModels.get(0));
        }
        return false;
    }

    protected final boolean isSpecialAd() {
        if (!AdCommonUtils.isCollectionEmpty(adModels)) {
            return AdErrorChecker.hasAdType(adModels.get(0));
        }
        return false;
    }

    protected final void setPosition(int position, int index) {
        applyPosition(position, index);
    }

    /**
     * @param position 位置
     * @param index    第几个广告
     */
    final void applyPosition(int position, int index) {
        this.index = index;
        this.position = position;
        if (!AdCommonUtils.isCollectionEmpty(adModels)) {
            for (FeedAd feedAd : adModels) {
                // curAdIndex is one-based. For example, position 3 with index 0 gives curAdIndex 1
                // and homeRank "3-1". With no models, only the two fields change.
                feedAd.curAdIndex = index + 1;
                feedAd.homeRank = position + "-" + feedAd.curAdIndex;
            }
        }
    }

    /**
     * Appends to the held list rather than replacing it, and ignores null or empty input. groupAd
     * and adapterAd are built from the incoming list only, and a later grouped call replaces
     * groupAd.
     */
    public final void addAds(List<FeedAd> adModels, boolean isGroupAd) {
        if (AdCommonUtils.isCollectionEmpty(adModels)) {
            return;
        }
        this.adModels.addAll(adModels);
        // Two or more ads, or a single ad flagged as a group, become one GroupNativeAd holding one
        // NativeAdAdapter per ad in list order.
        if (adModels.size() > 1 || isGroupAd) {
            // only the first ad of a group records its show
            boolean isFirst = true;
            List<INativeAd> nativeAds = new ArrayList<>();
            for (FeedAd feedAd : adModels) {
                if (!isFirst) {
                    feedAd.canRecordToShow = false;
                }
                nativeAds.add(new NativeAdAdapter(feedAd));
                isFirst = false;
            }
            groupAd = (new GroupNativeAd(nativeAds));
        } else {

            // A lone ad gets an adapter only when AdErrorChecker.isNoAdType accepts it. Otherwise
            // adapterAd is left unchanged and getNativeAd can return null.
            FeedAd feedAd = adModels.get(0);
            if (AdErrorChecker.isNoAdType(feedAd)) {
                adapterAd = (new NativeAdAdapter(feedAd));
            }
        }
    }

    @Override
    public final void adClose() {
        // Notifies DpCallbackDispatcher only when the representative model is a FeedAd. The
        // user-close flag is not changed here.
        IAdModel adModel = getAdModel();
        if (adModel instanceof FeedAd) {
            DpCallbackDispatcher.getInstance().notifyAdClosed((FeedAd) adModel);
        }
    }

    @Override
    public final void adRealCloseByUser() {
        // Only sets the flag returned by isAdRealCloseByUser, which ExpressFeedAd checks before
        // rendering and fails the render when it is set.
        reported = true;
    }

    @Nullable
    @Override
    public final IAdModel getAdModel() {
        // The branches are exclusive. If adapterAd is a BaseAd with a null model, or groupAd
        // exists but its first ad yields no model, null is returned without falling back to the
        // raw list.
        if (adapterAd instanceof BaseAd) {
            FeedAd feedAd = adapterAd.adModel;
            if (feedAd != null) {
                return feedAd;
            }
        } else if (groupAd != null) {
            List<INativeAd> nativeAds = groupAd.getNativeAds();
            if (!AdCommonUtils.isCollectionEmpty(nativeAds)) {
                INativeAd firstAd = nativeAds.get(0);
                if (firstAd instanceof BaseAd) {
                    FeedAd feedAd = ((BaseAd) firstAd).adModel;
                    if (feedAd != null) {
                        return feedAd;
                    }
                }
            }
        } else if (adModels != null) {
            return adModels.get(0);
        }
        return null;
    }

    @Override
    public final GroupNativeAd getGroupNativeAd() {
        return groupAd;
    }

    @Override
    public final INativeAd getNativeAd() {
        return adapterAd;
    }

    @Override
    public final int getShowstyle() {
        // Returns 0 when no models are held.
        if (!AdCommonUtils.isCollectionEmpty(adModels)) {
            return adModels.get(0).showStyle;
        }
        return 0;
    }

    @Override
    public final boolean isAdRealCloseByUser() {
        return reported;
    }

}
