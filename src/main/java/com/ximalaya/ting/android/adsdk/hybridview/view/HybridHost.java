/*
 * Contract for the page that hosts a hybrid view. It supplies the activity, reports visibility,
 * closes the page, requests runtime permissions and registers lifecycle listeners.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.app.Activity;

import com.ximalaya.ting.android.adsdk.hybridview.callback.PermissionCallback;
import com.ximalaya.ting.android.adsdk.hybridview.lifecycle.ListenerRegistry;

public interface HybridHost extends ListenerRegistry {

    /**
     * BaseHybridView uses this to check whether the activity is finishing before it pauses the web
     * view.
     */
    Activity getHostActivity();

    HybridView getHybridView();



    boolean isPageVisible();

    void close();

    /**
     * 请求权限
     */
    void requestPermissions(String[] permissions, PermissionCallback callback);

}
