/*
 * Hosts the SDK's UI: onCreate puts a ManageFragment stack in the full-screen container and a
 * PlayBarFragment at the bottom, binds PlayerFragmentManager to the play-page container, then
 * shows the home page and acts on a deep link. Each startFragment variant first hides the play
 * page through addToStack and backToPlayFragment, then pushes onto the manage stack; back handling
 * checks the play page before the stack. Showing or hiding the play bar animates it against
 * playBarTop and adjusts the container's bottom margin. As a LoadingView it builds a back-to-top
 * button on demand and notifies two listener sets.
 */
package com.ximalaya.ting.android.miyataopensdk;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.miyataopensdk.fragment.HomePageFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.NativeHybridFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.play.PlayBarFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity2;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.ManageFragment;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.helper.ActivityHolder;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager;
import com.ximalaya.ting.android.miyataopensdk.helper.PlayerFragmentManager;
import com.ximalaya.ting.android.miyataopensdk.support.BackToTopButton;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.FragmentUtil;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ViewHelper;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.util.HashSet;
import java.util.Set;

public class MainActivity extends BaseFragmentActivity2 implements View.OnClickListener, LoadingView {
    private   ManageFragment manageFragment;
    private PlayBarFragment playBarFragment;
    public PlayerFragmentManager playController;
    private FrameLayout fullFragmentContainer;
    private BackToTopButton topButtonHelper;
    private View topButton;

    /**
     * Starts true; showPlayBar animates only when this is false and hidePlayBar only when it is
     * true, and updateFragmentMargin reads it for the bottom margin.
     */
    private boolean playBarVisible = true;

    /**
     * Class of the fragment last popped from the manage stack, or null when the removal reported
     * no fragment; written by stackChangeListener.
     */
    private Class lastFragmentClass;


    /**
     * HashSets, so adding the same listener twice registers it once; listeners are notified in no
     * fixed order.
     */
    private Set<LoadingView.OnViewClickListener> clickListeners = new HashSet<>();
    private Set<LoadingView.OnLoadingChangeListener> visibilityListeners = new HashSet<>();
    /**
     * 已执行finish，用于在activity onDestroy时是否退出播放器
     */
    public boolean finishRequested = false;

    /**
     * Screen y of divider_bottom, saved by saveLocationY after the first layout pass; 0 means not
     * measured yet, and the bar animations then fall back to the screen height.
     */
    private int playBarTop = 0;

    @Override
    public int getContentLayoutId() {
        return R.layout.host_act_main;
    }

    /**
     * 播放页是否正在显示
     *
     * @return true播放页正在显示
     */
    public boolean isPlayFragmentShown() {
        // The play page counts as shown while PlayerFragmentManager reports a pending play;
        // backToPlayFragment clears that flag when it hides the page.
        return playController != null && playController.isPlayPending();
    }

    public boolean isPlayBarVisible() {
        return playBarVisible;
    }

    public void showPlayBar() {
        // A current Track with an empty title hides the bar instead; any other model, including
        // null, goes on to the show step.
        PlayableModel playableModel = XmPlayerManager.getInstance(this).getCurrSound();
        if (playableModel instanceof Track) {
            Track track = (Track) playableModel;
            if (TextUtils.isEmpty(track.getTrackTitle())) {
                hidePlayBar();
                return;
            }
        }
        // Play state and margin are refreshed only on an actual change, so repeated calls do
        // nothing.
        if (!playBarVisible) {
            View view = findViewById(R.id.fragment_playbar);
            // Puts the bar's top at playBarTop minus its height so its bottom meets the divider:
            // playBarTop 1800 and a 150 px bar give y 1650; if unmeasured, a 2000 px screen gives
            // 1850.
            ObjectAnimator.ofFloat(view, "y", (playBarTop == 0 ? //做下容错，以防布局位置未初始化完成，还未记录y值
                    ScreenUtil.getScreenHeight((Context) this)
                    : playBarTop) - view.getHeight()).start();
            playBarVisible = true;
            if (playBarFragment != null) {
                playBarFragment.updatePlayState(XmPlayerManager.getInstance(this).isPlaying());
            }
            updateFragmentMargin();
        }
    }

    public void hidePlayBar() {
        if (playBarVisible) {
            View view = findViewById(R.id.fragment_playbar);
            // Pushes the bar fully below the divider, y = playBarTop + height (1800 + 150 = 1950),
            // or below the screen bottom while playBarTop is still 0.
            ObjectAnimator.ofFloat(view, "y", playBarTop == 0 ? //做下容错，以防布局位置未初始化完成，还未记录y值
                    ScreenUtil.getScreenHeight((Context) this) + view.getHeight()
                    : playBarTop + view.getHeight()).start();
            playBarVisible = false;
            if (playBarFragment != null) {
                playBarFragment.updatePlayState(XmPlayerManager.getInstance(this).isPlaying());
            }
            updateFragmentMargin();
        }
    }

    /**
     * 根据播放条是否显示及是否有当前声音，调整fragment容器的底部边距
     */
    public void updateFragmentMargin() {
        // Only RelativeLayout parameters are adjusted; with any other parent the margin is left as
        // is.
        if (fullFragmentContainer.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) fullFragmentContainer.getLayoutParams();
            boolean hasCurrentSound = PlayControlUtil.getCurrentTrack(this) != null;

            // The 56 dp gap keeps content clear of the bar only when it is visible and a track is
            // loaded; otherwise content runs to the bottom, and setLayoutParams applies the new
            // margin.
            if (playBarVisible && hasCurrentSound) {
                lp.setMargins(0, 0, 0, ScreenUtil.dip2px(this, 56));
            } else {
                lp.setMargins(0, 0, 0, 0);
            }
            fullFragmentContainer.setLayoutParams(lp);
        }
    }

    /**
     * Returns false when the play page did not consume back and was therefore hidden through
     * backToPlayFragment, with its back hint then set; returns true when there is no play fragment
     * or it consumed the event. playController must already be set by onCreate.
     */
    public boolean handleBackPress() {
        if (playController.getCurrentFragment() != null && playController.hasCurrentFragment()) {

            if (!playController.getCurrentFragment().onBackPressed()) {

                backToPlayFragment(null, false);

                if (playController.getCurrentFragment() != null)
                    playController.getCurrentFragment().setBackHintFragment(true);
                return false;
            }
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        if (isFinishing()) {
            return;
        }
        // While the play page is up, back never pops the manage stack: it goes to the play page,
        // and if that page closed, the fragment beneath is shown again.
        if (playController.isPlayPending()) {

            if (!handleBackPress()) {

                manageFragment.showPreFragment(true, false);
            }
            return;
        }

        if (null != manageFragment) {
            if (!manageFragment.isFragmentInsideBack()) {
                BaseFragment currentFragment = (BaseFragment) manageFragment.getCurrentFragment();
                if (currentFragment == null) {//栈中currentFragment为空
                    finishActivity();
                } else {
                    // If the popped fragment had been opened over the play page, as flagged by
                    // backToPlayFragment, the play page is reopened with back_press set and page
                    // id 4.
                    if (manageFragment.onBackPressed()) {
                        if (currentFragment.getUnderThisHasPlayFragment()) {
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("back_press", true);
                            startPlayFragmentWithBundle(null, bundle, 4);
                        }
                    }
                }

            }
        }
    }

    public void finishActivity() {
        // Marks the finish as requested here so onDestroy may also exit the player; a plain
        // finish() leaves the flag false.
        finishRequested = true;
        finish();
    }

    public void showHomePage() {
        // The stack is cleared first so earlier fragments do not cover the new home page.
        clearFragmentStack();
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transation = fragmentManager.beginTransaction();
        HomePageFragment fragment = new HomePageFragment();
        transation.replace(R.id.fragment_container, fragment, "TAG_HOME_PAGE");
        // Committed synchronously so the TAG_HOME_PAGE lookup in onImmersiveChanged, called next,
        // already finds the fragment, even after state has been saved.
        transation.commitNowAllowingStateLoss();
        onImmersiveChanged(false);
        // clearFragmentStack only shows the bar when manageFragment exists; this check covers the
        // case where it is null.
        if (!isPlayBarVisible()) {
            showPlayBar();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Activity results are forwarded to the SSO handler whenever LoginManager holds one.
        if (LoginManager.getInstance().getSsoHandler() != null) {
            LoginManager.getInstance().getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
    }

    protected boolean touchDecorView() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.host_act_main);
        // The player is initialised and this activity registered with ActivityHolder before
        // PlayerFragmentManager is bound to the fragment_play container.
        XmUISdk.getInstance().initPlayer(MainActivity.class);
        ActivityHolder.setActivity(this);
        Bundle bundle = new Bundle();
        playController = PlayerFragmentManager.getInstance();
        playController.init(this, R.id.fragment_play);
        fullFragmentContainer = findViewById(R.id.fragment_full);
        manageFragment = new ManageFragment();
        // Both fragments receive the same empty Bundle as arguments.
        manageFragment.setArguments(bundle);
        replaceFragment(R.id.fragment_full, manageFragment);
        // Attached after the manage fragment is placed; it keeps the play bar icon and progress
        // layout in step with the stack.
        manageFragment.addStackChangeListener(stackChangeListener);
        playBarFragment = new PlayBarFragment();
        playBarFragment.setArguments(bundle);
        replaceFragment(R.id.fragment_playbar, playBarFragment);
        final View divider = findViewById(R.id.divider_bottom);
        // Posted so the divider is read after layout; until it runs, playBarTop stays 0.
        divider.post(() -> saveLocationY(divider));

        // Registered here and released in onDestroy.
        PlayerHistoryManager.getInstance().register();

        // 显示home页
        showHomePage();

        //处理深度链接跳转
        handleDeepLink();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // exitPlayer runs only when finishActivity was used and the SDK config sets
        // exitPlayerWhenCloseUISDK; any other destroy leaves the player alone.
        if (finishRequested && XmUISdk.getInstance().getSdkConfig().exitPlayerWhenCloseUISDK) {
            XmUISdk.getInstance().exitPlayer();
        }

        ViewHelper.wakeLooper(Looper.getMainLooper());

        PlayerHistoryManager.getInstance().release();

        // The helper exists only if setLoading ever requested the top button.
        if (topButtonHelper != null) {
            topButtonHelper.release();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && manageFragment != null &&//如果当前有Fragment的时候
                manageFragment.getCurrentFragment() instanceof NativeHybridFragment) {//当前Fragment为NativeHybridFragment
            //当前Fragment的WebView没有能够继续返回的history,直接执行onBackPress
            return ((NativeHybridFragment) manageFragment.getCurrentFragment()).goBackInWebView() || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStart() {
        // Exceptions from super.onStart are printed and swallowed, except that they are rethrown
        // when ConstantsOpenSdk.isDebug is set.
        try {
            super.onStart();
        } catch (Exception e) {
            e.printStackTrace();
            if (ConstantsOpenSdk.isDebug) {
                throw e;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }


    @Override
    public void onResumeWork() {

    }

    public void onFragmentChanged(Fragment fragment) {

    }


    @Override
    public void onPauseWork() {
        super.onPauseWork();
        Logger2.print("BaseFragmentActivity2", manageFragment.getStackNum() + "");
        Logger2.log((Object) "MainActivity : onPause ");
        if (null != manageFragment) {
            manageFragment.setCurFragmentFinish(false);
        }
    }

    @Nullable
    public Fragment getCurrentFragment() {
        // Returns null until the manage fragment is attached.
        if (manageFragment != null && manageFragment.isAdded()) {
            return manageFragment.getCurrentFragment();
        }
        return null;
    }

    /**
     * 清理栈
     */
    public void clearFragmentStack() {
        if (null != manageFragment) {
            // Clearing the stack also brings a hidden play bar back.
            manageFragment.clearAllFragmentFromStacks();
            if (!isPlayBarVisible()) {
                showPlayBar();
            }
        }
    }

    /**
     * 获取管理Fragment
     * @return manageFragment
     */
    public ManageFragment getManageFragment(){
        return manageFragment;
    }

    /***
     * 保存底部播放条的位置信息
     *
     * @param convertView
     */
    private void saveLocationY(View convertView) {
        int[] location = new int[2];
        // location[1] is the view's top edge in screen coordinates, status bar included, matching
        // the y the bar animations use.
        convertView.getLocationOnScreen(location);
        playBarTop = location[1];
    }

    @Override
    public void onClick(View v) {
        // DoubleClickGuard drops rapid repeat clicks; only the top button is handled.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        if (v.getId() == R.id.host_btn_top) {
            notifyTopButtonClick(v);
        }
    }

    @Override
    public void reset() {
        // Does nothing until the top button exists; otherwise hides it and tells listeners loading
        // is off.
        if (topButton==null) {
            return;
        }
        topButton.setVisibility(View.GONE);
        notifyVisibilityListeners(false);
    }

    @Override
    public void setLoading(boolean loading) {
        // Hiding a button that was never built is skipped, so the button is only created on the
        // first call with loading true.
        if (!loading && topButton == null)
            return;

        ensureTopButton();

        int visibility = loading ? View.VISIBLE : View.GONE;
        topButton.setVisibility(visibility);

        // Listeners hear every call, including repeats with the same value.
        notifyVisibilityListeners(loading);
    }

    @Override
    public void removeClickListener(LoadingView.OnViewClickListener listener) {
        if (listener != null)
            clickListeners.remove(listener);
    }

    /**
     * 通知其它模块回到顶端
     *
     * @param v
     */
    private void notifyTopButtonClick(View v) {
        for (LoadingView.OnViewClickListener listener : clickListeners) {
            listener.onClick(v);
        }
    }

    private void handleDeepLink() {
        // Only the /link.album and /link.track paths are handled, and ids must be decimal longs
        // since Long.parseLong throws otherwise. An album opens at once; a track plays 500 ms
        // later on this thread's looper, after onCreate has returned.
        Uri uri = getIntent().getData();
        if (uri != null) {
            String path = uri.getPath();
            if (!TextUtils.isEmpty(path)) {
                if (path.equals("/link.album")) {
                    String albumId = uri.getQueryParameter("albumId");
                    if (!TextUtils.isEmpty(albumId)) {
                        AlbumPurchaseHelper.openAlbum(Long.parseLong(albumId));
                    }
                } else if (path.equals("/link.track")) {
                    final String trackId = uri.getQueryParameter("trackId");
                    if (!TextUtils.isEmpty(trackId)) {
                        new Handler(Looper.myLooper()).postDelayed(() -> playLinkedTrack(trackId), 500);
                    }
                }
            }
        }
    }

    private void playLinkedTrack(String trackId) {
        PlayControlUtil.playTrackById(this, Long.parseLong(trackId), true);


    }

    @Override
    public void onImmersiveChanged(boolean isShow) {
        super.onImmersiveChanged(isShow);
        // Finds the home page by the tag set in showHomePage; when shown its view is made visible,
        // otherwise FragmentUtil is called with hidden set to false.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_HOME_PAGE");
        if (fragment != null) {
            if (isShow) {
                if (fragment.getView() != null) {
                    fragment.getView().setVisibility(View.VISIBLE);
                }
            } else {
                FragmentUtil.setFragmentHidden(fragment, false);
            }
        } else {
            // A missing home page is reported by toast only in debug builds.
            if (ConstantsOpenSdk.isDebug) {
                ToastUtil.showLongToast("Tab页面空指针啦！showFragment");
            }
        }

    }

    @Override
    protected void postDelayedWork() {
        Logger2.log("BaseFragmentActivity2", "doOnResume call");
        super.postDelayedWork();
        Logger2.log("BaseFragmentActivity2", "doOnResume end");
    }

    private void notifyVisibilityListeners(boolean visibility) {
        for (LoadingView.OnLoadingChangeListener listener : visibilityListeners) {
            listener.onLoadingChanged(visibility);
        }
    }


    @Override
    public void onStatusBarChanged(boolean hasColor) {
        super.onStatusBarChanged(hasColor);
        // Counterpart of onImmersiveChanged: a coloured status bar sets the home view to GONE,
        // otherwise FragmentUtil marks the fragment hidden.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag("TAG_HOME_PAGE");
        if (fragment != null) {
            if (hasColor) {
                if (fragment.getView() != null) {
                    fragment.getView().setVisibility(View.GONE);
                }
            } else {
                FragmentUtil.setFragmentHidden(fragment, true);
            }
        } else {
            if (ConstantsOpenSdk.isDebug) {
                ToastUtil.showLongToast("Tab页面空指针啦！hideFragment");
            }
        }

    }

    @Override
    public void addClickListener(LoadingView.OnViewClickListener listener) {
        if (listener != null)
            clickListeners.add(listener);
    }

    public void startPlayFragmentWithIndex(View view, int index, int pageId) {
        startPlayFragmentFull(view, index, null, pageId);
    }

    public void startPlayFragment(View view, int pageId) {
        startPlayFragmentFull(view, 0, null, pageId);
    }

    public void startPlayFragmentWithBundle(View view, Bundle bundle, int pageId) {
        startPlayFragmentFull(view, 0, bundle, pageId);
    }

    /**
     * The start-play overloads all end here; nothing happens while finishing or destroyed, a null
     * bundle becomes empty, and after playController.play the bar's play icon is refreshed.
     */
    public void startPlayFragmentFull(View view, int index, Bundle bundle, int pageId) {
        if (playController != null) {

            if (isFinishing() || isDestroyed())
                return;

            if (bundle == null) {
                bundle = new Bundle();
            }
            playController.play(true, pageId, bundle);
            Logger2.debug("BaseFragment", "start play fragment");
            if (playBarFragment != null) {
                playBarFragment.updatePlayState(XmPlayerManager.getInstance(this).isPlaying());
            }
        }
    }

    /**
     * 隐藏播放页
     * @param fragment 即将打开的fragment
     * @param setFragmentPlay 是否标记该fragment下方有播放页
     */
    public void backToPlayFragment(Fragment fragment, boolean setFragmentPlay) {
        // Acts only when a play fragment exists and is visible; otherwise nothing changes, the
        // pending flag included.
        if (playController != null && playController.getCurrentFragment() != null && !playController.getCurrentFragment().isHidden()) {

            playController.getCurrentFragment().setBackHintFragment(false);
            if (setFragmentPlay) {
                // The incoming fragment is flagged only while play is pending, so popping it later
                // reopens the play page in onBackPressed; it must then be a BaseFragment for the
                // cast.
                if (playController.isPlayPending()&&fragment!=null) {
                    ((BaseFragment) fragment).setUnderThisHasPlayFragment(true);
                }
            }
            playController.setPlayPending(false);

            // With no incoming fragment the stack top becomes visible again, so its onResume is
            // called by hand.
            if(fragment==null&&manageFragment.getCurrentFragment()!=null){
                manageFragment.getCurrentFragment().onResume();
            }

            // The play page slides out with the push-up-in and push-down-out animation pair.
            hideFragment(playController.getCurrentFragment(), R.anim.host_player_push_up_in, R.anim.host_player_push_down_out);
            if (playBarFragment != null) {
                playBarFragment.updatePlayState(XmPlayerManager.getInstance(this).isPlaying());
            }
        }
    }

    public void addToStack(Fragment fragment){
       // Every push through startFragmentWithViewAnim or startFragmentWithTag runs this first,
       // closing the play page and flagging the new fragment if it covered it.
       backToPlayFragment(fragment,true);
    }

    public void startFragmentWithView(Fragment fragment, View srcView) {
        startFragmentWithViewAnim(fragment, srcView, 0, 0);
    }

    /**
     * 跳转到下一页面
     * @param fragment 下一个fragment
     */
    public void startFragment(Fragment fragment){
        startFragmentWithAnim(fragment, 0, 0);
    }

    /**
     * fragment切换动画
     * @param fragment 下一个fragment
     * @param enterAnim
     * @param exitAnim
     */
    public void startFragmentWithAnim(Fragment fragment, int enterAnim, int exitAnim) {
        startFragmentWithTag(fragment, "", enterAnim, exitAnim);
    }

    /**
     * 打开下一个fragment
     * @param fragment 下一个fragment
     * @param srcView
     * @param enterAnim
     * @param exitAnim
     */
    public void startFragmentWithViewAnim(Fragment fragment, View srcView, int enterAnim, int exitAnim) {
        if (manageFragment != null && manageFragment.isAdded()) {
            addToStack(fragment);
            manageFragment.startFragment(fragment, srcView, enterAnim, exitAnim);
        }
    }

    /**
     * Fragment切换动画
     * @param fragment 下一个fragment
     * @param tag fragment标识
     * @param enterAnim
     * @param exitAnim
     */
    public void startFragmentWithTag(Fragment fragment, String tag, int enterAnim, int exitAnim) {
        if (TextUtils.isEmpty(tag)) {
            // An empty tag falls back to the simple class name, so a HomePageFragment gets the tag
            // "HomePageFragment".
            tag = fragment.getClass().getSimpleName();
        }

        // Requests made before the manage fragment is attached are dropped without error.
        if (manageFragment != null && manageFragment.isAdded()) {
            addToStack(fragment);
            manageFragment.startFragment(fragment, tag, enterAnim, exitAnim);
        }
    }

    /**
     * 隐藏前一个Fragment
     * @param hidePreSelf
     * @param isHideStatusBar
     */
    public void hidePreFragment(boolean hidePreSelf,boolean isHideStatusBar) {
        if (manageFragment != null && manageFragment.isAdded()) {
            manageFragment.hidePreFragment(hidePreSelf, isHideStatusBar);
        }
    }

    public void showPreFragment(boolean showPreSelf,boolean showStatusBar){
        if (manageFragment != null && manageFragment.isAdded()) {
            manageFragment.showPreFragment(showPreSelf,showStatusBar);
        }
    }

    private void ensureTopButton() {
        // Built once: the helper adds the button to the layout, then it is found by id and routed
        // to onClick.
        if (topButton != null)
            return;

        if (topButtonHelper == null) {
            topButtonHelper = new BackToTopButton(this);
        }

        topButtonHelper.addBackToTopButton();
        topButton = findViewById(R.id.host_btn_top);
        topButton.setOnClickListener(this);
    }

    private ManageFragment.StackChangeListener stackChangeListener = new ManageFragment.StackChangeListener() {
        @Override
        public void onFragmentAdded(Fragment fragment) {
            // On each push an idle play icon is reset, and the progress layout is enabled whenever
            // the stack has a top fragment.
            updatePlayBar();
            if (getCurrentFragment() != null) {
                if(playBarFragment!=null){
                    playBarFragment.ensureProgressLayout(true);
                }
            }
        }

        @Override
        public void onFragmentRemoved(Fragment fragment) {
            // On each pop the removed class is recorded, and the progress layout is turned off
            // once the stack is empty.
            if (fragment != null) {
                lastFragmentClass = fragment.getClass();
            } else {
                lastFragmentClass = null;
            }
            updatePlayBar();
            if (getCurrentFragment() == null) {
                if (playBarFragment != null) {
                    playBarFragment.ensureProgressLayout(false);
                }
            }
        }
    };

    /**
     * 刷新播放条
     */
    private void updatePlayBar() {
        if (playBarFragment != null) {
            playBarFragment.resetPlayIconIfIdle();
        }
    }
}
