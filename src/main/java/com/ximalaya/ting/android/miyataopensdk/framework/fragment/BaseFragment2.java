/*
 * Abstract base fragment that builds this screen's page-state views and, when hosted in
 * MainActivity, keeps that activity's play bar and previous fragment in step with this one. The
 * states are a lazily built looping Lottie loading view, a network-error view with a retry button
 * and a no-content view with an optional button. onPageLoadingCompleted cancels the queued loading
 * task, lets the superclass handle the state, then calls one of four overridable hooks. onMyResume
 * queues a status bar update as an OnDoneListener, and onCreateAnimation runs and clears those
 * listeners either at once or after the enter animation ends. Delayed work goes through
 * TaskDispatcher tagged with this fragment; tracked tasks are cancelled in onPause and tagged
 * tasks are removed in onDestroy.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.airbnb.lottie.LottieAnimationView;
import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.ui.callback.OnDoneListener;
import com.ximalaya.ting.android.miyataopensdk.helper.FeatureFlags;
import com.ximalaya.ting.android.miyataopensdk.helper.TaskDispatcher;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.Navigator;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.DrawableUtil;
import com.ximalaya.ting.android.miyataopensdk.support.Logger2;
import com.ximalaya.ting.android.miyataopensdk.framework.activity.BaseFragmentActivity;
import com.ximalaya.ting.android.miyataopensdk.framework.view.SlideView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.TitleBar;
import com.ximalaya.ting.android.miyataopensdk.framework.view.XmLottieAnimationView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public abstract class BaseFragment2 extends BaseActivityLikeFragment {
    /**
     * 无内容时的图标
     */
    private int noContentImage = R.drawable.host_no_content;

    /**
     * 无内容时按钮的背景
     */
    private int buttonBackground = R.drawable.host_bg_rect_stroke_0d000000_radius_4;

    /**
     * 无内容时的文字1
     */
    private String noContentTitle = "暂无内容";

    /**
     * 无内容时的文字2
     */
    private String noContentSubtitle = "";

    /**
     * 无内容时按钮的文字
     */
    private String noContentButtonText = "去看看";

    /**
     * 内容出现与顶部的距离
     */
    private int contentTopMargin = 0;

    /**
     * 无内容时按钮的文字颜色
     */
    private int noContentButtonColor = 0;

    /**
     * When set, onDestroy calls navigate with this class, fid and requestArgs, then clears both
     * fields.
     */
    protected Navigator requestManager;

    private Object[] requestArgs;

    private TextView titleView;

    protected TitleBar titleBar;

    /**
     * 用于统一管理界面状态
     */
    private LoadingView pageCallback;

    /**
     * When true, isContentLocked reports true, which stops the status bar update queued in
     * onMyResume.
     */
    private boolean hiddenPending;

    /**
     * When true, onHiddenChanged does not reach the superclass.
     */
    private boolean skipHiddenCallback;

    /**
     * 状态回调
     */
    private Set<StateCallback> stateCallbacks;

    /**
     * Told onSlideKeep and onSlideStart by notifyKeepFragment and notifySlideStart; dropped in
     * onDestroy.
     */
    private SlideActionListener slideListener;

    /**
     * Created together with loadingView; rewound and played on SHOW, cancelled on any other
     * action.
     */
    private XmLottieAnimationView loadingAnimationView;

    /**
     * Inflated once on the first getLoadingView call and reused afterwards.
     */
    private View loadingView;

    /**
     * When true, the end of an enter animation skips notifyKeepFragment.
     */
    protected boolean visibilityHandled = false;

    /**
     * Moves the page to LOADING; every onPageLoadingCompleted call cancels it first, so a queued
     * run cannot replace a state reported before it fires.
     */
    private Runnable loadingTimeoutTask = () -> showLoadingState();

    /**
     * Holds only tasks posted through postTaskDelayedTracked, so onPause can cancel exactly those.
     */
    private List<Runnable> pendingRunnables = new ArrayList<>();

    public BaseFragment2() {

    }

    /**
     * Passes the animation flag, container id and finish listener unchanged to the superclass.
     */
    public BaseFragment2(boolean isAnimationApply, int containerId, @Nullable SlideView.IOnFinishListener finishListener) {
        super(isAnimationApply, containerId, finishListener);
    }

    /**
     * && binds tighter than ||, so the result is true when the fragment is locked, or when it sits
     * in MainActivity but is not its current fragment; a fragment in another activity that is not
     * locked gives false.
     */
    private boolean shouldIgnoreResume() {
        return isFragmentLocked() || getActivity() instanceof MainActivity && !equals(((MainActivity) getActivity()).getCurrentFragment());
    }

    /**
     * Builds the bar only when showTitleBar() is true and the container exists and is still empty,
     * so calling this again does not inflate a second bar.
     */
    private void initTitleBar() {
        if (!showTitleBar()) {
            return;
        }
        ViewGroup funcContainer = (ViewGroup) findViewById(getTitleBarContainerId());
        if (funcContainer != null && funcContainer.getChildCount() <= 0) {
            titleBar = new TitleBar(mActivity)
                    .inflate(funcContainer)
                    .addAction(TitleBar.ActionType.TITLE(), null)
                    .addAction(TitleBar.ActionType.BACK(), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            goBack();
                        }
                    })
                    .create();
            // Gives the back control a spoken label for accessibility services.
            titleBar.getBack().setContentDescription("返回");

            onTitleBarCreated(titleBar);
        }
    }

    /**
     * 显示loading
     */
    private void showLoadingState() {
        // Goes through onPageLoadingCompleted so both the superclass handling and the
        // onLoadingShown hook run.
        onPageLoadingCompleted(PageState.LOADING);
    }

    /**
     * No-op when detached or hosted outside MainActivity.
     */
    public void hideMainActivityTabs() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hidePlayBar();
        }
    }

    public void showMainActivityTabs() {
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showPlayBar();
        }
    }

    /**
     * 更新mainactivity的边距
     */
    public void updateMainActivityTabs() {
        // Called from onCreateView, before the superclass creates the view.
        if (getActivity() == null) {
            return;
        }

        if (getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).updateFragmentMargin();
        }
    }

    /**
     * 设置无内容时的标题
     */
    protected void setNoContentTitle(String title) {
        if (title != null) {
            this.noContentTitle = title;
        }
    }

    /**
     * True while the fragment is locked or a hide is pending; gates the status bar update queued
     * in onMyResume.
     */
    protected boolean isContentLocked() {
        return isFragmentLocked() || hiddenPending;
    }

    /**
     * The titleView branch ignores a null title, but the title bar branch passes null through to
     * setText.
     */
    public void setTitleText(String title) {
        if (titleView != null && title != null) {
            titleView.setText(title);
        }

        if (titleBar != null) {
            View titleText = titleBar.getTitle();

            if (titleText instanceof TextView) {
                ((TextView) titleText).setText(title);
            }
        }
    }

    @Override
    protected View getLoadingView() {
        // If inflation succeeds but a later step throws, the partly set up view is still cached
        // and returned, and later calls reuse it; if inflation itself fails, null is returned and
        // the next call tries again.
        if (loadingView != null) {
            return loadingView;
        }

        try {
            loadingView = View.inflate(getActivity(),
                    R.layout.host_loading_view_progress, null);
            loadingAnimationView = loadingView.findViewById(R.id.host_loading_view_progress_xmlottieview);
            loadingAnimationView.setImageAssetsFolder("host_loading/");
            loadingAnimationView.setAnimation("host_loading/loading.json");
            loadingAnimationView.loop(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return loadingView;
    }

    @Override
    protected View getNetworkErrorView() {
        // Builds a new view on every call; returns null if inflation throws.
        View view = null;
        try {
            view = View.inflate(getActivity(), R.layout.host_no_net_layout, null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (view != null) {
            TextView retry = view.findViewById(R.id.btn_no_net);
            if (retry != null) {
                retry.setVisibility(View.VISIBLE);
                if (contentTopMargin > 0 && retry.getLayoutParams() instanceof LinearLayout.LayoutParams) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) retry.getLayoutParams();
                    lp.topMargin = contentTopMargin;
                    retry.setLayoutParams(lp);
                }
                // Retry shows the loading state first, then calls loadData.
                retry.setOnClickListener(v -> onRetryClicked(v));
            }
        }

        return view;
    }

    @Override
    protected View getNoContentView() {
        // Builds a new layout on each call; onNoContentClick is bound to the button when
        // showNoContentButton() is true, otherwise to the image.
        boolean showButton = showNoContentButton();

        View view = View.inflate(getActivity(), R.layout.host_no_content_layout, null);
        ImageView image = view.findViewById(R.id.image_no_content);
        if (contentTopMargin > 0 && image.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) image.getLayoutParams();
            lp.topMargin = contentTopMargin;
            image.setLayoutParams(lp);
        }
        //是否让图标在没有内容的时候隐藏起来
        if (isNoContentImageVisible()) {
            image.setImageResource(noContentImage);
            image.setVisibility(View.VISIBLE);
        } else {
            image.setVisibility(View.GONE);
        }

        TextView tvNoContentTitle = view.findViewById(R.id.tv_no_content_title);
        if (!TextUtils.isEmpty(noContentTitle)) {
            tvNoContentTitle.setText(noContentTitle);
        } else {
            tvNoContentTitle.setVisibility(View.GONE);
        }
        onNoContentTitleBound(tvNoContentTitle);

        TextView tvNoContentSubtitle = view.findViewById(R.id.tv_no_content_subtitle);
        if (!TextUtils.isEmpty(noContentSubtitle)) {
            tvNoContentSubtitle.setText(noContentSubtitle);
        } else {
            tvNoContentSubtitle.setVisibility(View.GONE);
        }

        if (showButton) {
            TextView btnNoContent = view.findViewById(R.id.btn_no_content);
            btnNoContent.setVisibility(View.VISIBLE);
            btnNoContent.setText(noContentButtonText);
            // Skipped for 0 so the layout's own text color stays.
            if (noContentButtonColor != 0) {
                btnNoContent.setTextColor(noContentButtonColor);
            }
            btnNoContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNoContentClick(v);
                }
            });
            //使用兼容包提供的方法兼容一下版本
            DrawableUtil.setBackgroundCompat(btnNoContent, ContextCompat.getDrawable(mActivity, buttonBackground));
        } else {
            // Without a button the image becomes the click target, so onNoContentClick stays
            // reachable.
            image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onNoContentClick(v);
                }
            });
        }

        return view;
    }

    /**
     * 标题栏容器的id
     */
    public int getTitleBarContainerId() {
        // Default id 0; subclasses return the id of the layout that holds the title bar.
        return 0;
    }

    /**
     * 在这里接动画监听事件
     *
     * @param transit  动画类型
     * @param enter    是否进入
     * @param nextAnim 动画资源
     */
    @Nullable
    public Animation.AnimationListener createAnimationListener(int transit, boolean enter, int nextAnim) {
        // Whatever this returns is chained ahead of the fragment's own listener in
        // onCreateAnimation; null is allowed.
        return null;
    }

    protected void onNoContentClick(View view) {

    }

    protected void onTitleBarCreated(TitleBar titleBar) {

    }

    protected void onNoContentTitleBound(View noContentTitle) {

    }

    protected boolean showNoContentButton() {
        return false;
    }

    protected boolean showTitleBar() {
        return true;
    }

    /**
     * Read in onMyResume to decide whether MainActivity shows or hides its play bar.
     */
    protected boolean isMainTabVisible() {
        return true;
    }

    /**
     * Read when the queued status bar update runs; true sets light status bar mode and skips the
     * status-bar-shown call.
     */
    protected boolean isLightStatusBar() {
        return false;
    }

    /**
     * True blocks both the play bar update and the status bar update on resume.
     */
    protected boolean isFragmentLocked() {
        return false;
    }

    protected boolean isNoContentImageVisible() {
        return true;
    }

    @Override
    protected void loadingViewCallback(LoadingAction loadingAction) {
        // Does nothing until getLoadingView has built the view; SHOW sets progress back to 0
        // before playing, so each show starts from the first frame.
        if (loadingView == null) {
            return;
        }

        if (loadingAction == LoadingAction.SHOW) {
            if (loadingAnimationView != null) {
                loadingAnimationView.setProgress(0F);
                loadingAnimationView.playAnimation();
            }
        } else {
            if (loadingAnimationView != null) {
                loadingAnimationView.cancelAnimation();
            }
        }
    }

    /**
     * Passed as isFinished to notifyKeepFragment and notifySlideStart when an animation settles.
     */
    protected boolean isKeepFragmentOnEnd() {
        return false;
    }

    /**
     * 网络错误回调
     */
    protected void onNetErrorShown() {

    }

    /**
     * 无数据的回调
     */
    protected void onNoContentShown() {

    }

    /**
     * 数据正确的回调
     */
    @CallSuper
    protected void onContentLoaded() {

    }

    /**
     * loading数据的回调
     */
    @CallSuper
    protected void onLoadingShown() {

    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        // The page callback, slide listener and title bar are set up before the superclass call;
        // the finish listener is wrapped after it, around whatever getFinishListener returns at
        // that point.
        if (mActivity instanceof LoadingView) {
            pageCallback = (LoadingView) mActivity;
        }

        // A slide start shows the previous fragment and keepFragment hides it again, both marked
        // as coming from the lifecycle.
        setSlideListener(new SlideView.SlideListener() {
            @Override
            public void slideStart() {
                notifySlideStart(false, true);
            }

            @Override
            public void keepFragment() {
                notifyKeepFragment(false, true);
            }

            @Override
            public void slideEnd() {
            }
        });

        // titleBar支持
        initTitleBar();

        super.onActivityCreated(bundle);

        SlideView.IOnFinishListener originFinishListener = getFinishListener();
        setOnFinishListener(new FinishListenerWrapper(originFinishListener));
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // 查找是否处于ManageFragment中
        Fragment target = this;
        // Starts at the direct parent and stops at the first ManageFragment ancestor, or at null
        // when there is none.
        do {
            target = target.getParentFragment();
        } while (!(target instanceof ManageFragment) && target != null);

        // The play bar is updated only in MainActivity, when this fragment is nested in a
        // ManageFragment or the activity's ManageFragment holds at least one fragment, and
        // shouldIgnoreResume() is false.
        if (getActivity() instanceof MainActivity
                && (target instanceof ManageFragment
                || ((MainActivity) getActivity()).getManageFragment().getFragmentCount() > 0)) {
            if (!shouldIgnoreResume()) {
                if (isMainTabVisible()) {
                    showMainActivityTabs();
                } else {
                    hideMainActivityTabs();
                }
            }
        }
        // Deferred as an OnDoneListener: onCreateAnimation runs and clears callbacks either at
        // once when there is no animation or after the enter animation ends.
        addCallback(new OnDoneListener() {
            @Override
            public void onDone() {
                if (!isContentLocked()) {
                    if (isLightStatusBar()) {
                        FeatureFlags.setLightStatusBar(BaseFragment2.this.getWindow(), true);
                    } else {
                        FeatureFlags.setLightStatusBar(BaseFragment2.this.getWindow(), false);

                        if (isStatusBarShown()) {
                            FeatureFlags.setStatusBarShown(BaseFragment2.this.getWindow(), true);
                        } else {
                            FeatureFlags.setStatusBarShown(BaseFragment2.this.getWindow(), false);
                        }
                    }
                }
            }
        });

        //状态回调
        if (stateCallbacks != null) {
            for (StateCallback callback : stateCallbacks) {
                callback.onStateChanged();
            }
        }
    }

    @Override
    public void onPageLoadingCompleted(PageState state) {

        // Cancelled before anything else, so a queued loading task cannot override the state
        // reported now.
        cancelDelayedRunnable(loadingTimeoutTask);

        super.onPageLoadingCompleted(state);

        // Any other state reaches the superclass but none of these hooks.
        switch (state) {
            case NO_CONTENT:
                onNoContentShown();
                break;

            case NET_ERROR:
                onNetErrorShown();
                break;

            case LOADING:
                onLoadingShown();
                break;

            case OK:
                onContentLoaded();
                break;
        }
    }

    protected boolean isStatusBarShown() {
        // Reads a static flag that every fragment shares and returns its inverse.
        return  !BaseFragmentActivity.sStatusBarTextColor;
    }

    private void onRetryClicked(View v) {
        onPageLoadingCompleted(PageState.LOADING);
        loadData();
    }

    public LoadingView getPageCallback() {
        return pageCallback;
    }

    public TitleBar getTitleBar() {
        return titleBar;
    }

    @Nullable
    protected ManageFragment getManageFragment() {
        if (getActivity() instanceof MainActivity) {
            return ((MainActivity) getActivity()).getManageFragment();
        }
        return null;
    }

    public String getLogicName() {
        return getPageLogicName();
    }

    @Override
    public final Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        // enabled and active are set only for an entering fragment with a positive animation
        // resource; for example, enter with nextAnim 5 sets both true, and an exit sets both
        // false.
        paused = true;

        //当需要动画的时候,我们才开启 Active
        enabled = enter && nextAnim > 0;
        active = enter && nextAnim > 0;

        // With no animation, a visible entering fragment hides the previous one at once, and
        // queued callbacks run synchronously before being cleared.
        if (nextAnim <= 0) {
            if (enter && !isHidden()) {
                notifyKeepFragment(isKeepFragmentOnEnd(), false);
            }

            if (callbacks != null) {
                for (OnDoneListener callback : callbacks) {
                    callback.onDone();
                }
                //执行完成之后需要删除
                clearCallbacks(enter);
            }

            active = false;
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        if (getActivity() == null || nextAnim <= 0) {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }

        Animation anim = AnimationUtils.loadAnimation(getActivity(), nextAnim);

        if (enter) {
            Animation.AnimationListener enterListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    // Skips all work when the UI can no longer be updated.
                    if (!canUpdateUi()) {
                        return;
                    }

                    active = false;

                    if (!isHidden() && !visibilityHandled) {
                        notifyKeepFragment(isKeepFragmentOnEnd(), false);
                    }

                    if (callbacks != null) {
                        // 回调延后到下一次消息处理时执行
                        postTask(() -> notifyEndCallbacks(enter));
                    }
                }

                private void notifyEndCallbacks(boolean enter) {
                    if (callbacks != null) {
                        for (OnDoneListener callback : callbacks) {
                            callback.onDone();
                        }
                    }

                    //执行完成之后需要删除
                    clearCallbacks(enter);
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    // Marks the transition as running while the enter animation plays.
                    active = true;
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };
            anim.setAnimationListener(new ChainedAnimationListener(
                    enterListener, createAnimationListener(transit, enter, nextAnim)));

        } else {
            Animation.AnimationListener exitListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Only a fragment that is hidden when its exit animation ends shows the
                    // previous fragment again.
                    if (!isHidden() || !canUpdateUi()) {
                        return;
                    }

                    notifySlideStart(isKeepFragmentOnEnd(), false);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            };

            anim.setAnimationListener(new ChainedAnimationListener(exitListener,
                    createAnimationListener(transit, enter, nextAnim)));
        }

        return anim;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        updateMainActivityTabs();
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Tagged tasks are removed before the superclass tears down, so none run during teardown.
        TaskDispatcher.removeByTag(this);
        super.onDestroy();

        if (titleBar != null) {
            titleBar.release();
        }

        if (requestManager != null) {
            // Called once with the stored arguments; clearing the fields afterwards keeps the call
            // from repeating.
            requestManager.navigate(getClass(), fid, requestArgs);
            requestArgs = null;
            requestManager = null;
        }

        // Detaches the finish and slide listeners set up in onActivityCreated.
        removeFinishListener();
        removeSlideListener();
        requestManager = null;
        if (slideListener != null) {
            slideListener = null;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 在destroy view时清空callbacks
        if (stateCallbacks != null) {
            stateCallbacks.clear();
        }
    }

    /**
     * MainActivity hides the previous fragment first; then slideListener is told.
     */
    public void notifyKeepFragment(boolean isFinished, boolean fromLifecycle) {
        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).hidePreFragment(isFinished, fromLifecycle);
        }

        if (slideListener != null) {
            slideListener.onSlideKeep();
        }
    }

    /**
     * Mirror of notifyKeepFragment: MainActivity shows the previous fragment, then slideListener
     * is told.
     */
    public void notifySlideStart(boolean isFinished, boolean fromLifecycle) {

        if (getActivity() != null && getActivity() instanceof MainActivity) {
            ((MainActivity) getActivity()).showPreFragment(isFinished, fromLifecycle);
        }

        if (slideListener != null) {
            slideListener.onSlideStart();
        }
    }

    /**
     * Ignored when the activity is gone or finishing, or is not a MainActivity.
     */
    public void startPlayFragmentWithIndex(View view, int index, int pageId) {
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        if (activity instanceof MainActivity) {
            ((MainActivity) activity).startPlayFragmentWithIndex(view, index, pageId);
        }
    }

    public void setNoContentButtonText(String text) {
        this.noContentButtonText = text;
    }

    public void setNoContentButtonColor(int noContentButtonColor) {
        this.noContentButtonColor = noContentButtonColor;
    }

    /**
     * Null is ignored; otherwise the runnable is passed to TaskDispatcher.cancel.
     */
    public void cancelDelayedRunnable(Runnable r) {
        if (r == null) return;
        TaskDispatcher.cancel(r);
    }

    /**
     * 延迟执行，onPause时取消
     */
    public void postTaskDelayedTracked(long delay, Runnable r) {
        // Unlike postTaskDelayed, the runnable is also recorded so onPause can cancel it; both are
        // tagged with this fragment.
        if (r == null) return;
        pendingRunnables.add(r);
        TaskDispatcher.postDelayedWithTag(this, r, delay);
    }

    public void postTask(Runnable r) {
        if (r == null) return;
        TaskDispatcher.postWithTag(this, r);
    }

    public void postTaskDelayed(Runnable r, long delay) {
        if (r == null) return;
        TaskDispatcher.postDelayedWithTag(this, r, delay);
    }

    /**
     * 设置button的背景
     */
    public void setButtonBackground(int buttonBackground) {
        // Zero and negative ids are ignored, leaving the current background.
        if (buttonBackground > 0) {
            this.buttonBackground = buttonBackground;
        }
    }

    /**
     * @param margin 顶部间距
     */
    public void setContentTopMargin(int margin) {
        this.contentTopMargin = margin;
    }

    /**
     * 开启一个fragment
     *
     * @param childFragment childFragment
     * @param relatedView   不为空时由 MainActivity 以该 view 开启
     * @param refViewID     进入动画
     * @param pushResId     退出动画
     */
    public void startFragmentWithAnimation(Fragment childFragment, View relatedView, int refViewID, int pushResId) {
        // In debug builds, logs the caller's stack trace for each fragment start.
        if (Logger2.isDebug) {
            Logger2.log("base startfragment " + Log.getStackTraceString(new Throwable()));
        }
        final Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // The transaction is built on the UI thread, so this method may be called from any thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (activity instanceof MainActivity) {
                    // A non-null relatedView makes MainActivity open the fragment from that view;
                    // otherwise the two animation ids go to startFragmentWithAnim.
                    if (relatedView != null) {
                        ((MainActivity) activity).startFragmentWithView(childFragment, relatedView);
                    } else {
                        ((MainActivity) activity).startFragmentWithAnim(childFragment, refViewID, pushResId);
                    }
                } else {
                    if (CommonUtil.isActivityAlive(activity)) {
                        FragmentTransaction fragmentTransaction = null;
                        if (getFragmentManager() != null) {
                            fragmentTransaction = getFragmentManager().beginTransaction();
                        }
                        if (fragmentTransaction == null) {
                            return;
                        }
                        try {
                            // Custom animations apply only when both ids are non-zero; otherwise
                            // the default right-slide pair is used, and the same pair also serves
                            // the pop.
                            if (refViewID != 0 && pushResId != 0) {
                                fragmentTransaction.setCustomAnimations(refViewID, pushResId, refViewID, pushResId);
                            } else {
                                fragmentTransaction.setCustomAnimations(R.anim.framework_slide_in_right, R.anim.framework_slide_out_right, R.anim.framework_slide_in_right, R.anim.framework_slide_out_right);
                            }
                            // Adds the child over the activity's content root, puts it on the back
                            // stack and commits even after state has been saved.
                            fragmentTransaction.add(android.R.id.content, childFragment);
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commitAllowingStateLoss();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                }
            }
        });
    }


    /**
     * 开启一个fragment
     *
     * @link startFragmentWithAnimation
     */
    public void startFragment(Fragment childFragment) {
        // Uses the default animations and no related view.
        startFragmentWithAnimation(childFragment, null, 0, 0);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // While skipHiddenCallback is set, hidden changes do not reach the superclass.
        if (!skipHiddenCallback) {
            super.onHiddenChanged(hidden);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the user's view resets the page callback, as onPause also does.
        if (isVisibleToUser == false) {
            if (pageCallback != null) {
                pageCallback.reset();
            }
        }
    }


    @Override
    public void onPause() {

        //清空loading
        if (pageCallback != null) {
            pageCallback.reset();
        }

        //状态回调
        if (stateCallbacks != null) {
            for (StateCallback callback : stateCallbacks) {
                callback.onStateChanged();
            }
        }

        //取消延迟任务
        for (Runnable r : pendingRunnables) {
            cancelDelayedRunnable(r);
        }
        // Cleared after cancelling, so each runnable is cancelled at most once per pause.
        pendingRunnables.clear();

        super.onPause();
    }


    public interface StateCallback {
        void onStateChanged();
    }

    private void clearCallbacks(boolean enter) {
        callbacks.clear();
    }

    /**
     * 移动监听
     */
    public interface SlideActionListener {
        void onSlideStart();

        void onSlideKeep();
    }

    /**
     * Forwards each animation event to the subclass listener first, then the fragment's own
     * one. Nothing is forwarded once canUpdateUi() is false, so neither listener ever sees a
     * late event on a detached fragment.
     */
    public class ChainedAnimationListener implements Animation.AnimationListener {
        private Animation.AnimationListener ownListener;
        private Animation.AnimationListener subclassListener;

        public ChainedAnimationListener(Animation.AnimationListener ownListener,
                                        Animation.AnimationListener subclassListener) {
            this.ownListener = ownListener;
            this.subclassListener = subclassListener;
        }

        @Override
        public void onAnimationStart(Animation animation) {
            if (!canUpdateUi()) {
                return;
            }

            if (subclassListener != null) {
                subclassListener.onAnimationStart(animation);
            }

            if (ownListener != null) {
                ownListener.onAnimationStart(animation);
            }
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            if (!canUpdateUi()) {
                return;
            }

            if (subclassListener != null) {
                subclassListener.onAnimationEnd(animation);
            }

            if (ownListener != null) {
                ownListener.onAnimationEnd(animation);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
            if (!canUpdateUi()) {
                return;
            }

            if (subclassListener != null) {
                subclassListener.onAnimationRepeat(animation);
            }

            if (ownListener != null) {
                ownListener.onAnimationRepeat(animation);
            }
        }
    }

    /**
     * Shows the previous fragment before delegating the finish; returns false when there is no
     * delegate.
     */
    class FinishListenerWrapper implements SlideView.IOnFinishListener {
        private SlideView.IOnFinishListener delegate;

        public FinishListenerWrapper(SlideView.IOnFinishListener delegate) {
            this.delegate = delegate;
        }

        @Override
        public boolean onFinish() {
            notifySlideStart(false, false);

            if (delegate != null) {
                return delegate.onFinish();
            } else {
                return false;
            }
        }
    }
}
