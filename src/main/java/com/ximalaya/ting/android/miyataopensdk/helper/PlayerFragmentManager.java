/*
 * A process-wide singleton that decides which player fragment goes into a container of the host
 * activity, reusing a live one where it can. Once init has supplied the activity and container id,
 * play picks a PlayFactory by type and asks it whether the weakly held current fragment still
 * fits. It then either shows that fragment again or has the factory build a new one and replaces
 * the container with it. Type 4 is not looked up directly; it is resolved from the current sound.
 * playerType, pendingType and playPending carry state between calls, and pendingType is cleared at
 * the end of every play that does not return early.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.os.Build;
import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * 播放界面管理器
 */
public class PlayerFragmentManager {
    /**
     * Holder idiom: the instance is built on the first getInstance call, and class initialisation
     * makes that thread-safe.
     */
    private static class InstanceHolder {
        private static final PlayerFragmentManager INSTANCE = new PlayerFragmentManager();
    }

    /**
     * 默认当前声音的播放器页面
     */
    private WeakReference<BaseFragment> currentFragmentRef;
    /**
     * This is the fragment last placed into the container by replaceFragment. Its isAdd flag is
     * reset when another fragment takes its place.
     */
    private WeakReference<BaseFragment> lastFragmentRef;
    /**
     * Maps a type number to its factory; init registers type 2.
     */
    private Map<Integer, PlayFactory> factories;
    private int playerType;//当前已经 正在被展现 的player页面类型
    private int pendingType;//当前准备 打算 展现的player页面类型
    /**
     * Held weakly so the singleton does not keep the activity alive. play does nothing once this
     * reference is cleared.
     */
    private WeakReference<MainActivity> activityRef;
    private int containerId;
    /**
     * Set to true at the start of each playInternal run. It is restored only when no factory is
     * found on the type-4 path, and set to false when creation there yields null.
     */
    private boolean playPending;

    private PlayerFragmentManager() {
        // -1 means no pending type.
        pendingType = -1;
        factories = new ArrayMap<>();
    }

    public static PlayerFragmentManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    public void setPlayPending(boolean playPending) {
        this.playPending = playPending;
    }

    /**
     * @param activity    播放器管理器所在的activity
     * @param containerId 容器view的Id
     */
    public void init(MainActivity activity, int containerId) {
        // Resets the current and last fragment refs and playerType, so fragments tracked for an
        // earlier activity are not reused.
        activityRef = new WeakReference<>(activity);
        this.containerId = containerId;

        currentFragmentRef = null;
        playerType = -1;
        lastFragmentRef = null;

        // Registers type 2 on every init; put replaces any factory already mapped to 2.
        registerFactory(2, new PlayFragmentFactory());
        playPending = false;
    }

    /**
     * 注册一个播放控制器工厂
     *
     * @param type    播放工厂类型
     * @param factory 生产播放器
     */
    public void registerFactory(int type, PlayFactory factory) {
        // A later registration for the same type replaces the earlier factory.
        factories.put(type, factory);
    }

    /***
     * 没有当前声音时返回3，否则返回2
     */
    public static int getPlayerType(FragmentActivity activity) {
        // Static and independent of instance state. playInternal turns a result of 3 into -1.
        if (XmPlayerManager.getInstance(activity).getCurrSound() == null) {
            return 3;
        } else {
            return 2;
        }
    }

    /**
     * 设置即将进入的播放界面
     */
    public void setPendingType(int type) {
        pendingType = type;
    }


    /**
     * 供外部调用，进入播放界面
     *
     * @param bundle 启动参数
     */
    public void play(boolean isAnim, int pendingType, Bundle bundle) {
        // Skips silently when init has not run or the activity has been collected.
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        playInternal(isAnim, pendingType, bundle);
    }

    @Nullable
    public BaseFragment getCurrentFragment() {
        return currentFragmentRef != null ? currentFragmentRef.get() : null;
    }

    /**
     * The parameter pendingType shadows the field of the same name. The field is read only on the
     * type-4 path, in getFactory and when it is reset at the end.
     */
    protected void playInternal(boolean isAnim, int pendingType, Bundle bundle) {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }

        MainActivity activity = activityRef.get();
        XmPlayerManager playerManager = XmPlayerManager.getInstance(activity);
        if (playerManager == null) {
            return;
        }

        // Saved here so the missing-factory path below can undo the flag set on the next line.
        boolean wasPlayPending = playPending;
        setPlayPending(true);

        PlayableModel playableModel = playerManager.getCurrSound();

        // When a sound is current, bundle must be non-null because it is written without a check.
        // With no current sound neither key is added.
        if (playableModel instanceof Track) {
            bundle.putLong("trackId", playableModel.getDataId());
        }else if(playableModel instanceof Radio){
            bundle.putLong("itemId", playableModel.getDataId());
        }

        // Null if no fragment was ever created or if garbage collection cleared the weak
        // reference.
        BaseFragment targetFragment = currentFragmentRef != null ? currentFragmentRef.get() : null;
        PlayFactory playFactory = null;

        // 类型4按当前声音决定播放页，其他类型直接使用注册的工厂
        if (pendingType != 4) {
            playFactory = factories.get(pendingType);
            if (playFactory == null) {
                return;
            }
            //是否有效的播放播放页面
            if ((targetFragment != null) && (this.playerType == pendingType) && playFactory.matchesFragment(targetFragment, playableModel, bundle)) {
                // If the fragment is still attached, it is only shown again and gets the new
                // bundle through setArguments2. Otherwise setArguments is wrapped in try, because
                // it throws once a fragment's state has been saved.
                if (hasCurrentFragment()) {
                    if (bundle != null) {
                        targetFragment.setArguments2(bundle);
                    }
                    switchFragment(true, activity, targetFragment);
                } else {
                    if (bundle != null) {
                        try {
                            targetFragment.setArguments(bundle);
                        } catch (Exception e) {
                            Logger2.logException(e);
                        }
                    }
                    showPlayer(isAnim, activity, targetFragment);
                }
            } else {//无效的播放页面，重新创建
                // currentFragmentRef is updated before the null check, so a failed creation also
                // drops the old current fragment.
                targetFragment = playFactory.createFragment(playableModel, bundle);
                currentFragmentRef = new WeakReference<>(targetFragment);
                if (targetFragment == null) {
                    return;
                }

                if (bundle != null) {
                    targetFragment.setArguments(bundle);
                }
                showPlayer(isAnim, activity, targetFragment);
            }

            //而后都唤起当前的对应类型
            this.playerType = pendingType;
        } else {
            // With back_press set and a live fragment, that fragment is simply brought back and no
            // factory is consulted. This early return leaves playerType and pendingType untouched.
            if (targetFragment != null && bundle != null && bundle.getBoolean("back_press")) {
                if (hasCurrentFragment()) {
                    switchFragment(true, activity, targetFragment);
                } else {
                    showPlayer(isAnim, activity, targetFragment);
                }
                return;
            }

            // This local shadows the playerType field.
            int playerType = getPlayerType(activity);
            // 没有当前声音时类型记为-1
            if (playerType == 3) {
                playerType = -1;
            }
            // getFactory prefers the pendingType field over this value, so setPendingType
            // overrides the choice based on the sound. Example: with the field at -1, a current
            // sound gives 2; no sound gives -1, which finds no factory unless one was registered
            // for -1.
            playFactory = getFactory(playerType);

            if (playFactory == null) {
                Logger2.logError("PlayerManager", "!!!!!!!! \n playFactory null for type "
                        + playerType + " from PlayAbleMode \n " + playableModel);
                setPlayPending(wasPlayPending);
                return;
            }

            // With no fragment yet, one is created. A null result sets playPending to false and
            // still goes on to record the type.
            if (targetFragment == null) {
                targetFragment = playFactory.createFragment(playableModel, bundle);
                currentFragmentRef = new WeakReference<>(targetFragment);
                targetFragment = currentFragmentRef.get();
                if (targetFragment != null) {
                    if(bundle != null){
                        targetFragment.setArguments(bundle);
                    }
                    showPlayer(isAnim, activity, targetFragment);
                } else {
                    setPlayPending(false);
                }
            } else if (playFactory.matchesFragment(targetFragment, playableModel, bundle)) {
                if(targetFragment.getArguments() != null){
                    targetFragment.getArguments().putAll(bundle);
                }else{
                    targetFragment.setArguments(bundle);
                }

                if (hasCurrentFragment()) {
                    switchFragment(true, activity, targetFragment);
                } else {
                    showPlayer(isAnim, activity, targetFragment);
                }
            } else {
                // When the fragment does not match, a new one is created. Unlike the other
                // creation paths, this method does not set the bundle itself, so only what the
                // factory does with it applies.
                targetFragment = playFactory.createFragment(playableModel, bundle);

                currentFragmentRef = new WeakReference<>(targetFragment);
                targetFragment = currentFragmentRef.get();
                if (targetFragment == null) {
                    return;
                }

                showPlayer(isAnim, activity, targetFragment);
            }

            // The field wins here, as it does in getFactory, so playerType records the type whose
            // factory was actually used.
            this.playerType = this.pendingType != -1
                    ? this.pendingType
                    : playerType;
        }

        // Consumed here, so a later play falls back to the type taken from the sound.
        this.pendingType = -1;

    }

    /**
     * 当前播放页是否已添加
     */
    public boolean hasCurrentFragment() {
        // isAdded only turns true after the replace transaction has executed, and commits run
        // asynchronously. A fragment that was just committed can therefore still count as absent.
        return getCurrentFragment() != null && getCurrentFragment().isAdded();
    }

    public boolean isPlayPending() {
        return playPending;
    }

    /**
     * show a @see SupportFragment.
     */
    private void showFragment(FragmentActivity activity, BaseFragment fragment, int inAnimat, int outAnimator) {
        if (activity == null || fragment == null) {
            return;
        }

        // Skips the transaction on a finishing or destroyed activity; isDestroyed needs API 17.
        if (activity.isFinishing() || Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
            return;
        }

        FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        // Custom animations apply only when both ids are non-zero. The same pair is reused for the
        // pop enter and pop exit.
        if (inAnimat != 0 && outAnimator != 0) {
            fragmentTransaction.setCustomAnimations(inAnimat, outAnimator, inAnimat, outAnimator);
        }
        fragmentTransaction.show(fragment);
        // commitAllowingStateLoss lets the change go through even after onSaveInstanceState, but
        // the change is then not restored with saved state.
        fragmentTransaction.commitAllowingStateLoss();
    }

    /**
     * replace the container with a @see SupportFragment.
     */
    private void replaceFragment(FragmentActivity activity, BaseFragment fragment, int inAnimat, int outAnimator, int containerId) {
        if (fragment != null && !fragment.isAddFix()) {

            if (activity == null) {
                return;
            }

            if (activity.isFinishing() || Build.VERSION.SDK_INT >= 17 && activity.isDestroyed()) {
                return;
            }

            // The previous fragment is unmarked before the new one is marked and remembered, so
            // lastFragmentRef points at the fragment that is now in the container.
            if(lastFragmentRef != null && lastFragmentRef.get() != null){
                lastFragmentRef.get().setIsAdd(false);
            }

            fragment.setIsAdd(true);
            lastFragmentRef = new WeakReference<>(fragment);

            FragmentManager supportFragmentManager = activity.getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
            if (inAnimat != 0 && outAnimator != 0) {
                fragmentTransaction.setCustomAnimations(inAnimat, outAnimator, inAnimat, outAnimator);
            }
            // replace removes any fragments already in containerId and adds this one under the tag
            // play_fragment_tag.
            fragmentTransaction.replace(containerId, fragment, "play_fragment_tag");
            fragmentTransaction.commitAllowingStateLoss();
        }
    }

    private void switchFragment(boolean fullAnim, MainActivity activity, BaseFragment fragment) {
        if (fullAnim) {
            showFragment(activity, fragment, R.anim.host_player_push_up_in, R.anim.host_player_push_down_out);
        } else {
            showFragment(activity, fragment, 0, 0);
        }
    }

    private PlayFactory getFactory(int playerType) {
        // Example: a pendingType of 3 set through setPendingType selects factory 3 even when the
        // sound gave 2.
        int realType = pendingType != -1
                ? pendingType
                : playerType;
        return factories.get(realType);
    }

    /**
     * @param fragment 播放页面
     */
    private void showPlayer(boolean fullAnim, MainActivity activity, BaseFragment fragment) {
        if (fullAnim) {
            replaceFragment(activity, fragment, R.anim.host_player_push_up_in, R.anim.host_player_push_down_out, containerId);
        } else {
            replaceFragment(activity, fragment, 0, 0, containerId);
        }
        // After the player is placed, the current fragment of the activity's manage fragment gets
        // onPause called on it directly.
        if (activity.getManageFragment().getCurrentFragment() != null) {
            activity.getManageFragment().getCurrentFragment().onPause();
        }
    }
}
