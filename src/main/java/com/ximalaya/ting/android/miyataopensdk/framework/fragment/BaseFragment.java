/*
 * Base fragment that builds each page's root view, overlays loading, network-error and no-content
 * views on it, and decides from visibility when to load data. onCreateView inflates the subclass
 * layout into a SlideView for swipe-to-finish, into a wrapper container when the subclass offers
 * any state view, or plainly otherwise. onActivityCreated then runs initUi and, if the fragment
 * counts as visible, loadData; later switches between states go through onPageLoadingCompleted.
 * Hidden state, the user-visible hint and parent visibility decide when onMyResume runs, and
 * hasLoadData ensures the first-visible loadData happens once. Registered ImageViews are cleared
 * on pause and reloaded on resume below Lollipop, and lifecycle events are forwarded to an
 * optional FragmentLifecycleCallback.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.ColorRes;
import androidx.annotation.DimenRes;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.framework.view.SlideView;
import com.ximalaya.ting.android.miyataopensdk.internal.callback.fragment.FragmentLifecycleCallback;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.helper.FeatureFlags;
import com.ximalaya.ting.android.miyataopensdk.support.ViewHelper;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.WeakKey;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.opensdk.constants.ConstantsOpenSdk;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public abstract class BaseFragment extends Fragment {

    /**
     * Passed to loadingViewCallback: SHOW whenever the loading view is added or brought to front,
     * HIDE only when it is detached from a parent.
     */
    public enum LoadingAction {
        SHOW, HIDE
    }

    /**
     * 页面状态
     */
    public enum PageState {
        /**
         * 正常有数据
         */
        OK,
        /**
         * 网络错误
         */
        NET_ERROR,
        /**
         * 正常无数据
         */
        NO_CONTENT,
        /**
         * 正在加载
         */
        LOADING,
    }

    /**
     * Bundle key written by onSaveInstanceState and read back in onCreate to re-apply the hidden
     * or shown state after recreation.
     */
    private static final String STATE_SAVE_IS_HIDDEN = "STATE_SAVE_IS_HIDDEN";

    //fragment 界面是否加载过用户数据
    protected boolean hasLoadData = false;
    // onCreateView 返回的 页面 ，创建后保留，避免重复创建和返回堆栈过多
    public View mContainerView;
    /**
     * Set in onAttach; the *Safe getters, toast helpers and startActivity check this field rather
     * than getActivity, returning defaults or doing nothing while it is null.
     */
    protected Activity mActivity;
    /**
     * Handed to the SlideView in onActivityCreated and by setOnFinishListener; it has an effect
     * only when the fragment was constructed slidable.
     */
    @Nullable
    private SlideView.IOnFinishListener mOnFinishListener;
    /**
     * The three state fields hold the state views currently attached, or null.
     * onPageLoadingCompleted nulls a field whenever it removes that view, so a null field makes
     * the next switch ask the subclass getter for a fresh view.
     */
    private View mLoadingView;
    /**
     * Protected, unlike its siblings, so a subclass may set it in initUi; onActivityCreated then
     * attaches the retry click listener to it.
     */
    protected View mNetworkErrorView;
    private View mNoContentView;
    // 是否可以滑动退出，标识请求在onCreateView中创建的布局类型
    private boolean mCanSlided = false;
    // fragment的滑动退出的容器，此view不允许多次调用setContentView，不建议使用此view去隐藏和显示loadingView、noContentView等
    private SlideView mSlideView;
    /**
     * Only stored while a SlideView exists; onActivityCreated re-applies it to the SlideView.
     */
    private SlideView.SlideListener mSlideListener;
    /**
     * Centered WRAP_CONTENT params whose class matches the root container, built at the end of
     * onCreateView and reused for every state view added. The plain, unwrapped inflation path
     * returns before this is set.
     */
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Weak references let registered ImageViews be garbage collected; collected entries are pruned
     * in restoreImageViewBitmap, and the whole set is cleared in onDestroyView.
     */
    private Set<WeakKey<ImageView>> mImageViewList = new HashSet<>();
    private boolean isHighPriority = false;
    //fragment 界面是否处于后台，在pause和stop周期后判断这个值
    public boolean hasPaused = false;

    public int fid = Integer.MIN_VALUE;
    /**
     * 布局容器类型，默认为FrameLayout
     */
    protected int mContentViewType = 0;
    /**
     * Background colour resource passed to the SlideView; the fullSlideAble constructor leaves
     * this default in place.
     */
    private int mContentViewBackgroundColor = R.color.framework_color_ffffff_121212;
    /**
     * Forwarded to the SlideView right after it is created in onCreateView; setFullSlideAble
     * changes it later.
     */
    private boolean mFullSlideAble = true;
    private Bundle mArguments2;
    private boolean mIsBackHintFragment = false;
    /**
     * Backs the overridden getUserVisibleHint. It starts true, so a fragment that is never given a
     * hint counts as visible and loads data in onActivityCreated.
     */
    private boolean mIsVisibleToUser = true;
    /**
     * True when the subclass layout sits inside a wrapper (SlideView or state container);
     * getContainerView uses it to choose how deep under getView the page layout lies.
     */
    public boolean isViewContained = false;
    private boolean underThisHasPlayFragment = false;
    // 网络出错的页面是否可以重试
    private boolean isNetworkErrorViewClickable = true;
    /**
     * Manual flag set through setIsAdd; isAddFix treats the fragment as added when either this
     * flag or isAdded is true.
     */
    private boolean isAdd = false;
    /**
     * Counts StringBlock recovery attempts in onCreateView; once it is non-zero the recovery
     * branch is skipped and a later failure is rethrown.
     */
    int rtyCount = 0;

    /**
     * Application context from the SDK singleton, captured at construction rather than in
     * onAttach; fitStatusBar measures with it and canUpdateUi requires it.
     */
    protected Context mContext = XmUISdk.getInstance().getAppContext();

    /**
     * Optional observer notified on create, start, resume, onMyResume, pause, stop and destroy.
     * Every call is null-checked, and nothing in this class assigns it.
     */
    @Keep
    private FragmentLifecycleCallback mFragmentLifecycleCallback;

    /**
     * Non-slidable fragment with content type 0, so a FrameLayout wrapper is used when state views
     * exist.
     */
    public BaseFragment() {
    }

    /**
     * Slidable variant with content type 0, which gives a FrameLayout wrapper inside the
     * SlideView.
     */
    public BaseFragment(boolean canSlided, SlideView.IOnFinishListener onFinishListener) {
        this(canSlided, 0, onFinishListener);
    }

    public BaseFragment(boolean canSlided, int contentViewType, SlideView.IOnFinishListener onFinishListener) {
        this(canSlided, contentViewType, onFinishListener, R.color.framework_color_ffffff_121212);
    }

    /**
     * Full constructor; the values only take effect when onCreateView builds the view, so changing
     * them afterwards has no effect on an existing view.
     */
    public BaseFragment(boolean canSlided, int contentViewType, SlideView.IOnFinishListener onFinishListener, @ColorRes int contentBackgroundColor) {
        mCanSlided = canSlided;
        mOnFinishListener = onFinishListener;
        mContentViewType = contentViewType;
        mContentViewBackgroundColor = contentBackgroundColor;
    }

    /**
     * Same as the full constructor but sets mFullSlideAble instead of the background colour, which
     * keeps its default.
     */
    public BaseFragment(boolean canSlided, int contentViewType,
                        SlideView.IOnFinishListener onFinishListener, boolean fullSlideAble) {
        mCanSlided = canSlided;
        mOnFinishListener = onFinishListener;
        mContentViewType = contentViewType;
        mFullSlideAble = fullSlideAble;
    }

    /**
     * When the flag is on, adds the status bar height to both the height and the top padding of up
     * to two title views found by ScreenUtil, pushing their content down. For example, with a 24px
     * status bar a 48px title becomes 72px and its top padding grows from 0 to 24. Each call adds
     * again, so it must run once per created view; both onCreateView paths call it exactly once.
     */
    private void fitStatusBar() {
        if (!FeatureFlags.statusBarFitEnabled) {
            return;
        }

        // The array length tells ScreenUtil how many title views to look for: 2 with the extra
        // flag, 1 without.
        View[] titleViews = new View[FeatureFlags.extraStatusBarFitEnabled ? 2 : 1];
        ScreenUtil.findTitleViews((ViewGroup) mContainerView, mContext, titleViews);
        // Slot 0 is the main title; when ScreenUtil finds none it stays null and is skipped.
        View title = titleViews[0];
        if (title != null) {
            //title 为第一个view
            ViewGroup.LayoutParams params = title.getLayoutParams();
            // Only views whose layout params are MarginLayoutParams are adjusted; any other params
            // type is left untouched.
            if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                params.height = params.height + ScreenUtil.getStatusBarHeight(mContext);
                title.setLayoutParams(params);
                title.setPadding(title.getPaddingLeft(), title.getPaddingTop() + ScreenUtil.getStatusBarHeight(mContext), title.getPaddingRight(), title.getPaddingBottom());
            }
        }

        if (FeatureFlags.extraStatusBarFitEnabled) {
            View extraTitle = titleViews[1];
            // The second title is skipped when it is the same view as the first, so one view is
            // never enlarged twice.
            if (extraTitle != null && !extraTitle.equals(title)) {
                ViewGroup.LayoutParams params = extraTitle.getLayoutParams();
                if (params != null && params instanceof ViewGroup.MarginLayoutParams) {
                    params.height = params.height + ScreenUtil.getStatusBarHeight(mContext);
                    extraTitle.setLayoutParams(params);
                    extraTitle.setPadding(extraTitle.getPaddingLeft(), extraTitle.getPaddingTop() + ScreenUtil.getStatusBarHeight(mContext), extraTitle.getPaddingRight(), extraTitle.getPaddingBottom());
                }
            }
        }
    }

    /**
     * Hook read by setUserVisibleHint: with the default true the hint is pushed recursively to
     * every added descendant fragment; override to return false to leave children's hints alone.
     */
    protected boolean isOnUserHintPerformChildUserHint() {
        return true;
    }

    /**
     * Invokes onPause or onResume directly on an added fragment instead of going through its
     * FragmentManager; for a BaseFragment child this runs its image recycling and callbacks.
     */
    private static void pauseOrResume(Fragment fragment, final boolean isPause) {
        if (fragment != null && fragment.isAdded()) {
            if (isPause) {
                fragment.onPause();
            } else {
                fragment.onResume();
            }
        }
    }

    /**
     * Depth-first walk over the child fragment managers: each added child is paused or resumed,
     * then its own children. onHiddenChanged uses it so that hiding or showing a parent reaches
     * every descendant.
     */
    private static void pauseOrResumeChildFragment(Fragment fragment, boolean isPause) {
        if (fragment != null && fragment.isAdded()) {
            if (fragment.getChildFragmentManager() != null
                    && fragment.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
                    if (f != null && f.isAdded()) {
                        pauseOrResume(f, isPause);
                        pauseOrResumeChildFragment(f, isPause);
                    }
                }
            }
        }
    }

    /**
     * Name for setPageTitle, read at the end of onActivityCreated; may be null.
     */
    @Nullable
    protected abstract String getPageLogicName();

    /**
     * Forwards the page name only when the fragment already has a view, which holds at the end of
     * onActivityCreated.
     */
    private void setPageLogicName() {
        String pageLogicName = getPageLogicName();
        if (getView() != null) {
            setPageTitle(pageLogicName);
        }
    }

    /**
     * Empty hook that subclasses override to use the name from getPageLogicName.
     */
    public void setPageTitle(String title) {
    }

    /**
     * Skips fragments that are not added, so the recursive walk never sets a hint on a detached
     * fragment.
     */
    private static void setUserVisible(Fragment fragment, boolean isUserVisible) {
        if (fragment != null && fragment.isAdded()) {
            fragment.setUserVisibleHint(isUserVisible);
        }
    }

    /**
     * 递归对所有子fragment(以及子fragment的子fragment)设置可见数据
     *
     * @param fragment      要设置的fragment
     * @param isUserVisible 是否可见
     */
    private static void setUserVisibleHintChildFragment(Fragment fragment, boolean isUserVisible) {
        // Like pauseOrResumeChildFragment, but sets the user-visible hint on each added
        // descendant; nested BaseFragments then run their own setUserVisibleHint logic, including
        // a first loadData.
        if (fragment != null && fragment.isAdded()) {
            if (fragment.getChildFragmentManager() != null
                    && fragment.getChildFragmentManager().getFragments() != null) {
                for (Fragment f : fragment.getChildFragmentManager().getFragments()) {
                    if (f != null && f.isAdded()) {
                        setUserVisible(f, isUserVisible);
                        setUserVisibleHintChildFragment(f, isUserVisible);
                    }
                }
            }
        }
    }

    public boolean isHighPriority() {
        return isHighPriority;
    }

    public void setHighPriority(boolean isHighPriority) {
        this.isHighPriority = isHighPriority;
    }

    /**
     * Registers an ImageView for recycling below Lollipop, storing the URL and corner radius in
     * view tags so restoreImageViewBitmap can reload it later through GlideImageLoader2. A null
     * view is ignored.
     */
    public void addImageViewInRecycleList(ImageView imageView, String imageUrl, int roundCorner) {
        if (null == imageView) {
            return;
        }
        mImageViewList.add(new WeakKey<ImageView>(imageView));
        imageView.setTag(R.id.framework_tag_first, imageUrl);
        imageView.setTag(R.id.framework_tag_second, roundCorner);
    }


    /**
     * Same as the three-argument overload, plus a default image resource that
     * restoreImageViewBitmap applies as the background after reloading.
     */
    public void addImageViewInRecycleList(ImageView imageView, String imageUrl, int roundCorner, int defaultImageId) {
        if (null == imageView) {
            return;
        }
        mImageViewList.add(new WeakKey<ImageView>(imageView));
        imageView.setTag(R.id.framework_tag_first, imageUrl);
        imageView.setTag(R.id.framework_tag_second, roundCorner);
        imageView.setTag(R.id.framework_tag_third, defaultImageId);
    }

    /**
     * 页面各状态下切换时加载的view
     *
     * @param viewContainer 页面加载的容器
     * @param loadStateView 加载状态的view
     * @param lp            状态view的加载参数
     * @param pageState     加载的页面状态
     */
    protected void addLoadStateView(ViewGroup viewContainer, View loadStateView, ViewGroup.LayoutParams lp, PageState pageState) {
        // Default placement just adds the view with the given params; pageState is passed so an
        // override can position each state view differently.
        if (viewContainer != null && loadStateView != null) {
            viewContainer.addView(loadStateView, lp);
        }
    }

    /**
     * Reflects only the constructor argument; setSlideAble changes the SlideView, not this value.
     */
    public boolean canSlided() {
        return mCanSlided;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for the *Safe helpers, toasts, getWindow and startActivity, which all check it.
        mActivity = activity;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Logs the concrete subclass name whenever a page is created.
        Logger2.logWithTag("CurrentFragment:", getClass().getSimpleName());

        // Runs only on recreation. It re-applies the hidden flag saved in onSaveInstanceState
        // through a hide or show transaction; commitAllowingStateLoss avoids the
        // IllegalStateException a plain commit throws once the manager's state has been saved.
        if (savedInstanceState != null) {
            boolean isSupportHidden = savedInstanceState.getBoolean(STATE_SAVE_IS_HIDDEN);
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            if (isSupportHidden) {
                ft.hide((Fragment) this);
            } else {
                ft.show((Fragment) this);
            }
            ft.commitAllowingStateLoss();
        }
        if (mFragmentLifecycleCallback != null) {
            mFragmentLifecycleCallback.onFragmentCreate();
        }
    }

    /**
     * Three paths: a slidable fragment inflates into the SlideView's content view; otherwise, if
     * the subclass offers any state view, the layout is inflated into a new wrapper chosen by
     * mContentViewType; if it offers none, the layout is inflated against container and returned
     * early. The first two paths then set full-size params and clickability and build the centered
     * layoutParams used for state views.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        if (mCanSlided) {
            mSlideView = new SlideView(getActivity(), mContentViewType, mContentViewBackgroundColor);
            mSlideView.setFullSlideAble(mFullSlideAble);
            // Every inflation uses the same recovery. On Resources.NotFoundException it retries
            // once with the activity's inflater. On a first NullPointerException whose message
            // mentions StringBlock, coverStringBlockError rebuilds the asset string blocks and
            // inflation is retried. Any other failure is rethrown.
            try {
                inflater.inflate(getContainerLayoutId(), mSlideView.getContentView(), true);
            } catch (Resources.NotFoundException e) {
                LayoutInflater.from(getActivity()).inflate(getContainerLayoutId(), mSlideView.getContentView(), true);
            } catch (Throwable e) {
                boolean fixStringBlockError = false;
                if (rtyCount == 0 && e instanceof NullPointerException) {
                    String errorMsg = e.getMessage();
                    if (!TextUtils.isEmpty(errorMsg)
                            && errorMsg.contains("StringBlock")) {
                        Activity activity = getActivity();
                        if (activity != null) {
                            // The count is raised before the retry, and the retry runs inside the
                            // catch block, so a second failure propagates and any later
                            // StringBlock error in this fragment is rethrown.
                            rtyCount++;
                            coverStringBlockError(activity.getAssets());
                            LayoutInflater.from(getActivity()).inflate(getContainerLayoutId(),
                                    mSlideView.getContentView(), true);
                            fixStringBlockError = true;
                        }
                    } else if (ConstantsOpenSdk.isDebug) {
                        throw e;
                    }
                }
                if (!fixStringBlockError) {
                    throw e;
                }
            }
            // The SlideView becomes the root, so mContainerView and getView are the SlideView
            // rather than the subclass layout.
            mContainerView = mSlideView;
            isViewContained = true;
        } else {
            // The getters are called only to probe whether the subclass has any state view, and
            // each later getter is skipped once one returns non-null. These probe views are
            // discarded; onPageLoadingCompleted asks the getters again when a state is shown.
            View loadingView = getLoadingView();
            View networkErrorView = null;
            View noContentView = null;
            if (loadingView == null) {
                networkErrorView = getNetworkErrorView();
                if (networkErrorView == null) {
                    noContentView = getNoContentView();
                }
            }
            // 有加载状态view时，用容器包裹内容布局，便于之后添加状态view
            boolean hasNothingViewLp = loadingView != null
                    || networkErrorView != null || noContentView != null;
            if (hasNothingViewLp) {
                ViewGroup tmpLayout;
                // Mapping: 1 gives a RelativeLayout, 2 a horizontal LinearLayout (the default
                // orientation), 3 a vertical LinearLayout, and any other value a FrameLayout.
                if (mContentViewType == 1) {
                    tmpLayout = new RelativeLayout(getActivity());
                } else if (mContentViewType == 2) {
                    tmpLayout = new LinearLayout(getActivity());
                } else if (mContentViewType == 3) {
                    tmpLayout = new LinearLayout(getActivity());
                    ((LinearLayout) tmpLayout).setOrientation(LinearLayout.VERTICAL);
                } else {
                    tmpLayout = new FrameLayout(getActivity());
                }
                try {
                    // With attachToRoot true, inflate returns the root, so mContainerView is the
                    // wrapper tmpLayout, not the inflated layout.
                    mContainerView = inflater.inflate(getContainerLayoutId(), tmpLayout, true);
                } catch (Resources.NotFoundException e) {
                    mContainerView = LayoutInflater.from(getActivity()).inflate(getContainerLayoutId(), tmpLayout, true);
                } catch (Throwable e) {
                    boolean fixStringBlockError = false;
                    if (rtyCount == 0 && e instanceof NullPointerException) {
                        String errorMsg = e.getMessage();
                        if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("StringBlock")) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                rtyCount++;
                                coverStringBlockError(activity.getAssets());
                                mContainerView = LayoutInflater.from(getActivity()).inflate(getContainerLayoutId(), tmpLayout, true);
                                fixStringBlockError = true;
                            }
                        } else if (ConstantsOpenSdk.isDebug) {
                            throw e;
                        }
                    }
                    if (!fixStringBlockError) {
                        throw e;
                    }
                }
                isViewContained = true;
            } else {
                // With attachToRoot false, inflate returns the inflated layout itself, which
                // becomes the root. This path returns before layoutParams is built.
                isViewContained = false;
                try {
                    mContainerView = inflater.inflate(getContainerLayoutId(), container, false);
                } catch (Resources.NotFoundException e) {
                    mContainerView = LayoutInflater.from(getActivity()).inflate(getContainerLayoutId(), container, false);
                } catch (Throwable e) {
                    boolean fixStringBlockError = false;
                    if (rtyCount == 0 && e instanceof NullPointerException) {
                        String errorMsg = e.getMessage();
                        if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("StringBlock")) {
                            Activity activity = getActivity();
                            if (activity != null) {
                                rtyCount++;
                                coverStringBlockError(activity.getAssets());
                                mContainerView = LayoutInflater.from(getActivity()).inflate(getContainerLayoutId(), container, false);
                                fixStringBlockError = true;
                            }
                        }
                    }
                    if (!fixStringBlockError) {
                        StringBuilder log = new StringBuilder();
                        if (e.getStackTrace() != null && e.getStackTrace().length > 0) {
                            for (StackTraceElement item : e.getStackTrace()) {
                                log.append(item.toString());
                            }
                        }
                        throw e;
                    }
                }
                // Returns here, skipping the params, clickability and layoutParams setup below.
                fitStatusBar();
                return mContainerView;
            }
        }

        // Forces MATCH_PARENT in both directions on the wrapper root.
        mContainerView.setLayoutParams(params);
        // A clickable root consumes touches itself, so taps on empty areas do not pass through to
        // views beneath the page.
        mContainerView.setClickable(true);
        // The centered params are picked by the root's runtime class; for a SlideView root the
        // branch depends on which layout class SlideView extends.
        if (mContainerView instanceof FrameLayout) {
            layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((FrameLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        } else if (mContainerView instanceof RelativeLayout) {
            layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) layoutParams).addRule(RelativeLayout.CENTER_IN_PARENT);
        } else if (mContainerView instanceof LinearLayout) {
            layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((LinearLayout.LayoutParams) layoutParams).gravity = Gravity.CENTER;
        } else {
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        fitStatusBar();
        return mContainerView;
    }


    /**
     * Runs when the page becomes truly visible: from onResume only when it is not hidden, is
     * user-visible and all ancestors are visible, and from onHiddenChanged when it is shown. It
     * reloads recycled images, then notifies the callback.
     */
    public void onMyResume() {
        //重新显示将回收的imageview重新赋值bitmap
        restoreImageViewBitmap();

        if (mFragmentLifecycleCallback != null) {
            mFragmentLifecycleCallback.onFragmentMyResume();
        }
    }

    /**
     * No-op at or above LOLLIPOP. Otherwise it walks the registered views, drops entries whose
     * view was collected, and reloads only views whose recycle tag is true or missing. Example:
     * tag null reloads the view; tag false skips it; tag true reloads it and sets the tag to
     * false.
     */
    public void restoreImageViewBitmap() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //在5.0及以上版本不回收imageview的bitmap
            return;
        }

        Iterator<WeakKey<ImageView>> iterator = mImageViewList.iterator();
        while (iterator.hasNext()) {
            WeakKey<ImageView> item = iterator.next();
            ImageView imageView = item.get();
            if (null == imageView) {
                iterator.remove();
                continue;
            }
            //检查该imageview的回收状态是否为false
            Object tag = imageView.getTag(R.id.framework_tag_isrecycle);
            // A missing tag falls through to a reload, just as a true tag does.
            if (null != tag) {
                boolean isRecycle = (boolean) tag;
                if (!isRecycle) {
                    //为false则直接循环开始下一个imageview
                    continue;
                }
            }

            String imageUrl = (String) imageView.getTag(R.id.framework_tag_first);
            // Unboxes the Integer stored by addImageViewInRecycleList; both overloads set this
            // tag.
            int radius = (int) imageView.getTag(R.id.framework_tag_second);
            GlideImageLoader2
                    .getInstance(getActivity())
                    .load(imageView, imageUrl, radius);
            // Only the four-argument registration sets this tag; without it the background is left
            // as recycleImageViewBitmap cleared it.
            Object defaultImage = imageView.getTag(R.id.framework_tag_third);
            if (defaultImage != null) {
                imageView.setBackgroundResource((int) defaultImage);
            }
            //设置该imageview的回收状态为false
            imageView.setTag(R.id.framework_tag_isrecycle, false);
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        //记录fragmentpage的状态
        outState.putBoolean(STATE_SAVE_IS_HIDDEN, isHidden());
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears the state fields so no view from an earlier view hierarchy is reused after the
        // view is recreated; initUi may set mNetworkErrorView again.
        mLoadingView = null;
        mNetworkErrorView = null;
        mNoContentView = null;
        initUi(savedInstanceState);
        // hasLoadData is set before loadData, so a setUserVisibleHint(true) arriving later does
        // not load a second time.
        if (getUserVisibleHint()) {
            hasLoadData = true;
            loadData();
            Logger2.log(this + "__onActivityCreated_loadData");
        }
        Logger2.log("BaseFragment0 onActivityCreated getUserVisibleHint11:" + getUserVisibleHint() + " classname:" + this.getClass().getName());

        // Gives an error view set during initUi a retry: a click switches to LOADING and calls
        // loadData again.
        if (isNetworkErrorViewClickable) {
            if (null != mNetworkErrorView) {
                mNetworkErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onPageLoadingCompleted(PageState.LOADING);
                        loadData();
                    }
                });
            }
        }
        // The SlideView exists only for slidable fragments; the listeners stored earlier are
        // applied here, after the view is built.
        if (null != mSlideView) {
            mSlideView.setOnFinishListener(mOnFinishListener);
            mSlideView.setOnSlideListener(mSlideListener);
        }
        // Runs last, once getView is non-null, so setPageTitle receives the name.
        setPageLogicName();
    }


    @Override
    public void onDestroy() {
        // The callback is notified before super.onDestroy, while the fragment is still fully
        // intact.
        if (mFragmentLifecycleCallback != null) {
            mFragmentLifecycleCallback.onFragmentDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Drops listeners held by views that may outlive this fragment's view, recycles images and
        // forgets every registration; views registered for the next view must be added again.
        super.onDestroyView();
        if (mSlideView != null) {
            mSlideView.setOnFinishListener(null);
        }
        if (null != mNetworkErrorView) {
            mNetworkErrorView.setOnClickListener(null);
        }
        if (null != mNoContentView) {
            mNoContentView.setOnClickListener(null);
        }
        recycleImageViewBitmap();
        //clear imageview list
        mImageViewList.clear();
    }

    /**
     * Pops the top child back-stack entry only when more than one exists, so the first entry stays
     * as the child root. Example: with 3 entries it pops the entry at index 2 inclusive and
     * returns true; with 1 entry it returns false and the caller handles back.
     */
    public boolean onBackPressed() {
        if (getChildFragmentManager().getBackStackEntryCount() > 1) {
            getChildFragmentManager().popBackStack(
                    getChildFragmentManager().getBackStackEntryAt(
                            getChildFragmentManager().getBackStackEntryCount() - 1).getId(),
                    FragmentManager.POP_BACK_STACK_INCLUSIVE);
            return true;
        }
        return false;
    }

    /**
     * Maps hide and show onto pause and resume: hiding calls this fragment's onPause, which
     * recycles images and notifies the callback; showing calls onMyResume rather than onResume.
     * Every added descendant then gets onPause or onResume called directly.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);

        // Hidden-state changes on a fragment that is not added are ignored.
        if(!isAdded()) return;
        if (hidden) {
            onPause();
        } else {
            onMyResume();
        }
        pauseOrResumeChildFragment(this, hidden);
    }


    @Override
    public void onStart() {
        super.onStart();
        if (mFragmentLifecycleCallback != null) {
            mFragmentLifecycleCallback.onFragmentStart();
        }
    }

    @Override
    public void onResume() {
        // The callback is notified before the isAdded check, so it also hears about resumes that
        // return early.
        if (mFragmentLifecycleCallback != null) {
            mFragmentLifecycleCallback.onFragmentResume();
        }
        if(!isAdded()) return;
        super.onResume();
        // onMyResume only runs when this fragment and every ancestor are visible, so a resumed
        // page in a hidden tab does not reload its images.
        if (!isHidden() && getUserVisibleHint() && isParentFraVisible()) {
            onMyResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Recycles registered images after super.onPause; this is also reached from
        // onHiddenChanged and pauseOrResumeChildFragment.
        recycleImageViewBitmap();
        if (mFragmentLifecycleCallback != null) {
            mFragmentLifecycleCallback.onFragmentPause();
        }
    }

    @Override
    public void onStop() {
        // The callback is notified before super.onStop.
        if (mFragmentLifecycleCallback != null) {
            mFragmentLifecycleCallback.onFragmentStop();
        }
        super.onStop();
    }

    /**
     * Stores the hint first so getUserVisibleHint reflects it even when the fragment is not
     * attached. With a fragment manager it delegates to super; without one it writes the base
     * class fields through reflection. After that, and only when added, it restores images on
     * visible, pushes the hint to children if allowed, and runs loadData the first time the
     * fragment becomes visible.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        mIsVisibleToUser = isVisibleToUser;
        Logger2.log("BaseFragment0:" + getClass().getName() + " : setUserVisibleHint = " + isVisibleToUser);
        if (getFragmentManager() != null) {
            super.setUserVisibleHint(isVisibleToUser);
        } else {
            try {
                // patch setUserVisibleHint fail when getFragmentManager == null
                Class<?> fragmentClz = getClass();
                // Walks up the class hierarchy until it reaches the androidx or platform Fragment
                // class, where the private fields are declared; since this class extends the
                // androidx Fragment, the loop stops there.
                while (!(fragmentClz == Fragment.class || fragmentClz == android.app.Fragment.class)) {
                    fragmentClz = fragmentClz.getSuperclass();
                }

                // getDeclaredField throws NoSuchFieldException when the field is absent; that is
                // caught and printed below, and mDeferStart is then not attempted.
                Field mUserVisibleHint = fragmentClz.getDeclaredField("mUserVisibleHint");
                if (mUserVisibleHint != null) {
                    mUserVisibleHint.setAccessible(true);
                    mUserVisibleHint.setBoolean(this, isVisibleToUser);
                }

                Field mDeferStart = fragmentClz.getDeclaredField("mDeferStart");
                if (mDeferStart != null) {
                    mDeferStart.setAccessible(true);
                    // Set to the inverse of the hint: a fragment hinted invisible has its start
                    // deferred, and a visible one does not.
                    mDeferStart.setBoolean(this, !isVisibleToUser);
                }
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!isAdded())
            return;

        if (isVisibleToUser) {
            restoreImageViewBitmap();
        }

        if (isOnUserHintPerformChildUserHint()) {
            setUserVisibleHintChildFragment(this, isVisibleToUser);
        }

        // First-visible load guard. Example: a pager page created with hint false skips loadData
        // in onActivityCreated; its first setUserVisibleHint(true) loads once, and later toggles
        // do not reload.
        if (isVisibleToUser && !hasLoadData) {
            hasLoadData = true;
            loadData();
            Logger2.log(this + "__setUserVisibleHint_loadData");
        }
    }

    /**
     * Keeps any existing view of the requested state and brings it to front instead of recreating
     * it.
     */
    public void onPageLoadingCompleted(PageState pageState){
        onPageLoadingCompleted(pageState, false);
    }

    /**
     * 页面各状态下切换时加载的view
     *
     * @param pageState 页面状态
     * @param isDelete  是否先移除当前状态已有的view
     */
    public void onPageLoadingCompleted(PageState pageState, boolean isDelete) {
        // Each case removes the other state views from their parents and nulls their fields, then
        // shows the requested one: it reuses an existing view and brings it to front, or asks the
        // subclass getter for a new view and adds it to mContainerView with layoutParams. isDelete
        // forces the requested state's existing view to be rebuilt. Nothing changes while
        // canUpdateUi is false.
        if (!canUpdateUi()) {
            return;
        }
        switch (pageState) {
            // Only this case wraps its getter in try/catch; exceptions from getNetworkErrorView
            // and getNoContentView propagate.
            case LOADING:
                // 网络错误和无数据需要移除页面
                if (null != mNetworkErrorView) {
                    ViewGroup parent = (ViewGroup) mNetworkErrorView.getParent();
                    if (null != parent) {
                        parent.removeView(mNetworkErrorView);
                    }
                    mNetworkErrorView = null;
                }
                if (null != mNoContentView) {
                    ViewGroup parent = (ViewGroup) mNoContentView.getParent();
                    if (null != parent) {
                        parent.removeView(mNoContentView);
                    }
                    mNoContentView = null;
                }

                // 是否需要移除加载页面
                if (isDelete && null != mLoadingView) {
                    ViewGroup parent = (ViewGroup) mLoadingView.getParent();
                    if (null != parent) {
                        parent.removeView(mLoadingView);
                        // HIDE fires only when the loading view actually had a parent to be
                        // removed from.
                        loadingViewCallback(LoadingAction.HIDE);
                    }
                    mLoadingView = null;
                }

                if (null == mLoadingView) {
                    try {
                        mLoadingView = getLoadingView();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (null != mLoadingView && null != mContainerView) {
                        // 恢复子视图可显示性
                        mLoadingView.setVisibility(View.VISIBLE);
                        addLoadStateView((ViewGroup) mContainerView, mLoadingView, layoutParams, pageState);
                        loadingViewCallback(LoadingAction.SHOW);
                    }
                } else {
                    // An existing loading view is reused; bringToFront puts it above the content,
                    // and SHOW fires again on every such call.
                    mLoadingView.bringToFront();
                    loadingViewCallback(LoadingAction.SHOW);
                }
                break;
            case NET_ERROR:
                if (null != mLoadingView) {
                    ViewGroup parent = (ViewGroup) mLoadingView.getParent();
                    if (null != parent) {
                        parent.removeView(mLoadingView);
                        loadingViewCallback(LoadingAction.HIDE);
                    }
                    mLoadingView = null;
                }
                if (null != mNoContentView) {
                    ViewGroup parent = (ViewGroup) mNoContentView.getParent();
                    if (null != parent) {
                        parent.removeView(mNoContentView);
                    }
                    mNoContentView = null;
                }

                if (isDelete && null != mNetworkErrorView) {
                    ViewGroup parent = (ViewGroup) mNetworkErrorView.getParent();
                    if (null != parent) {
                        parent.removeView(mNetworkErrorView);
                    }
                    mNetworkErrorView = null;
                }

                if (null == mNetworkErrorView) {
                    mNetworkErrorView = getNetworkErrorView();
                    if (null != mNetworkErrorView && null != mContainerView) {
                        // 恢复子视图可显示性
                        mNetworkErrorView.setVisibility(View.VISIBLE);
                        addLoadStateView((ViewGroup) mContainerView, mNetworkErrorView, layoutParams, pageState);
                    }
                } else {
                    mNetworkErrorView.bringToFront();
                }
                // The listener is replaced on every NET_ERROR switch, so a change made by
                // setNetworkErrorViewClickable takes effect here. A click returns to LOADING and
                // then calls loadData.
                if (null != mNetworkErrorView) {
                    if (isNetworkErrorViewClickable) {
                        mNetworkErrorView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onPageLoadingCompleted(PageState.LOADING);
                                loadData();
                            }
                        });
                    } else {
                        mNetworkErrorView.setOnClickListener(null);
                    }
                }

                break;
            // Removes all three state views and adds nothing, leaving only the content visible.
            case OK:
                if (null != mNetworkErrorView) {
                    ViewGroup parent = (ViewGroup) mNetworkErrorView.getParent();
                    if (null != parent) {
                        parent.removeView(mNetworkErrorView);
                    }
                    mNetworkErrorView = null;
                }
                if (null != mLoadingView) {
                    ViewGroup parent = (ViewGroup) mLoadingView.getParent();
                    if (null != parent) {
                        parent.removeView(mLoadingView);
                        loadingViewCallback(LoadingAction.HIDE);
                    }
                    mLoadingView = null;
                }
                if (null != mNoContentView) {
                    ViewGroup parent = (ViewGroup) mNoContentView.getParent();
                    if (null != parent) {
                        parent.removeView(mNoContentView);
                    }
                    mNoContentView = null;
                }
                break;
            // No click listener is set here; onDestroyView clears any listener that the subclass
            // getter attached.
            case NO_CONTENT:
                if (null != mNetworkErrorView) {
                    ViewGroup parent = (ViewGroup) mNetworkErrorView.getParent();
                    if (null != parent) {
                        parent.removeView(mNetworkErrorView);
                    }
                    mNetworkErrorView = null;
                }
                if (null != mLoadingView) {
                    ViewGroup parent = (ViewGroup) mLoadingView.getParent();
                    if (null != parent) {
                        parent.removeView(mLoadingView);
                        loadingViewCallback(LoadingAction.HIDE);
                    }
                    mLoadingView = null;
                }

                if (isDelete && null != mNoContentView) {
                    ViewGroup parent = (ViewGroup) mNoContentView.getParent();
                    if (null != parent) {
                        parent.removeView(mNoContentView);
                    }
                    mNoContentView = null;
                }

                if (null == mNoContentView) {
                    mNoContentView = getNoContentView();
                    if (null != mNoContentView && null != mContainerView) {
                        // 恢复子视图可显示性
                        mNoContentView.setVisibility(View.VISIBLE);
                        addLoadStateView((ViewGroup) mContainerView, mNoContentView, layoutParams, pageState);
                    }
                } else {
                    mNoContentView.bringToFront();
                }
                break;
            default:
                break;
        }
    }


    /**
     * 加载中显示的view
     */
    protected abstract View getLoadingView();


    /**
     * 网络错误时显示的view
     */
    protected abstract View getNetworkErrorView();


    /**
     * 无内容时显示的view
     */
    protected abstract View getNoContentView();


    /**
     * 是否可以更新UI，判断一个Fragment在初始化完成后，调用其方法更新UI时是否可以正常刷新界面
     *
     * @return true: 可以更新, false: 不可以更新
     */
    public boolean canUpdateUi() {
        // Requires the fragment to be added, not being removed or detached, with both the host
        // activity and the stored mActivity present and a context available.
        return isAdded() && !isRemoving() && !isDetached() && null != getActivity() && null != mActivity && null != getContext() && mContext != null;

    }

    /**
     * Empty hook for subclasses; nothing in this class calls it.
     */
    public void onRefresh() {

    }

    /**
     * loading view 显示和隐藏时的回调
     *
     * @param action 显示和隐藏的状态
     */
    protected abstract void loadingViewCallback(LoadingAction action);

    /**
     * 用于获取fragment容器布局的LayoutId
     */
    public abstract int getContainerLayoutId();

    /**
     * 在onActivityCreated中调用
     *
     * @param savedInstanceState
     */
    protected abstract void initUi(Bundle savedInstanceState);

    protected abstract void loadData();

    /**
     * Throws NullPointerException before onAttach, as its signature declares.
     */
    public Resources getResourcesSafe() throws NullPointerException {
        return mActivity.getResources();
    }

    /**
     * Returns "" before attach; otherwise Activity.getString, which throws
     * Resources.NotFoundException for an unknown id.
     */
    public String getStringSafe(@StringRes int id) {

        Activity activity = mActivity;
        if (activity == null) {
            return "";
        }

        String string;
        try {
            string = activity.getString(id);
        } finally {
        }
        return string;
    }

    /**
     * Formatted variant; the arguments fill the resource's format placeholders as in
     * String.format.
     */
    public final String getStringSafe(@StringRes int id, Object... formatArgs) {

        Activity activity = mActivity;
        if (activity == null) {
            return "";
        }

        String string;

        try {
            string = activity.getString(id, formatArgs);
        } finally {
        }

        return string;
    }

    /**
     * Returns 0 when detached; otherwise the dimension in whole pixels, so 10dp at density 2.0
     * gives 20.
     */
    public final int getDimenSafe(@DimenRes int id) {

        Activity activity = mActivity;
        if (activity == null || activity.getResources() == null) {
            return 0;
        }

        int dimension;

        try {
            dimension = activity.getResources().getDimensionPixelSize(id);
        } finally {
        }

        return dimension;
    }

    /**
     * Returns 0 when detached, which is transparent black as a colour int; it uses the theme-less
     * Resources.getColor.
     */
    public int getColorSafe(@ColorRes int id) {

        Activity activity = mActivity;
        if (activity != null && activity.getResources() != null) {
            return mActivity.getResources().getColor(id);
        } else {
            return 0;
        }
    }



    @Deprecated
    public void showToastShortCoverLast(@StringRes int id) {

        // Shows nothing when the page can no longer update its UI; the text comes from
        // getStringSafe.
        if (!canUpdateUi()) {
            return;
        }

        String text = getStringSafe(id);
        ToastUtil.showLongToast(text);
    }


    @Deprecated
    public void showToastShort(@StringRes int id) {
        // Ids of zero or below are ignored; the string is resolved through getStringSafe, so a
        // detached fragment shows an empty toast.
        if (id > 0) {
            ToastUtil.showShortToast(getStringSafe(id));
        }
    }


    @Deprecated
    public void showToastShortCoverLast(String message) {

        // Called off the main thread, the message is dropped rather than posted to the main
        // thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        ToastUtil.showShortToast(message);
    }


    @Deprecated
    public void showToastShort(String message) {

        // Null or empty messages are ignored; no attachment check is made.
        if (TextUtils.isEmpty(message)) {
            return;
        }

        ToastUtil.showShortToast(message);

    }


    @Deprecated
    public void showToastLong(String message) {

        // Requires both a non-empty message and an attached activity.
        if (TextUtils.isEmpty(message) || null == mActivity) {
            return;
        }

        ToastUtil.showShortToast(message);
    }


    @Deprecated
    public void showToastLong(int resId) {

        // Ignores ids of zero or below and calls made before attach.
        if (resId <= 0 || null == mActivity) {
            return;
        }

        ToastUtil.showShortToastRes(resId);
    }


    @Deprecated
    public void showSuccessToastShort(int resId) {
        // No id or attachment checks are made before the toast.
        ToastUtil.showLongToastRes(resId);
    }

    @Deprecated
    public void showSuccessToastLong(int resId) {
        // Ignores ids of zero or below and calls made before attach.
        if (resId <= 0 || null == mActivity) {
            return;
        }

        ToastUtil.showLongToastRes(resId);
    }


    @Deprecated
    public void showFailToastShort(int resId) {
        // No id or attachment checks are made before the toast.
        ToastUtil.showInfoToastRes(resId);
    }


    @Deprecated
    public void showFailToastLong(int resId) {
        // Ignores ids of zero or below and calls made before attach.
        if (resId <= 0 || null == mActivity) {
            return;
        }

        ToastUtil.showInfoToastRes(resId);
    }

    @Deprecated
    public void showSuccessToastShort(String message) {
        ToastUtil.showInfoToast(message);
    }

    /**
     * 用于解决在页面离开的时候Toast仍然出现问题
     */
    @Deprecated
    public void showSuccessToastLong(String message) {

        // Requires a non-empty message and an attached activity, so nothing shows once the
        // fragment has left its activity.
        if (TextUtils.isEmpty(message) || null == mActivity) {
            return;
        }

        ToastUtil.showInfoToast(message);
    }


    @Deprecated
    public void showFailToastShort(String message) {
        ToastUtil.showLongToast(message);
    }

    /**
     * 用于解决在页面离开的时候Toast仍然出现问题
     */
    @Deprecated
    public void showFailToastLong(String message) {

        // Same guard as showSuccessToastLong, routed to ToastUtil.showLongToast.
        if (TextUtils.isEmpty(message) || null == mActivity) {
            return;
        }

        ToastUtil.showLongToast(message);
    }

    /**
     * 获取fragment根布局
     */
    public View getContainerView() {
        // When the layout sits inside a wrapper it lies one level deeper under getView, so
        // ViewHelper.getFirstChildOfChild is used; otherwise ViewHelper.getFirstChild.
        if (isViewContained) {
            return ViewHelper.getFirstChildOfChild(getView());
        } else {
            return ViewHelper.getFirstChild(getView());
        }
    }

    public <T extends View> T findViewById(int id) {
        // Searches the fragment's root first and falls back to the whole activity before a view
        // exists. The unchecked cast means a wrong target type fails at the caller with
        // ClassCastException.
        return (T) (mContainerView != null ? mContainerView.findViewById(id) : getActivity().findViewById(id));
    }

    public Window getWindow() {
        if (null == mActivity) {
            // Before onAttach it falls back to the current host activity, returning null when
            // neither is available.
            return null != getActivity() ? getActivity().getWindow() : null;
        }
        return mActivity.getWindow();
    }

    protected Intent intent(Class<?> cls) {
        Intent intent = new Intent(getActivity(), cls);
        // Tags the intent with the caller's activity class name; FLAG_ACTIVITY_REORDER_TO_FRONT
        // brings an existing instance of the target in the task forward instead of creating
        // another.
        intent.putExtra("from_activity", getActivity().getComponentName().getClassName());
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        return intent;
    }

    public void startActivityClass(Class<?> cls) {
        startActivity(intent(cls));
    }

    @Override
    public void startActivity(Intent intent) {
        // Does nothing before attach, instead of the IllegalStateException Fragment.startActivity
        // throws when there is no host.
        if (mActivity == null) {
            return;
        }
        mActivity.startActivity(intent);
    }

    @Override
    public void startActivity(Intent intent, @Nullable Bundle options)
            throws IllegalStateException {
        if (mActivity == null) {
            return;
        }
        // On API 16 and above the options bundle goes straight to the activity; below that the
        // call falls back to Fragment's own startActivity.
        if(Build.VERSION.SDK_INT >= 16) {
            mActivity.startActivity(intent, options);
        }else {
            super.startActivity(intent, options);
        }

    }

    @Override
    public boolean getUserVisibleHint() {
        // Reads this class's own field, so the value written by super or by reflection in
        // setUserVisibleHint is never consulted here.
        return mIsVisibleToUser;
    }

    public boolean isAddFix() {
        // Also true after setIsAdd(true), even when the FragmentManager has not yet attached the
        // fragment.
        return isAdd || isAdded();
    }

    /**
     * Sets the argument2
     *
     * @param arguments2 arguments2 {@link Bundle} by the previous fragment
     */
    public void setArguments2(@Nullable Bundle arguments2) {
        // A second bundle, separate from getArguments; this class does not write it into saved
        // instance state.
        mArguments2 = arguments2;
    }

    public Bundle getArguments2() {
        return mArguments2;
    }

    public void setSlideAble(boolean canSlided) {
        // The SlideView exists only for slidable fragments after onCreateView; before that, or
        // when not slidable, the call only logs.
        if (mSlideView == null) {
            Logger2.log("该fragment不支持滑动，设置无效，请使用另外一个构造函数初始化fragment!");
        } else {
            mSlideView.setSlide(canSlided);
        }
    }

    public void setFullSlideAble(boolean isFullSlide) {
        if (mSlideView == null) {
            Logger2.log("该fragment不支持滑动，设置无效，请使用另外一个构造函数初始化fragment!");
        } else {
            mSlideView.setFullSlideAble(isFullSlide);
        }
    }

    public void setOnFinishListener(SlideView.IOnFinishListener onFinishListener) {
        // A null listener is ignored; without a SlideView neither the field nor the view changes,
        // so calls made before onCreateView are lost.
        if (mSlideView != null && onFinishListener != null) {
            mOnFinishListener = onFinishListener;
            mSlideView.setOnFinishListener(mOnFinishListener);
        }
    }


    /**
     * Walks the ancestor chain and returns false at the first ancestor that is hidden or has a
     * false user-visible hint. Example: with a hidden grandparent, the result is false even though
     * the parent is shown; with no parent it is true.
     */
    protected boolean isParentFraVisible() {
        boolean visible = true;
        Fragment parentFra = getParentFragment();
        while (null != parentFra) {
            if (parentFra.isHidden() || !parentFra.getUserVisibleHint()) {
                visible = false;
                break;
            } else {
                parentFra = parentFra.getParentFragment();
            }
        }
        return visible;
    }

    public void setSlideListener(SlideView.SlideListener listener) {
        // The listener is stored only while a SlideView exists; onActivityCreated re-applies the
        // stored one.
        if (mSlideView != null) {
            mSlideListener = listener;
            mSlideView.setOnSlideListener(listener);
        }
    }

    public void removeFinishListener() {
        // Clears the stored listener as well, so onActivityCreated will not re-attach it.
        mOnFinishListener = null;
        if (null != mSlideView) {
            mSlideView.setOnFinishListener(null);
        }
    }

    public void removeSlideListener() {
        // Clears the stored listener as well, so onActivityCreated will not re-attach it.
        mSlideListener = null;
        if (null != mSlideView) {
            mSlideView.setOnSlideListener(null);
        }
    }

    /**
     * Below Lollipop, clears the background and image drawables of every live registered view not
     * already marked recycled, then marks it true so restoreImageViewBitmap reloads it. Collected
     * entries are skipped here and pruned only in restoreImageViewBitmap.
     */
    public void recycleImageViewBitmap() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            //在5.0及以上版本不回收imageview的bitmap
            return;
        }
        Iterator<WeakKey<ImageView>> iterator = this.mImageViewList.iterator();
        while (iterator.hasNext()) {
            WeakKey<ImageView> item = iterator.next();
            ImageView imageView = item.get();
            if (null != imageView) {
                //只有该imageview的回收状态为false才开始回收
                Object tag = imageView.getTag(R.id.framework_tag_isrecycle);
                // A missing tag counts as not recycled, so a newly registered view is cleared on
                // its first pause.
                if (null == tag || !(boolean) tag) {
                    imageView.setBackgroundDrawable(null);
                    imageView.setImageDrawable(null);
                    imageView.setTag(R.id.framework_tag_isrecycle, true);
                }
            }
        }

    }

    public SlideView.IOnFinishListener getFinishListener() {
        return mOnFinishListener;
    }

    public void setBackHintFragment(boolean isBackHintFragment) {
        mIsBackHintFragment = isBackHintFragment;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    public boolean isBackHintFragment() {
        return mIsBackHintFragment;
    }


    public boolean isRealVisable() {
        // Same gate as onResume's call to onMyResume, plus isResumed.
        return !isHidden() && getUserVisibleHint() && isResumed() && isParentFraVisible();
    }

    public View getCreateNoContentView() {
        // Returns the no-content view currently shown, or null when another state is active.
        return mNoContentView;
    }


    /**
     * 上层fragment下是否有正在播放的media fragment
     */
    public boolean getUnderThisHasPlayFragment() {
        return underThisHasPlayFragment;
    }

    /**
     * 上层fragment下是否有正在播放的media fragment
     */
    public void setUnderThisHasPlayFragment(boolean isHas) {
        this.underThisHasPlayFragment = isHas;
    }

    public void setNetworkErrorViewClickable(boolean networkErrorViewClickable) {
        // Takes effect on the next onActivityCreated or NET_ERROR switch; a listener already
        // attached stays until then.
        isNetworkErrorViewClickable = networkErrorViewClickable;
    }

    public void coverStringBlockError(AssetManager assets) {
        // Through reflection, clears AssetManager's private mStringBlocks and calls its private
        // ensureStringBlocks to build them again; onCreateView's single StringBlock retry relies
        // on it. Any failure, such as the members being absent, is printed and swallowed, and the
        // retry inflation then runs against unchanged assets.
        try {
            Field field = AssetManager.class.getDeclaredField("mStringBlocks");
            field.setAccessible(true);
            Method ensureStringBlocks = AssetManager.class.getDeclaredMethod("ensureStringBlocks");
            ensureStringBlocks.setAccessible(true);
            field.set(assets, null);
            ensureStringBlocks.invoke(assets);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
