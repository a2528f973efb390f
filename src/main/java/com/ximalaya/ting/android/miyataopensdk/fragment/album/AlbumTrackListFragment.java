/*
 * Shows one album's tracks as a list fetched 20 per request, keeping a contiguous window of loaded
 * pages from startPage to endPage. Pull-to-refresh prepends the page before the window, load-more
 * appends the page after it, and the page picker, a sort change or a login replaces the rows with
 * one page. Every response goes from loadData's callback into onTrackListLoaded, which picks
 * replace, prepend or append from isFirstLoad, pagerSelected and isRefreshing. A player status
 * listener, registered from onResume to onPause, and a 1.5 second repeating task that runs until
 * onDestroyView keep the play state shown.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.album;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.album.AlbumPagerAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.album.AlbumTrackAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.album.TrackPlayAdapter;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoginCallback;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.AppLauncher;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.DrawableUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as its own click, row-click, popup-dismiss, login and refresh/load-more listener, so each
 * of those callbacks below is wired to views or managers by passing this.
 */
public class AlbumTrackListFragment extends BaseFragment2 implements View.OnClickListener, AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener, LoginCallback, IRefreshLoadMoreListener {

    private TextView pageSelectedView;
    private ImageView sortImageView;
    private TextView playControlView;
    private View playControlContainer;
    private RefreshLoadMoreListView refreshListView;
    private View footerContainer;
    private View footerContent;
    private View contentContainer;
    private Album album = new Album();
    private PopupWindow pagerPopup;
    private GridView pagerGridView;
    private View pagerPopupView;
    private AlbumPagerAdapter pagerAdapter;
    private AlbumTrackAdapter trackAdapter;
    public CommonTrackList trackList;
    private int pageOffset;
    private boolean isAscending = true;
    private int totalTrackCount;
    /**
     * Page number sent by the next loadData call; after a page loads it is advanced past that page
     * when more pages remain, so onMore and onRefresh overwrite it before requesting.
     */
    private int currentPage = 1;
    /**
     * Page highlighted in the pager popup; set from each response and moved by the scroll listener
     * to the page holding the last visible row.
     */
    private int selectedPage = 1;
    private int totalPage;
    private int businessType;
    private Track currentTrack;
    private boolean hasPlayableTrack;
    /**
     * True only between onRefresh and the next onTrackListLoaded, which reads it to choose the
     * prepend branch and then clears it.
     */
    private boolean isRefreshing = false;
    /**
     * Set by onRefresh when the window already starts at page 1, meaning the reloaded page
     * duplicates rows already shown and must not be prepended.
     */
    private boolean isFirstPageRefresh = true;
    /**
     * First and last page numbers currently present in the list; onRefresh reads startPage to pick
     * the previous page and onMore reads endPage to pick the next one.
     */
    private int startPage = 1;
    private int endPage = 1;
    /**
     * Cleared after the first response is handled, so the first load replaces the rows, scrolls to
     * initialTrack, and onResume only syncs the current track on later resumes.
     */
    private boolean isFirstLoad = true;
    /**
     * Most recent history track of this album, found before the first load, which the list scrolls
     * to once the first page arrives.
     */
    private Track initialTrack;
    /**
     * Page to open first, derived from play history; loadData consumes it once and resets it to -1
     * so later loads use currentPage.
     */
    private int firstPage = -1;
    /**
     * Bound to the looper of the thread that builds the fragment; playRefreshTask is posted on it.
     */
    Handler handler = new Handler(Looper.myLooper());
    /**
     * Set by a pager pick or a login so the next response replaces the rows instead of being
     * appended or prepended; onTrackListLoaded clears it.
     */
    protected boolean pagerSelected = false;
    /**
     * Refreshes the playing row and reposts itself every 1500 ms, so once started it keeps running
     * until onDestroyView removes it; updatePlayControl restarts it.
     */
    Runnable playRefreshTask = new Runnable() {
        @Override
        public void run() {
            refreshPlayingItem();
            handler.postDelayed(this, 1500L);
        }
    };
    /**
     * Cached so repeated getLoadingView calls return the same view instead of building a new one
     * each time.
     */
    private View cachedLoadingView;

    /**
     * Registered with the page callback while resumed; a click scrolls the list back to its first
     * row and sends a click event.
     */
    private LoadingView.OnViewClickListener scrollListener = new LoadingView.OnViewClickListener() {
        @Override
        public void onClick(View v) {
            if(refreshListView != null && refreshListView.getRefreshableView() != null) {
                ListView listView = refreshListView.getRefreshableView();
                listView.setSelection(0);
            }

            StatEventBuilder trace = new StatEventBuilder();
            trace.click(37431);
            trace.put("currPage", "album");
            trace.put("currAlbumId", album.getId() + "");
            trace.put("currAlbumName", album.getAlbumTitle());
            trace.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
            trace.send();

        }
    };

    private TrackPlayAdapter.ItemClickListener trackItemListener = new TrackPlayAdapter.ItemClickListener() {};

    public AlbumTrackListFragment() {
        super(false, 3, null);
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_album_track_list;
    }

    @Override
    protected View getLoadingView() {
        // Builds the loading view from the parent class only on the first call and reuses it
        // afterwards.
        if (cachedLoadingView == null) {
            cachedLoadingView = super.getLoadingView();
        }
        return cachedLoadingView;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Arguments must be read first: album may become null here when the bundle lacks it, and
        // the rest of setup depends on it.
        readArguments();
        // With no album, no views are wired; togglePagerPopup returns at once because no popup
        // exists yet and album is null.
        if (album == null) {
            togglePagerPopup(null);
            return;
        }
        // The saved sort order is keyed by album id; it is read before findFirstPageFromHistory
        // because the first page computed there depends on the order.
        isAscending = SharedPreferencesUtil.getInstance(mContext).getBoolean("key_is_asc" + album.getId(), isAscending);
        findFirstPageFromHistory();
        contentContainer = findViewById(R.id.content_container);
        refreshListView = (RefreshLoadMoreListView) findViewById(R.id.framework_id_stickynavlayout_innerscrollview);
        refreshListView.setFooterTextViewColor(getResourcesSafe().getColor(R.color.framework_color_999999)); // 修改默认颜色值

        // A footer inflated once and added to the list; its inner content stays hidden until the
        // last page is loaded.
        footerContainer = LayoutInflater.from(mContext).inflate(R.layout.main_layout_all_page_powered_by, null);
        footerContent = footerContainer.findViewById(R.id.wrap_content_layout);
        ListView listView = refreshListView.getRefreshableView();
        listView.addFooterView(footerContainer);

        footerContent.setVisibility(View.GONE);

        playControlView = (TextView) findViewById(R.id.framework_tv_play_control);
        playControlView.setOnClickListener(this);
        View jumpToApp = findViewById(R.id.framework_layout_jump_to_xmly);
        jumpToApp.setOnClickListener(this);
        // The jump-to-app entry is shown only when the SDK config asks for it, and its exposure
        // event is sent once during setup.
        if(XmUISdk.getConfigModel() != null &&
                XmUISdk.getConfigModel().toastInAlbumDetailPage) {
            jumpToApp.setVisibility(View.VISIBLE);

            StatEventBuilder trace = new StatEventBuilder();
            trace.eventId(37426);
            trace.eventType("slipPage");
            trace.put("exploreType", "1");
            trace.put("currPage", "album");
            trace.put("currAlbumId", album.getId() + "");
            trace.put("currAlbumName", album.getAlbumTitle());
            trace.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
            trace.send();

        }

        findViewById(R.id.framework_sort_ll).setOnClickListener(this);
        sortImageView = (ImageView) findViewById(R.id.framework_sort_iv);
        playControlContainer = findViewById(R.id.framework_layout_play_control);
        pageSelectedView = (TextView) findViewById(R.id.framework_tv_page_selected_value);
        pageSelectedView.setOnClickListener(this);
        updateSortIcon();

        trackAdapter = new AlbumTrackAdapter(mActivity);
        trackAdapter.attachListView(refreshListView.getRefreshableView());
        trackAdapter.attachItemListener(trackItemListener);
        refreshListView.setAdapter(trackAdapter);
        // Only pulling from the start triggers onRefresh; loading more pages goes through the
        // onMore callback of the refresh/load-more listener.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshListView.setOnItemClickListener(this);
        refreshListView.setOnRefreshLoadMoreListener(this);
        refreshListView.setPaddingForStatusBar(false);

        refreshListView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Shows the scroll-to-top control once the first visible row index reaches 20, and
                // only while this page is visible to the user.
                if(getPageCallback() != null && getUserVisibleHint()) {
                    getPageCallback().setScrollTopVisible(firstVisibleItem >= 20);
                }
                // Track the page of the last visible item as the selected page
                int lastVisibleItem = (firstVisibleItem + visibleItemCount -1) - refreshListView.getRefreshableView().getHeaderViewsCount();
                // Rows are grouped 20 per page, counted from startPage: with startPage 3, first
                // visible 25, 10 visible and 1 header, the last row is 33, 33 / 20 = 1 with
                // remainder 13, so the page is 1 + 3 = 4.
                int lastIndex = lastVisibleItem / 20;
                // When the row index is an exact multiple of 20, selectedPage is left unchanged.
                if (lastVisibleItem % 20 > 0) {
                    int seletedPageCurr = lastIndex + 1 + startPage - 1;
                    if (seletedPageCurr > totalPage) {
                        seletedPageCurr = totalPage;
                    }
                    // The page is capped at totalPage and taken only if it lies inside the loaded
                    // window.
                    if (selectedPage != seletedPageCurr && seletedPageCurr <= endPage) {
                        selectedPage = seletedPageCurr;
                    }
                }

            }
        });

        // Listens for login so the list can be reloaded with the new account state; the listener
        // is removed in onDestroyView.
        LoginManager2.peekInstance().addListener(this);
    }

    @Override
    protected void loadData() {
        if (album == null) {
            return;
        }
        // The history-derived first page wins over currentPage only on the first call after setup.
        if (firstPage > 0) {
            currentPage = firstPage;
            firstPage = -1;
        }
        onPageLoadingCompleted(PageState.LOADING);
        Map<String, String> params = new HashMap<>();
        params.put("album_id", String.valueOf(album.getId()));
        // The server takes a descending flag, so it is the inverse of the user's ascending choice.
        params.put("desc", String.valueOf(!isAscending));
        // Requests page currentPage with 20 tracks; the success callback casts the result to a
        // ResponseData of TrackList.
        ApiRequests.getTrackList(currentPage, 20, params, new IDataCallBack() {
            @Override
            public void onSuccess(Object object) {
                ResponseData<TrackList> data = (ResponseData<TrackList>) object;
                handleTrackResponse(data);
            }

            @Override
            public void onError(int code, String message) {
                // A late error after the view is gone is dropped rather than touching views.
                if (!canUpdateUi()) {
                    return;
                }
                onPageLoadingCompleted(PageState.NET_ERROR);
            }


            // Routes a response: code 14 means no content, an empty page keeps existing rows or
            // shows no content, and a non-empty page goes to onTrackListLoaded.
            public void handleTrackResponse(ResponseData<TrackList> data) {
                if (!canUpdateUi() || data == null) {
                    return;
                }
                int code = data.getCode();
                // The toast is shown only when a later page fails; a failing first page just shows
                // the no-content state.
                if (code == 14) {
                    if (currentPage != 1) {
                        ToastUtil.showLongToast("该专辑暂时无法收听，先收听其他精彩内容吧");
                    }
                    refreshListView.onRefreshComplete(false);
                    onPageLoadingCompleted(PageState.NO_CONTENT);
                } else {
                    TrackList trackList = data.getData();
                    if (trackList == null || trackList.getTracks() == null || trackList.getTracks().size() == 0) {
                        // An empty page only shows the no-content state if the adapter holds no
                        // rows; otherwise existing rows stay and the state is OK.
                        if (trackAdapter != null && trackAdapter.getListData() != null && trackAdapter.getListData().size() == 0) {
                            refreshListView.onRefreshComplete(false);
                            onPageLoadingCompleted(PageState.NO_CONTENT);
                        } else {
                            refreshListView.onRefreshComplete(false);
                            onPageLoadingCompleted(PageState.OK);
                        }
                    } else {
                        onTrackListLoaded(trackList);
                        markPlayingItem();
                    }
                    // Cleared after onTrackListLoaded has run, so that call still sees the
                    // first-load flag on the first response.
                    isFirstLoad = false;
                    // Adopts the player's current track only when it belongs to this album, so the
                    // play button can offer resume instead of play all.
                    Track currentTrack = PlayControlUtil.getCurrentTrack(mContext);
                    if (currentTrack != null && currentTrack.getAlbum() != null && (currentTrack.getAlbum().getAlbumId() == album.getId())) {
                        AlbumTrackListFragment.this.currentTrack = currentTrack;
                    }
                    updatePlayControl();
                }
            }

        });
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat clicks on the same view are ignored.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        int id = v.getId();
        if (id == R.id.framework_tv_play_control) {
            togglePlay();

            StatEventBuilder trace = new StatEventBuilder();
            trace.click(37429);
            trace.put("currPage", "album");
            trace.put("currAlbumId", album.getId() + "");
            trace.put("currAlbumName", album.getAlbumTitle());
            trace.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
            trace.send();

        } else if (id == R.id.framework_space1 || id == R.id.framework_space) {
            if (null != pagerPopup) {
                pagerPopup.dismiss();
            }
        } else if (id == R.id.framework_sort_ll) {
            //排序
            isAscending = !isAscending;
            // The new order is persisted per album id, then the list restarts from page 1; a page
            // 1 response with no refresh pending replaces all rows.
            SharedPreferencesUtil.getInstance(mContext).saveBoolean("key_is_asc" + album.getId(), isAscending);
            currentPage = 1;
            selectedPage = 1;
            // Rebuilds the pager ranges for the new order before the reload.
            refreshPagerList();
            loadData();
            updateSortIcon();

            StatEventBuilder trace = new StatEventBuilder();
            trace.click(37427);
            trace.put("item", isAscending ? "正序" : "倒序");
            trace.put("currPage", "album");
            trace.put("currAlbumId", album.getId() + "");
            trace.put("currAlbumName", album.getAlbumTitle());
            trace.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
            trace.send();

        } else if (id == R.id.framework_tv_page_selected_value) {
            togglePagerPopup(playControlContainer);

            StatEventBuilder trace = new StatEventBuilder();
            trace.click(37428);
            trace.put("currPage", "album");
            trace.put("currAlbumId", album.getId() + "");
            trace.put("currAlbumName", album.getAlbumTitle());
            trace.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
            trace.send();
        } else if (id == R.id.framework_layout_jump_to_xmly) {
            // Opens the main app, then reports the click.
            AppLauncher.openMainApp(this);
            //增加统计
            StatEventBuilder trace = new StatEventBuilder();
            trace.click(37425);
            trace.put("currPage", "album");
            trace.put("currAlbumId", album.getId() + "");
            trace.put("currAlbumName", album.getAlbumTitle());
            trace.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
            trace.send();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the repeating play refresh so it no longer touches destroyed views, and detaches
        // the login listener added in initUi.
        handler.removeCallbacks(playRefreshTask);
        LoginManager2.peekInstance().removeListener(this);
    }

    @Override
    public void onDismiss() {
        // The popup can be dismissed after the view is gone, so the icon and dimmed controls are
        // only restored while the UI can update.
        if (!canUpdateUi()) {
            return;
        }
        updateSortIcon();
        updatePagerPopupState();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (DoubleClickGuard.getInstance() == null || !DoubleClickGuard.getInstance().isValidClick(view)) {
            return;
        }
        if (refreshListView == null || refreshListView.getRefreshableView() == null) {
            return;
        }
        if (album == null) {
            return;
        }
        // Converts the clicked list position to a track index by removing header views; header
        // clicks give a negative index and are ignored.
        position -= refreshListView.getRefreshableView().getHeaderViewsCount();
        if (position < 0) {
            return;
        }
        // trackList and the adapter rows are grown in the same order, so the row index also
        // indexes trackList, the list handed to the player.
        if (trackList == null || trackList.getTracks() == null || position >= trackList.getTracks().size()) {
            return;
        }
        Track track = (Track) trackList.getTracks().get(position);
        if (track == null) {
            return;
        }
        // Plays the whole loaded list starting at the tapped track.
        PlayControlUtil.playCommonList(getActivity(), trackList, position, true, view);

        StatEventBuilder trace = new StatEventBuilder();
        trace.click(37430);
        trace.put("trackId", track.getDataId() + "");
        trace.put("currPage", "album");
        trace.put("currAlbumId", album.getId() + "");
        trace.put("currAlbumName", album.getAlbumTitle());
        trace.put("albumType", AlbumPurchaseHelper.getAlbumPriceLabel(album));
        trace.send();

    }

    @Override
    public void onMore() {
        // Requests the page right after the loaded window; its response goes to the append branch
        // of onTrackListLoaded.
        currentPage = endPage + 1;
        loadData();
    }


    @Override
    public void onPageLoadingCompleted(PageState state) {
        // The content container is hidden for the no-content and network-error states and shown
        // for every other state.
        if (state == PageState.NO_CONTENT || state == PageState.NET_ERROR) {
            contentContainer.setVisibility(View.GONE);
        } else {
            contentContainer.setVisibility(View.VISIBLE);
        }
        // The top margin is set on every state change before the parent class updates the page
        // state.
        setContentTopMargin(250);
        super.onPageLoadingCompleted(state);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Detaches the player listener and the adapter's reference to it, mirroring the
        // registration in onResume so no callbacks arrive while paused.
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(playerStatusListener);
        if (trackAdapter != null) {
            trackAdapter.setPlayerStatusListener(null);
        }
        if(getPageCallback() != null) {
            getPageCallback().removeScrollTopListener(scrollListener);
        }
    }

    @Override
    public void onRefresh() {
        isRefreshing = true;

        // If the window already starts at page 1, page 1 is reloaded but not prepended; otherwise
        // the page before the window is fetched, e.g. startPage 3 requests page 2.
        isFirstPageRefresh = startPage <= 1;
        currentPage = startPage <= 1 ? startPage : startPage - 1;
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // trackAdapter is only created when an album exists, so everything below depends on this
        // guard.
        if (album == null) {
            return;
        }

        // After the first load, the current track is synced 200 ms later, which also reapplies ad
        // and business flags to the rows.
        if (!isFirstLoad) {
            postTaskDelayed(() -> syncCurrentTrack(), 200);
        }
        if(getPageCallback() != null) {
            getPageCallback().addScrollTopListener(scrollListener);
        }

        // The adapter gets the listener and redraws before the player registration so rows reflect
        // the current play state.
        trackAdapter.setPlayerStatusListener(playerStatusListener);
        trackAdapter.notifyDataSetChanged();
        XmPlayerManager.getInstance(mContext).addPlayerStatusListener(playerStatusListener);
    }

    private IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            if (!canUpdateUi()) {
                return;
            }
            // Reacts only to a null model or one of kind track.
            if (curModel == null || "track".equals(curModel.getKind())) {
                // A track of this album becomes the current track; a track of another album leaves
                // the list untouched.
                if (album != null && curModel instanceof Track) {
                    Track track = (Track) curModel;
                    SubordinatedAlbum album = track.getAlbum();
                    if (album != null && album.getAlbumId() == AlbumTrackListFragment.this.album.getId()) {
                        currentTrack = track;
                        refreshTrackItems(false);
                    }
                } else {
                    refreshTrackItems(false);
                    updatePlayControl();
                }
            }
        }

        @Override
        public void onPlayStop() {
        }

        @Override
        public void onBufferProgress(int percent) {


        }

        @Override
        public void onSoundPlayComplete() {
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
        }

        // Pausing redraws the rows and switches the play control back to its resume text and icon.
        @Override
        public void onPlayPause() {
            if (!canUpdateUi()) {
                return;
            }
            // 把状态设置为暂停
            refreshTrackItems(false);
            updatePlayControl();
        }

        @Override
        public void onPlayStart() {

            if (!canUpdateUi()) {
                return;
            }
            refreshTrackItems(false);

        }

        @Override
        public void onSoundPrepared() {
        }

        @Override
        public boolean onError(XmPlayerException e) {

            return false;
        }

        @Override
        public void onBufferingStart() {


        }

        @Override
        public void onBufferingStop() {

        }
    };


    // 同步当前声音
    private void syncCurrentTrack() {
        // Adopts the player's track only when it belongs to this album, then redraws the rows with
        // their flags recomputed.
        Track playingTrack = PlayControlUtil.getCurrentTrack(mContext);
        if (playingTrack != null && playingTrack.getAlbum() != null && playingTrack.getAlbum().getAlbumId() == album.getId()) {
            currentTrack = playingTrack;
            refreshTrackItems(true);
        }
    }

    // 播放的时候循环调用刷新
    private void refreshPlayingItem() {
        // Called every 1500 ms by playRefreshTask; redraws only the row of the playing track, and
        // only if that track is among the loaded rows.
        Track playingTrack = PlayControlUtil.getCurrentTrack(mContext);
        if (playingTrack == null) {
            return;
        }
        if (refreshListView == null) {
            return;
        }

        if (trackAdapter != null && trackAdapter.containItem(playingTrack)) {
            ListView listView = refreshListView.getRefreshableView();
            trackAdapter.updateSingleItem(listView, playingTrack);
        }
    }

    /**
     * Scans play history in list order and takes the first track of this album with a positive
     * order number.
     */
    private void findFirstPageFromHistory() {
        List<Track> historyTracks = PlayerHistoryManager.getInstance().getHistoryTracks();
        if (historyTracks.size() == 0) {
            return;
        }
        if (album == null) {
            return;
        }
        for (Track track : historyTracks) {
            if (track != null && track.getAlbum() != null && track.getAlbum().getAlbumId() == album.getId() && track.getOrderNum() > 0) {
                initialTrack = track;
                currentTrack = track;
                if (isAscending) {
                    // Pages hold 20 tracks: in ascending order, order number 45 gives 45 / 20 + 1
                    // = 3.
                    firstPage = track.getOrderNum() / 20 + 1;
                    Logger.e("trackPage", track.getTrackTitle() + "   mFirstPage asc = " + firstPage);
                    return;
                }
                // In descending order the position is counted from the end: with 100 tracks, order
                // number 45 gives 55, so page 55 / 20 + 1 = 3; a non-positive result keeps
                // scanning later history entries.
                int orderNum = album.getTotalTrackCount() - track.getOrderNum();
                if (orderNum > 0) {
                    firstPage = orderNum / 20 + 1;
                    Logger.e("trackPage", track.getTrackTitle() + "   mFirstPage desc = " + firstPage);
                    return;
                }
            }
        }
    }

    private void readArguments() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // Replaces the default empty Album; getParcelable returns null when the key is
            // missing, which initUi and other methods check.
            album = arguments.getParcelable("sdk_key_bundle_album");
            businessType = arguments.getInt("sdk_key_bundle_album_business_type");
        }
    }

    /**
     * While the picker is open, the play control and sort icon are dimmed to half opacity and
     * disabled, and the arrow points up; on close they are restored.
     */
    private void updatePagerPopupState() {
        if (pagerPopup != null) {
            if (pagerPopup.isShowing()) {
                pageSelectedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.framework_pop_up, 0);
                playControlView.setAlpha(0.5f);
                playControlView.setEnabled(false);
                sortImageView.setAlpha(0.5f);
                sortImageView.setEnabled(false);
            } else {
                pageSelectedView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.framework_pop_down, 0);
                playControlView.setAlpha(1f);
                playControlView.setEnabled(true);
                sortImageView.setAlpha(1f);
                sortImageView.setEnabled(true);
            }
        }
    }

    private void updatePageSelectedText() {
        // Shows the total track count once it is known, and hides the label while the count is
        // zero.
        if (album != null && totalTrackCount > 0) {
            String pageSelectedValue = String.format("共%s集", String.valueOf(totalTrackCount));
            pageSelectedView.setText(pageSelectedValue);
            pageSelectedView.setVisibility(View.VISIBLE);
        } else {
            pageSelectedView.setVisibility(View.GONE);
        }
    }

    private void updateSortIcon() {
        if (!canUpdateUi()) {
            return;
        }
        // The icon depends on both the album's recorded order and the user's choice, the same pair
        // combined by XOR when building pager ranges.
        if (album.isRecordDesc() == isAscending) {
            sortImageView.setImageResource(R.drawable.framework_album_sort_desc);
        } else {
            sortImageView.setImageResource(R.drawable.framework_album_sort_asc);
        }
    }

    private void markPlayingItem() {
        // Puts a progress marker on the remembered track only when this album is not the one
        // currently playing.
        if (album == null || album.isOfflineHidden()) {
            return;
        }
        if (PlayControlUtil.isPlayingAlbum(mContext, album.getId())) { // 正在播放当前专辑的音频
            return;
        }
        if (!hasPlayableTrack) {
            return;
        }
        if (currentTrack != null && trackAdapter != null) {
            trackAdapter.setProgress(true, currentTrack.getDataId());
            trackAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds the ranges of 20 tracks over totalTrackCount, ordered by the album's recorded order
     * XOR the user's choice; nothing happens before the popup has created the adapter.
     */
    private void refreshPagerList() {
        if (pagerAdapter != null && album != null) {
            // 刷新专辑排序
            List<AlbumPagerAdapter.PageRange> listData = AlbumPagerAdapter.createPages(
                    20, totalTrackCount, album.isRecordDesc() ^ isAscending);
            pagerAdapter.setListData(listData);
            pagerAdapter.notifyDataSetChanged();
        }
    }

    private void updatePlayControl() {
        if (playControlView == null) {
            return;
        }
        // An album id of 0 is treated as no album loaded, and the control is left unchanged.
        if (album.getId() == 0L) {
            return;
        }
        boolean playing = PlayControlUtil.isPlayingAlbum(mContext, album.getId());
        Drawable playControlDrawable = DrawableUtil.getDrawable(mContext, R.drawable.host_album_ic_play_control);
        // The pause icon shows while this album is playing; text is resume or pause when a current
        // track exists, otherwise play all.
        Drawable currentDrawable = playing
                ? DrawableUtil.getDrawable(mContext, R.drawable.host_album_ic_play_control_pause) : playControlDrawable;
        playControlView.setCompoundDrawablesWithIntrinsicBounds(currentDrawable, null, null, null);
        if (currentTrack != null) {
            playControlView.setText(playing ? "暂停播放" : "继续播放");
        } else {
            playControlView.setText("播放全部");
        }
        // Removing before posting keeps exactly one pending instance of the repeating refresh,
        // however often this is called.
        handler.removeCallbacks(playRefreshTask);
        handler.postDelayed(playRefreshTask, 1500L);
    }

    private void togglePlay() {
        if (currentTrack != null) {
            // 当前专辑切换音频
            if (PlayControlUtil.isCurrentAlbum(getActivity(), album.getId())) {
                PlayControlUtil.togglePlay(mContext);
            } else {
                if(trackList != null) {
                    // If the current track is not in the loaded list, nothing is played.
                    int trackIndex = trackList.getTracks().indexOf(currentTrack);
                    if(trackIndex >= 0) {
                        PlayControlUtil.playCommonList(mContext,
                                trackList, trackIndex,false, null);
                    }
                }
            }
        } else {
            // With no current track, the first loaded track is played and becomes the current
            // track.
            if(trackList != null && trackList.getTracks() != null
                    && trackList.getTracks().size() > 0) {
                currentTrack = (Track) trackList.getTracks().get(0);
                PlayControlUtil.playCommonList(mContext, trackList,
                        0,false, null);
            }
        }
        updatePlayControl();
    }

    public void togglePagerPopup(View topAnchorView) {
        // Without an explicit anchor, the popup is placed below the play control bar.
        View anchor = topAnchorView == null ? playControlContainer : topAnchorView;
        // The popup, its grid and adapter are built lazily on the first call and reused
        // afterwards.
        if (pagerPopup == null) {
            if (album == null) {
                return;
            }
            pagerPopupView = LayoutInflater.from(mContext).inflate(R.layout.framework_layout_album_pager_selector, refreshListView, false);
            pagerGridView = (GridView) pagerPopupView.findViewById(R.id.framework_album_pager);
            pagerAdapter = new AlbumPagerAdapter(mContext, AlbumPagerAdapter.createPages(
                    20, totalTrackCount, album.isRecordDesc() ^ isAscending));
            pagerGridView.setAdapter(pagerAdapter);
            // A negative selected page is clamped to 0.
            pagerAdapter.setSelectedPage(Math.max(selectedPage, 0));
            pagerPopupView.findViewById(R.id.framework_space1).setOnClickListener(this);
            pagerPopupView.findViewById(R.id.framework_space).setOnClickListener(this);
            pagerGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Marks the next response to replace the rows, then clears them and loads the
                    // picked page.
                    pagerSelected = true;
                    AlbumPagerAdapter.PageRange pageRange = (AlbumPagerAdapter.PageRange) pagerAdapter.getItem(position);
                    currentPage = pageRange.getPage();
                    selectedPage = currentPage;
                    pageOffset = currentPage - 1;
                    pagerAdapter.setSelectedPage(currentPage);
                    if (trackAdapter != null) {
                        trackAdapter.clear();
                    }
                    if (refreshListView != null) {
                        refreshListView.onRefreshComplete();
                    }
                    loadData();
                    pagerPopup.dismiss();

                    StatEventBuilder trace = new StatEventBuilder();
                    trace.click(37433);
                    trace.put("item", pageRange.label);
                    trace.put("currPage", "album");
                    trace.put("currAlbumId", "xx");
                    trace.put("currAlbumName", "xx");
                    trace.put("albumType", "xx");
                    trace.send();
                }
            });
            // A full-size, focusable, outside-touchable window with a translucent backdrop; this
            // fragment is its dismiss listener.
            pagerPopup = new PopupWindow(mContext);
            pagerPopup.setContentView(pagerPopupView);
            pagerPopup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
            pagerPopup.setHeight(WindowManager.LayoutParams.MATCH_PARENT);
            pagerPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#b0000000")));
            pagerPopup.setOutsideTouchable(true);
            pagerPopup.setOnDismissListener(this);
            pagerPopup.setFocusable(true);
            pagerPopup.update();
        }
        if (pagerPopup != null) {
            int[] position = new int[2];
            anchor.getLocationInWindow(position);
            // The height fills the screen below the anchor plus 40 pixels: with a 2000 px screen,
            // anchor top 300 and height 100, it is 2000 - 300 - 100 + 40 = 1640.
            pagerPopup.setHeight(ScreenUtil.getScreenHeight(mContext) - position[1] - anchor.getMeasuredHeight() + 40);

            if(pagerAdapter != null) {
                if (selectedPage > 0) {
                    pagerAdapter.setSelectedPage(selectedPage);
                } else {
                    pagerAdapter.setSelectedPage(0);
                }

                // Finds the playing track's order number in this album, from the player's track
                // or, if that lacks one, from the loaded row with the same data id, so its page
                // can be flagged.
                int orderNum = -1;
                Track playingTrack = PlayControlUtil.getCurrentTrack(mContext);
                if (playingTrack != null && playingTrack.getAlbum() != null && playingTrack.getAlbum().getAlbumId() == album.getId()) {
                    // 当前播放的专辑ID相同
                    if(playingTrack.getOrderNum() > 0) {
                        orderNum = playingTrack.getOrderNum();
                    } else if(playingTrack.getDataId() > 0) {
                        if(trackAdapter != null && !CommonUtil.isEmpty(trackAdapter.getListData())) {
                            List<Track> listData = trackAdapter.getListData();
                            for(int i = 0;i < listData.size();i++) {
                                Track track = listData.get(i);
                                if(track != null && track.getDataId() == playingTrack.getDataId()
                                        && track.getOrderNum() > 0) {
                                    orderNum = track.getOrderNum();
                                    break;
                                }
                            }
                        }
                    }
                }

                // A page index of -1 is passed when no playing track of this album is found.
                if(orderNum > 0) {
                    int pageIndex = AlbumPagerAdapter.getPageIndex(
                            20, totalTrackCount, album.isRecordDesc() ^ isAscending, orderNum);
                    pagerAdapter.onPageChanged(pageIndex);
                } else {
                    pagerAdapter.onPageChanged(-1);
                }
            }

            // Each call toggles the popup: an open one is closed, a closed one is shown.
            if(pagerPopup.isShowing()) {
                pagerPopup.dismiss();
            } else {
                // Shown on the decor view just below the anchor: its window top, plus 5 dp, plus
                // its measured height.
                int verticalOffset = position[1] + ScreenUtil.dip2px(mContext, 5.0f);
                showPopupSafely(pagerPopup, getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, verticalOffset + anchor.getMeasuredHeight());
                updateSortIcon();
            }
            updatePagerPopupState();
        }
    }

    /**
     * Shows the popup, ignoring bad-token and null-pointer exceptions and printing any other
     * throwable, so a failed show does not end the call.
     */
    private void showPopupSafely(PopupWindow window, View view, int gravity, int x, int y) {
        try {
            window.showAtLocation(view, gravity, x, y);
        } catch (WindowManager.BadTokenException ignored) {
        } catch (NullPointerException ignored) {
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes every successful non-empty page: records the paging totals from the response, merges
     * rows into the window, then updates the footer and advances currentPage.
     */
    private void onTrackListLoaded(TrackList trackList) {
        onPageLoadingCompleted(PageState.OK);
        List<Track> tracks = trackList.getTracks();
        applyTrackFlags(tracks);
        totalPage = trackList.getTotalPage();
        selectedPage = trackList.getCurrentPage();
        currentPage = trackList.getCurrentPage();
        totalTrackCount = trackList.getTotalCount();
        // Replace when this is the first load, a pager pick or login, or page 1 outside a
        // pull-to-refresh, such as after a sort change.
        boolean needRefresh = (isFirstLoad || pagerSelected || (selectedPage == 1 && !isRefreshing));
        // 首次加载或者分页点击定位到任意页
        if (needRefresh) {
            // The window collapses to this single page and the list scrolls to its top.
            pagerSelected = false;
            if (album != null) {
                this.trackList = trackList;
            }
            if(trackAdapter != null) {
                trackAdapter.clear();
                trackAdapter.addListData(trackList.getTracks());
            }
            startPage = currentPage;
            endPage = currentPage;
            if (refreshListView != null) {
                (refreshListView.getRefreshableView()).setSelection(0);
            }
        } else if (isRefreshing) {
            // 下拉刷新
            isRefreshing = false;
            // 前面有数据就不刷新了，刚进入有上一话的入口
            boolean shouldNotify = !isFirstPageRefresh;
            // A reloaded page 1 is skipped; any earlier page is added in front of both trackList
            // and the adapter rows.
            if (shouldNotify) {
                if (this.trackList != null) {
                    appendTrackList(0, trackList);
                } else {
                    this.trackList = trackList;
                }
                if(trackAdapter != null) {
                    trackAdapter.addListData(0, trackList.getTracks());
                }
            }
            // The window now starts at the fetched page.
            startPage = currentPage;
        } else {
            // 加载更多
            if (this.trackList != null) {
                // Load-more appends to both lists and extends the window end.
                appendTrackList(-1, trackList);
            } else {
                this.trackList = trackList;
            }
            if(trackAdapter != null) {
                trackAdapter.addListData(trackList.getTracks());
            }
            endPage = currentPage;
        }

        // 首次加载，显示交互，有历史记录时显示续播
        if (isFirstLoad) {
            // On the first page only, the list jumps to the history track if it is among the
            // loaded rows.
            scrollToTrack(initialTrack, true);
        }
        updatePlayControl();
        updatePageSelectedText();
        int totalPage = trackList.getTotalPage();
        // When pages remain, currentPage moves to the next page, e.g. after page 2 of 5 it becomes
        // 3; on the last page the powered-by footer is shown instead of load-more.
        if (totalPage > currentPage) {
            if (footerContent != null) {
                footerContent.setVisibility(View.GONE);
            }
            refreshListView.onRefreshComplete(true);
            currentPage++;
        } else {
            // On the last page, refresh completion is signalled only when that page is page 1.
            if (currentPage == 1) {
                refreshListView.onRefreshComplete(true);
            }
            refreshListView.setHasMoreNoFooterView(false);
            refreshListView.setFootViewText("");
            if (footerContent != null) {
                footerContent.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Mutates each track in place: sets whether an ad must be watched, as decided by the ad
     * manager for this album, and stamps the business type from the arguments.
     */
    private void applyTrackFlags(List<Track> tracks) {
        for (int i = 0; i < tracks.size(); i++) {
            boolean shouldShowAd = AdManager.getInstance(mContext).shouldShowAd(tracks.get(i), album);
            tracks.get(i).setNeedWatchAd(shouldShowAd);
            tracks.get(i).setBusinessType(businessType);
        }
    }

    // position >= 0 -> insert at the front
    // position < 0 -> append at the end
    private void appendTrackList(int position, TrackList trackList) {
        // Merges a fetched page into the accumulated list and takes the page's params and totals;
        // it does nothing if no list exists yet.
        if (this.trackList == null) {
            return;
        }
        this.trackList.setParams(trackList.getParams());
        this.trackList.setTotalCount(trackList.getTotalCount());
        this.trackList.setTotalPage(trackList.getTotalPage());
        if (this.trackList.getTracks() != null) {
            // A non-negative position puts the new tracks before the existing ones; a negative one
            // appends them.
            if (position >= 0) {
                this.trackList.getTracks().addAll(0, trackList.getTracks());
            } else {
                this.trackList.getTracks().addAll(trackList.getTracks());
            }
        } else {
            this.trackList.setTracks(trackList.getTracks());
        }
    }

    private void scrollToTrack(Track track, boolean smoothScroll) {
        if (track == null) {
            return;
        }
        if (refreshListView == null) {
            return;
        }
        // Jumps without animation to the track's row, offset by the header views, only when the
        // adapter holds it.
        if (trackAdapter != null && trackAdapter.containItem(track)) {
            ListView listView = refreshListView.getRefreshableView();
            listView.setSelection(trackAdapter.indexOf(track) + listView.getHeaderViewsCount());
        }
    }

    // 刷新正在播放专辑列表或者非专辑列表项
    private void refreshTrackItems(boolean refreshTrackFlags) {
        // Offline-hidden albums are not redrawn.
        if (album != null && album.isOfflineHidden()) {
            return;
        }
        if(trackAdapter != null) {
            if (refreshTrackFlags) {
                applyTrackFlags(trackAdapter.getListData());
            }
            // Clears any progress marker and redraws every row; the play control is then updated,
            // which also restarts the repeating refresh.
            trackAdapter.setProgress(false, 0L);
            trackAdapter.notifyDataSetChanged();
        }
        updatePlayControl();
    }

    @Override
    public void onLogin(LoginInfoModelNew loginInfoModelNew) {
        if(getView() != null) {
            // Posted to the view so the reload runs on the UI thread after the current work;
            // nothing happens when the view is gone.
            getView().post(new Runnable() {
                @Override
                public void run() {
                    // Reload from the start of the loaded window and replace the rows.
                    currentPage = startPage;
                    // Reloads from the first page of the window and marks the response to replace
                    // the rows.
                    pagerSelected = true;
                    loadData();
                }
            });
        }
    }

    @Override
    public void onLogout(LoginInfoModelNew loginInfoModelNew) {
    }

    @Override
    protected String getPageLogicName() {
        return "albumNewList";
    }
}
