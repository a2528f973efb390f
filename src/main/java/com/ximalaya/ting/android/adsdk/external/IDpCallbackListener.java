package com.ximalaya.ting.android.adsdk.external;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;

/** Told whether a deep link of an ad opened its app. */
public interface IDpCallbackListener {
    /**
     * success is false when the deep link did not open the app.
     */
    void onDpCallback(BaseAdSDKAdapterModel model, boolean success);
}
