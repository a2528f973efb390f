/*
 * Declares one hook per life-cycle step of a BaseFragment, from creation to destruction, with
 * onFragmentMyResume as a separate step next to onFragmentResume.
 */
package com.ximalaya.ting.android.miyataopensdk.internal.callback.fragment;

/**
 * Follows a BaseFragment through its life cycle.
 */
public interface FragmentLifecycleCallback {
    void onFragmentCreate();

    void onFragmentStart();

    void onFragmentResume();

    void onFragmentMyResume();

    void onFragmentPause();

    void onFragmentStop();

    void onFragmentDestroy();
}
