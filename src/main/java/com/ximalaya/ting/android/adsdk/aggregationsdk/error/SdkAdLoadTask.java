/*
 * Runs one waterfall load of a list of feed ads for an activity and blocks the calling thread
 * until the first result arrives or 2.5 seconds pass. loadAndWait starts
 * WaterfallLoadManager.loadWaterfall with a callback that keeps a splash result and opens a
 * one-count latch, and the caller then reads whatever was kept. call() lets the same work be
 * submitted as a Callable.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import android.app.Activity;

import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.ximalaya.ting.android.adsdk.aggregationsdk.mediation.AdCallback;
import com.ximalaya.ting.android.adsdk.aggregationsdk.mediation.AdCounter;
import com.ximalaya.ting.android.adsdk.aggregationsdk.mediation.WaterfallLoadManager;
import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.external.IBaseAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class SdkAdLoadTask implements Callable
{
    private List<FeedAd> adItems;
    /**
     * Held weakly so a pending task does not keep the activity alive; get() may return null by the
     * time loading starts.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Written on the callback thread and read by the waiting thread after the latch opens; stays
     * null when the result is not a splash ad or never arrives.
     */
    private ISplashAd loadedAd;

    @Override
    public Object call() throws Exception
    {
        return loadAndWait();
    }

    public SdkAdLoadTask(Activity activity, List<FeedAd> adItems)
    {
        this.adItems = adItems;
        activityRef = new WeakReference<>(activity);
    }

    public ISplashAd loadAndWait() throws Exception
    {
        // One count: the first onAdReady releases the waiter, and later callbacks only count down
        // a latch that is already open.
        final CountDownLatch latch = new CountDownLatch(1);
        final AdCounter waterfallState = new AdCounter();
        Logger2.writeToFile("sdkLoadBegin");
        WaterfallLoadManager.loadWaterfall(activityRef.get(), adItems, new AdCallback()
        {
            @WorkerThread
            @Override
            public void onAdReady(@Nullable final IBaseAd ad)
            {
                if (ad instanceof ISplashAd)
                {
                    // Null and non-splash results are dropped but still count down, so the waiter
                    // returns null at once instead of waiting out the timeout.
                    loadedAd = ((ISplashAd) ad);
                }
                latch.countDown();
            }
        }, waterfallState);
        Logger2.writeToFile("sdkLoadBegin 1");
        // The boolean from await is ignored: after 2500 ms the method goes on and returns whatever
        // loadedAd holds at that moment.
        latch.await(2500, TimeUnit.MILLISECONDS);
        Logger2.writeToFile("sdkLoadBegin result  " + loadedAd);
        return loadedAd;
    }
}
