/*
 * Adds host duties on top of BaseFragmentActivity: the activity is registered with ActivityHolder
 * from onCreate to onDestroy, hands one permission result to a one-shot callback, and acts as the
 * ActivityHost that DelayWork drives. On each resume, a subclass whose shouldDelayWork returns
 * true gets a DelayWork that calls close() after two passes of the UI queue, and onPause cancels
 * it. ScreenUtil's cache is reset on resume and on configuration changes.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.ActivityHost;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.PermissionCallback;
import com.ximalaya.ting.android.miyataopensdk.helper.ActivityHolder;
import com.ximalaya.ting.android.miyataopensdk.helper.TaskDispatcher;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;

import java.util.LinkedList;

/**
 * 包含适配逻辑的BaseFragmentActivity
 */
public abstract class BaseFragmentActivity2 extends BaseFragmentActivity implements ActivityHost {
    private AssetManager assetManager;

    private Resources resources;
    private Resources.Theme theme;

    private PermissionCallback permissionCallback;

    protected void postDelayedWork() {
        long delay = 500;

        TaskDispatcher.postDelayed(new Runnable() {
            @Override
            public void run() {

            }
        }, delay);
    }

    public BaseFragmentActivity2() {
        new LinkedList<>();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            boolean isTouched = super.dispatchTouchEvent(ev);
            return isTouched;
        } catch (Exception e) {

        }
        return true;
    }

    @Override
    public void onBindFragment(Fragment fragment) {

    }

    @Override
    public void finish() {
        // A second finish call returns early, so the transition override runs only once.
        if (isFinishing()) {
            return;
        }
        super.finish();
        // Zero resource ids turn off the exit animation.
        overridePendingTransition(0, 0);
    }

    @Override
    public synchronized AssetManager getAssets() {
        // Each getter returns the activity's own override when one is set and falls back to the
        // platform's; getAssets and getResources also synchronize on the activity.
        if (assetManager == null) {
            return super.getAssets();
        }
        return assetManager;
    }

    @Override
    public synchronized Resources getResources() {
        if (resources == null) {
            return super.getResources();
        }
        return resources;
    }

    @Override
    public Resources.Theme getTheme() {
        if (theme == null) {
            return super.getTheme();
        }
        return theme;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // The reset happens before super, so the base class's ScreenUtil checks in
        // onConfigurationChanged start from a cleared cache.
        ScreenUtil.resetCache();
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers after the base onCreate; onDestroy unregisters after super.onDestroy.
        ActivityHolder.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityHolder.unregister(this);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        if (isInMultiWindowMode) {
            ToastUtil.showShortToastRes(R.string.host_not_adapt_fine_in_multi_window_mode);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    private DelayWork delayWork;

    @Override
    public void onPause() {
        Logger2.d("BaseFragmentActivity2", "#########onPause:" + this);
        super.onPause();

        // Stops a pending DelayWork so close() is not called for a paused activity, and drops it
        // so the next resume creates a new one.
        if (delayWork != null) {
            delayWork.stop();
            delayWork = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The callback serves one result only and is cleared before super runs.
        if (permissionCallback != null) {
            permissionCallback.onPermissionResult(this, requestCode, permissions, grantResults);
            permissionCallback = null;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        Logger2.d("BaseFragmentActivity2", "#########onResume:" + this);
        super.onResume();

        ScreenUtil.resetCache();

        // A new DelayWork is created on every resume, and onPause is what stops the previous one.
        if (shouldDelayWork()) {
            delayWork = new DelayWork(BaseFragmentActivity2.this);
            delayWork.start();
        } else {
            postDelayedWork();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        try {
            super.onStop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected boolean shouldDelayWork() {
        return false;
    }

    @Override
    public void close() {
        postDelayedWork();
    }

    @Override
    public boolean isAlive() {
        // DelayWork reads this in start, so true here makes it repost once before it calls close.
        return true;
    }

    @Override
    public Activity getActivity() {
        return this;
    }
}
