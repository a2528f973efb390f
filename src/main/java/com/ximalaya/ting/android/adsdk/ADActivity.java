/*
 * Hosts an Android activity whose behaviour comes from a delegate object chosen at creation time
 * by the "activity_delegate_name" intent extra and obtained through InnerHelper. Each lifecycle
 * callback forwards to the delegate when one exists. onCreate wraps the framework's own creation
 * in onBeforeCreate and onAfterCreate, and it finishes the activity when no delegate could be
 * made. Before saved instance state is kept, the fragment state is removed from it.
 */
package com.ximalaya.ting.android.adsdk;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.ximalaya.ting.android.adsdk.bridge.AdSDKClassLoadManager;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;

public class ADActivity extends FragmentActivity implements IActivity {

    /**
     * Null until onCreate resolves it, and every forwarding method checks for null, so a failed
     * lookup leaves the activity running its plain framework behaviour until it finishes.
     */
    private IActivity delegate;


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (delegate != null) delegate.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAfterCreate(Bundle savedInstanceState) {
        if (delegate != null) delegate.onAfterCreate(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        // The delegate returns true to consume the back press; with no delegate, or a false
        // result, the default handling runs.
        if (onBackPressedDelegate()) return;
        super.onBackPressed();
    }

    @Override
    public boolean onBackPressedDelegate() {
        if (delegate != null) return delegate.onBackPressedDelegate();
        return false;
    }

    @Override
    public void onBeforeCreate(Bundle savedInstanceState) {
        if (delegate != null) delegate.onBeforeCreate(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (delegate != null) delegate.onConfigurationChanged(newConfig);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        try {
            Intent intent = getIntent();
            // Extras may hold objects whose classes live in the SDK class loader, so that loader
            // is set before any extra is read, letting those objects be unmarshalled.
            intent.setExtrasClassLoader(AdSDKClassLoadManager.getInstance().getClassLoader());
            // 根据传来的值判断加载哪一个界面
            String delegateName = intent.getStringExtra("activity_delegate_name");
            if (!TextUtils.isEmpty(delegateName)) {
                delegate = InnerHelper.getInstance().getActivityDelegate(delegateName, this);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (delegate != null) {
            delegate.onBeforeCreate(savedInstanceState);
        } else {
            // finish() only schedules closing; the framework still requires super.onCreate to run,
            // so execution continues below.
            finish();
        }

        try {
            // Exceptions from the framework's creation, including fragment restore, are printed
            // rather than propagated, and onAfterCreate still runs afterwards.
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (delegate != null) delegate.onAfterCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (delegate != null) delegate.onDestroy();
    }

    @Override
    public void onPause() {
        // Pause and stop reach the delegate before the framework's own step, while resume and
        // destroy reach it after the framework step.
        if (delegate != null) delegate.onPause();
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        if (delegate != null) delegate.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            // Failures while saving state are swallowed, and the fragment keys are still removed
            // below.
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }
        // 移除保存的fragment状态
        if (outState != null) {
            // Without the saved fragment state, the framework restores no fragments when this
            // activity is recreated. AndroidX keeps it in the saved state registry's bundle.
            outState.remove("android:support:fragments");
            Bundle components = outState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (components != null) {
                components.remove("android:support:fragments");
            }
        }
    }

    @Override
    public void onStop() {
        if (delegate != null) delegate.onStop();
        super.onStop();
    }


}
