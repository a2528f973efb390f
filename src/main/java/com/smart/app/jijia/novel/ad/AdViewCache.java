/*
 * Keeps ad views from the ad library apart per activity, user and ad position, under one pool key
 * that joins all three, and matches them to list rows. A row calls getAdView: a view its item
 * already holds is offered first. Otherwise the request joins waitingRequests, serveWaiting hands
 * free views to the oldest matching requests, and if the row is still unserved a preload starts.
 * preLoadAd's success callback runs on the main thread, adds the views to freeEntries, serves the
 * waiting rows and loads again while rows still wait. Every map is guarded by the instance lock,
 * but accept and onDestroy are called with the lock released.
 */
package com.smart.app.jijia.novel.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.model.NovelTag;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * A pool of feed ad views per activity and ad position. Ads are loaded ahead of use through the ad
 * library; a list row asks for one with a WaitingAdRequest, which is served at once from the pool
 * or as soon as a load brings one. The view handed to a row stays with that row's NovelTag until
 * it is removed or released.
 */
public class AdViewCache {
    private static final String TAG = "AdViewCache";
    /**
     * Created eagerly and shared by the whole process; pools for all activities live here until
     * they are released.
     */
    private static final AdViewCache INSTANCE = new AdViewCache();

    /**
     * Used only to move ad-library callbacks onto the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /** Loaded ad views not yet handed out, per pool key. */
    private final Map<String, List<AdViewCacheEntry>> freeEntries = new HashMap<>();
    /** The ad view each row item holds. */
    private final Map<NovelTag, AdViewCacheEntry> usedEntries = new IdentityHashMap<>();
    /**
     * Kept in arrival order, so serveWaiting's scan reaches the earliest request for a pool first.
     */
    private final List<WaitingAdRequest> waitingRequests = new ArrayList<>();
    /** Pool keys with a load in flight. */
    private final Map<String, Boolean> loading = new HashMap<>();
    /**
     * The last AdPosition given to preLoadAd for each pool, reused when getAdView has to start a
     * load itself.
     */
    private final Map<String, AdPosition> positions = new HashMap<>();

    public static AdViewCache getInstance() {
        return INSTANCE;
    }

    /**
     * Class name plus the identity hash in hex; for example, a MainActivity with identity hash
     * 0x1f gives "…MainActivity@1f", so two live instances of one activity class get separate
     * pools.
     */
    public static String buildActivityKey(Context context) {
        return context.getClass().getName() + "@" + Integer.toHexString(System.identityHashCode(context));
    }

    /**
     * For example, activity key K, user "u" and position "p" give "K|u|p".
     */
    private static String poolKey(String activityKey, String userId, String posId) {
        return activityKey + "|" + userId + "|" + posId;
    }

    /** Loads one ad for the pool unless one is waiting there or already on its way. */
    public void preLoadAd(final Context context, final String userId, final String posId, final boolean hasVideo,
                          final AdPosition adPosition) {
        final String key = poolKey(buildActivityKey(context), userId, posId);
        // The check and the loading mark are made under one lock, so concurrent calls for one pool
        // start only one load.
        synchronized (this) {
            positions.put(key, adPosition);
            List<AdViewCacheEntry> free = freeEntries.get(key);
            // Returns early when a load is in flight or free views remain; the position has
            // already been recorded by then.
            if (Boolean.TRUE.equals(loading.get(key)) || (free != null && !free.isEmpty())) return;
            loading.put(key, true);
        }
        // Asks for one view per load; further waiting rows are covered by the chained loads in the
        // callback.
        JJAdManager.getInstance().getFeedAdView(context, userId, posId, 1, hasVideo, new JJAdManager.ADUnifiedListener() {
            @Override
            public void loadAdSuccess(final List<AdBaseView> adList) {
                // Whatever thread the library calls back on, the pool update and the rows' accept
                // calls run on the main thread.
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        onLoaded(key, adList);
                        // Chains another load only when this one brought views and rows are still
                        // waiting; an empty result ends the chain.
                        if (adList != null && !adList.isEmpty() && hasWaiting(key)) {
                            preLoadAd(context, userId, posId, hasVideo, adPosition);
                        }
                    }
                });
            }

            @Override
            public void removeView(AdBaseView adBaseView) {
            }
        }, adPosition);
    }

    /**
     * The in-flight mark is cleared even for a null list, so the next preLoadAd can try again;
     * null views in the list are skipped.
     */
    private void onLoaded(String key, List<AdBaseView> adList) {
        synchronized (this) {
            loading.remove(key);
            if (adList != null) {
                List<AdViewCacheEntry> free = freeEntries.get(key);
                if (free == null) freeEntries.put(key, free = new ArrayList<>());
                for (AdBaseView view : adList) {
                    if (view != null) free.add(new AdViewCacheEntry(view));
                }
            }
        }
        DebugLogUtil.debug(TAG, "loaded " + (adList == null ? 0 : adList.size()) + " for " + key);
        serveWaiting(key);
    }

    /**
     * Offers the row its ad view: the one its item already holds, else a free one from the pool;
     * with none, the request waits for the next load, which this call starts.
     */
    public void getAdView(Context context, String userId, String posId, NovelTag item, boolean hasVideo,
                          WaitingAdRequest request) {
        // Without a request there is nothing to serve or track.
        if (request == null) return;
        AdViewCacheEntry held;
        synchronized (this) {
            held = usedEntries.get(item);
        }
        // If the row declines its held view, the view stays recorded for the item, and the row
        // then waits for a free one like a new row.
        if (held != null && request.accept(held)) return;
        synchronized (this) {
            waitingRequests.add(request);
        }
        // The key comes from the request's activityKey, while preLoadAd below builds its own key
        // from the context; the two match when activityKey was made by buildActivityKey from the
        // same context.
        String key = poolKey(request.activityKey, userId, posId);
        // Serving first lets a free view already in the pool answer the row without a new load.
        serveWaiting(key);
        boolean stillWaiting;
        synchronized (this) {
            stillWaiting = waitingRequests.contains(request);
        }
        if (stillWaiting) {
            // preLoadAd records whichever position is passed as the pool's position; with none
            // recorded yet, a 0-by-0 AdPosition is used.
            AdPosition position = positions.get(key);
            preLoadAd(context, userId, posId, hasVideo, position != null ? position
                    : new AdPosition.Builder().setWidth(0).setHeight(0).build());
        }
    }

    /** Hands free ad views of the pool to the requests waiting on it, oldest first. */
    private void serveWaiting(String key) {
        // Each pass serves at most one request; the loop ends when the pool is empty or no request
        // waits on it.
        while (true) {
            WaitingAdRequest request = null;
            AdViewCacheEntry entry = null;
            synchronized (this) {
                List<AdViewCacheEntry> free = freeEntries.get(key);
                if (free == null || free.isEmpty()) return;
                for (WaitingAdRequest waiting : waitingRequests) {
                    if (key.equals(poolKey(waiting.activityKey, waiting.userId, waiting.posId))) {
                        request = waiting;
                        break;
                    }
                }
                if (request == null) return;
                // The request leaves the queue before accept, whatever it answers. For example,
                // with rows A and B waiting and one free view, A declines, the view stays free,
                // and the next pass gives it to B.
                waitingRequests.remove(request);
                // The oldest free view is always the one offered.
                entry = free.get(0);
            }
            // accept runs with the lock released; only a true answer moves the view out of the
            // pool and records it for the item.
            if (request.accept(entry)) {
                synchronized (this) {
                    freeEntries.get(key).remove(entry);
                    usedEntries.put(request.item, entry);
                }
            }
        }
    }

    private synchronized boolean hasWaiting(String key) {
        for (WaitingAdRequest waiting : waitingRequests) {
            if (key.equals(poolKey(waiting.activityKey, waiting.userId, waiting.posId))) return true;
        }
        return false;
    }

    /**
     * Takes the request out of the queue, so later loads no longer serve it.
     */
    public synchronized void removeWaitingAdView(WaitingAdRequest request) {
        if (request != null) waitingRequests.remove(request);
    }

    /** Forgets the ad view the item holds (it removed itself), so it is not shown again. */
    public synchronized void removeViewCache(String channel, String posId, NovelTag item) {
        usedEntries.remove(item);
    }

    /** Forgets the ad view the item holds and frees it. */
    public void releaseViewCache(String channel, String posId, NovelTag item) {
        AdViewCacheEntry entry;
        synchronized (this) {
            // Removed under the lock and destroyed outside it; an item holding nothing is a no-op.
            entry = usedEntries.remove(item);
        }
        if (entry != null) entry.adBaseView.onDestroy();
    }

    /** Drops every pooled, held and awaited ad view. */
    public void releaseAllAdView() {
        // Everything is gathered and the maps emptied under the lock, and each view is then
        // unhooked and destroyed outside it; clearing loading lets a later preLoadAd start a fresh
        // load.
        List<AdViewCacheEntry> all = new ArrayList<>();
        synchronized (this) {
            for (List<AdViewCacheEntry> free : freeEntries.values()) all.addAll(free);
            all.addAll(usedEntries.values());
            freeEntries.clear();
            usedEntries.clear();
            waitingRequests.clear();
            loading.clear();
        }
        for (AdViewCacheEntry entry : all) {
            entry.setOperateListener(null);
            entry.adBaseView.onDestroy();
        }
    }

    private void runOnMain(Runnable runnable) {
        // On the main thread the runnable runs inline, before this method returns; from any other
        // thread it is posted.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            mainHandler.post(runnable);
        }
    }

    /** A row waiting for an ad view; accept shows it and returns true, or returns false to pass. */
    public abstract static class WaitingAdRequest {
        /**
         * userId, posId and activityKey rebuild the pool key the request waits on; item is the key
         * under which a served view is recorded.
         */
        final String userId;
        final String posId;
        final NovelTag item;
        final String activityKey;

        public WaitingAdRequest(String userId, String posId, NovelTag item, String activityKey) {
            this.userId = userId;
            this.posId = posId;
            this.item = item;
            this.activityKey = activityKey;
        }

        /**
         * Called with the cache's lock released; true makes the entry the item's held view, and
         * false leaves it free for others.
         */
        public abstract boolean accept(AdViewCacheEntry entry);
    }

    /** One loaded ad view. */
    public static class AdViewCacheEntry {
        private final AdBaseView adBaseView;
        /**
         * Written through setViewRecycled and read here only by toString.
         */
        private boolean viewRecycled;

        AdViewCacheEntry(AdBaseView adBaseView) {
            this.adBaseView = adBaseView;
        }

        public AdBaseView getAdBaseView() {
            return adBaseView;
        }

        public void setOperateListener(AdBaseView.FeedViewOperateListener listener) {
            adBaseView.setFeedViewOperateListener(listener);
        }

        public void setViewRecycled(boolean recycled) {
            viewRecycled = recycled;
        }

        @Override
        public String toString() {
            return "AdViewCacheEntry{" + adBaseView + ", recycled=" + viewRecycled + "}";
        }
    }
}
