/*
 * Loads a splash ad under a deadline: startLoad submits a background request that fetches the ad
 * list, picks one item and loads its resources, while a parallel task reads the cached list and a
 * single-thread scheduler fires a timeout. Results, errors and timeout fallbacks go through
 * innerListener, which stops the countdown and hands delivery to the main thread, where the
 * callbackDone flag lets only the first one reach externalListener. Items that pass hasAdType go
 * through a blocking SdkAdLoadTask, and the others load resources through AdSourceLoader. Items
 * not chosen stay in deferredAds and are tried when the chosen one yields nothing.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.ComposedSplashAd;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.adapter.SplashAdapter;
import com.ximalaya.ting.android.adsdk.adapter.base.listener.AdEventDispatcher;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.ImageStrategy;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.PreloadTask;
import com.ximalaya.ting.android.adsdk.aggregationsdk.imageload.StrategySelector;
import com.ximalaya.ting.android.adsdk.aggregationsdk.report.state.StatusCodes;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.XmAdBaseException;
import com.ximalaya.ting.android.adsdk.bridge.task.TaskManager;
import com.ximalaya.ting.android.adsdk.bridge.util.ErrorCallBackUtil;
import com.ximalaya.ting.android.adsdk.click.AdReportHelper;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.helper.AdErrorChecker;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.landingpage.PreloadAdManager;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.splash.SplashAdMaterial;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

public final class SplashAdLoadManager implements Cancellable
{
    private static final int DEFAULT_TIMEOUT_MS = 3000;

    /**
     * Single dispatcher for all results; it holds this manager, so its runnables read
     * externalListener when they run, not when they are posted.
     */
    private final ISplashAdLoadListener<ISplashAd> innerListener = new InnerListener(this);
    /**
     * Set by attachListener; while it is null, InnerListener posts nothing and callbackDone stays
     * false.
     */
    ISplashAdLoadListener<ISplashAd> externalListener;

    private ScheduledExecutorService countDownExecutor;
    /**
     * Replaced for each loaded item; handleTimeout reads its strategy to cancel it and salvage a
     * finished material.
     */
    private StrategySelector loadSession;
    private WeakReference<Activity> activityRef;
    /**
     * Items still eligible after the current one: rewritten by selectAndLoad and consumed by
     * loadNextDeferred. It is also the lock that guards the deferring flag.
     */
    private final List<FeedAd> deferredAds = new ArrayList<>();

    /**
     * Result of CachedAdListLoader, used as the fallback list when the network fetch fails or the
     * timeout fires first.
     */
    private Future<List<FeedAd>> fetchFuture;
    private FeedAd currentItem;
    /**
     * Budget in ms for the current attempt, measured from timeoutStartMillis; loadItem uses both
     * to work out how much time an SDK load may still take.
     */
    private int timeoutMillis;
    private long timeoutStartMillis;
    private boolean deferring;
    /**
     * Set by each timeout firing; the request task checks it so that a late result is not
     * delivered after the timeout path has answered.
     */
    boolean timedOut;

    private Future<ISplashAd> adFuture;
    private XmSplashAdParams adParams;
    private XmSplashAdParams.IAdLoadTimeListener loadTimeListener;
    private SplashAdLoadTimeTracker loadTimeTracker = new SplashAdLoadTimeTracker();

    long startTimeMillis;
    /**
     * True from startLoad until attachListener runs; together with startTimeMillis it feeds
     * isLoadStartedRecently.
     */
    private boolean loadStarted;

    /**
     * Tries the next deferred item after the current one gave nothing. The leading items that pass
     * hasAdType are taken out of deferredAds first, stopping at the first one that fails, and then
     * selectAndLoad picks the first valid item left. Once deferring is set, later calls return
     * null without loading.
     */
    @Nullable
    private ISplashAd loadNextDeferred(boolean allowDownload) throws Exception
    {
        // 防重入
        synchronized (deferredAds)
        {
            if (deferring)
            {
                return null;
            }
            deferring = true;
        }

        List<FeedAd> adList = new ArrayList<>();
        for (FeedAd feedAd : deferredAds)
        {
            if (!AdErrorChecker.hasAdType(feedAd))
            {
                break;
            }
            adList.add(feedAd);
        }
        deferredAds.removeAll(adList);
        if (XmAdSdk.InstanceHolder.getInstance().isDebug())
        {
            Logger2.writeToFile("SplashAd : deferAd "
                    + deferredAds + "  "
                    + Log.getStackTraceString(new Throwable()));
        }
        // Passing deferredAds itself works because selectAndLoad copies the list before clearing
        // it.
        return selectAndLoad(deferredAds, false,
                /* allowAutoFetch */ allowDownload);
    }

    /**
     * Valid when now lies in [startAt, endAt), or whenever isVirtualAd also accepts the id, whatever
     * the time window.
     */
    protected static boolean isValidAd(@NonNull FeedAd feedAd)
    {
        return feedAd.endAt > System.currentTimeMillis() && feedAd.startAt <= System.currentTimeMillis()
                || AdReportHelper.isVirtualAd(feedAd);
    }

    /**
     * On the main looper the runnable runs inline, so delivery is synchronous there; on any other
     * thread it is posted to a new Handler on the main looper.
     */
    static void postToMainThread(Runnable runnable) {
        if (Looper.getMainLooper() == Looper.myLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Binds the caller's listener in one of three states: with no load yet it starts one; with a
     * finished load it gives the stored result straight to this listener, bypassing callbackDone;
     * with a load in flight it swaps in the listener so that InnerListener delivers to it.
     */
    public synchronized void attachListener(Activity activity, XmSplashAdParams params,
                                            ISplashAdLoadListener<ISplashAd> listener)
    {
        this.activityRef = new WeakReference<>(activity);
        if (adFuture == null)
        {
            // Assigned before startLoad so that an early result finds the listener.
            externalListener = listener;
            startLoad(activity, params);
        }
        else if (adFuture.isDone())
        {
            // this listener might not be externalListener
            try
            {
                ISplashAd ad = adFuture.get();
                if (ad == null)
                {
                    // A null result also triggers a fetch of the preload config here, as
                    // DeliverAdRunnable does.
                    PreloadAdManager.fetchPreloadConfig();
                }
                listener.onSplashAdLoad(ad);
            } catch (Exception e)
            {
                e.printStackTrace();
                // When the task threw, get() rethrows it wrapped in ExecutionException, and the
                // listener gets code 10006 with that message.
                ErrorCallBackUtil.errorCallBack(listener,
                        10006, e.getMessage());
            }
        }
        else
        {
            externalListener = listener;
        }
        // Clears loadStarted on every path, even right after startLoad set it, so
        // isLoadStartedRecently reports false once a listener is attached.
        setLoading(false);
    }


    /**
     * 开始融合广告的拉取、比价、加载非并行阶段
     */
    public synchronized void startLoad(Activity activity, XmSplashAdParams params)
    {
        this.activityRef = new WeakReference<>(activity);
        this.adParams = params;

        if (params != null)
        {
            loadTimeListener = params.getAdLoadTimeListener();
            // The tracker forwards each stage event only while this delegate is non-null.
            loadTimeTracker.delegate = loadTimeListener;
        }
        loadTimeTracker.onAdRequestBegin();
        // Start time shared by the fetcher, the failure report and isLoadStartedRecently.
        startTimeMillis = System.currentTimeMillis();
        //数据拉取及比价
        adFuture = TaskManager.getInstance().submitForSplashAd(new Callable<ISplashAd>()
        {
            private ISplashAd loadAd() throws Exception {
                try {
                    ISplashAd bestSourceAd = requestAd(params);
                    // After a timeout has fired, its own path has already answered, so the result
                    // stays only in adFuture, where attachListener can still read it.
                    if (!timedOut) {
                        notifyAd(bestSourceAd);
                    }
                    return bestSourceAd;
                } catch (Exception e) {
                    e.printStackTrace();
                    if (!timedOut) {
                        if (e instanceof XmAdBaseException) {
                            ErrorCallBackUtil.errorCallBack(innerListener, ((XmAdBaseException) e));
                        } else {
                            ErrorCallBackUtil.errorCallBack(innerListener,
                                    10006);
                        }
                    }
                    // Rethrowing makes adFuture complete exceptionally, so a later attachListener
                    // reports 10006.
                    throw e;
                }
            }

            @Override
            public ISplashAd call() throws Exception
            {
                return loadAd();
            }
        });

        // Runs alongside the request and reads the cached list that serves as the fallback.
        fetchFuture = TaskManager.getInstance().submitForSplashAd(new CachedAdListLoader());
        int timeout = DEFAULT_TIMEOUT_MS;
        if (adParams == null || !adParams.isHotLoad())
        {
            // Cold loads add the configured extra time: with startCountDownDuration 500 the budget
            // is 3500 ms, while a hot load keeps 3000 ms.
            timeout += JsonConfigStore.ConfigInstanceHolder.getInstance().getInt("startCountDownDuration", 0);
        }
        timeoutMillis = timeout;
        scheduleTimeout(timeout);
        // Set after scheduling, so the elapsed time in loadItem counts from here.
        timeoutStartMillis = System.currentTimeMillis();
        setLoading(true);
    }

    /**
     * 从已缓存且有效的广告中随机选取一个
     */
    private static FeedAd pickRandomAd(List<FeedAd> deferredAdItems)
    {
        if (deferredAdItems == null || deferredAdItems.isEmpty())
        {
            return null;
        }
        List<FeedAd> filterList = new ArrayList<>();
        for (FeedAd feedAd : deferredAdItems)
        {
            // Items passing hasAdType are skipped; only cached items inside their time window (or
            // virtual ones) are eligible.
            if (AdErrorChecker.hasAdType(feedAd))
            {
                continue;
            }
            if (feedAd.cache && isValidAd(feedAd))
            {
                filterList.add(feedAd);
            }
        }
        if (filterList.isEmpty())
        {
            return null;
        }
        // A uniform pick: with three eligible items, each has a 1 in 3 chance.
        return filterList.get(new Random().nextInt(filterList.size()));
    }

    private void ensureCountDownExecutor()
    {
        // stopCountDown shuts the executor down and a shut-down executor rejects new tasks, so a
        // fresh one is built each time.
        if (countDownExecutor == null || countDownExecutor.isShutdown())
        {
            countDownExecutor = new ScheduledThreadPoolExecutor(1, new ThreadFactory()
            {
                @Override
                public Thread newThread(@NonNull Runnable r)
                {
                    return new Thread(r, "SplashAdCountDownTimer");
                }
            });
        }
    }

    @WorkerThread
    private void handleTimeout(boolean deferredAdItems)
    {
        Logger2.writeToFile("SplashAdLoadManager : onLoadingTimeout");
        if (AdCommonUtils.isCollectionEmpty(deferredAds) && !deferredAdItems)
        {
            if (fetchFuture != null && fetchFuture.isDone())
            {
                try
                {
                    // Passing true routes through pickRandomAd, so only cached, in-window items
                    // without the hasAdType mark qualify.
                    notifyAd(selectAndLoad(fetchFuture.get(), true, false));
                } catch (Exception e)
                {
                    e.printStackTrace();
                    notifyAd(((ISplashAd) null));
                }
                return;
            }
            notifyAd(((ISplashAd) null));
            return;

        }
        ISplashAd preparedAdapter = null;
        if (loadSession != null && currentItem != null)
        {
            ImageStrategy strategy = loadSession.strategy;
            if (strategy != null)
            {
                // Marked cancelled before its result is read; a material that is already complete
                // is still used.
                strategy.cancelled = true;
                SplashAdMaterial result = strategy.result;
                if (result != null && strategy.isComplete(result))
                {
                    preparedAdapter = new SplashAdapter(currentItem, activityRef, result);
                }
            }
        }
        if (preparedAdapter != null)
        {
            notifyAd(preparedAdapter);
            return;
        }
        try
        {
            // Reports 1001 for the item that ran out of time before the next one is tried.
            AdEventDispatcher.SingletonHolder.getInstance().onAdProgress(currentItem,
                    StatusCodes.ERROR_CODE_1001);
            // This is the one place where allowAutoFetch starts out true; every other entry passes
            // false.
            notifyAd(loadNextDeferred(true));
        }
        catch (Exception e)
        {
            e.printStackTrace();
            notifyAd((ISplashAd) null);
        }
    }

    @Nullable
    final ISplashAd requestAd(XmSplashAdParams params) throws Exception
    {
        boolean fromCache;
        List<FeedAd> adItems = null;
        AdListFetcher fetcher = new AdListFetcher(params.isHotLoad(),
                params.getSlotId(), startTimeMillis);
        try
        {
            adItems = fetcher.fetchAds();
            loadTimeTracker.onApiBack();
            fromCache = false;
        }
        catch (Exception e)
        {
            loadTimeTracker.onApiBack();
            e.printStackTrace();
            AdEventDispatcher.SingletonHolder.getInstance().onAdRequestFailed(startTimeMillis,
                    params.getSlotId());
            if (e instanceof XmAdBaseException)
            {
                throw e;
            }
            // The cached-list fallback applies only to exceptions that are not XmAdBaseException.
            // fromCache then means the list came from cache, which changes how it is saved
            // and picked.
            fromCache = fetchFuture != null;
            if (fromCache)
            {
                // Blocks until the cached-list task finishes; fromCache=true then makes
                // selectAndLoad pick at random among cached items.
                adItems = fetchFuture.get();
            }
        }
        if (!AdCommonUtils.isCollectionEmpty(adItems))
        {
            //异步持久化
            final Future<List<FeedAd>> future = fromCache ? null : fetchFuture;
            TaskManager.getInstance().runNormal(new AdListSaveTask(adItems, future));

            //如有必要，异步剔除当前正准备拉取的缓存中的广告
            if (!AdCommonUtils.isCollectionEmpty(adItems) &&
                    AdErrorChecker.hasAdType(adItems.get(0)))
            {
                TaskManager.getInstance()
                        .runMaxPriority(new AdListTrimTask(adItems));
            }
            //缓存预加载，延迟10秒执行
            TaskManager.getInstance().postBackgroundDelay(new PreloadTask(adItems),
                    10 * 1000L);
            return selectAndLoad(adItems, fromCache, false);
        }
        // A null or empty list gives null, which the task then delivers as no ad.
        return null;
    }

    /**
     * 停止拉取广告倒计时
     */
    final void stopCountDown()
    {
        if (countDownExecutor != null && !countDownExecutor.isShutdown())
        {
            countDownExecutor.shutdown();
            try
            {
                // A zero wait only checks whether the pending task has finished; shutdownNow then
                // cancels a timeout that is still scheduled.
                countDownExecutor.awaitTermination(0, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            countDownExecutor.shutdownNow();
        }
    }

    /**
     * 执行融合广告的加载、渲染流程，会有并发的环节
     */
    @WorkerThread
    private ISplashAd startLoadList(
            @NonNull List<FeedAd> deferredAdItemList,
            final boolean fromCache)
            throws Exception
    {
        //异步持久化
        final Future<List<FeedAd>> future = fromCache ? null : fetchFuture;
        TaskManager.getInstance().runNormal(new AdListSaveTask(deferredAdItemList, future));

        //如有必要，异步剔除当前正准备拉取的缓存中的广告
        if (!AdCommonUtils.isCollectionEmpty(deferredAdItemList) &&
                AdErrorChecker.hasAdType(deferredAdItemList.get(0)))
        {
            TaskManager.getInstance()
                    .runMaxPriority(new AdListTrimTask(deferredAdItemList));
        }
        //缓存预加载，延迟10秒执行
        TaskManager.getInstance().postBackgroundDelay(new PreloadTask(deferredAdItemList),
                10 * 1000L);

        return selectAndLoad(deferredAdItemList, fromCache,
                /* allowAutoFetch */ false);
    }

    /**
     * 选一条可用的。顺便验证字段，input空也无妨
     */
    private static FeedAd selectFirstValid(List<FeedAd> input)
    {
        if (input != null)
        {
            for (FeedAd item : input)
            {
                // Returns the first non-null item that is inside its window or virtual, so list
                // order sets the priority.
                if (item != null && isValidAd(item))
                {
                    return item;
                }
            }
        }
        return null;
    }

    @WorkerThread
    private ISplashAd selectAndLoad(
            @Nullable List<FeedAd> deferredAdItems,
            boolean randomQualified,
            boolean allowAutoFetch) throws Exception
    {
        FeedAd next = randomQualified ? pickRandomAd(deferredAdItems) :
                selectFirstValid(deferredAdItems);
        ISplashAd preparedAdapter = null;
        if (next != null)
        {
            // The copy comes first because the input may be deferredAds itself, which is cleared
            // next.
            List<FeedAd> remaining = deferredAdItems != null
                    ? new ArrayList<>(deferredAdItems) : null;
            deferredAds.clear();
            if (remaining != null)
            {
                deferredAds.addAll(remaining);
            }
            // remove drops only the first equal entry, so a duplicate of the chosen item stays
            // deferred.
            deferredAds.remove(next);
            preparedAdapter = loadItem(
                    next,
                    randomQualified,
                    allowAutoFetch);
        }
        return preparedAdapter;
    }

    /**
     * 单条广告开始加载
     */
    @WorkerThread
    @Nullable
    private ISplashAd loadItem(
            FeedAd adItem,
            boolean randomQualified,
            boolean allowAutoFetch) throws Exception
    {
        // Items accepted by isVirtualAd are only reported once, never displayed; the caller receives
        // null.
        if (AdReportHelper.isVirtualAd(adItem))
        {
            AdReportHelper.reportOnce(adItem, null);
            return null;
        }
        if (AdErrorChecker.hasAdType(adItem))
        {
            // The SDK waterfall gets the chosen item first, followed by the deferred items that
            // are still valid.
            List<FeedAd> list = new ArrayList<>();
            for (FeedAd remainList : deferredAds)
            {
                if (remainList != null && isValidAd(remainList))
                {
                    list.add(remainList);
                }
            }
            list.add(0, adItem);
            ISplashAd composedAd = null;
            Activity activity = activityRef.get();
            if (activity == null)
            {
                return null;
            }
            long timeCount = System.currentTimeMillis() - timeoutStartMillis;
            Logger2.writeToFile("SplashAdLoadManager : timeCount=" + timeCount);
            // Example: with timeoutMillis 3000 and 1200 ms elapsed, remainingTime is 1800; once
            // more than 3000 ms have elapsed, it returns null without trying.
            if (timeCount > timeoutMillis)
            {
                return null;
            }
            int remainingTime = (int) (timeoutMillis - timeCount);
            Logger2.writeToFile("SplashAdLoadManager : remainingTime=" + remainingTime);
            // The countdown stops while the SDK load blocks for up to 2500 ms and is restarted
            // afterwards with the remaining time measured before the wait, so that wait does not
            // count against the budget.
            stopCountDown();
            loadTimeTracker.onSDKLoadBegin();
            try
            {
                SdkAdLoadTask sdkLoadTask = new SdkAdLoadTask(activity, list);
                composedAd = sdkLoadTask.loadAndWait();
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            loadTimeTracker.onSDKLoadBack();
            scheduleTimeout(remainingTime);
            // A ComposedSplashAd still needs its model's resources loaded; null moves on to the
            // next deferred item; any other splash ad is returned as it is.
            if (composedAd instanceof ComposedSplashAd)
            {
                loadSession = new StrategySelector();
                currentItem = ((ComposedSplashAd) composedAd).adModel;
                return loadResource(randomQualified, allowAutoFetch, currentItem);
            }
            else if (composedAd == null)
            {
                return loadNextDeferred
                        (
                                allowAutoFetch
                        );
            }
            else
            {
                return composedAd;
            }
        }
        else
        {
            loadSession = new StrategySelector();
            currentItem = adItem;
            Logger2.writeToFile("SplashAdLoadManager : loadSource begin");
            // The trim of deferredAds runs 16 ms later at max priority, alongside this resource
            // load.
            TaskManager.getInstance().runMaxPriorityDelay
                    (
                            new AdListTrimTask(deferredAds), 16
                    );
            ISplashAd s = loadResource
                        (
                                randomQualified,
                                allowAutoFetch,
                                currentItem
                        );
            Logger2.writeToFile("SplashAdLoadManager : loadSource end == " + s);
            if (s == null)
            {
                // An empty resource load is reported as 1001 before falling through to the next
                // deferred item.
                AdEventDispatcher.SingletonHolder.getInstance().onAdProgress(adItem,
                        StatusCodes.ERROR_CODE_1001);
                return loadNextDeferred
                        (
                                /* allowAutoFetch */ allowAutoFetch
                        );
            }
            else
            {
                return s;
            }
        }
    }

    /**
     * 加载单条广告的资源
     */
    private SplashAdapter loadResource(boolean randomQualified, boolean allowAutoFetch,
                                       FeedAd currentItem) throws Exception
    {
        loadTimeTracker.onResourceLoadBegin();
        SplashAdapter result = null;
        try
        {
            result = new AdSourceLoader(
                    currentItem,
                    /* loadSession */ loadSession,
                    /* randomQualified */ randomQualified,
                    allowAutoFetch,
                    activityRef).loadSource();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
        loadTimeTracker.onResourceLoadBack();
        return result;
    }

    @Override
    public boolean isLoadStartedRecently()
    {
        // A load counts as recent for 30 minutes: 30 * 60 * 1000 = 1,800,000 ms.
        return loadStarted && System.currentTimeMillis() - startTimeMillis < 30 * 60 * 1000;
    }

    private void setLoading(boolean loadingStarted)
    {
        loadStarted = loadingStarted;
    }

    private void scheduleTimeout(int timeout) {
        scheduleTask(timeout, new Runnable() {
            @WorkerThread
            @Override
            public void run() {
                // Gives handleTimeout the earlier flag: false on the first firing, true if a
                // timeout had already fired.
                final boolean adVisible = timedOut;
                timedOut = true;
                TaskManager.getInstance().runMaxPriority(new Runnable() {
                    @Override
                    public void run() {
                        handleTimeout(adVisible);
                    }
                });
            }
        });
    }

    private void scheduleTask(int delayMillis, Runnable task)
    {
        // Each call replaces any pending timeout: the old executor is stopped and a new one
        // schedules only this task.
        stopCountDown();
        ensureCountDownExecutor();
        countDownExecutor.schedule(task, delayMillis, TimeUnit.MILLISECONDS);
    }

    void notifyAd(@Nullable ISplashAd ad)
    {
        innerListener.onSplashAdLoad(ad);
    }

    /**
     * Hands results to externalListener on the main thread. Both callbacks stop the countdown
     * first, and the posted runnables check callbackDone, so only the first result or error is
     * delivered.
     */
    static final class InnerListener implements ISplashAdLoadListener<ISplashAd>
    {
        /**
         * Read and set only inside the posted runnables, and these always run on the main thread.
         */
        boolean callbackDone;
        final SplashAdLoadManager manager;

        InnerListener(SplashAdLoadManager manager)
        {
            this.manager = manager;
            callbackDone = false;
        }

        @Override
        public void onLoadError(int code, String msg)
        {
            // Stopping the countdown here keeps the timeout from firing after an answer is already
            // on its way.
            manager.stopCountDown();
            if (manager.externalListener != null)
            {
                postToMainThread(new DeliverErrorRunnable(this, code, msg));
            }
        }

        @Override
        public void onSplashAdLoad(@Nullable ISplashAd ad)
        {
            manager.stopCountDown();
            if (manager.externalListener != null)
            {
                postToMainThread(new DeliverAdRunnable(this, ad));
            }
        }

        static final class DeliverErrorRunnable implements Runnable
        {
            final int code;
            final String message;
            final InnerListener inner;

            DeliverErrorRunnable(InnerListener inner, int code, String message) {
                this.inner = inner;
                this.code = code;
                this.message = message;
            }

            @Override
            public void run() {
                SplashAdLoadManager manager = inner.manager;
                if (manager.externalListener != null && !inner.callbackDone) {
                    inner.callbackDone = true;
                    manager.externalListener.onLoadError(code, message);
                    // After an error reaches the listener, the preload config is fetched, as after
                    // a null ad.
                    PreloadAdManager.fetchPreloadConfig();
                }
            }
        }

        static final class DeliverAdRunnable implements Runnable
        {
            final ISplashAd ad;
            final InnerListener inner;

            DeliverAdRunnable(InnerListener inner, ISplashAd ad) {
                this.inner = inner;
                this.ad = ad;
            }

            @Override
            public void run() {
                SplashAdLoadManager manager = inner.manager;
                if (manager.externalListener != null && !inner.callbackDone) {
                    inner.callbackDone = true;
                    manager.externalListener.onSplashAdLoad(ad);
                    if (ad == null) {
                        // 广告返回为null时，再去拉取预加载配置
                        PreloadAdManager.fetchPreloadConfig();
                    }
                }
            }
        }
    }
}
