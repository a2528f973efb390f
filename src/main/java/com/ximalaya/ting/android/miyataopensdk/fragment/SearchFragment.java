/*
 * Runs a keyword search over albums, keeps a list of recent keywords, and shows the results in
 * pages. initUi wires up the views, loads the saved history from shared preferences as a JSON
 * list, and shows the optional banner. performSearch is reached from the keyboard's search key or
 * from a history chip. It moves the keyword to the front of searchHistory, hides the history panel
 * and calls requestSearchResults, which asks for 20 albums of page pageNo. Pull-to-refresh resets
 * pageNo to 1 and onMore advances it, and the reply callback reads pageNo to decide whether to
 * replace or append rows. onPause trims the history to ten, saves it when it has changed, and
 * reports how long the visible albums stayed on screen.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.Nullable;

import analytics.trace.core.event.builder.StatEventBuilder;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.SearchResultAdapter2;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.AppLauncher;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.KeyboardUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.DirectCustomerAd;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.view.FlowLayout;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.AsyncGson;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Is its own click handler for the delete, cancel and history-chip views, and its own
 * refresh/load-more listener for the result list. It is also a player status listener, added in
 * initUi and removed in onDestroyView.
 */
public class SearchFragment extends BaseFragment2 implements View.OnClickListener, IRefreshLoadMoreListener, IXmPlayerStatusListener {

    /**
     * Holds one TextView chip per history entry; refreshHistoryView rebuilds every chip each time.
     */
    private FlowLayout historyFlowLayout;
    private RefreshLoadMoreListView listView;
    private SearchResultAdapter2 listAdapter;
    /**
     * One-based page number sent as page_no. The reply callback reads it again, so it must still
     * name the requested page when the answer arrives.
     */
    private int pageNo = 1;
    /**
     * Most recent keyword first. performSearch removes an existing copy before inserting at index
     * 0, so repeating a search moves that entry to the front.
     */
    private LinkedList<String> searchHistory = new LinkedList<>();
    /**
     * Dirty flag: onPause writes the history only while this is set, then clears it.
     */
    private boolean historyChanged = false;
    private EditText searchEditText;
    private View historyLayout;
    /**
     * Text taken by performSearch; refresh and load more reuse it instead of reading the edit text
     * again.
     */
    private String keyword;

    /**
     * Start of the current on-screen stretch, used by reportAlbumExposure to work out how long the
     * visible albums were shown.
     */
    private long lastScrollTime;
    private RoundImageView adImageView; // 广告图
    /**
     * Sent as module_id with every request. It stays null when the fragment has no arguments, and
     * becomes "" when the arguments lack the key.
     */
    private String moduleId;
    /**
     * Makes sure the searchFloatPage page view is sent at most once per fragment instance.
     */
    private boolean floatPageReported;

    @Override
    protected String getPageLogicName() {
        return "searchPage";
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        setTitleText("内容搜索");

        if (getArguments() != null) {
            moduleId = getArguments().getString("module_id", "");
        }

        // Playback changes then reach the callbacks below, which redraw the rows.
        XmPlayerManager.getInstance(mContext).addPlayerStatusListener(this);
        listView = (RefreshLoadMoreListView) findViewById(R.id.framework_id_stickynavlayout_innerscrollview);
        historyLayout = findViewById(R.id.search_history_layout);
        historyFlowLayout = (FlowLayout) findViewById(R.id.search_history_recycler);
        findViewById(R.id.search_delete_iv).setOnClickListener(this);
        findViewById(R.id.search_cancel_btn).setOnClickListener(this);
        searchEditText = (EditText) findViewById(R.id.search_et);

        listAdapter = new SearchResultAdapter2(mActivity, null);

        listView.setAdapter(listAdapter);
        // Pull only from the start to refresh; the next page is requested through onMore on the
        // registered listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshLoadMoreListener(this);

        showKeyboard(mContext);

        searchEditText.setOnEditorActionListener(this::onEditorAction);

        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getPageCallback() != null) {
                    // The first visible index reaches 20, the page size, once the whole first page
                    // has scrolled past; scrollToTopCallback then lets the user jump back.
                    getPageCallback().setShown(firstVisibleItem >= 20);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Going idle starts a new on-screen stretch; the start of a drag closes the
                // previous stretch and reports it. Each stretch therefore runs from when scrolling
                // stopped to when the next drag begins.
                if (scrollState == SCROLL_STATE_IDLE) {
                    lastScrollTime = System.currentTimeMillis();
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    reportAlbumExposure();
                }
            }
        });
        searchEditText.requestFocus();


        loadSearchHistory();
        initBannerAd();
        StatEventBuilder builder = new StatEventBuilder();
        builder.pageView(37477, "searchPage");
        builder.send();
    }

    /**
     * If nothing is stored, Gson returns null for the null string, so the history stays empty.
     * Loaded entries are appended after any already in memory.
     */
    private void loadSearchHistory() {
        SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext());
        String jsonList = preferencesUtil.getString("search_history_list_key");
        List<String> strings = new Gson().fromJson(jsonList, new TypeToken<List<String>>() {
        }.getType());
        if (strings != null) {
            searchHistory.addAll(strings);
        }
        // Called even for an empty list so that stale chips are removed.
        refreshHistoryView();
    }

    /**
     * Sets up the optional search banner ad and reports its impression.
     */
    private void initBannerAd() {
        adImageView = (RoundImageView) findViewById(R.id.iv_ad);
        DirectCustomerAd customerAd = AdManager.getInstance(getActivity()).getDirectCustomerAd();
        if (customerAd != null) {
            DirectCustomerAd.SearchBanner searchBanner = customerAd.getSearchBanner();
            // Without a search banner the image keeps its layout visibility and no impression is
            // sent.
            if (searchBanner != null) {
                adImageView.setVisibility(View.VISIBLE);
                GlideImageLoader2.getInstance(mContext).load(adImageView, searchBanner.getPicUrl(), -1);
                // A banner with an empty direct URL is shown but not clickable.
                if (!TextUtils.isEmpty(searchBanner.getDirectUrl())) {
                    adImageView.setOnClickListener(view -> onBannerClick(searchBanner, view));
                }

                StatEventBuilder builder = new StatEventBuilder();
                builder.setMetaId(37541);
                builder.setServiceId("slipPage");
                builder.put("currPage", "searchPage");
                builder.put("exploreType", "1");
                builder.put("type", "直客");
                builder.put("isAd", "true");
                builder.send();
            }
        }
    }

    /**
     * Only the keyboard's search action is handled, and returning true consumes it. The click is
     * logged even when performSearch rejects empty input; searchWord is then the empty string
     * performSearch stored.
     */
    private boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
            performSearch();
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37484);
            builder.put("searchWord", keyword);
            builder.put("currPage", "searchFloatPage");
            builder.send();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 点击广告图
     *
     * @param searchBanner 广告图
     * @param view         view
     */
    private void onBannerClick(DirectCustomerAd.SearchBanner searchBanner, View view) {

        if (searchBanner.getDirectUrl().contains("open_ui_sdk_scheme")) {
            String[] open_ui_sdk_scheme = searchBanner.getDirectUrl().split("open_ui_sdk_scheme=");
            AppLauncher.openUrl(mContext, open_ui_sdk_scheme[1]);
        } else if (searchBanner.getDirectUrl().startsWith("//")) {
            startFragment(NativeHybridFragment.newInstance("http:" + searchBanner.getDirectUrl()));
        } else {
            startFragment(NativeHybridFragment.newInstance(searchBanner.getDirectUrl()));
        }

        StatEventBuilder builder = new StatEventBuilder();
        builder.click(37540);
        builder.put("currPage", "searchPage");
        builder.put("type", "直客");
        builder.put("isAd", "true");
        builder.send();

    }

    /**
     * keyword is stored before the empty check. The later remove-then-insert reorders the history:
     * with [a, b, c], searching "b" gives [b, a, c].
     */
    private void performSearch() {
        keyword = searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showLongToast("关键词不能为空!");
            return;
        }
        KeyboardUtil.hideKeyboard(SearchFragment.this);
        pageNo = 1;
        // Marks the history for saving in onPause.
        historyChanged = true;
        searchHistory.remove(keyword);
        searchHistory.add(0, keyword);
        // Hiding the panel also changes which exit event onDestroyView sends.
        historyLayout.setVisibility(View.GONE);
        // Passing true shows the full-page loading state, used only for a new search.
        requestSearchResults(true);
        if (!floatPageReported) {
            StatEventBuilder builder = new StatEventBuilder();
            builder.pageView(37481, "searchFloatPage");
            builder.send();
            floatPageReported = true;
        }
    }

    /**
     * Returns early if the views are not set up or the context is gone. On empty input it removes
     * the chips but leaves historyLayout's visibility as it was.
     */
    public void refreshHistoryView() {
        if (historyFlowLayout == null || mContext == null) {
            return;
        }
        if (searchHistory == null || searchHistory.size() == 0) {
            historyFlowLayout.removeAllViews();
            return;
        }
        historyFlowLayout.removeAllViews();
        historyLayout.setVisibility(View.VISIBLE);
        // The list can hold more than ten entries here, because trimming happens only in onPause.
        for (int i = 0; i < searchHistory.size(); i++) {
            TextView textView = new TextView(mContext);
            // Every chip shares this id, and onClick uses it to tell chips apart from other views.
            // The keyword is read back from the tag set below.
            textView.setId(R.id.main_tag_default_id);
            textView.setTextSize(14);
            textView.setGravity(Gravity.CENTER);
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setMaxLines(1);
            textView.setMaxEms(10);
            textView.setTextColor(mContext.getResources().getColor(R.color.host_color_5e5e5e));
            textView.setBackgroundResource(R.drawable.search_history_grid_item_bg);
            final String tag = searchHistory.get(i);
            textView.setText(tag);
            int xPadding = ScreenUtil.dip2px(mContext, 14);
            int yPadding = ScreenUtil.dip2px(mContext, 5);
            textView.setPadding(xPadding, yPadding, xPadding, yPadding);
            FlowLayout.LayoutParams layoutParams = new FlowLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            int margin = ScreenUtil.dip2px(mContext, 12);
            layoutParams.setMargins(margin, margin, 0, 0);
            textView.setTag(tag);
            textView.setOnClickListener(this);
            historyFlowLayout.addView(textView, layoutParams);
        }
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_search;
    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    /**
     * The module id travels in the arguments and initUi reads it back.
     */
    public static SearchFragment newInstance(String moduleId) {
        SearchFragment searchFragment = new SearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("module_id", moduleId);
        searchFragment.setArguments(bundle);
        return searchFragment;
    }

    /**
     * toggleSoftInput flips the keyboard between shown and hidden rather than forcing it open.
     */
    public void showKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT,
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onClick(View v) {
        // DoubleClickGuard drops repeat clicks that come too soon after the previous one.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }

        int id = v.getId();
        if (id == R.id.search_delete_iv) {
            // The cleared list is marked dirty so that the empty list is written in onPause.
            searchHistory.clear();
            historyChanged = true;
            refreshHistoryView();
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37480);
            builder.put("currPage", "searchPage");
            builder.send();
        } else if (id == R.id.search_cancel_btn) {
            onBackPressed();
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37483);
            builder.put("currPage", "searchFloatPage");
            builder.send();
        } else if (id == R.id.main_tag_default_id) {
            if (!(v.getTag() instanceof String)) {
                return;
            }
            String tag = (String) v.getTag();
            // Setting the text first makes performSearch read this keyword; it then puts the
            // keyword back at the front of the history.
            searchEditText.setText(tag);
            searchHistory.remove(tag);
            // Puts the cursor after the last character.
            searchEditText.setSelection(searchEditText.getText().toString().length());
            performSearch();
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37479);
            builder.put("item", tag);
            builder.put("currPage", "searchPage");
            builder.send();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(this);

        // Exit counts toward the search page while the history panel is showing, and toward the
        // result page once performSearch has hidden it.
        if (historyLayout.getVisibility() == View.VISIBLE) {
            StatEventBuilder builder = new StatEventBuilder();
            builder.pageExit(37478, "searchPage");
            builder.send();
        } else {
            StatEventBuilder builder = new StatEventBuilder();
            builder.pageExit(37482, "searchFloatPage");
            builder.send();
        }
    }

    @Override
    public void onMore() {
        // pageNo is raised before the request and is rolled back on error, but not on an empty
        // page.
        pageNo++;
        requestSearchResults(false);
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        if (getPageCallback() != null) {
            getPageCallback().addClickListener(scrollToTopCallback);
        }
        // Restarting the stretch here means time spent paused is not counted as exposure.
        lastScrollTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (getPageCallback() != null) {
            getPageCallback().removeClickListener(scrollToTopCallback);
        }
        if (historyChanged) {
            historyChanged = false;
            //only store ten.
            while (searchHistory.size() > 10) {
                // The list is newest-first, so removeLast drops the oldest keywords.
                searchHistory.removeLast();
            }
            // AsyncGson serializes the list and hands the JSON string to postResult, which saves
            // it under the key loadSearchHistory reads. If postException is called instead,
            // nothing is written.
            AsyncGson<List<String>> asyncGson = new AsyncGson<List<String>>();
            asyncGson.toJson(searchHistory, new AsyncGson.IResult<String>() {

                private void saveHistory(String data) {
                    SharedPreferencesUtil preferencesUtil = SharedPreferencesUtil.getInstance(mContext);
                    preferencesUtil.saveString("search_history_list_key", data);
                }

                @Override
                public void postResult(String data) {
                    saveHistory(data);
                }

                @Override
                public void postException(Exception ex) {
                }
            });
        }
        KeyboardUtil.hideKeyboard(SearchFragment.this);
        // Pausing closes the current on-screen stretch, the same way a drag does.
        reportAlbumExposure();
    }

    /**
     * l is the time since lastScrollTime, and size is last minus first visible position, so a
     * single visible row gives 0 and reports nothing. Albums from the first visible position up
     * to, but not including, the last are reported with whole seconds l / 1000. Albums with id 0
     * are skipped. For example, rows 2 to 6 visible for 3500 ms records the albums at 2, 3, 4 and
     * 5 with 3 seconds each.
     */
    public void reportAlbumExposure() {
        long l = System.currentTimeMillis() - lastScrollTime;
        int size = listView.getRefreshableView().getLastVisiblePosition() - listView.getRefreshableView().getFirstVisiblePosition();
        if (l > 1000
                && l < 60 * 60 * 1000
                && size > 0
                && listAdapter.getListData() != null
                && listAdapter.getListData().size() >= listView.getRefreshableView().getLastVisiblePosition()) {//当滚动时间超过1s小于1小时才统计
            for (int i = listView.getRefreshableView().getFirstVisiblePosition(); i < listView.getRefreshableView().getLastVisiblePosition(); i++) {
                Album album = (Album) listAdapter.getListData().get(i);
                if (album.getId() != 0) {
                    AlbumRecordReporter.getInstance().recordExposure(String.valueOf(album.getId()), "", (int) (l / 1000), 4, album);
                }
            }
        }
    }

    /**
     * Left empty: results load only through performSearch, onRefresh and onMore.
     */
    @Override
    protected void loadData() {

    }

    /**
     * Play start, pause, stop and track switch redraw the rows; the other player events are
     * ignored.
     */
    @Override
    public void onPlayStart() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayPause() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStop() {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSoundPlayComplete() {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        if (listAdapter != null) {
            listAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    /**
     * Returns false for every player error.
     */
    @Override
    public boolean onError(XmPlayerException e) {
        return false;
    }

    /**
     * Added to the page callback on resume and removed on pause; a click jumps the list to its
     * first row.
     */
    private final LoadingView.OnViewClickListener scrollToTopCallback = new LoadingView.OnViewClickListener() {
        @Override
        public void onClick(View v) {
            if (listView != null && listView.getRefreshableView() != null) {
                listView.getRefreshableView().setSelection(0);
            }
        }
    };

    /**
     * Jumps to the top and starts again at page 1 with the stored keyword. The loading state is
     * not shown, because the pull indicator already shows progress.
     */
    @Override
    public void onRefresh() {
        if (null != this.listView) {
            this.listView.getRefreshableView().setSelection(0);
        }
        this.pageNo = 1;
        requestSearchResults(false);
    }

    @Override
    protected boolean showNoContentButton() {
        // Sets the title used by the empty-results state that requestSearchResults can show.
        setNoContentTitle("暂无相关内容");
        return false;
    }

    /**
     * Refuses to send a request without a keyword. Otherwise it builds the query: fetching page 3
     * for "x" sends page_size "20", page_no "3", content_type "1", module_id and keyword "x".
     */
    private void requestSearchResults(boolean showLoading) {
        if (TextUtils.isEmpty(keyword)) {
            ToastUtil.showLongToast("关键词不能为空!");
            return;
        }
        if (showLoading) {
            onPageLoadingCompleted(BaseFragment.PageState.LOADING);
        }
        Map<String, String> paramMap = new HashMap<>();
        paramMap.put("page_size", "20");
        paramMap.put("page_no", pageNo + "");
        paramMap.put("content_type", "1");
        paramMap.put("module_id", moduleId);
        paramMap.put("keyword", keyword);
        ApiRequests.searchAlbums(paramMap, new IDataCallBack<ResponseData<AlbumList>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<AlbumList> object) {
                // A missing or empty album list ends the request. On page 1 the rows are cleared
                // and the no-content state is shown. On a later page the loaded rows stay and
                // pageNo keeps its raised value.
                if (object == null || object.getData() == null || object.getData().getAlbums() == null || object.getData().getAlbums().size() == 0) {
                    listView.onRefreshComplete(false);
                    if (pageNo == 1) {
                        listAdapter.clear();
                        onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
                    }
                    return;
                }

                // The page state is switched to OK before the rows are replaced or extended.
                onPageLoadingCompleted(BaseFragment.PageState.OK);

                if (pageNo == 1) {
                    listAdapter.clear();
                }

                listAdapter.addListData(object.getData().getAlbums());

                // With totalPage 3, pages 1 and 2 give true and allow further loading. Page 3
                // gives false and shows the end-of-list footer text.
                boolean hasMore = pageNo < (object.getData().getTotalPage());
                listView.setHasMoreNoFooterView(true);
                if (hasMore) {
                    listView.onRefreshComplete(true);
                } else {
                    listView.onRefreshComplete(false);
                    listView.setFootViewText("没有更多内容了哦~");
                }
            }

            @Override
            public void onError(int code, String message) {
                // A failed later page keeps the rows already loaded and steps pageNo back so the
                // same page is asked for again; a failed first page clears rows and shows the
                // network error state.
                if (pageNo > 1) {
                    pageNo--;
                    listView.onRefreshComplete(true);
                    return;
                }
                listAdapter.clear();
                listView.onRefreshComplete(false);
                onPageLoadingCompleted(BaseFragment.PageState.NET_ERROR);
            }
        });
    }
}
