package com.ximalaya.ting.android.adsdk.download.manager;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IHybridFragment;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Binds a landing page to the ad whose download it started, for as long as the page lives.
 */
public final class AdDownloadManager {

    private static final AdDownloadManager INSTANCE = new AdDownloadManager();

    /**
     * Weak keys let a fragment that is no longer referenced drop out with its ad, so no page is
     * kept alive here. Access is synchronized because WeakHashMap is not thread-safe.
     */
    private final Map<IHybridFragment, AdSDKAdapterModel> boundFragments = new WeakHashMap<>();

    private AdDownloadManager() {
    }

    public static AdDownloadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void bindFragment(IHybridFragment fragment, AdSDKAdapterModel adModel) {
        if (fragment != null && adModel != null) {
            boundFragments.put(fragment, adModel);
        }
    }
}
