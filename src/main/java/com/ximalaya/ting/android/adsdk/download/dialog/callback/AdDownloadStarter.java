/*
 * Contract for starting work for an ad model in a Context, signalling completion through
 * DownloadDoneCallback, and for cancelling it.
 */
package com.ximalaya.ting.android.adsdk.download.dialog.callback;

import android.content.Context;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;

public interface AdDownloadStarter {
    void start(Context context, AdSDKAdapterModel adSDKAdapterModel, DownloadDoneCallback downloadFinishedCall);

    void cancel();
}
