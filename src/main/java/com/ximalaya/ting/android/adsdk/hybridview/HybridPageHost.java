/*
 * Contract for the page hosting a hybrid view: activity, listener set, intent handling, page
 * state, loading handler and active flag.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.app.Activity;
import android.content.Intent;

import java.util.Set;

public interface HybridPageHost {

    Activity getPageActivity();

    void addListener(HybridPageListener l);

    void removeListener(HybridPageListener l);

    Set<HybridPageListener> getListeners();

    NativeResponse2 handleIntent(Intent intent);

    PageState getPageState();

    LoadingHandler getLoadingHandler();

    boolean isActive();
}
