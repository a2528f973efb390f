/*
 * Book city screen with a top carousel of recommended novels, a feed ad, and a bottom banner ad
 * that slides in and out on swipes. It also asks NovelManager to show a novel fragment in its
 * container. onCreateView wires the views and calls initData, unless this is the first use and
 * there is no network. initData fills the carousel from local storage and from the network, then
 * requests the banner ad; both recommendation loads write the shared recommendNovels list on the
 * main thread. The fragment listens for network changes to retry a first-use load when the
 * connection returns, reloads the feed ad on each resume, and reports exposure events through
 * EventReporter.
 */
package com.smart.app.jijia.novel.bookcity;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.google.android.material.R;
import com.smart.app.jijia.novel.BaseFragment;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.api.NovelApi;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.api.impl.NovelManager;
import com.smart.app.jijia.novel.data.PreferenceUtil;
import com.smart.app.jijia.novel.task.BackgroundTask;
import executor.TaskExecutor;
import com.smart.app.jijia.novel.util.CollectionUtil;
import com.smart.app.jijia.novel.util.DensityUtil;
import com.smart.app.jijia.novel.util.NetworkUtil2;
import com.smart.app.jijia.novel.util.ScreenUtil;
import com.smart.app.jijia.novel.model.NovelConfig;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.network.NetworkChangeManager;
import com.smart.app.jijia.novel.network.NetworkListener;
import com.smart.app.jijia.novel.topbanner.GlideImageLoader;
import com.smart.app.jijia.novel.widget.MyFrameLayout;
import com.smart.app.jijia.novel.widget.PageErrorView;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.topbanner.Banner;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BookCityFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BookCityFragment extends BaseFragment implements NetworkListener {

    private static final String TAG = BookCityFragment.class.getSimpleName();

    /**
     * Ad position id passed to getFeedAdView for the feed ad slot.
     */
    private String feedAdPositionId = "E432";

    private MyFrameLayout touchLayout;
    private Banner topBanner;
    private FrameLayout bottomBannerContainer;
    /**
     * Carousel data shared by the local load, the network load and topBanner, which is given this
     * same list object in onCreateView; it is only changed inside main-thread runnables.
     */
    private List<NovelItem> recommendNovels = new ArrayList<>();
    private FrameLayout feedAdContainer;
    private View bannerContainer;
    /**
     * Time of the last successful feed ad load, written in loadAdSuccess.
     */
    private long lastAdLoadTime;
    private View feedAdLayout;
    private PageErrorView errorView;

    public BookCityFragment() {
        // Required empty public constructor
    }

    /**
     * Slides the banner down by its own height over 200 ms, only when it holds an ad and is fully
     * shown at translationY 0; for a 150 px banner it animates 0 to 150.
     */
    private void hideBottomBanner() {
        if (bottomBannerContainer.getChildCount() > 0 && bottomBannerContainer.getTranslationY() == 0) {
            float[] floats = new float[2];
            floats[0] = bottomBannerContainer.getTranslationY();
            floats[1] = bottomBannerContainer.getTranslationY() + bottomBannerContainer.getHeight();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomBannerContainer, "translationY", floats);
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }

    /**
     * Reverse of hideBottomBanner: it runs only when the banner sits exactly one height down, so
     * for a 150 px banner it animates 150 back to 0. While an animation is midway, neither
     * method's condition holds and the swipe does nothing.
     */
    private void showBottomBanner() {
        if (bottomBannerContainer.getChildCount() > 0 && bottomBannerContainer.getTranslationY() == bottomBannerContainer.getHeight()) {
            float[] floats = new float[2];
            floats[0] = bottomBannerContainer.getTranslationY();
            floats[1] = bottomBannerContainer.getTranslationY() - bottomBannerContainer.getHeight();
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(bottomBannerContainer, "translationY", floats);
            objectAnimator.setDuration(200);
            objectAnimator.start();
        }
    }

    /**
     * Fetches recommended novels from the network for the carousel, reporting request_recommend
     * before the call and resp_recommend when a result arrives, both with position=top_banner.
     */
    private void requestRecommendNovels() {
        // Any configured extra range with start 1 and end 0 turns off the carousel
        // recommendations, so nothing is requested or reported.
        for (NovelConfig.NovelRange range : ConfigDataHelper.getConfig().getExtraRanges()) {
            if (range.getStart() == 1 && range.getEnd() == 0) return;
        }
        final DataMap map = DataMap.create();
        map.putString("position", "top_banner");
        EventReporter.onEvent(getContext(), "request_recommend", map);
        // Recommendations are requested and later saved under the same type value 3 that
        // loadRecommendFromDb reads, with the item count capped by the config limit.
        NovelFacade.loadRecommendNovels(MyApplication.getInstance().getApplicationContext(),
                3,
                ConfigDataHelper.getConfig().getLimit(),
                new NovelApi.ResultCallback() {
            @Override
            public void onResult(List<NovelItem> novelItems) {
                // The result can arrive after the fragment has left its activity; getActivity()
                // then returns null and the result is dropped.
                FragmentActivity activity = getActivity();
                if (activity == null) return;
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        DebugLogUtil.debug("BookCityFragment", "getRecommendFeedNovel...");
                        // resp_recommend is reported for every result that reaches the UI thread,
                        // including empty ones.
                        EventReporter.onEvent(getContext(), "resp_recommend", map);
                        // An empty or null result keeps whatever the local load already placed in
                        // the list and on screen.
                        if (CollectionUtil.isEmpty(novelItems)) return;
                        DebugLogUtil.debug("BookCityFragment", "getRecommendFeedNovel..." + novelItems.size());
                        // A non-empty network result replaces the list contents rather than
                        // appending, so it overrides any locally loaded items.
                        recommendNovels.clear();
                        recommendNovels.addAll(novelItems);
                        // Saves the fresh items so the next loadRecommendFromDb can show them
                        // before the network answers.
                        NovelFacade.saveNovels(getContext(), 3, novelItems);
                        if (recommendNovels.size() > 0) {
                            topBanner.setVisibility(View.VISIBLE);
                            topBanner.update(recommendNovels);
                            bannerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        });
    }

    /**
     * Shows previously saved recommendations while the network request is pending; the read runs
     * on the TaskExecutor background thread and the list update is posted to the main looper.
     */
    private void loadRecommendFromDb() {
        // Same extra-range check as requestRecommendNovels, so both loads are skipped together.
        for (NovelConfig.NovelRange range : ConfigDataHelper.getConfig().getExtraRanges()) {
            if (range.getStart() == 1 && range.getEnd() == 0) return;
        }
        TaskExecutor.Holder.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                final List<NovelItem> data = NovelFacade.loadNovels(getContext(), 3);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Saved items are added only when the list is still empty, so a network
                        // result that arrived first is not mixed with older saved items.
                        if (recommendNovels.size() <= 0) {
                            for(NovelItem point : data) {
                                DebugLogUtil.debug(TAG, "getRecommendDataFromDB.point.." + point.getName());
                                recommendNovels.add(point);
                            }
                        }
                        if (recommendNovels.size() > 0) {
                            topBanner.setVisibility(View.VISIBLE);
                            topBanner.update(recommendNovels);
                            bannerContainer.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        });
    }

    /**
     * Starts the three loads; the two recommendation loads run asynchronously and either may
     * finish first.
     */
    private void initData() {
        DebugLogUtil.debug(TAG, "initData");
        // Clearing the first-use flag makes later onCreateView calls go straight to initData and
        // stops onNetworkStateChange from retrying.
        PreferenceUtil.putBoolean("bookcity_first_used", false);
        errorView.setVisibility(View.GONE);
        // 先从DB加载推荐数据
        loadRecommendFromDb();
        // 请求推荐
        requestRecommendNovels();
        // 加载banner广告
        loadBottomBannerAd();
    }

    /**
     * Requests a bottom banner ad sized to the full screen width, with a height set by the
     * config's end ratio; both sizes are converted from pixels to dp for the ad request.
     */
    private void loadBottomBannerAd() {
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        float ratio = ConfigDataHelper.getConfig().getEndRatio();
        // Example: a 1080 px wide screen with ratio 0.15 gives a height of 162 px.
        int height = (int) (screenWidth * ratio);
        DebugLogUtil.debug(TAG, "height=" + height + "screenWidth=" + screenWidth + "aaaa" + ConfigDataHelper.getConfig().getEndRatio());
        int hdp = DensityUtil.pxToDp(this.getActivity(), height);
        int wdp = DensityUtil.pxToDp(this.getActivity(), screenWidth);
        JJAdManager.getInstance().getBannerAdView(getContext(),
                "11", "F434", new JJAdManager.AdEventListener() {
                    @Override
                    public void onAdClose() {
                        // Once the ad is closed the container is GONE, so onSwipe and onResume no
                        // longer move it.
                        bottomBannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onAdLoaded(AdBaseView adBaseView) {
                        // Only a view that actually has content is shown, so an empty ad never
                        // reveals the container.
                        if (adBaseView != null && adBaseView.getChildCount() > 0) {
                            bottomBannerContainer.setVisibility(View.VISIBLE);
                            bottomBannerContainer.addView(adBaseView,
                                    new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onADDismissed() {

                    }
                }, new AdPosition.Builder()
                .setWidth(wdp)
                .setHeight(hdp)
                .build());
    }

    /**
     * Requests one feed ad as wide as the screen in dp and puts the first returned view into
     * feedAdContainer.
     */
    private void loadFeedAd() {
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        int wdp = DensityUtil.pxToDp(this.getActivity(), screenWidth);
        JJAdManager.getInstance().getFeedAdView(getContext(),
                "11", feedAdPositionId, 1, false, new JJAdManager.ADUnifiedListener() {
                    @Override
                    public void loadAdSuccess(List<AdBaseView> adBaseViewList) {
                        DebugLogUtil.debug(TAG, "loadListAd end reqAdNum:" + CollectionUtil.size(adBaseViewList));
                        if (!CollectionUtil.isEmpty(adBaseViewList)) {
                            lastAdLoadTime = System.currentTimeMillis();
                            // This runs on every resume, so the previous ad is removed first to
                            // keep only one ad in the container.
                            feedAdContainer.removeAllViews();
                            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                            feedAdContainer.addView(adBaseViewList.get(0), layoutParams);
                            // When the ad asks to be removed, both the container and its
                            // surrounding layout are hidden along with the view.
                            adBaseViewList.get(0).setFeedViewOperateListener(new AdBaseView.FeedViewOperateListener() {
                                @Override
                                public void onRemoveView() {
                                    feedAdContainer.removeAllViews();
                                    feedAdContainer.setVisibility(View.GONE);
                                    feedAdLayout.setVisibility(View.GONE);
                                }
                            });
                            feedAdContainer.setVisibility(View.VISIBLE);
                            feedAdLayout.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void removeView(AdBaseView adBaseView) {

                    }
                }, new AdPosition.Builder()
                        .setWidth(wdp)
                        .setHeight(0)
                        .build());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            getArguments().getString(ARG_PARAM1);
            getArguments().getString(ARG_PARAM2);
        }
        MyApplication.getInstance().addForegroundListener(new MyApplication.ForegroundListener() {
            @Override
            public void onBackToApp() {

            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        DebugLogUtil.debug(TAG, "onCreateView..");
        // Inflates the layout and looks up each view by resource id before anything else reads
        // those fields.
        View rootView = inflater.inflate(2131427424, container, false);
        rootView.findViewById(R.id.container);
        touchLayout = rootView.findViewById(2131230854);
        feedAdContainer = rootView.findViewById(2131230903);
        bannerContainer = rootView.findViewById(2131231876);
        feedAdLayout = rootView.findViewById(2131230990);
        topBanner = rootView.findViewById(2131231871);
        // The carousel's item cap comes from the same config that limits the network request.
        topBanner.setMaxItems(ConfigDataHelper.getConfig().getMaxItems());
        topBanner.setImageLoader(new GlideImageLoader());
        // Hands the banner the shared recommendNovels list, which the load callbacks later fill
        // and pass to update.
        topBanner.setItems(recommendNovels);
        bottomBannerContainer = rootView.findViewById(2131230869);
        errorView = rootView.findViewById(2131231444);
        // NovelManager places its novel fragment into the container view, with this fragment as
        // the host.
        NovelManager.getInstance().showNovelFragment(this, R.id.container);
        // The flag defaults to true until initData first runs. Only a first visit without a
        // network shows the no-network view; every other case loads at once.
        if(PreferenceUtil.getBoolean("bookcity_first_used", true)) {
            // 首次进来
            if(!NetworkUtil2.isNetworkAvailable(getContext())) {
                // 首次进来，但没有网络
                errorView.setVisibility(View.VISIBLE);
                errorView.showNoNetwork(emptyClickListener);
            } else {
                initData();
            }
        } else {
            initData();
        }
        // Registered here and removed in onDestroy, so network events reach this fragment for its
        // whole view lifetime.
        NetworkChangeManager.getInstance().addListeners(new NetworkListener[]{this});
        touchLayout.setTouchMoveListener(new MyFrameLayout.FrameSwipeListener() {
            @Override
            public void onSwipe(int direction) {
                // Swipes are ignored while the bottom banner is hidden or closed; direction 1 runs
                // hideBottomBanner, direction 2 showBottomBanner.
                if (bottomBannerContainer.getVisibility() == View.VISIBLE) {
                    DebugLogUtil.debug(TAG, "mBootomBanner.getTranslationY()=" + bottomBannerContainer.getTranslationY() + "height=" + bottomBannerContainer.getHeight());
                    if (direction == 1) {
                        hideBottomBanner();
                    } else if (direction == 2) {
                        showBottomBanner();
                    }
                }
            }
        });
        return rootView;
    }

    /**
     * Only a regained connection matters here; the check runs on the UI thread because it reads
     * and changes views.
     */
    @Override
    public void onNetworkStateChange(Context context, boolean connect) {
        if(!connect) return;
        Activity activity = getActivity();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // 网络变化了，如果当前页面显示无网络，且是第一次进来，将重新尝试加载
                if (errorView.getVisibility() == View.VISIBLE &&
                        PreferenceUtil.getBoolean("bookcity_first_used", true)) {
                    initData();
                }
            }
        });
    }

    private View.OnClickListener emptyClickListener = new View.OnClickListener()  {

        @Override
        public void onClick(View v) {

        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from network changes and drops the swipe listener, undoing what onCreateView
        // set up.
        NetworkChangeManager.getInstance().removeListener(this);
        touchLayout.setTouchMoveListener(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The carousel stops auto-playing while the fragment is paused; onResume and a gain of
        // pager focus restart it.
        topBanner.stopAutoPlay();
    }

    @Override
    public void onResume() {
        super.onResume();
        topBanner.startAutoPlay();
        System.currentTimeMillis();
        // Reloads the feed ad on each resume; loadAdSuccess replaces the old view rather than
        // stacking a new one.
        loadFeedAd();
        // Reports a bookcity_expo event with user_ope=onResume.
        DataMap map = DataMap.create();
        map.putString("user_ope","onResume");
        EventReporter.onEvent(getContext(), "bookcity_expo", map);
        // If the banner was slid away by a swipe, it comes back on resume; a closed or
        // never-loaded banner is not VISIBLE and is left alone.
        if(bottomBannerContainer.getVisibility() == View.VISIBLE) {
            showBottomBanner();
        }
    }

    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @return A new instance of fragment BookCityFragment.
     */
    public static BookCityFragment newInstance(String param1) {
        // Stores param1 in the arguments bundle under the "param1" key.
        BookCityFragment fragment = new BookCityFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void onFocusInViewPagerChanged(boolean focus) {
        super.onFocusInViewPagerChanged(focus);
        DebugLogUtil.debug(TAG, "onFocusChangedInViewPager");
        // Gaining focus in the pager restarts the carousel and reports bookcity_expo with
        // user_ope=click_tab; losing focus only stops the carousel.
        if(focus) {
            topBanner.startAutoPlay();
            DataMap map = DataMap.create();
            map.putString("user_ope","click_tab");
            EventReporter.onEvent(getContext(), "bookcity_expo", map);
        } else {
            topBanner.stopAutoPlay();
        }
    }

}
