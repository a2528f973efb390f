/*
 * Subclass it to handle only some of a fragment's lifecycle steps, such as onDestroy alone.
 * Register the instance with IBaseFragment.addObserver, and remove it with removeObserver.
 */
package com.ximalaya.ting.android.adsdk.external.fragment;

/** An IStateEventObserver whose callbacks do nothing unless overridden. */
public class StateEventObserverAdapter implements IStateEventObserver {
    @Override
    public void onStateChanged_onCreate() {
    }

    @Override
    public void onStateChanged_onStart() {
    }

    @Override
    public void onStateChanged_onResume() {
    }

    @Override
    public void onStateChanged_onPause() {
    }

    @Override
    public void onStateChanged_onDestroy() {
    }
}
