/*
 * Base activity for the SDK's pages: it sets up the window and status bar, chooses an orientation,
 * loads a content layout and keeps a Bundle of page data across recreation. onCreate prepares the
 * window before super.onCreate, then fixes the orientation: user-chosen on tablets, otherwise
 * portrait unless mIsFixedOrientation is set. It then registers with ActivityHolder and sets the
 * layout from getContentLayoutId. On tablets in landscape the content gets a side margin from
 * getInsetOffset, which is applied again on each configuration change. onSaveInstanceState writes
 * the kept data back and strips the saved fragment state.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.helper.ActivityHolder;
import com.ximalaya.ting.android.miyataopensdk.helper.FeatureFlags;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.TabletUtil;

public abstract class BaseFragmentActivity extends FragmentActivity {
    /**
     * Data written back into outState on save: the launching intent's extras on first creation, or
     * the saved state after recreation.
     */
    private Bundle mKeepData;
    /**
     * 调试
     */
    public long time_consume = 0;

    /**
     * When true, landscape on tablets keeps the full width and gets no side margin.
     */
    public boolean mIsFullScreenLandscape = false;
    /**
     * When true, non-tablets skip the forced portrait, and on Android 8.0 translucent windows
     * setRequestedOrientation does nothing.
     */
    public boolean mIsFixedOrientation = false;

    private boolean mLogFouceOnce = false;//第一次聚焦完成标志

    /**
     * 状态栏设置成 字体颜色为 白色或黑色
     */
    public static boolean sStatusBarTextColor = false;

    /**
     * @param replaceId 替换所在位置
     * @param to        替换Fragment
     */
    public void replaceFragment(int replaceId, Fragment to) {
        // commitTransaction applies the change at once, so the new fragment is attached when this
        // returns.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // 将当前fragment替换为新的fragment
        ft.replace(replaceId, to);
        commitTransaction(ft);
    }

    /**
     * 用于绑定所启动的Fragment
     */
    public abstract void onBindFragment(Fragment fragment);

    /**
     * 隐藏Fragment
     *
     * @param target    target
     * @param enterAnim 进入动画
     * @param exitAnim  退出动画
     */
    protected void hideFragment(Fragment target, int enterAnim, int exitAnim) {
        // Missing, detached or already hidden fragments are skipped, so a repeated call does not
        // run a second transaction.
        if (target == null || !target.isAdded() || target.isHidden()) {
            return;
        }
        FragmentTransaction mTransaction = getSupportFragmentManager().beginTransaction();
        // Animations are set only when both ids are non-zero, and the same pair is used for the
        // pop direction.
        if (enterAnim != 0 && exitAnim != 0) {
            mTransaction.setCustomAnimations(enterAnim, exitAnim, enterAnim, exitAnim);
        }
        mTransaction.hide(target);
        commitTransaction(mTransaction);
    }

    private void commitTransaction(FragmentTransaction mTransaction) {
        if (mTransaction != null) {
            // commitNowAllowingStateLoss runs the transaction synchronously and does not throw
            // after state has been saved; the cost is that such a change may be lost on
            // recreation.
            mTransaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);

    }

    /**
     * 设置沉浸模式时 是否能让view进入到状态栏和虚拟键盘区域
     */
    public void onImmersiveChanged(boolean isImmersive) {

    }

    /**
     * 设置状态栏时 内容是否放大至状态栏区域
     */
    public void onStatusBarChanged(boolean visible) {

    }

    /**
     * 获得屏幕偏移量
     */
    protected int getInsetOffset() {
        int offset = 0;
        // Half the difference between the two display sides; onCreate stores the width in
        // mInsetTop and the height in mInsetBottom. For example, 2560 by 1600 gives |2560 - 1600|
        // / 2 = 480.
        offset = Math.abs(mInsetTop - mInsetBottom) / 2;
        return offset;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Landscape without full-screen mode gets the side margin and portrait resets it to 0; any
        // other orientation value leaves it unchanged.
        if (TabletUtil.isTablet(this)) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE && !mIsFullScreenLandscape) {
                TabletUtil.setContentMargin(this, getInsetOffset());
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                TabletUtil.setContentMargin(this, 0);
            }

        }

        // The inset fields are not re-read here, so the margin above uses the sizes captured in
        // onCreate.
        if (ScreenUtil.isTallScreen(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        } else if (ScreenUtil.isSpecialDevice()) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected int mInsetTop;
    protected int mInsetBottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Start time for the time_consume log lines, each of which prints the milliseconds since
        // this point.
        time_consume = System.currentTimeMillis();

        Logger2.d("BaseFragmentActivity", System.currentTimeMillis() - time_consume + " time_consume0 ");
        {// 沉浸式适配
            // Window setup runs before super.onCreate and setContentView; the status bar step runs
            // only if the subclass allows it and FeatureFlags.enabled is set.
            FeatureFlags.prepareWindow(getWindow());
            if (shouldApplyStatusBar()) {
                if (FeatureFlags.enabled) {
                    FeatureFlags.setup(this);
                    FeatureFlags.applyLightStatusBar(getWindow(), !sStatusBarTextColor);
                }
            }
        }
        Logger2.d("BaseFragmentActivity", System.currentTimeMillis() - time_consume + " time_consume1 ");


        // 8.0 透明activity处理
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && ScreenUtil.isTranslucent(this)) {
            ScreenUtil.unlockOrientation(this);
        }
        super.onCreate(savedInstanceState);
        if (TabletUtil.isTablet(this)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            // These fields hold the display width and height, despite their names, and
            // getInsetOffset reads them.
            mInsetTop = TabletUtil.getDisplayWidth(this);
            mInsetBottom = TabletUtil.getDisplayHeight(this);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE && !mIsFullScreenLandscape) {
                TabletUtil.setContentMargin(this, getInsetOffset());
            }
        } else {
            if (!mIsFixedOrientation) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }

        ActivityHolder.track(this);

        Logger2.d("BaseFragmentActivity", System.currentTimeMillis() - time_consume + " time_consume2 ");
        int layoutId = getContentLayoutId();
        // A layout id of zero or below, as with the default -1, falls back to
        // framework_act_fragment.
        if (layoutId > 0) {
            // 加载View
            setContentView(layoutId);
        } else {
            setContentView(R.layout.framework_act_fragment);
        }

        Logger2.d("BaseFragmentActivity", System.currentTimeMillis() - time_consume + " time_consume3 ");

        // 进栈恢复数据处理
        if (savedInstanceState == null) {
            mKeepData = getIntent().getExtras();
        } else {
            mKeepData = savedInstanceState;
        }
        Logger2.d("BaseFragmentActivity", System.currentTimeMillis() - time_consume + " time_consume4 ");

    }

    /**
     * 是否需要应用状态栏设置
     *
     * @return true为设置状态栏，为false跳过状态栏设置
     */
    protected boolean shouldApplyStatusBar() {
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        onPauseWork();
    }

    @Override
    public void onResume() {
        super.onResume();
        ActivityHolder.track(this);
        onResumeWork();
        touchDecorView();
    }

    public void onResumeWork() {
    }

    public void onPauseWork() {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        try {
            super.onSaveInstanceState(outState);
        } catch (Exception e) {
        }

        // 保存页面数据
        if (mKeepData != null && outState != null) {
            // Keys already in outState win over kept keys of the same name, and kept keys that
            // outState lacks are added.
            Bundle merged = new Bundle(mKeepData);
            merged.putAll(outState);
            outState.putAll(merged);
        }
        if (outState != null) {
            // Drops saved fragment state so fragments are not restored on recreation; pages are
            // rebuilt from the kept data. AndroidX keeps it in the saved state registry's bundle.
            outState.remove("android:support:fragments");
            Bundle components = outState.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
            if (components != null) {
                components.remove("android:support:fragments");
            }
        }

    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Logs the first focus gain only once per activity instance.
        if (hasFocus && !mLogFouceOnce) {
            mLogFouceOnce = true;
            Logger2.i("startup", "first onWindowFocusChanged true");
        }
    }

    @Override
    public void setContentView(int layoutResId) {
        super.setContentView(layoutResId);
    }

    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // 8.0 适配
        if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.O) && ScreenUtil.isTranslucent(this)) {
            if (mIsFixedOrientation) {
                return;
            }
            ScreenUtil.makeOpaque(this, getResources().getColor(R.color.framework_white_ffffff));
        }

        super.setRequestedOrientation(requestedOrientation);
    }

    /**
     * 获取contentView 的layout
     */
    public int getContentLayoutId() {
        // The default -1 selects the shared framework_act_fragment layout.
        return -1;
    }

    private void touchDecorView() {
        try {
            getWindow().getDecorView().findViewById(android.R.id.content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
