/*
 * Passes each stage of splash-ad load timing to an optional delegate, so the manager can fire
 * events without checking for null. The manager sets delegate directly and signals request begin,
 * API back, then SDK and resource load begin and back as each stage happens.
 */
package com.ximalaya.ting.android.adsdk.aggregationsdk.error;

import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;

public final class SplashAdLoadTimeTracker implements XmSplashAdParams.IAdLoadTimeListener
{

    /**
     * Null until the manager sets it; while it is null, every event is dropped.
     */
    XmSplashAdParams.IAdLoadTimeListener delegate;

    private void setDelegate(XmSplashAdParams.IAdLoadTimeListener loadTimeListener)
    {
        this.delegate = loadTimeListener;
    }

    @Override
    public void onAdRequestBegin()
    {
        if (delegate != null)
        {
            delegate.onAdRequestBegin();
        }
    }

    @Override
    public void onApiBack()
    {
        if (delegate != null)
        {
            delegate.onApiBack();
        }
    }

    @Override
    public void onResourceLoadBack()
    {
        if (delegate != null)
        {
            delegate.onResourceLoadBack();
        }
    }

    @Override
    public void onResourceLoadBegin()
    {
        if (delegate != null)
        {
            delegate.onResourceLoadBegin();
        }
    }

    @Override
    public void onSDKLoadBack()
    {
        if (delegate != null)
        {
            delegate.onSDKLoadBack();
        }
    }

    @Override
    public void onSDKLoadBegin()
    {
        if (delegate != null)
        {
            delegate.onSDKLoadBegin();
        }
    }
}
