/*
 * Runs an activity that shows the download list. After creation it builds a full-screen white
 * FrameLayout, makes it the content view and adds a DownloadListFragment into it through
 * ImportSDKHelper. Destroying the fragment finishes the activity, and back presses go to the
 * fragment first. Each resume forces portrait unless landscape was requested, and the remaining
 * lifecycle hooks do nothing.
 */
package com.ximalaya.ting.android.adsdk.download.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IDownloadListFragment;
import com.ximalaya.ting.android.adsdk.external.fragment.StateEventObserverAdapter;

public final class DownloadListDelegate implements IActivity {

    /**
     * Given at construction and used by every hook for the delegate's whole life.
     */
    private Activity activity;
    /**
     * Set only at the end of onAfterCreate; until then back presses are not consumed.
     */
    private IDownloadListFragment downloadFragment;

    public DownloadListDelegate(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {

    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(activity);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        frameLayout.setLayoutParams(params);
        // The container id is looked up by resource name. The frame carrying it must be set as
        // content view before the fragment is added into that id.
        int id = ResourceHelper.getId(activity, "xm_ad_fragment_download_list");
        frameLayout.setId(id);
        frameLayout.setBackgroundColor(Color.WHITE);
        activity.setContentView(frameLayout);

        DownloadListFragment fragment = DownloadListFragment.newInstance();
        // When the fragment is destroyed the hosting activity finishes with it, so no empty white
        // screen is left behind.
        fragment.addObserver(new StateEventObserverAdapter() {
            @Override
            public void onStateChanged_onDestroy() {
                activity.finish();
            }
        });
        // An empty Bundle is passed so the fragment's arguments are non-null.
        Bundle bundle = new Bundle();
        fragment.setArguments(bundle);
        ImportSDKHelper.addFragment(activity, id, fragment);
        downloadFragment = fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onResume() {
        // Any requested orientation other than landscape, including unspecified, is replaced by
        // portrait; a landscape request is left as it is.
        if (activity != null && activity.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public boolean onBackPressedDelegate() {
        // Returns false, letting the activity handle back itself, when the fragment was never
        // created or does not consume the press.
        return downloadFragment != null && downloadFragment.onBackPressed();
    }

}
