/*
 * Builds a recommendation screen with a three-column grid and a vertical list of novels, each
 * filled with novels plus NovelTag ad placeholders. The list is requested with type 2 from the
 * network while a cached copy is read from the database in parallel. The grid is requested with
 * type 1 only after the list request answers, and falls back to its database copy when the network
 * returns nothing. The three flags pointLoaded, dbLoaded and streamLoaded record which sources
 * finished, and the error view is settled only once all three are set. A bottom banner ad slides
 * out and back on swipes.
 */
package com.smart.app.jijia.novel.recommend;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.smart.app.jijia.novel.BaseFragment;
import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.MyApplication;
import com.smart.app.jijia.novel.R;
import com.smart.app.jijia.novel.ad.AdViewCache;
import com.smart.app.jijia.novel.analysis.DataMap;
import com.smart.app.jijia.novel.analysis.EventReporter;
import com.smart.app.jijia.novel.api.NovelApi;
import com.smart.app.jijia.novel.api.NovelFacade;
import com.smart.app.jijia.novel.task.BackgroundTask;
import executor.TaskExecutor;
import com.smart.app.jijia.novel.model.NovelConfig;
import com.smart.app.jijia.novel.model.NovelItem;
import com.smart.app.jijia.novel.model.NovelTag;
import com.smart.app.jijia.novel.network.NetworkChangeManager;
import com.smart.app.jijia.novel.network.NetworkListener;
import com.smart.app.jijia.novel.util.CollectionUtil;
import com.smart.app.jijia.novel.util.DensityUtil;
import com.smart.app.jijia.novel.util.DensityUtil2;
import com.smart.app.jijia.novel.util.NetworkUtil2;
import com.smart.app.jijia.novel.util.ScreenUtil;
import com.smart.app.jijia.novel.net.network.ConfigDataHelper;
import com.smart.app.jijia.novel.net.network.InternetManager;
import com.smart.app.jijia.novel.net.network.NetException;
import com.smart.app.jijia.novel.widget.MyCoordinatorLayout;
import com.smart.app.jijia.novel.widget.PageErrorView;
import com.smart.app.jijia.novel.widget.SimpleItemDecoration;
import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Registered as a NetworkListener in onCreateView and removed in onDestroy. Every adapter and view
 * update from the loaders is posted to the main looper, because the network callback and the
 * background tasks may finish on other threads.
 */
public class RecommentFragment extends BaseFragment implements NetworkListener {
    private static final String logTag = RecommentFragment.class.getSimpleName();
    private RecyclerView linearRecyclerView;
    private RecyclerView gridRecyclerView;
    private MyRecycleViewAdapter linearAdapter;
    private MyRecycleViewAdapter gridAdapter;
    private PageErrorView errorView;
    private ImageView headerImage;
    private TextView titleView;


    private View sectionView;
    /**
     * Novel counts after which an ad placeholder goes into the list. They are copied once from the
     * config thresholds in onCreate and reused by both list loaders.
     */
    private List<Integer> adInsertPositions = new ArrayList<>();
    /**
     * Set by the scroll listener before an append request and cleared when its result arrives, so
     * one idle scroll near the end starts at most one request.
     */
    private boolean isLoadingMore = false;
    private FrameLayout bottomBannerContainer;
    private MyCoordinatorLayout coordinatorLayout;
    /**
     * Ad unit id written into each list ad placeholder, preloaded in onCreate and passed to
     * JJAdManager.onDestroy.
     */
    public static String adUnitId = "L443";
    /**
     * Completion flags for the grid source, the list database read and the list network request.
     * updateErrorView and updateEmptyState read them, and retry resets them.
     */
    private boolean pointLoaded = false;
    private boolean dbLoaded = false;
    private boolean streamLoaded = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Thresholds are read here, before onCreateView starts any loader that uses them.
        adInsertPositions.addAll(ConfigDataHelper.getConfig().getThresholds());
        MyApplication.getInstance().addForegroundListener(new MyApplication.ForegroundListener() {
            @Override
            public void onBackToApp() {
            }
        });
        getArguments().getString(ARG_POSITION_ID);
        int screenWidth = ScreenUtil.getScreenWidth(getContext());

        // Preloads an ad for the list's ad unit into AdViewCache at full screen width in dp, with
        // height 0 passed to the builder.
        AdViewCache.getInstance().preLoadAd(getContext(), "adsdf", adUnitId, false, new AdPosition.Builder().setWidth(DensityUtil.px2dp(getContext(), screenWidth)).setHeight(0).build());
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        DebugLogUtil.debug(logTag, "onCreateView");
        View view = inflater.inflate(R.layout.fragment_main_recommend, container, false);

        coordinatorLayout = view.findViewById(R.id.coordinatorLayout);
        headerImage = view.findViewById(R.id.headImage);
        titleView = view.findViewById(R.id.recent_read_title);
        bottomBannerContainer = view.findViewById(R.id.bottomBannerContainer);
        FrameLayout topBannerContainer = view.findViewById(R.id.topBannerContainer);
        ImageView bannerClose = view.findViewById(R.id.bannerClose);
        view.findViewById(R.id.topBannerLogo);

        sectionView = view.findViewById(R.id.sectionView);

        errorView = view.findViewById(R.id.errorView);
        linearRecyclerView = view.findViewById(R.id.main_page_recycler_view);

        gridRecyclerView = view.findViewById(R.id.gridNovelView);
        // Every content section starts hidden. The loaders reveal the grid with its header and
        // section view, or the list with its title, only when they have items.
        headerImage.setVisibility(View.GONE);
        titleView.setVisibility(View.GONE);
        linearRecyclerView.setVisibility(View.GONE);
        gridRecyclerView.setVisibility(View.GONE);
        sectionView.setVisibility(View.GONE);

        // The adapters must exist before loadData, because the loaders' main-thread callbacks
        // write into them.
        initLinearList();
        initGridList();
        loadData();

        NetworkChangeManager.getInstance().addListeners(this);
        loadBannerAd();

        // Swipes only move the banner while its container is visible, that is after onAdLoaded
        // attached an ad and before onAdClose hid it. Direction 1 slides it out and 2 slides it
        // back.
        coordinatorLayout.setTouchMoveListener(new MyCoordinatorLayout.CoordinatorSwipeListener() {
            @Override
            public void onSwipe(int direction) {
                if (bottomBannerContainer.getVisibility() == View.VISIBLE) {
                    DebugLogUtil.debug(logTag, "mBootomBanner.getTranslationY()=" + bottomBannerContainer.getTranslationY() + "height=" + bottomBannerContainer.getHeight());
                    if (direction == 1) {
                        hideBottomBanner();
                    } else if (direction == 2) {
                        showBottomBanner();
                    }
                }
            }


        });
        return view;
    }

    /**
     * Shows the loading state only when no source has finished, then starts both list loaders. The
     * grid loader follows from the list request.
     */
    private void loadData() {

        updateErrorView();
        loadRecommendFeed();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdViewCache.getInstance().releaseAllAdView();
        List<String> idList = new ArrayList<>();
        idList.add(adUnitId);
        JJAdManager.getInstance().onDestroy(idList);
        NetworkChangeManager.getInstance().removeListener(this);
        coordinatorLayout.setTouchMoveListener(null);
    }

    @Override
    public void onNetworkStateChange(Context context, boolean isAvailable) {
        // Feeds are not reloaded here. When the network comes back, only an expired config is
        // refetched, and a NetException is printed.
        if (!isAvailable) {
            return;
        }
        try {
            InternetManager.getInstance(MyApplication.getInstance().getApplicationContext()).fetchConfigIfExpired();
        } catch (NetException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        DebugLogUtil.debug(logTag, "onPause");
    }

    @Override
    public void onResume() {
        // Reports an exposure event and slides the banner back in case it was hidden when the user
        // left.
        super.onResume();
        DebugLogUtil.debug(logTag, "onResume");
        DataMap map = DataMap.create();
        map.putString("user_ope", "onResume");
        EventReporter.onEvent(getContext(), "recommend_expo", map);
        if (bottomBannerContainer.getVisibility() == View.VISIBLE) {
            showBottomBanner();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void onFocusInViewPagerChanged(boolean isViewPagerFocused) {
        // Only gaining focus in the ViewPager is reported, with user_ope set to click_tab.
        super.onFocusInViewPagerChanged(isViewPagerFocused);
        DebugLogUtil.debug(logTag, "onFocusChangedInViewPager" + isViewPagerFocused);
        if (isViewPagerFocused) {
            DataMap map = DataMap.create();
            map.putString("user_ope", "click_tab");
            EventReporter.onEvent(getContext(), "recommend_expo", map);
        }
    }

    private void updateErrorView() {

        // Called at the start of loadData. After a retry all flags are false, so the loading state
        // is shown again.
        if (!dbLoaded && !streamLoaded && !pointLoaded) {
            errorView.showLoading();
        }
    }

    public static final String ARG_POSITION_ID = "arg_position_id";

    public static RecommentFragment newInstance(String positionId) {
        // Passes the position id through the arguments bundle so it survives fragment recreation.
        RecommentFragment fragment = new RecommentFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_POSITION_ID, positionId);
        fragment.setArguments(bundle);
        return fragment;
    }


    private void hideBottomBanner() {
        // Slides the banner down by its own height over 200 ms, but only when it holds an ad and
        // rests at translation 0. Mid-animation the translation is neither 0 nor the height, so
        // repeated swipes are ignored until it settles. Example: a 150 px banner animates from 0
        // to 150.
        if (bottomBannerContainer.getChildCount() > 0 && bottomBannerContainer.getTranslationY() == 0) {
            float[] vals = new float[]{bottomBannerContainer.getTranslationY(), bottomBannerContainer.getTranslationY() + bottomBannerContainer.getHeight()};
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBannerContainer, "translationY", vals);
            animator.setDuration(200);
            animator.start();
        }
    }

    private void showBottomBanner() {
        // Mirror of hideBottomBanner: it only starts from the fully hidden offset equal to the
        // height and animates back to 0, for example from 150 to 0.
        if (bottomBannerContainer.getChildCount() > 0 && bottomBannerContainer.getTranslationY() == bottomBannerContainer.getHeight()) {
            float[] vals = new float[]{bottomBannerContainer.getTranslationY(), bottomBannerContainer.getTranslationY() - bottomBannerContainer.getHeight()};
            ObjectAnimator animator = ObjectAnimator.ofFloat(bottomBannerContainer, "translationY", vals);
            animator.setDuration(200);
            animator.start();
        }
    }


    /**
     * 加载推荐数据
     */
    private void loadRecommendFeed() {
        // Both list sources start together. loadFeedFromDb only fills the list if the network
        // result has not arrived first.
        loadFeedFromDb();
        loadStreamFeed(false, true);
    }

    private void loadStreamFeed(final boolean append, boolean loadPoint) {
        // Asks NovelFacade for 10 novels of type 2. With append the result goes after the current
        // items for paging; otherwise it replaces them. loadPoint chains the grid request and is
        // true only for the initial load, so scrolling never reloads the grid. A config range with
        // start 2 and end 0 skips the request, marks the stream as loaded and still chains the
        // grid.
        for (NovelConfig.NovelRange range : ConfigDataHelper.getConfig().getRanges()) {
            if (range.getStart() == 2 && range.getEnd() == 0) {
                streamLoaded = true;
                if (loadPoint) {
                    loadPointRecommend();
                }
                return;
            }
        }
        final DataMap map = DataMap.create();
        // The same map, with position youxuan, is sent with both the request event and the
        // response event.
        map.putString("position", "youxuan");
        EventReporter.onEvent(getContext(), "request_recommend", map);
        NovelFacade.loadRecommendNovels(MyApplication.getInstance().getApplicationContext(), 2, 10, new NovelApi.ResultCallback() {
            @Override
            public void onResult(final List<NovelItem> datas) {
                DebugLogUtil.debug(logTag, "getCommenRecommendStreamData");
                EventReporter.onEvent(MyApplication.getInstance().getApplicationContext(), "resp_recommend", map);
                // The grid request starts from the response callback itself, before the list
                // update is posted, so it is never sent before the list request answers.
                if (loadPoint) {
                    loadPointRecommend();
                }
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DebugLogUtil.debug(logTag, "getCommenRecommendStreamData1111" + linearAdapter.getDataCount());
                        // Cleared even for an empty result, so a later scroll can retry paging.
                        isLoadingMore = false;
                        streamLoaded = true;
                        if (CollectionUtil.isEmpty(datas)) {
                            DebugLogUtil.debug(logTag, "getCommenRecommendStreamData2222");
                            updateEmptyState();
                            return;
                        }
                        List<Object> newDatas = new ArrayList<Object>();
                        // Saved under type 2, the value loadFeedFromDb passes to loadNovels.
                        NovelFacade.saveNovels(MyApplication.getInstance().getApplicationContext(), 2, datas);
                        newDatas.addAll(datas);
                        //线性布局要增加广告
                        for (int i = 0; i < adInsertPositions.size(); i++) {
                            // The index adds i because each earlier ad shifts later novels by one,
                            // so thresholds count novels only. Example with thresholds [3, 6] and
                            // 10 novels: the first ad goes to index 3 (size becomes 11), and the
                            // second to 6 + 1 = 7, after six novels. An index equal to the size
                            // appends, and in append mode the thresholds count from the start of
                            // the new page.
                            int insertIndex = adInsertPositions.get(i);
                            if (insertIndex > 0 && newDatas.size() >= (insertIndex + i)) {
                                NovelTag adTag = new NovelTag();
                                adTag.setLabel(adUnitId);
                                adTag.setValue("adsdf");
                                newDatas.add((insertIndex + i), adTag);
                            }
                        }

                        if (linearRecyclerView.getVisibility() == View.GONE) {
                            linearRecyclerView.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.VISIBLE);
                        }
                        DebugLogUtil.debug(logTag, "getCommenRecommendStreamDatas end....datas=" + newDatas.size());

                        // A non-empty page is appended after the current items. An initial result
                        // replaces whatever the database read showed.
                        if (append && newDatas.size() > 0) {
                            linearAdapter.addData(linearAdapter.getItemCount(), newDatas, false);
                        } else if (newDatas.size() > 0) {
                            linearAdapter.setData(newDatas);
                        }

                        updateEmptyState();
                    }

                });
            }
        });

    }

    private void loadFeedFromDb() {
        // Reads cached type-2 novels off the main thread and shows them, with list ads inserted as
        // in loadStreamFeed, only while the list adapter is still empty. The same config range as
        // loadStreamFeed skips it and just marks the read done.
        for (NovelConfig.NovelRange range : ConfigDataHelper.getConfig().getRanges()) {
            if (range.getStart() == 2 && range.getEnd() == 0) {
                dbLoaded = true;
                return;
            }
        }

        TaskExecutor.Holder.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                final List novels = NovelFacade.loadNovels(getContext(), 2);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        dbLoaded = true;
                        List<Object> datas = new ArrayList<Object>();
                        for (NovelItem novel : (List<NovelItem>) novels) {
                            DebugLogUtil.debug(logTag, "getRecommendDataFromDB..." + novel.getName());
                            datas.add(novel);
                        }

                        //线性布局要增加广告
                        for (int i = 0; i < adInsertPositions.size(); i++) {
                            int insertIndex = adInsertPositions.get(i);
                            if (insertIndex > 0 && datas.size() >= (insertIndex + i)) {
                                NovelTag adTag = new NovelTag();
                                adTag.setLabel(adUnitId);
                                adTag.setValue("adsdf");
                                datas.add((insertIndex + i), adTag);
                            }
                        }

                        // Skips cached data if the network result already filled the list, so the
                        // fresher items are not overwritten.
                        if (linearAdapter.getDataCount() <= 0 && datas.size() > 0) {
                            linearAdapter.setData(datas);
                            linearRecyclerView.setVisibility(View.VISIBLE);
                            titleView.setVisibility(View.VISIBLE);
                        }
                        updateEmptyState();
                    }
                });

            }
        });

    }

    /**
     * 加载网格区域的推荐数据
     */
    private void loadPointRecommend() {
        for (NovelConfig.NovelRange range : ConfigDataHelper.getConfig().getRanges()) {
            // A config range with start 1 and end 0 turns the grid off. The flag is still set so
            // updateEmptyState can settle, and no request is made.
            if (range.getStart() == 1 && range.getEnd() == 0) {
                pointLoaded = true;
                return;
            }
        }
        final DataMap map = DataMap.create();
        map.putString("position", "key_point");
        EventReporter.onEvent(getContext(), "request_recommend", map);
        // Asks for 3 novels of type 1, matching the three grid columns.
        NovelFacade.loadRecommendNovels(MyApplication.getInstance().getApplicationContext(), 1, 3, new NovelApi.ResultCallback() {
            @Override
            public void onResult(final List<NovelItem> datas) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        DebugLogUtil.debug(logTag, "getRecommendFeedNovel..point.");
                        EventReporter.onEvent(MyApplication.getInstance().getApplicationContext(), "resp_recommend", map);
                        pointLoaded = true;
                        // An empty response marks the grid done and falls back to the cached
                        // type-1 novels, which loadPointRecommendFromDb shows if the grid is still
                        // empty.
                        if (CollectionUtil.isEmpty(datas)) {
                            updateEmptyState();
                            loadPointRecommendFromDb();
                            return;
                        } else {
                            NovelFacade.saveNovels(MyApplication.getInstance().getApplicationContext(), 1, datas);
                        }
                        DebugLogUtil.debug(logTag, "getPointRecommendDataFromTT end....datas=" + datas.size());


                        List<Object> newDatas = new ArrayList<Object>();
                        List<Object> pendingDatas = new ArrayList<Object>();
                        newDatas.addAll(datas);
                        //各个位置要加广告
                        for (int i : ConfigDataHelper.getConfig().getPositions()) {
                            if (i < datas.size()) {
                                NovelTag adTag = new NovelTag();
                                adTag.setLabel("M444");
                                adTag.setValue("adsdf");
                                adTag.setType(2);
                                newDatas.add(i, adTag);
                            }
                        }
                        // Only the first three items go on screen, and the rest are handed to
                        // setPendingData in reverse order. Example: positions [1] and 3 novels
                        // give [n0, ad, n1, n2], so the grid shows n0, ad, n1 and pending holds
                        // n2. With six items, pending would hold items 5, 4, 3.
                        if (newDatas.size() > 3) {
                            for (int i = newDatas.size() - 1; i > 2; i--) {
                                pendingDatas.add(newDatas.get(i));
                            }
                            newDatas = newDatas.subList(0, 3);
                        }

                        DebugLogUtil.debug(logTag, "getPointRecommendDataFromTT 1111111" + newDatas.size());
                        // Header, section view and grid become visible together the first time the
                        // grid has items.
                        if (newDatas.size() > 0 && gridRecyclerView.getVisibility() == View.GONE) {
                            gridRecyclerView.setVisibility(View.VISIBLE);
                            headerImage.setVisibility(View.VISIBLE);
                            sectionView.setVisibility(View.VISIBLE);
                        }
                        gridAdapter.setData(newDatas);
                        gridAdapter.setPendingData(pendingDatas);
                        updateEmptyState();


                    }
                });

            }
        });
    }

    private void loadPointRecommendFromDb() {
        // Fallback for an empty grid response: reads cached type-1 novels in the background and
        // builds the grid the same way, but only if the grid adapter is still empty.
        for (NovelConfig.NovelRange range : ConfigDataHelper.getConfig().getRanges()) {
            if (range.getStart() == 1 && range.getEnd() == 0) {
                pointLoaded = true;
                return;
            }
        }

        TaskExecutor.Holder.getInstance().execute(new BackgroundTask() {
            @Override
            protected void doInBackground() {
                final List novels = NovelFacade.loadNovels(getContext(), 1);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        pointLoaded = true;
                        List<Object> datas = new ArrayList<Object>();
                        for (NovelItem novel : (List<NovelItem>) novels) {
                            DebugLogUtil.debug(logTag, "getRecommendDataFromDB.point.." + novel.getName());
                            datas.add(novel);
                        }

                        //各个位置增加广告
                        int datasSize = datas.size();
                        for (int i : ConfigDataHelper.getConfig().getPositions()) {
                            if (i < datasSize) {
                                NovelTag adTag = new NovelTag();
                                adTag.setLabel("M444");
                                adTag.setValue("adsdf");
                                adTag.setType(2);
                                datas.add(i, adTag);
                            }
                        }

                        List<Object> pendingDatas = new ArrayList<Object>();

                        if (datas.size() > 3) {
                            for (int i = datas.size() - 1; i > 2; i--) {
                                pendingDatas.add(datas.get(i));
                            }
                            datas = datas.subList(0, 3);
                        }

                        if (gridAdapter.getDataCount() <= 0 && datas.size() > 0) {
                            gridRecyclerView.setVisibility(View.VISIBLE);
                            headerImage.setVisibility(View.VISIBLE);
                            sectionView.setVisibility(View.VISIBLE);
                            gridAdapter.setPendingData(pendingDatas);
                            gridAdapter.setData(datas);
                        }

                        updateEmptyState();


                    }
                });


            }
        });
    }

    private void initGridList() {
        // Three columns, the same count the grid loaders cap their visible items at.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 3);
        gridRecyclerView.setLayoutManager(gridLayoutManager);
        gridRecyclerView.setItemAnimator(new DefaultItemAnimator());
        gridAdapter = new MyRecycleViewAdapter(getContext(), new ArrayList<>(), new Size(0, 0), false);
        gridAdapter.setRecyclerView(gridRecyclerView);
        gridRecyclerView.setAdapter(gridAdapter);
    }

    private void initLinearList() {
        SimpleItemDecoration decoration = new SimpleItemDecoration(getContext(), LinearLayoutManager.VERTICAL,
                LinearLayoutManager.VERTICAL, DensityUtil2.dp2px(getContext(), 12));
        decoration.setDrawable(new ColorDrawable(Color.parseColor("#d9d9d9")));
        LinearLayoutManager myLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        linearRecyclerView.setLayoutManager(myLayoutManager);
        linearRecyclerView.setItemAnimator(new DefaultItemAnimator());
        linearRecyclerView.addItemDecoration(decoration);
        linearAdapter = new MyRecycleViewAdapter(getContext(), new ArrayList<>(), new Size(0, 0), true);
        linearAdapter.setRecyclerView(linearRecyclerView);
        linearRecyclerView.setAdapter(linearAdapter);
        // The load-more listener reads linearAdapter, so it is attached after the adapter is set.
        addLoadMoreListener();

    }

    /**
     * Retry resets every completion flag, so loadData shows the loading state again and
     * updateEmptyState waits for all three sources anew.
     */
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            dbLoaded = false;
            pointLoaded = false;
            dbLoaded = false;
            streamLoaded = false;
            loadData();
        }
    };

    private void loadBannerAd() {
        int screenWidth = ScreenUtil.getScreenWidth(getActivity());
        // The banner height is the screen width times the config start ratio, converted to dp. For
        // example, 1080 px wide with ratio 0.2 gives 216 px, about 72 dp at density 3.
        int height = (int) (screenWidth * ConfigDataHelper.getConfig().getStartRatio());
        DebugLogUtil.debug(logTag, "height=" + height + "screenWidth=" + screenWidth + "aaaa" + ConfigDataHelper.getConfig().getStartRatio());
        int bannerAdHeight = DensityUtil.px2dp(getActivity(), height);
        JJAdManager.getInstance().getBannerAdView(getContext(),
                "11", "F433",
                new JJAdManager.AdEventListener() {
                    @Override
                    public void onAdClick() {

                    }

                    @Override
                    public void onError() {

                    }

                    @Override
                    public void onAdClose() {
                        // Once closed, the container is gone, so swipe and onResume handling stop
                        // moving it.
                        bottomBannerContainer.setVisibility(View.GONE);
                    }

                    @Override
                    public void onADExposure() {

                    }

                    @Override
                    public void onAdLoaded(AdBaseView adBaseView) {
                        // Only an ad view with content is attached. The container then becomes
                        // visible, so swipes and onResume start moving it.
                        if (adBaseView != null && adBaseView.getChildCount() > 0) {
                            bottomBannerContainer.setVisibility(View.VISIBLE);
                            bottomBannerContainer.addView(adBaseView, new FrameLayout.LayoutParams
                                    (FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                        }
                    }

                    @Override
                    public void onADDismissed() {

                    }
                },
                new AdPosition.Builder()
                        .setWidth(DensityUtil.px2dp(getActivity(), screenWidth))
                        .setHeight(bannerAdHeight)
                        .build());
        DebugLogUtil.debug(logTag, "bannerAdHeight=" + bannerAdHeight);
    }

    private void updateEmptyState() {
        // Does nothing until all three flags are set. Then, with both adapters empty, it shows a
        // failure page, choosing the no-network variant when the network is down, and both
        // variants retry through retryClickListener. Otherwise the error view is hidden.
        if (pointLoaded && streamLoaded && dbLoaded) {
            if (gridAdapter.getDataCount() <= 0 && linearAdapter.getDataCount() <= 0) {
                if (NetworkUtil2.isNetworkAvailable(MyApplication.getInstance().getApplicationContext())) {
                    errorView.showLoadFailed(retryClickListener);
                } else {
                    errorView.showNoNetwork(retryClickListener);
                }
            } else {
                errorView.hide();
                errorView.setVisibility(View.GONE);
            }
        }

    }

    private void addLoadMoreListener() {
        linearRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // Paging is checked only when scrolling stops, not on every scroll step.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    int lastVisibleItem = findLastVisiblePosition();
                    int totalItemCount = linearAdapter.getItemCount();
                    // Fewer than four items after the last completely visible one triggers an
                    // append. Example: with 25 items and last position 22 the difference is 3, so
                    // another 10 are requested.
                    if (totalItemCount - lastVisibleItem < 4 && !isLoadingMore) {
                        DebugLogUtil.debug(logTag, "onScrolled22222");
                        // An empty list does not page; the first fill comes from loadData.
                        if (linearAdapter.getDataCount() > 0) {
                            isLoadingMore = true;
                            loadStreamFeed(true, false);
                        }
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    private int findMaxValue(int[] data) {
        // Returns Integer.MIN_VALUE for an empty array.
        int max = Integer.MIN_VALUE;
        for (int value : data) {
            max = Math.max(max, value);
        }
        return max;
    }

    private int findLastVisiblePosition() {
        int position;
        // The staggered branch takes the largest of the per-span positions. The list uses a
        // LinearLayoutManager, so the other branch runs and returns -1 when no item is fully
        // visible.
        if (linearRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) linearRecyclerView.getLayoutManager();
            int[] into = new int[staggeredGridLayoutManager.getSpanCount()];
            int[] lastPositions = staggeredGridLayoutManager.findLastVisibleItemPositions(into);
            position = findMaxValue(lastPositions);
        } else {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) linearRecyclerView.getLayoutManager();
            position = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        }
        return position;
    }

}
