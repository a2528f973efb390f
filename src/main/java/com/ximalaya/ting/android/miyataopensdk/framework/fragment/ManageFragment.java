/*
 * Keeps a stack of child pages inside one host fragment, adding each new page on top of the
 * previous ones in a single container and popping, hiding or showing them as the user moves back.
 * mStacks holds weak, optionally tagged references whose last element is the visible page. Most
 * pushes and removals update this list, commit a child FragmentManager transaction and then notify
 * any registered StackChangeListener. Animations chosen at push time are written into the page's
 * arguments so the matching animated removal can reuse them. A push that finds the stack empty
 * calls onPauseWork on a BaseFragmentActivity host, and pops that leave no live top call
 * onResumeWork. Back presses go to the top page first and pop it only when that page declines
 * them.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Keep;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.miyataopensdk.support.FragmentUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * ManageFragment 采用栈管理方式管理每个fragment
 */
@Keep
public class ManageFragment extends BaseFragment{

    /**
     * Index 0 is the bottom and the last element is the visible page. Entries are weak references,
     * so get() can return null for a collected page; most methods skip or drop such entries.
     */
    public List<TaggedFragmentRef> mStacks = new ArrayList<>();
    /**
     * Set by onBackPressed: true when the top page consumed the press itself or its reference was
     * collected, false when the press popped the top page.
     */
    private boolean isFragmentInsideBack = false;
    /**
     * Set to true by every onBackPressed that finds a non-empty stack and never reset inside this
     * class; outside code resets it through setCurFragmentFinish.
     */
    private boolean isCurFragmentFinish = false;
    /**
     * Single listener told when initUi runs; it must be set before then or the callback is missed.
     */
    private ManageFragmentStateListener mManageFragmeStateChange;
    /**
     * Created lazily by addStackChangeListener, so it stays null until the first listener arrives;
     * both exec callbacks check for null.
     */
    private ArrayList<StackChangeListener> mStackChangeListeners;

    /**
     * Runs right after commitAllowingStateLoss, which schedules the transaction rather than
     * running it, so listeners are called before the page is actually attached.
     */
    private void execStackAddCallback(Fragment fragment) {
        if (mStackChangeListeners != null) {
            for (StackChangeListener stackChangeListener : mStackChangeListeners) {
                stackChangeListener.onFragmentAdded(fragment);
            }
        }
    }

    /**
     * Listeners receive whatever fragment the caller passes, which is null when removeTag or
     * removeTagTop drop a collected entry.
     */
    private void execStackRemoveCallback(Fragment fragment) {
        if (mStackChangeListeners != null) {
            for (StackChangeListener stackChangeListener : mStackChangeListeners) {
                stackChangeListener.onFragmentRemoved(fragment);
            }
        }
    }

    /**
     * Untagged push; the tag stays null, so no tag lookup will ever match this entry.
     */
    private void pushFragment(Fragment fragment, int inAnim, int outAnim) {
        pushFragment(fragment, null, inAnim, outAnim);
    }

    /**
     * Commits a one-fragment removal in the child FragmentManager but does not touch mStacks, so
     * callers must drop the entry themselves. With withAnim, the animation comes from the in_anim
     * and out_anim values pushFragment stored in the arguments.
     */
    private void removeFragment(Fragment fragment, boolean withAnim) {
        if (fragment != null) {
            FragmentManager fm = getChildFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            if (withAnim) {
                int inAnim = 0;
                int outAnim = 0;
                // Bundle.getInt returns 0 for absent keys, so a page pushed with default
                // animations, or one without arguments, falls through to the default slide.
                Bundle bundle = fragment.getArguments();
                if (bundle != null) {
                    inAnim = bundle.getInt("in_anim");
                    outAnim = bundle.getInt("out_anim");
                }
                // Both non-zero and neither -1 reuses the push animations; both non-zero with a -1
                // sets no animation at all; a 0 in either uses the default slide-out. For example,
                // a page pushed with (-1, -1) is removed without animation.
                if (inAnim != 0 && outAnim != 0) {
                    if (inAnim != -1 && outAnim != -1) {
                        ft.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
                    }
                } else {
                    ft.setCustomAnimations(R.anim.framework_slide_in_right, R.anim.framework_slide_out_right,
                            R.anim.framework_slide_in_right, R.anim.framework_slide_out_right);
                }
            }
            // Precondition: the fragment must be a BaseFragment, because the next line casts it
            // unconditionally.
            ft.remove(fragment);
            ((BaseFragment) fragment).setIsAdd(false);
            // The state-loss-tolerant commit lets a removal go through even after the host has
            // saved its state.
            ft.commitAllowingStateLoss();
        }
    }

    /**
     * Null listeners are ignored; the same listener can be added more than once and is then called
     * once per registration.
     */
    public void addStackChangeListener(StackChangeListener stackChangeListener) {
        if (stackChangeListener == null) {
            return;
        }
        if (mStackChangeListeners == null) {
            mStackChangeListeners = new ArrayList<>();
        }
        mStackChangeListeners.add(stackChangeListener);
    }

    /**
     * 清除栈内元素
     */
    public void cleanFragmentsAsLowMemory() {
        // Drops stack entries from the bottom up but always keeps at least the top one. The budget
        // is length - 1 removed entries. Collected references are dropped and use up the budget
        // too, and high-priority BaseFragments are skipped and kept. For example, with 5
        // entries, up to 4 entries are removed.
        int length = mStacks.size();
        // With zero or one entry nothing is removed.
        if (length > 1) {
            Iterator<TaggedFragmentRef> it = mStacks.iterator();
            int num = 0;
            // num counts only removals, so a skipped high-priority entry leaves budget for the
            // entries after it. With five entries where only the bottom one is high priority, the
            // four above it, including the top, are removed and only the bottom one stays.
            while (it.hasNext() && num != length - 1) {
                TaggedFragmentRef tagRef = it.next();
                Fragment fragment = tagRef.get();
                if (fragment == null) {
                    // Removing through the iterator keeps the loop valid while the list shrinks.
                    it.remove();
                    num++;
                    continue;
                }
                // A non-BaseFragment entry cannot be marked high priority, so it is always a
                // candidate for removal.
                if (!(fragment instanceof BaseFragment) || !((BaseFragment) fragment).isHighPriority()) {
                    it.remove();
                    // Each removal commits its own transaction, with no animation and no
                    // stack-change callbacks.
                    removeFragment(fragment, false);
                    num++;
                }
            }
        }
    }

    /**
     * Removes every live page in a single transaction and empties the list. It runs no animations,
     * no stack-change callbacks and no onResumeWork on the host.
     */
    public void clearAllFragmentFromStacks() {
        if (mStacks.size() > 0) {
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            for (TaggedFragmentRef tagRef : mStacks) {
                Fragment fragment = tagRef.get();
                if (fragment != null) {
                    // Collected entries are skipped here but are still cleared from the list
                    // below.
                    ft.remove(fragment);
                    ((BaseFragment) fragment).setIsAdd(false);
                }
            }
            ft.commitAllowingStateLoss();
            mStacks.clear();
        }
    }

    /**
     * Pops every entry above the given page and leaves it on top; clearViewFlag also un-hides it.
     * The argument must not be null, since equals is called on it.
     */
    public void clearTopFragment(BaseFragment fragment, boolean clearViewFlag) {
        if (mStacks != null && !mStacks.isEmpty()) {
            for (int index = mStacks.size() - 1; index >= 0; --index) {
                Fragment curFragment = mStacks.get(index).get();
                // The loop does not stop after a match. If the same page also appears lower in the
                // stack, everything above that lower entry is cleared as well.
                if (fragment.equals(curFragment) ) {
                    if (clearViewFlag) {
                        FragmentUtil.setFragmentHidden(curFragment, false);
                    }
                    for (int i = mStacks.size() - 1; i > index; --i) {
                        // Entries are popped from the top down, each in its own transaction. A
                        // collected or non-BaseFragment entry leaves the list without any fragment
                        // transaction.
                        Fragment curRemovedFragment = mStacks.remove(i).get();
                        if (curRemovedFragment != null && curRemovedFragment instanceof BaseFragment) {
                            ((BaseFragment) curRemovedFragment).setIsAdd(false);
                            FragmentManager fragmentManager = getChildFragmentManager();
                            FragmentTransaction ft = fragmentManager.beginTransaction();
                            ft.remove(curRemovedFragment);
                            ft.commitAllowingStateLoss();
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the topmost live match by exact runtime class name as getName gives it. A subclass
     * does not match, and a nested class needs its binary name with the dollar sign.
     */
    @Nullable
    public BaseFragment findFragment(String className) {
        if (mStacks != null && !mStacks.isEmpty()) {
            for (int i = mStacks.size() - 1; i >= 0; --i) {
                // A collected entry makes f null and is skipped.
                final Fragment f = mStacks.get(i).get();
                if (f == null) {
                    continue;
                }
                String fClassName = f.getClass().getName();
                if (fClassName.equals(className) && f instanceof BaseFragment) {
                    return (BaseFragment) f;
                }
            }
        }
        return null;
    }

    /**
     * Returns the entry just below the top, but only when both the top and that entry are still
     * live. With fewer than two entries, or a collected top or second entry, the result is null.
     */
    @Nullable
    public Fragment findPreFragment() {
        Fragment curFragment = getCurrentFragment();
        if (curFragment != null && mStacks.size() >= 1) {
            // 压到数组中的栈 是当前正在跳转的 Fragment
            TaggedFragmentRef curFragmentRef = mStacks.get(mStacks.size() - 1);
            if (curFragmentRef.get() != null) {
                if (mStacks.size() >= 2) {
                    TaggedFragmentRef preFragmentRef = mStacks.get(mStacks.size() - 2);
                    if (preFragmentRef.get() != null) {
                        return preFragmentRef.get();
                    }
                }
            }
        }
        return null;
    }

    /**
     * This layout must contain base_manage_layout, the container that pushFragment adds pages
     * into.
     */
    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_manage;
    }

    public boolean getCurFragmentFinish() {
        return isCurFragmentFinish;
    }

    /**
     * 返回当前显示的Fragment
     */
    @Keep
    @Nullable
    public Fragment getCurrentFragment() {
        // The result is null both for an empty stack and for a collected top entry; callers cannot
        // tell the two apart.
        Fragment curFragment = null;
        if (mStacks != null && mStacks.size() > 0) {
            TaggedFragmentRef curFragmentRef = mStacks.get(mStacks.size() - 1);
            curFragment = curFragmentRef.get();
        }

        return curFragment;
    }

    /**
     * 获取ManageFragment下存在的Fragment数量
     */
    public int getFragmentCount() {
        // Counts every entry, collected ones included, the same as getStackNum.
        if (mStacks == null) return 0;
        return mStacks.size();
    }

    /**
     * Same count as getFragmentCount(), but without the null check on the list.
     */
    public int getStackNum() {
        return mStacks.size();
    }

    /**
     * Hides either the top fragment (hidePreSelf) or the one beneath it. isHideStatusBar chooses
     * between setting the view to GONE directly and calling setFragmentHidden(true); the boolean
     * is inverted relative to its name, matching showPreFragment.
     */
    public void hidePreFragment(boolean hidePreSelf, boolean isHideStatusBar) {
        // With a single page and hidePreSelf false, no page is hidden; the host activity's
        // onStatusBarChanged is called instead.
        Fragment curFragment = getCurrentFragment();
        if (curFragment != null) {
            if (mStacks.size() >= 1) {
                TaggedFragmentRef curFragmentRef = mStacks.get(mStacks.size() - 1);
                if (curFragmentRef.get() != null) {
                    if (hidePreSelf) {
                        if (isHideStatusBar) {
                            View curView = curFragmentRef.get().getView();
                            if (curView != null) {
                                curView.setVisibility(View.GONE);
                            }
                        } else {
                            FragmentUtil.setFragmentHidden(curFragmentRef.get(), true);
                        }
                    } else {
                        if (mStacks.size() >= 2) {
                            TaggedFragmentRef preFragmentRef = mStacks.get(mStacks.size() - 2);
                            if (preFragmentRef.get() != null) {
                                if (isHideStatusBar) {
                                    View preView = preFragmentRef.get().getView();
                                    if (preView != null) {
                                        preView.setVisibility(View.GONE);
                                    }
                                } else {
                                    FragmentUtil.setFragmentHidden(preFragmentRef.get(), true);
                                }
                            }
                        } else if (mStacks.size() == 1) {
                            // 栈内只有一个时交给宿主 Activity 处理
                            Activity mCurrentActivity = getActivity();
                            if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mCurrentActivity instanceof BaseFragmentActivity) {
                                ((BaseFragmentActivity) mCurrentActivity).onStatusBarChanged(isHideStatusBar);
                            }
                        }
                    }
                }
            }
        } else {
            // With an empty stack or a collected top, only hidePreSelf reaches the host activity;
            // a false hidePreSelf does nothing.
            if (hidePreSelf) {
                Activity mCurrentActivity = getActivity();
                if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mCurrentActivity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mCurrentActivity).onStatusBarChanged(isHideStatusBar);
                }
            }
        }
    }

    /**
     * Recreates the list only if something has set it to null; otherwise nothing happens.
     */
    public void init() {
        if (mStacks == null) {
            mStacks = new ArrayList<>();
        }
    }

    @Override
    protected void initUi(Bundle bundle) {
        if (mManageFragmeStateChange != null) {
            mManageFragmeStateChange.onUiInit();
        }
    }

    public boolean isFragmentInsideBack() {
        return isFragmentInsideBack;
    }

    /**
     * Returns true whenever the stack has entries, so the host handles back itself only when the
     * stack is empty. The top page is popped only when its own onBackPressed returns false.
     */
    @Override
    public boolean onBackPressed() {
        if (mStacks.size() > 0) {
            // The cast requires every stacked page to be a BaseActivityLikeFragment. A collected
            // top gives null and lands in the else branch, which leaves the stack unchanged.
            BaseActivityLikeFragment curFragment = (BaseActivityLikeFragment) getCurrentFragment();
            setCurFragmentFinish(true);
            if (curFragment != null && curFragment.onBackPressed() == false) {
                // When the page reports a play fragment beneath it, showPreSelf is true and the
                // departing top page itself is shown. Otherwise the page below is un-hidden.
                boolean hasPlayFragment = curFragment.getUnderThisHasPlayFragment();
                // This call has to come before the removal, because showPreFragment finds the page
                // below relative to the current top.
                showPreFragment(hasPlayFragment, false);
                // Pops with the animation recorded at push time and calls onResumeWork on the host
                // if no live top remains.
                removeTopFragment();
                isFragmentInsideBack = false;
            } else {
                // 回退事件已处理
                isFragmentInsideBack = true;
            }
            return true;
        }
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * With isRemoveClass, removes the lowest live entry whose class equals the argument's class,
     * provided the argument is a BaseActivityLikeFragment whose isBackHandled is false. Without
     * it, only the exact instance is removed. Collected entries met during the scan are dropped.
     */
    public void removeFragmentFromStacks(Fragment fragment, boolean isRemoveClass) {
        if (fragment == null) {
            return;
        }

        if (mStacks.size() > 0) {
            Fragment curFragment = getCurrentFragment();
            // fragment 是当前正在执行跳转的 frag 直接执行回退事件
            if (fragment.equals(curFragment)) {
                // This goes through onBackPressed, so the top page may refuse and stay;
                // isCurFragmentFinish becomes true either way.
                onBackPressed();
            } else {
                Iterator<TaggedFragmentRef> it = mStacks.iterator();
                while (it.hasNext()) {
                    TaggedFragmentRef tagRef = it.next();
                    Fragment curStackFragment = tagRef.get();
                    if (curStackFragment == null) {
                        it.remove();
                        continue;
                    } else {
                        if (isRemoveClass) {
                            Class<BaseActivityLikeFragment> curRemoveClz = BaseActivityLikeFragment.class;
                            if (curStackFragment.getClass().equals(fragment.getClass()) && curRemoveClz.isInstance(fragment)
                                    && ( ( BaseActivityLikeFragment) fragment).isBackHandled() == false) {
                                // Only the first match from the bottom is removed before
                                // returning; later entries of the same class stay.
                                it.remove();
                                removeFragment(curStackFragment, false);
                                // Listeners receive the passed fragment, not the removed stack
                                // entry; when pushFragment calls this, that is the new instance
                                // about to be added.
                                execStackRemoveCallback(fragment);
                                return;
                            }
                        } else {
                            if (curStackFragment.equals(fragment)) {
                                it.remove();
                                // 仅在移除的是栈中最后一个时使用动画
                                removeFragment(curStackFragment, it.hasNext() == false);
                                execStackRemoveCallback(fragment);
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * ArrayList.remove(Object) drops only the first registration of a listener that was added more
     * than once.
     */
    public void removeStackChangeListener(StackChangeListener stackChangeListener) {
        if (stackChangeListener == null) {
            return;
        }
        if (mStackChangeListeners != null) {
            mStackChangeListeners.remove(stackChangeListener);
        }
    }

    /**
     * Removes only the topmost entry with this tag, without animation. An empty or null tag is
     * ignored, and the page below is not un-hidden.
     */
    public void removeTag(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        for (int i = mStacks.size() - 1; i >= 0; --i) {
            TaggedFragmentRef taggedFragmentRef = mStacks.get(i);
            if (tag.equals(taggedFragmentRef.getTag())) {
                mStacks.remove(i);
                Fragment curFragment = taggedFragmentRef.get();
                // If the entry was collected, removeFragment does nothing and listeners receive
                // null.
                removeFragment(curFragment, false);
                execStackRemoveCallback(curFragment);
                break;
            }
        }
    }

    /**
     * Pops every entry above the topmost one carrying the tag and keeps the tagged entry. It then
     * un-hides the new top, or calls onResumeWork on the host if no live top remains.
     */
    public void removeTagTop(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return;
        }

        int removeIndex = 0;
        // The search stops before index 0 and removeIndex starts at 0, so a tag found only at the
        // bottom acts like a tag that is missing: everything above the bottom entry is removed.
        // Example: [A, B(tag), C, D] removes D and C, and [A, B, C] with an unknown tag removes C
        // and B.
        for (int i = mStacks.size() - 1; i > 0; --i) {
            TaggedFragmentRef taggedFragmentRef = mStacks.get(i);
            if (tag.equals(taggedFragmentRef.getTag())) {
                removeIndex = i;
                break;
            }
        }

        // 清理本次索引最近的栈 不包含自身
        for (int i = mStacks.size() - 1; i > removeIndex; --i) {
            TaggedFragmentRef taggedFragmentRef = mStacks.remove(i);
            Fragment curFragment = taggedFragmentRef.get();
            removeFragment(curFragment, false);
            execStackRemoveCallback(curFragment);
        }
        Fragment curFragment = getCurrentFragment();
        if (curFragment != null) {
            FragmentUtil.setFragmentHidden(curFragment, false);
        } else {
            Activity mCurrentActivity = getActivity();
            if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mCurrentActivity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mCurrentActivity).onResumeWork();
            }
        }
    }

    /**
     * Works like removeTagTop, but index 0 is searched too, and a missing tag returns null without
     * touching the stack.
     */
    @Nullable
    public Fragment removeTopAndReturnTagFragment(String tag) {
        if (TextUtils.isEmpty(tag)) {
            return null;
        }

        int removeIndex = -1;
        for (int i = mStacks.size() - 1; i >= 0; --i) {
            TaggedFragmentRef taggedFragmentRef = mStacks.get(i);
            if (tag.equals(taggedFragmentRef.getTag())) {
                removeIndex = i;
                break;
            }
        }

        if (removeIndex < 0) {
            return null;
        }
        // 清理本次索引最近的栈 不包含自身
        for (int i = mStacks.size() - 1; i > removeIndex; --i) {
            TaggedFragmentRef taggedFragmentRef = mStacks.remove(i);
            Fragment curFragment = taggedFragmentRef.get();
            removeFragment(curFragment, false);
            execStackRemoveCallback(curFragment);
        }
        Fragment curFragment = getCurrentFragment();
        if (curFragment != null) {
            FragmentUtil.setFragmentHidden(curFragment, false);
        } else {
            Activity mCurrentActivity = getActivity();
            if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mCurrentActivity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mCurrentActivity).onResumeWork();
            }
        }

        // This is the new top after clearing: the tagged page, or null if its reference was
        // collected.
        return curFragment;
    }

    /**
     * Pops the top with its push animation. Nothing happens when the stack is empty or the top is
     * collected, so a collected top entry stays in the list.
     */
    public void removeTopFragment() {
        Fragment curFragment = getCurrentFragment();
        if (curFragment != null) {
            mStacks.remove(mStacks.size() - 1);
            removeFragment(curFragment, true);
            execStackRemoveCallback(curFragment);
            // Null here means the stack is empty or its new top is collected; the host then
            // resumes the work that was paused when the first page was pushed.
            if (getCurrentFragment() == null) {
                final Activity mCurrentActivity = getActivity();
                if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mCurrentActivity instanceof BaseFragmentActivity) {
                    BaseFragmentActivity fragActivity = (BaseFragmentActivity) mCurrentActivity;
                    fragActivity.onResumeWork();
                }
            }
        }
    }

    public void setCurFragmentFinish(boolean curFragmentFinish) {
        this.isCurFragmentFinish = curFragmentFinish;
    }

    public void setManageFragmeStateChange(ManageFragmentStateListener manageFragmeStateChange) {
        this.mManageFragmeStateChange = manageFragmeStateChange;
    }

    /**
     * Mirrors hidePreFragment. showPreSelf picks the top page and otherwise the page below it;
     * showStatusBar true makes the view VISIBLE directly, false un-hides it through
     * setFragmentHidden. With a single page and showPreSelf false, the host's onImmersiveChanged
     * is called instead.
     */
    public void showPreFragment(boolean showPreSelf, boolean showStatusBar) {
        Fragment curFragment = getCurrentFragment();
        if (curFragment != null) {
            if (mStacks.size() >= 1) {
                TaggedFragmentRef curFragmentRef = mStacks.get(mStacks.size() - 1);
                if (curFragmentRef.get() != null) {
                    if (showPreSelf) {
                        if (showStatusBar) {
                            View curView = curFragmentRef.get().getView();
                            if (curView != null) {
                                curView.setVisibility(View.VISIBLE);
                            }
                        } else {
                            FragmentUtil.setFragmentHidden(curFragmentRef.get(), false);
                        }
                    } else {
                        if (mStacks.size() >= 2) {
                            TaggedFragmentRef preFragmentRef = mStacks.get(mStacks.size() - 2);
                            if (preFragmentRef.get() != null) {
                                if (showStatusBar) {
                                    View preView = preFragmentRef.get().getView();
                                    if (preView != null) {
                                        preView.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    FragmentUtil.setFragmentHidden(preFragmentRef.get(), false);
                                }
                            }
                        } else if (mStacks.size() == 1) {
                            // 默认显示宿主
                            Activity mCurrentActivity = getActivity();
                            if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mCurrentActivity instanceof BaseFragmentActivity) {
                                ((BaseFragmentActivity) mCurrentActivity).onImmersiveChanged(showStatusBar);
                            } else {
                                // This toast shows only in debug builds, when no usable
                                // BaseFragmentActivity host is found; otherwise nothing happens
                                // here.
                                if (ConstantsOpenSdk.isDebug) {
                                    ToastUtil.showShortToast("此处可能出现导致白屏222");
                                }
                            }
                        }
                    }
                }
            }
        } else {
            if (showPreSelf) {
                // 默认显示宿主
                Activity mCurrentActivity = getActivity();
                if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mCurrentActivity instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) mCurrentActivity).onImmersiveChanged(showStatusBar);
                } else {
                    if (ConstantsOpenSdk.isDebug) {
                        // 此处可能出现导致白屏
                        ToastUtil.showShortToast("此处可能出现导致白屏111");
                    }
                }
            }
        }
    }

    /**
     * The view argument is not used; the page is pushed untagged with the default slide.
     */
    public void startFragment(Fragment fragment, View view) {
        if (fragment != null) {
            pushFragment(fragment, 0, 0);
        }
    }

    /**
     * The order matters: one older page of the same class is removed first, then the host is
     * paused if the stack is empty, then the entry is recorded before the transaction commits. A
     * BaseFragment whose isAddFix is true is not pushed again, although that removal and pause
     * have already run.
     */
    private void pushFragment(Fragment fragment, @Nullable String tag, int inAnim, int outAnim) {
        // If the passed page is itself the current top, this simulates a back press instead of
        // removing an older instance.
        removeFragmentFromStacks(fragment, true);
        // An empty stack here means the first page is about to cover the host, so the host pauses
        // its work; removeTopFragment and the tag removals resume it later.
        if (mStacks.size() <= 0) {
            Activity mCurrentActivity = getActivity();
            if (mCurrentActivity != null && !mCurrentActivity.isFinishing() && mCurrentActivity instanceof BaseFragmentActivity) {
                ((BaseFragmentActivity) mCurrentActivity).onPauseWork();
            }
        }
        if (fragment != null) {
            if (fragment instanceof BaseFragment) {
                // Blocks adding the same instance twice; setIsAdd(true) stays set until a removal
                // clears it.
                if (((BaseFragment) fragment).isAddFix()) {
                    return;
                }
                ((BaseFragment) fragment).setIsAdd(true);
            }
            TaggedFragmentRef taggedFragmentRef = new TaggedFragmentRef(fragment, tag);
            mStacks.add(taggedFragmentRef);
            FragmentManager fragmentManager = getChildFragmentManager();
            FragmentTransaction ft = fragmentManager.beginTransaction();
            // Both values non-zero sets them as enter and pop animations and stores the pair under
            // in_anim and out_anim for removeFragment. A -1 in either stores the pair but sets no
            // animation. A 0 in either uses the default slide and stores nothing.
            if (inAnim != 0 && outAnim != 0) {
                if(inAnim != -1 && outAnim != -1) {
                    ft.setCustomAnimations(inAnim, outAnim, inAnim, outAnim);
                    Bundle bundle = fragment.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("in_anim", inAnim);
                    bundle.putInt("out_anim", outAnim);
                    // The bundle must be written back, because getArguments may have returned null
                    // and a new bundle was created above.
                    fragment.setArguments(bundle);
                }else{
                    Bundle bundle = fragment.getArguments();
                    if (bundle == null) {
                        bundle = new Bundle();
                    }
                    bundle.putInt("in_anim", inAnim);
                    bundle.putInt("out_anim", outAnim);
                    fragment.setArguments(bundle);
                }
            } else {
                ft.setCustomAnimations(R.anim.framework_slide_in_right, R.anim.framework_slide_out_right,
                        R.anim.framework_slide_in_right, R.anim.framework_slide_out_right);
            }
            // The page is added, not replaced, so the pages below stay in the container under the
            // new one.
            ft.add(R.id.base_manage_layout, fragment);
            ft.commitAllowingStateLoss();
            // Listeners run after the entry is in mStacks, so getCurrentFragment already returns
            // the new page inside the callback.
            execStackAddCallback(fragment);
        }
    }

    public void startFragment(Fragment fragment, View view, int inAnim, int outAnim) {
        if (fragment != null) {
            pushFragment(fragment, inAnim, outAnim);
        }
    }

    /**
     * Counts live entries whose runtime class equals clazz exactly; subclasses and collected
     * entries are not counted.
     */
    public int getFragmentCount(Class<?> clazz) {
        int result = 0;
        if (mStacks != null && mStacks.size() > 0) {
            for (int index = 0; index < mStacks.size(); ++index) {
                Fragment curFrag = mStacks.get(index).get();
                if (curFrag == null) {
                    continue;
                }
                if (curFrag.getClass().equals(clazz)) {
                    ++result;
                }
            }
        }
        return result;
    }

    /**
     * Pushes with 0, 0, which selects the default slide. The view is not used, and the argument is
     * returned as passed, null included.
     */
    @Nullable
    public Fragment startFragment(Fragment fragment, Bundle args, View view) {
        int inAnim = 0;
        int outAnim = 0;
        if (fragment != null) {
            startFragment(fragment, args, view, inAnim, outAnim);
        }
        return fragment;
    }

    /**
     * Replaces the arguments even when args is null, then pushes untagged with the given
     * animations.
     */
    @Nullable
    public Fragment startFragment(Fragment fragment, Bundle args, View view, int inAnim, int outAnim) {
        if (fragment == null) {
            return null;
        }

        fragment.setArguments(args);
        startFragment(fragment, inAnim, outAnim);
        return fragment;
    }

    /**
     * 以 tag 标记入栈，可供按 tag 清理栈元素
     */
    @Nullable
    public Fragment startFragment(Fragment fragment, Bundle args, String tag, int inAnim, int outAnim) {
        if (fragment == null) {
            return null;
        }

        // Arguments are replaced even when args is null.
        fragment.setArguments(args);
        pushFragment(fragment, tag, inAnim, outAnim);
        return fragment;
    }

    /**
     * Keeps the page's existing arguments when args is null, unlike the overloads that take a view
     * or a tag.
     */
    @Nullable
    public Fragment startFragment(Fragment fragment, Bundle args) {
        if (fragment == null) {
            return null;
        }

        if (args != null) {
            fragment.setArguments(args);
        }
        startFragment(fragment);
        return fragment;
    }

    /**
     * Builds the page through its public no-argument constructor. Any exception is swallowed and
     * null is returned; null is also returned when the class is not a Fragment.
     */
    public Fragment startFragment(Class<?> clazz, Bundle args) {
        Fragment fragment = null;
        try {
            Object obj = clazz.newInstance();
            if (obj instanceof Fragment) {
                fragment = (Fragment) obj;
            }
            if (fragment != null && args != null) {
                fragment.setArguments(args);
            }
            if (fragment != null) {
                startFragment(fragment);
            }
        } catch (Exception e) {
        }
        return fragment;
    }

    /**
     * Pushes untagged with the default slide animations.
     */
    public void startFragment(Fragment fragment) {
        int inAnim = 0;
        int outAnim = 0;
        pushFragment(fragment, inAnim, outAnim);
    }


    public void startFragment(Fragment fragment, int inAnim, int outAnim) {
        pushFragment(fragment, inAnim, outAnim);
    }

    /**
     * Tagged push that leaves the arguments untouched, so tag lookups can find this entry later.
     */
    public void startFragment(Fragment fragment, String tag, int inAnim, int outAnim) {
        pushFragment(fragment, tag, inAnim, outAnim);
    }

    /**
     * No loading, error or empty-content view is supplied for this container.
     */
    @Override
    @Nullable
    protected View getLoadingView() {
        return null;
    }

    @Override
    @Nullable
    protected View getNetworkErrorView() {
        return null;
    }

    @Override
    @Nullable
    protected View getNoContentView() {
        return null;
    }

    @Override
    protected String getPageLogicName() {
        return "managerFragment";
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void loadingViewCallback(LoadingAction action) {

    }

    /**
     * Implemented by the owner to learn when initUi has run.
     */
    public interface ManageFragmentStateListener {
        void onUiInit();
    }

    /**
     * Receives the page that was added or removed; removal callbacks may receive null for a
     * collected entry.
     */
    public interface StackChangeListener {
        void onFragmentRemoved(Fragment fragment);

        void onFragmentAdded(Fragment fragment);
    }

    /**
     * 带 tag 的 Fragment 弱引用记录
     */
    public static class TaggedFragmentRef extends WeakReference<Fragment> {
        /**
         * Null for pages pushed without a tag; lookups call tag.equals on the searched tag, so a
         * null entry tag never matches.
         */
        private final String tag;

        public TaggedFragmentRef(Fragment referent, String tag) {
            // The weak reference lets a page be collected once nothing else holds it, after which
            // get() returns null.
            super(referent);
            this.tag = tag;
        }

        public String getTag() {
            return tag;
        }
    }
}
