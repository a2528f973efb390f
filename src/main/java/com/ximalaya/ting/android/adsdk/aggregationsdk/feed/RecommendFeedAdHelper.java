/*
 * Groups a list of feed ad models into AggregatedFeedAd entries and loads third-party ads for the
 * "special" entries as the user scrolls. buildFeedAdGroups stamps a request time and splits the
 * list into runs of style-20 ads with createGroupPairs and createGroupPair. fillGroups then turns
 * each run of two or more into one group and every other ad into its own group. The show callback
 * and resumePending call preloadSdkAd for the shown group or its neighbour, depending on scroll
 * direction. When a waterfall load returns no ad, a later compatible group moves into the failed
 * slot and the following groups shift up, while results from an older build are dropped by
 * comparing the stamped request time.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.feed;

import android.util.Pair;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.adapter.base.AdItem;
import com.ximalaya.ting.android.adsdk.aggregationsdk.mediation.AdCallback;
import com.ximalaya.ting.android.adsdk.aggregationsdk.mediation.AdCounter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.mediation.WaterfallLoadManager;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.state.RequestGroupStateRecorder;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.external.IBaseAd;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAd;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdHandler;
import com.ximalaya.ting.android.adsdk.external.feedad.IFeedAdShowedCallBack;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class RecommendFeedAdHelper {
    /**
     * Notified with notifyDataSetChanged after a load result changes a group the user has already
     * reached (selected).
     */
    IFeedAdHandler adHandler;
    /**
     * Set by buildFeedAdGroups when a previous show position survives the rebuild; resumePending
     * then preloads around lastShowIndex instead of from group 0.
     */
    private boolean preloadPending;
    /**
     * Timestamp of the latest build; each load callback compares its captured copy with this and
     * drops results that belong to an earlier build.
     */
    long requestTime;
    /**
     * Set when the same group is reported shown twice in a row; resumePending consumes it to
     * preload the neighbour in the resumed direction.
     */
    boolean pendingShow;
    /**
     * Native ads delivered by loads for the current build, cleared at each rebuild; being
     * copy-on-write, additions from load callbacks do not disturb concurrent readers.
     */
    final Set<INativeAd> nativeAds = new CopyOnWriteArraySet();
    /**
     * Index of the group last reported shown, or -1 when nothing has been shown since creation or
     * a resetting rebuild; comparing it with a newly shown index gives the scroll direction.
     */
    int lastShowIndex = -1;
    /**
     * Run state for createGroupPair: the current run's group style and its first and last list
     * indexes, both inclusive; buildFeedAdGroups does not reset these, so the state carries into
     * the next build.
     */
    int lastShowstyle = 0;
    int groupStart = 0;
    int groupEnd = 0;
    /**
     * Groups in display order; the renumbering loops set each group's index to its list position.
     */
    final List<AggregatedFeedAd> feedAdGroups = new ArrayList();
    /**
     * Example: with lastShowIndex 2 and a group of index 3 shown, 2 < 3 counts as forward, so the
     * group after it in the list is preloaded and lastShowIndex becomes 3; showing index 1 next
     * would preload the one before it.
     */
    IFeedAdShowedCallBack showCallback = iFeedAd -> {
        if (!(iFeedAd instanceof AggregatedFeedAd)) {
            return;
        }

        AggregatedFeedAd feedAdGroup = (AggregatedFeedAd) iFeedAd;
        log("onAdShow  lastIndex=" + lastShowIndex + "   adIndex=" + feedAdGroup.index + "   " + feedAdGroup.isSpecialAd());
        feedAdGroup.selected = true;
        // A repeat show of the same group only retries its own load and leaves the neighbour
        // preload to resumePending through pendingShow.
        if (lastShowIndex == feedAdGroup.index) {
            pendingShow = true;
            preloadSdkAd(feedAdGroup.index);
            return;
        }
        // A special group with no load in flight and no native ad yet is loaded first;
        // lastShowIndex moves to it, but no neighbour is preloaded on this call.
        if (feedAdGroup.isSpecialAd() && !feedAdGroup.exposed && feedAdGroup.getNativeAd() == null
                && feedAdGroup.getGroupNativeAd() == null) {
            preloadSdkAd(lastShowIndex = feedAdGroup.index);
            return;
        }


        // Groups that are not in the current list, such as ones from before a rebuild, are
        // ignored.
        int indexOf = feedAdGroups.indexOf(feedAdGroup);
        if (indexOf < 0) {
            return;
        }

        preloadAdjacent(lastShowIndex < feedAdGroups.get(indexOf).index, indexOf);
        lastShowIndex = feedAdGroup.index;

    };

    private static int getLastShowIndex(RecommendFeedAdHelper recommendFeedAdHelper) {
        return recommendFeedAdHelper.lastShowIndex;
    }

    private static void logMessage(String message) {
        log(message);
    }

    private static int setLastShowIndex(RecommendFeedAdHelper recommendFeedAdHelper, int index) {
        recommendFeedAdHelper.lastShowIndex = index;
        return index;
    }

    private static long getRequestTime(RecommendFeedAdHelper recommendFeedAdHelper) {
        return recommendFeedAdHelper.requestTime;
    }

    private static IFeedAdHandler getAdHandler(RecommendFeedAdHelper recommendFeedAdHelper) {
        return recommendFeedAdHelper.adHandler;
    }

    private static Set getNativeAds(RecommendFeedAdHelper recommendFeedAdHelper) {
        return recommendFeedAdHelper.nativeAds;
    }

    private static boolean setCurrentShowPending(RecommendFeedAdHelper recommendFeedAdHelper) {
        recommendFeedAdHelper.pendingShow = true;
        return true;
    }

    private static List getFeedAdGroups(RecommendFeedAdHelper recommendFeedAdHelper) {
        return recommendFeedAdHelper.feedAdGroups;
    }

    // Shifts the ads of compatible following groups forward, starting at index, and renumbers all groups.
    private static void compactGroupsOf(RecommendFeedAdHelper feedAdGroup, int index, int groupStyle) {
        if (feedAdGroup.feedAdGroups.size() > index && index >= 0) {
            int nextIndex;
            int currentIndex = nextIndex = index;

            // Each pass pairs the group at currentIndex with the next list entry; incompatible
            // entries are skipped while currentIndex stays put, so compatible ones slide up over
            // the gaps. When no next entry exists, the current group is marked rendered, so
            // getFeedAdGroup returns null for it.
            for (int i = index; i < feedAdGroup.feedAdGroups.size(); i++) {
                AggregatedFeedAd currentGroup = feedAdGroup.feedAdGroups.get(currentIndex);
                nextIndex++;
                AggregatedFeedAd  nextGroup = null;
                if (feedAdGroup.feedAdGroups.size() > nextIndex) {
                    nextGroup = feedAdGroup.feedAdGroups.get(nextIndex);
                }
                if (currentGroup != null && nextGroup != null) {
                    if (!isCompatibleStyle(groupStyle, nextGroup.getShowstyle())) {
                        continue;
                    }
                }
                if (currentGroup != null && nextGroup != null){
                    currentGroup.adapterAd = nextGroup.adapterAd;
                    currentGroup.groupAd = nextGroup.groupAd;
                    currentGroup.adModels = nextGroup.adModels;
                    currentGroup.rendered = nextGroup.rendered;
                    currentGroup.applyPosition(currentGroup.position, currentGroup.index);
                    // The source's flag is overwritten again if a later group's content moves into
                    // it on the next pass.
                    nextGroup.rendered = true;
                    currentIndex = nextIndex;
                }else if (currentGroup != null){
                    currentGroup.rendered = true;
                }
            }
            // Renumber so each group's index equals its list position after the shift.
            for (int j = 0; j < feedAdGroup.feedAdGroups.size(); j++) {
                AggregatedFeedAd adGroup = feedAdGroup.feedAdGroups.get(j);
                adGroup.applyPosition(adGroup.position, j);
            }
        }
    }

    /**
     * Styles match when equal, and 2821 and 7 also match each other in either order.
     */
    private static boolean isCompatibleStyle(int groupStyle, int nextStyle) {
        return ((groupStyle == 2821 && nextStyle == 7)
                || (groupStyle == 7 && nextStyle == 2821))
                || groupStyle == nextStyle;
    }

    /**
     * Writes through Logger2 to its file log, prefixed with the class name.
     */
    static void log(String text) {
        Logger2.writeToFile("RecommendFeedAdHelper : " + text);
    }

    /**
     * Returns null when the list is empty, i is past the end, or the group is rendered, meaning
     * its load failed with no substitute or its content moved to an earlier slot.
     */
    public final AggregatedFeedAd getFeedAdGroup(int i) {
        if (AdCommonUtils.isCollectionEmpty(feedAdGroups)) {
            return null;
        }
        if (feedAdGroups.size() > i) {
            AggregatedFeedAd  groupAd = feedAdGroups.get(i);
            if (groupAd.rendered) {
                return null;
            }
            return groupAd;
        }
        return null;
    }

    /**
     * Returns true for null, for objects that are not AggregatedFeedAd, for virtual groups and for
     * rendered groups; it returns false only for an unrendered, non-virtual group, which is then
     * marked shown. The callback fires only while shown is still false.
     */
    public static boolean tryShowAd(IFeedAd iFeedAd, IFeedAdShowedCallBack iFeedAdShowedCallBack) {
        AggregatedFeedAd adGroup;
        if (iFeedAd == null) {
            return true;
        }
        if (!(iFeedAd instanceof AggregatedFeedAd)) {
            return true;
        }
        adGroup = (AggregatedFeedAd) iFeedAd;
        // Virtual ads are reported once with their first model and always return true, so no show
        // callback is fired for them.
        if (adGroup.isVirtualAd()) {
            if (!AdCommonUtils.isCollectionEmpty(adGroup.adModels)) {
                AdReportHelper.reportOnce(adGroup.adModels.get(0), null);
            }
            RequestGroupStateRecorder.InstanceHolder.getInstance().logDelayed((FeedAd) adGroup.getAdModel());
            return true;
        }

        if (!adGroup.shown && iFeedAdShowedCallBack != null) {
            iFeedAdShowedCallBack.onAdShow(adGroup);
        }

        // The delayed state record is logged before the rendered check, so rendered groups are
        // recorded too.
        RequestGroupStateRecorder.InstanceHolder.getInstance().logDelayed((FeedAd) adGroup.getAdModel());

        if (adGroup.rendered) {
            return true;
        }

        if (!adGroup.shown && iFeedAdShowedCallBack != null) {
            iFeedAdShowedCallBack.onAdShow(adGroup);
        }
        if (!adGroup.shown) {
            adGroup.shown = true;
        }
        return false;
    }

    /**
     * z gives the direction, true meaning forward. pendingShow wins: with lastShowIndex 4 it
     * preloads 5 for true or 3 for false, while a rebuild-only preloadPending preloads 5 for true
     * but 4 itself for false. Both flags are cleared either way.
     */
    public final void resumePending(boolean z) {
        if (pendingShow || preloadPending) {
            if (pendingShow) {
                pendingShow = false;
                preloadPending = false;
                preloadAdjacent(z, lastShowIndex);
            } else if (preloadPending) {
                pendingShow = false;
                preloadPending = false;
                preloadSdkAd(z ? lastShowIndex + 1 : lastShowIndex);
            }
        }
    }

    private IFeedAdShowedCallBack getShowCallback() {
        return showCallback;
    }

    private void setAdHandler(IFeedAdHandler iFeedAdHandler) {
        this.adHandler = iFeedAdHandler;
    }

    /**
     * lastApplySize true forgets the last shown position. Returns null for an empty input,
     * otherwise the feedAdGroups field itself rather than a copy.
     */
    protected final List<AggregatedFeedAd> buildFeedAdGroups(
            List<FeedAd> list,
            int style,
            boolean lastApplySize) {

        // The new stamp comes first, so any load still running for the previous groups sees a
        // mismatch and discards its result.
        requestTime = System.currentTimeMillis();
        nativeAds.clear();

        if (lastApplySize) {
            lastShowIndex = -1;
        }
        if (AdCommonUtils.isCollectionEmpty(list)) {
            feedAdGroups.clear();
            return null;
        }
        feedAdGroups.clear();
        List<Pair<Integer, Integer>> groupRanges = createGroupPairs(list);
        fillGroups(list, groupRanges, style);
        // With no prior show position, loading starts at group 0 if it is special; otherwise
        // preloading waits for resumePending.
        if (lastShowIndex == -1) {
            if (feedAdGroups.get(0).isSpecialAd()) {
                preloadSdkAd(0);
            }
        } else {
            preloadPending = true;
        }
        return feedAdGroups;
    }

    /**
     * Emits a range for each run of two or more consecutive style-20 ads; ads of any other style,
     * or null ones, map to Integer.MAX_VALUE and are never emitted. Example: styles [20, 20, 20,
     * 5] give one range (0, 2), while [20, 5] gives none because a single ad leaves groupEnd equal
     * to groupStart.
     */
    private List<Pair<Integer, Integer>> createGroupPairs(List<FeedAd> list) {
        ArrayList arrayList = new ArrayList();
        int i = 0;
        while (i < list.size()) {
            FeedAd ad = list.get(i);
            Pair<Integer, Integer> pair = createGroupPair(
                    ad != null && ad.showStyle == 20 ? 1 : Integer.MAX_VALUE,
                    i);
            if (pair != null) {
                arrayList.add(pair);
            }
            i++;
        }

        // The closing call at index list.size() emits a style-20 run that reaches the end of the
        // list.
        Pair<Integer, Integer> lastPair = createGroupPair(Integer.MAX_VALUE, list.size());
        if (lastPair != null) {
            arrayList.add(lastPair);
        }

        Logger2.writeToFile("createPair  adGroup=" + arrayList);
        return arrayList;
    }

    // Extends the current run while the style repeats; returns the finished run's range when the style changes.
    private Pair<Integer, Integer> createGroupPair(int groupStyle, int indexEnd) {
        // Example: a run starts at 0 with style 1, the next two style-1 calls raise groupEnd to 2,
        // and a MAX_VALUE call at index 3 returns (0, 2) and starts a new run at 3.
        if (groupStyle == lastShowstyle) {
            groupEnd++;
            return null;
        }

        // Nothing is emitted when the ending run covered a single index or was a MAX_VALUE run;
        // the state just restarts at indexEnd.
        if (groupStart < 0
                || groupEnd <= 0
                || groupEnd <= groupStart
                || lastShowstyle == Integer.MAX_VALUE) {

            lastShowstyle = groupStyle;
            groupStart = indexEnd;
            groupEnd = indexEnd;
            return null;
        }
        lastShowstyle = groupStyle;
        Pair adGroup = new Pair<>(groupStart, groupEnd);
        groupStart = indexEnd;
        groupEnd = indexEnd;
        return adGroup;
    }

    /**
     * Walks the list with one cursor into groupRanges: ads inside the current range accumulate and
     * become one group at the range's last index, and every other ad becomes a group of its own.
     * Each new group gets position i and its index in feedAdGroups. Example: range (0, 2) over
     * four ads gives a three-ad group at index 0 and the fourth ad alone at index 1.
     */
    private void fillGroups(
            List<FeedAd> list,
            List<Pair<Integer, Integer>> groupRanges,
            int i) {

        int numberIndex = 0;
        List<FeedAd> arrayLists = null;
        AggregatedFeedAd adGroup = null;
        for (int index = 0; index < list.size(); index++) {
            FeedAd adModel = list.get(index);
            if (AdCommonUtils.isCollectionEmpty(groupRanges) || numberIndex >= groupRanges.size()) {
                adGroup = new AggregatedFeedAd();
                arrayLists = new ArrayList();
                arrayLists.add(adModel);
                adGroup.addAds(arrayLists, arrayLists.get(0).showStyle == 20);
                feedAdGroups.add(adGroup);
                adGroup.setPosition(i, feedAdGroups.size() - 1);
                adGroup = null;
                arrayLists = null;
            } else {
                Pair<Integer, Integer> pair = groupRanges.get(numberIndex);
                // Ranges come in list order, so the cursor moves on only after the current range
                // has ended.
                if (pair.second < index && groupRanges.size() > numberIndex + 1) {
                    numberIndex++;
                    pair = groupRanges.get(numberIndex);
                }
                if (pair.first <= index && pair.second >= index) {
                    if (adGroup == null) {
                        adGroup = new AggregatedFeedAd();
                        arrayLists = new ArrayList();
                    }
                    arrayLists.add(adModel);
                    // The pair's second value is inclusive, so the group is closed on that index.
                    if (pair.second == index) {
                        adGroup.addAds(arrayLists, arrayLists.get(0).showStyle == 20);
                        feedAdGroups.add(adGroup);
                        adGroup.setPosition(i, feedAdGroups.size() - 1);
                        adGroup = null;
                    }
                } else {
                    adGroup = new AggregatedFeedAd();
                    ArrayList singleAd = new ArrayList();
                    singleAd.add(adModel);
                    // The addAds flag tells whether the group's first ad has showStyle 20.
                    adGroup.addAds(singleAd, ((FeedAd) singleAd.get(0)).showStyle == 20);
                    feedAdGroups.add(adGroup);
                    adGroup.setPosition(i, feedAdGroups.size() - 1);
                    adGroup = null;
                    arrayLists = null;
                }
            }
        }
    }

    /**
     * Same mapping createGroupPairs applies inline: style 20 becomes 1, and anything else,
     * including null, becomes Integer.MAX_VALUE.
     */
    private static int getGroupStyle(FeedAd feedAd) {
        if (feedAd != null && feedAd.showStyle == 20) {
            return 1;
        }
        return Integer.MAX_VALUE;
    }

    // Looks for a later, not yet shown group of a compatible style whose ads can take the place of a failed one.
    private int findDeferrableIndex(int index) {
        // Scans from index itself, comparing against the style of the group at index, and returns
        // the first compatible, unshown, non-virtual, non-special group. It returns -1 if the
        // group at index has no ad models, or if before such a group the scan meets a compatible
        // one that is rendered or marked groupLoaded.
        if (index < feedAdGroups.size() && index >= 0) {
            AggregatedFeedAd initialGroup = feedAdGroups.get(index);
            if (AdCommonUtils.isCollectionEmpty(initialGroup.adModels)) {
                return -1;
            }
            int adStyle = initialGroup.getShowstyle();
            for (int currentIndex = index; currentIndex < feedAdGroups.size(); currentIndex++) {
                AggregatedFeedAd aggregatedFeedAd = feedAdGroups.get(currentIndex);
                if (aggregatedFeedAd != null && !aggregatedFeedAd.isVirtualAd() && !aggregatedFeedAd.shown
                        && isCompatibleStyle(aggregatedFeedAd.getShowstyle(), adStyle)) {
                    if (aggregatedFeedAd.rendered || aggregatedFeedAd.groupLoaded) {
                        return -1;
                    }
                    if (!aggregatedFeedAd.isSpecialAd()) {
                        return currentIndex;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Starts one waterfall load for a special group with no load in flight, no native ad and not
     * rendered; any other index, including out-of-range ones from preloadAdjacent, is ignored.
     * exposed is set before loading so repeated shows do not start a second load.
     */
    private void preloadSdkAd(final int targetIndex) {
        if (feedAdGroups.size() > targetIndex && targetIndex >= 0) {
            final AggregatedFeedAd feedAdGroup = feedAdGroups.get(targetIndex);
            if (feedAdGroup.isSpecialAd() && !feedAdGroup.exposed
                    && feedAdGroup.getNativeAd() == null
                    && feedAdGroup.getGroupNativeAd() == null
                    && !feedAdGroup.rendered) {

                log("preloadSDKAd  ".concat(String.valueOf(targetIndex)));
                feedAdGroup.exposed = true;

                final List<FeedAd> adList = feedAdGroup.adModels;
                final AdCounter adCounter = new AdCounter();
                // The counter's count comes from the config key homeFeedThirdSDKRequestTime, with
                // 1000 passed to getInt as the default.
                adCounter.count = JsonConfigStore.ConfigInstanceHolder.getInstance().getInt(
                        "homeFeedThirdSDKRequestTime", 1000);

                // Captured so the callback can tell whether a newer build replaced the groups
                // meanwhile.
                final long requestTimestamp = requestTime;
                WaterfallLoadManager.loadWaterfall(adList, new AdCallback() {
                    @Override // com.ximalaya.ting.android.adsdk.aggregationsdk.mediation.AdCallback
                    public final void onAdReady(@Nullable IBaseAd iBaseAd) {
                        int  findDeferrableIndex;
                        // Ignore results that belong to an older request
                        if (requestTimestamp != requestTime) {
                            return;
                        }

                        if (iBaseAd == null) {
                            AggregatedFeedAd aggregatedFeedAd = feedAdGroups.get(targetIndex);
                            findDeferrableIndex = findDeferrableIndex(targetIndex);
                            RecommendFeedAdHelper.log("findCanDeferAd 2 = ".concat(String.valueOf(findDeferrableIndex)));
                            // With no substitute the slot is marked rendered, so getFeedAdGroup
                            // returns null for it and tryShowAd returns true; exposed is cleared.
                            if (findDeferrableIndex < 0) {
                                RequestGroupStateRecorder.InstanceHolder.getInstance().logDelayed((FeedAd) aggregatedFeedAd.getAdModel());
                                aggregatedFeedAd.exposed = false;
                                aggregatedFeedAd.rendered = true;

                                IFeedAdHandler iFeedAdHandler = adHandler;
                                if (iFeedAdHandler != null && aggregatedFeedAd.selected) {
                                    iFeedAdHandler.notifyDataSetChanged();
                                }
                            } else {
                                // The failed slot takes the substitute's ads and is flagged
                                // groupLoaded, which can make later findDeferrableIndex scans that
                                // reach it return -1.
                                if (findDeferrableIndex > 0 && feedAdGroups.size() > findDeferrableIndex) {
                                    AggregatedFeedAd sAggregatedFeedAd = feedAdGroups.get(findDeferrableIndex);
                                    aggregatedFeedAd.adapterAd = sAggregatedFeedAd.adapterAd;
                                    aggregatedFeedAd.groupAd = sAggregatedFeedAd.groupAd;
                                    aggregatedFeedAd.adModels = sAggregatedFeedAd.adModels;
                                    aggregatedFeedAd.groupLoaded = true;
                                    aggregatedFeedAd.applyPosition(aggregatedFeedAd.position, aggregatedFeedAd.index);
                                }
                                aggregatedFeedAd.exposed = false;
                                int style3 = aggregatedFeedAd.getShowstyle();
                                // The same shift as compactGroupsOf, run from the substitute's
                                // index with the failed slot's current style: each later
                                // compatible group moves up one compatible slot and the last is
                                // marked rendered. Example: with groups 0 (failed), 1 (A) and 2
                                // (B) all compatible, slot 0 gets A, slot 1 gets B and slot 2 is
                                // marked rendered.
                                if (feedAdGroups.size() > findDeferrableIndex && findDeferrableIndex >= 0) {
                                    int compatibleIndex = findDeferrableIndex;
                                    int nextIndex = compatibleIndex;

                                    for (; findDeferrableIndex < feedAdGroups.size(); findDeferrableIndex++) {
                                        AggregatedFeedAd preGroup = feedAdGroups.get(compatibleIndex);
                                        nextIndex++;
                                        AggregatedFeedAd nextGroup = null;
                                        if (feedAdGroups.size() > nextIndex) {
                                            nextGroup = feedAdGroups.get(nextIndex);
                                        }
                                        if (preGroup == null || nextGroup == null
                                                || isCompatibleStyle(style3, nextGroup.getShowstyle())) {
                                            if (preGroup != null && nextGroup != null) {
                                                preGroup.adapterAd = nextGroup.adapterAd;
                                                preGroup.groupAd = nextGroup.groupAd;
                                                preGroup.adModels = nextGroup.adModels;
                                                preGroup.rendered = nextGroup.rendered;
                                                preGroup.applyPosition(preGroup.position, preGroup.index);
                                                nextGroup.rendered = true;
                                                compatibleIndex = nextIndex;
                                            } else if (preGroup != null) {
                                                preGroup.rendered = true;
                                            }
                                        }
                                    }

                                    // Renumber each group's index to its list position after the
                                    // shift.
                                    for (int i = 0; i < feedAdGroups.size(); i++) {
                                        AggregatedFeedAd group = feedAdGroups.get(i);
                                        group.applyPosition(group.position, i);
                                    }
                                }
                                // Only a slot the user has already reached (selected) triggers a
                                // refresh.
                                IFeedAdHandler handler = adHandler;
                                if (handler != null && aggregatedFeedAd.selected) {
                                    handler.notifyDataSetChanged();
                                }
                            }
                        } else {
                            // A delivered native ad is kept in nativeAds and, if it is also an
                            // AdItem, becomes the slot's adapterAd; a non-native result leaves
                            // exposed set, so the slot is not loaded again.
                            AggregatedFeedAd feedAdGroup = feedAdGroups.get(targetIndex);
                            if (iBaseAd instanceof INativeAd) {
                                nativeAds.add((INativeAd) iBaseAd);
                                if (iBaseAd instanceof AdItem) {
                                    feedAdGroup.adapterAd = (AdItem) iBaseAd;
                                }

                                feedAdGroup.exposed = false;

                                IFeedAdHandler iFeedAdHandler = adHandler;
                                if (iFeedAdHandler != null && feedAdGroup.selected) {
                                    iFeedAdHandler.notifyDataSetChanged();
                                }
                            }
                        }
                    }
                }, adCounter);
            }
        }
    }

    /**
     * z true loads the group after i and false the one before; preloadSdkAd ignores indexes
     * outside the list.
     */
    private  void preloadAdjacent(boolean z, int i) {
        preloadSdkAd(z ? i + 1 : i - 1);
    }
}
