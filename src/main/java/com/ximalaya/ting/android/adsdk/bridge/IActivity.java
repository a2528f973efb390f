/*
 * Gives the lifecycle, result, configuration and back-press hooks that an activity hands to a
 * delegate object. It also names an intent key for the delegate's name and the class names of two
 * activities, one of them translucent.
 */
package com.ximalaya.ting.android.adsdk.bridge;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

public interface IActivity {
    String DELEGATE_NAME_KEY = "activity_delegate_name";
    String AD_ACTIVITY_NAME = "com.ximalaya.ting.android.adsdk.ADActivity";
    String TRANSLUCENT_AD_ACTIVITY_NAME = "com.ximalaya.ting.android.adsdk.TranslucentThemeAdActivity";
    /**
     * Creation is split in two, so a delegate can act both before and after the host finishes its
     * own creation step.
     */
    void onBeforeCreate(Bundle savedInstanceState);
    void onAfterCreate(Bundle savedInstanceState);
    void onResume();
    void onPause();
    void onStop();
    void onDestroy();
    void onConfigurationChanged(Configuration newConfig);
    void onActivityResult(int requestCode, int resultCode, Intent data);
    boolean onBackPressedDelegate();
}
