/*
 * One callback per lifecycle step; observers register through IBaseFragment.addObserver and leave
 * through removeObserver.
 */
package com.ximalaya.ting.android.adsdk.external.fragment;

/** Told of a BaseFragment's lifecycle events. */
public interface IStateEventObserver {
    void onStateChanged_onCreate();

    void onStateChanged_onStart();

    void onStateChanged_onResume();

    void onStateChanged_onPause();

    void onStateChanged_onDestroy();
}
