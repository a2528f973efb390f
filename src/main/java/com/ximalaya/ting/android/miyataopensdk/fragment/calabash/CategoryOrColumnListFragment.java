/*
 * Shows a paged, pull-to-refresh list of albums or tracks for a category or column, mixes
 * recommended audio albums and native ad placeholders into album pages, and sends click, play,
 * pause and exposure events. loadData may first fetch a batch of audio albums, then asks AdManager
 * to load ads, and only then schedules loadContent after 200 ms to request one page of 20 items.
 * The runtime type of the response decides whether an album adapter or a track adapter backs the
 * list. The page counter, firstLoad flag, ad cursor and audioAlbums queue are shared by these
 * callbacks, so onRefresh resets page to 1 and onMore increments it before loading. Player and
 * reselect listeners are registered in onMyResume and removed in onPause, which also reports the
 * rows still on screen.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.calabash;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.miyataopensdk.AlbumRecordReporter;
import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.AlbumListAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter.TrackListAdapter;
import com.ximalaya.ting.android.miyataopensdk.adapter2.HolderAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.AudioAlbumResp;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment.PageState;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.album.SubordinatedAlbum;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CategoryOrColumnListFragment extends BaseFragment2 implements IRefreshLoadMoreListener, IXmPlayerStatusListener {
    private RefreshLoadMoreListView listView;
    /**
     * Created lazily on the first successful response, either as an album adapter over albums or
     * as a track adapter. Its type comes from the first data type that arrives, and it is never
     * replaced afterwards.
     */
    private HolderAdapter adapter;
    /**
     * One-based page number sent as page_no. onRefresh sets it to 1 and onMore increments it
     * before calling loadData.
     */
    private int page = 1;
    /**
     * True until the first finishRefresh call. While it is true, load results also switch the page
     * state (loading, OK, no content, network error) instead of only updating the list.
     */
    private boolean firstLoad = true;
    /**
     * Chooses the request made by getContentByType and the id parameter sent with it: 0 sends
     * category_id, 3 sends none, and any other value sends column_id. An album response turns
     * values other than 0 and 3 into 2, and a track response sets it to 1.
     */
    private int pageType = 2;
    //默认按周热度排序
    private String sortType = "week_score_plus";

    /**
     * The id sent as category_id or column_id, depending on pageType.
     */
    private String pageParamId = "";
    /**
     * Backing list given to the album adapter. It holds server albums with ad placeholder albums
     * interleaved, and it is emptied whenever page 1 is loaded.
     */
    private final List<Album> albums = new ArrayList<>();
    /**
     * Placeholder albums that each carry one native ad, taken in order through adCursor.
     */
    private final List<Album> adAlbums = new ArrayList<>();
    /**
     * Queue of recommended albums from the batch request. Each splice takes the head and removes
     * it, so later pages continue from where the previous page stopped.
     */
    private final List<Album> audioAlbums = new ArrayList<>();
    /**
     * Index of the next unused entry in adAlbums. It is reset to 0 on page 1, so the ads start
     * again from the first one after a refresh.
     */
    private int adCursor = 0;
    /**
     * Spacing of ads in absolute list positions, read from AdManager. A value of 0 turns ad
     * insertion off.
     */
    private int adInterval = 0;
    /**
     * Number of server items between inserted audio albums. A value of 0 turns insertion off.
     */
    private int audioAdIndex;
    /**
     * pageSize of the batch audio-album request. When it is 0 or less, no batch request is made.
     */
    private int audioAdCount;
    /**
     * Label sent with the click and play events. It stays null when sortType matches none of the
     * three known keys.
     */
    private String tabName;
    /**
     * Sent as categoryId in the batch request, except when it is -1.
     */
    private int sourceId = -1;
    /**
     * Start of the current exposure period. It is reset when scrolling goes idle and on resume;
     * reportVisibleItems measures from it.
     */
    private long lastScrollTime;
    /**
     * Part of the footer that is shown only once there are no more pages.
     */
    private View wrapContentLayout;

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_album_list;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Each key falls back to the same default the field starts with, so a missing key changes
        // nothing.
        Bundle arguments = getArguments();
        if (arguments != null) {
            pageType = getArguments().getInt("pageType", 2);
            pageParamId = getArguments().getString("pageParamId", "");
            sortType = getArguments().getString("sortType", "week_score_plus");
            audioAdIndex = getArguments().getInt("showAudioAdIndex", 0);
            audioAdCount = getArguments().getInt("showAudioAdCount", 0);
            sourceId = getArguments().getInt("sourceId", -1);
        }
        listView = (RefreshLoadMoreListView) findViewById(R.id.refreshLoadMoreListView);
        // The footer is always attached, but its inner layout stays hidden until the last page has
        // loaded.
        View powerByView = LayoutInflater.from(mContext).inflate(R.layout.main_layout_all_page_powered_by, null);
        wrapContentLayout = powerByView.findViewById(R.id.wrap_content_layout);
        listView.getRefreshableView().addFooterView(powerByView);
        wrapContentLayout.setVisibility(View.GONE);
        // Only pull-from-start is set here; further pages arrive through the onMore callback of
        // the refresh/load-more listener.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshLoadMoreListener(this);
        listView.addOnScrollListener(new ListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Going idle starts a new dwell period. A new touch scroll ends it and reports the
                // rows that were visible during it.
                if (scrollState == SCROLL_STATE_IDLE) {
                    lastScrollTime = System.currentTimeMillis();
                } else if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                    reportVisibleItems();
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                if (getPageCallback() != null) {
                    // The back-to-top control appears once the first visible row index reaches 20,
                    // which is one page of items.
                    getPageCallback().setBackTopVisible(firstVisibleItem >= 20);
                }

            }
        });

        // The ad settings are read when the UI is set up and again when page 1 loads. Each ad is
        // wrapped in an otherwise empty Album so it can sit in the same album list.
        adInterval = AdManager.getInstance(mContext).secondIndexShowIndex;
        List<INativeAd> iNativeAdList = AdManager.getInstance(mContext).secondIndexAds;
        if (iNativeAdList != null && iNativeAdList.size() > 0) {
            for (int i = 0; i < iNativeAdList.size(); i++) {
                Album album = new Album();
                album.iNativeAd = iNativeAdList.get(i);
                adAlbums.add(album);
            }
        }
        // Maps the sort key to the label used by the events. Any other key leaves tabName
        // unchanged.
        switch (sortType) {
            case "week_score_plus":
                // 综合排序
                tabName = "综合排序";
                break;
            case "play_count":
                // 播放最多
                tabName = "播放最多";
                break;
            case "updated_at":
                // 最近更新
                tabName = "最近更新";
                break;
            default:
                break;
        }
        // Position 0 is never a data item, so position p maps to data index p - 1; the bounds
        // check keeps that index inside the list.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            //明细埋点
            if (adapter.getListData() != null &&
                    adapter.getListData().size() > 0 && position > 0 && position <= adapter.getListData().size()) {

                if (adapter.getListData().get(position - 1) instanceof Album) {
                    Album album = (Album) adapter.getListData().get(position - 1);
                    // An album click starts the album only when a different album is current, then
                    // opens the album page. pageType 3 uses the openAlbum overload that takes an
                    // extra 4.
                    if (!PlayControlUtil.isCurrentAlbum(mContext, album.getId())) {
                        PlayControlUtil.playAlbumFromPosition(mContext, album, false);
                    }
                    if (pageType == 3) {
                        AlbumPurchaseHelper.openAlbum(album.getId(), 4, album.isExtension, album.responseId);
                    } else {
                        AlbumPurchaseHelper.openAlbum(album.getId(), album.isExtension, album.responseId);
                    }

                } else {
                    // A track click plays the whole adapter list, starting at the clicked track.
                    PlayControlUtil.playTrackList(mContext, adapter.getListData(), position - 1, true, null);
                }


                Track track = null;
                Album album = null;
                if (adapter.getListData().get(position - 1) instanceof Album) {
                    album = (Album) adapter.getListData().get(position - 1);

                } else if (adapter.getListData().get(position - 1) instanceof Track) {
                    track = (Track) adapter.getListData().get(position - 1);
                }
                // Album items fill albumId and albumTitle from the album and put -1 for the track
                // fields. Track items take the album fields from the track's album, or empty
                // strings if it has none. The position sent is the raw list position.
                StatEventBuilder statEventBuilder = new StatEventBuilder();
                statEventBuilder.setEventId(37418);
                statEventBuilder.put("tabName", tabName);
                statEventBuilder.put("albumId", album != null ? album.getId() + "" : track != null && track.getAlbum() != null ? track.getAlbum().getAlbumId() + "" : "");
                statEventBuilder.put("trackId", track != null ? track.getDataId() + "" : "-1");
                statEventBuilder.put("albumTitle", album != null ? album.getAlbumTitle() + "" : track != null && track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "");
                statEventBuilder.put("trackTitle", track != null ? track.getTrackTitle() + "" : "-1");
                statEventBuilder.put("position", (position) + "");
                statEventBuilder.put("currPage", "contentList");
                statEventBuilder.send();

            }
        });
    }

    @Override
    @Nullable
    protected String getPageLogicName() {
        return "CategoryOrColumnListFragment";
    }

    @Override
    protected void loadData() {
        // Only the first load shows the loading state; refreshes and later pages keep the list on
        // screen.
        if (firstLoad) {
            onPageLoadingCompleted(PageState.LOADING);
        }
        // This reads as (not first load and page is not 1) or audioAdCount <= 0. The batch is
        // fetched only when audioAdCount is positive and the load is either the first one or for
        // page 1. Example: with count 2, the first load and any pull refresh fetch it, while
        // onMore for page 2 skips it and reuses what remains in the queue.
        if (!firstLoad && page != 1 || audioAdCount <= 0) {
            AdManager.getInstance(mContext).loadSecondIndexAd(this::loadContentDelayed);
        } else {
            List<Map<String, Object>> params = new ArrayList<>();
            Map<String, Object> map = new HashMap<>();
            if (sourceId != -1) {
                map.put("categoryId", sourceId);
            }
            // One query object is wrapped in a JSON array, asking for audioAdCount albums.
            map.put("pageSize", audioAdCount);
            params.add(map);
            ApiRequests.getBatchAudioAlbums(new Gson().toJson(params), new IDataCallBack<ResponseData<List<AudioAlbumResp>>>() {
                @Override
                public void onSuccess(@Nullable ResponseData<List<AudioAlbumResp>> object) {
                    // Only the first group's albums are used, and they replace the queue. With
                    // null or empty data the previous queue is kept.
                    if (object != null && object.getData() != null) {
                        if (object.getData().size() > 0) {
                            audioAlbums.clear();
                            audioAlbums.addAll(object.getData().get(0).getAlbums());
                        }
                    }
                    // Success and error both go on to the ad load and then to loadContent, so the
                    // content request is made either way.
                    AdManager.getInstance(mContext).loadSecondIndexAd(this::onAdsLoaded);
                }

                @Override
                public void onError(int code, String message) {
                    AdManager.getInstance(mContext).loadSecondIndexAd(this::onAdsLoadFailed);
                }

                private void onAdsLoaded() {
                    loadContentDelayed();
                }

                private void onAdsLoadFailed() {
                    loadContentDelayed();
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        if (listView != null) {
            ListView refreshableView = listView.getRefreshableView();
            refreshableView.setSelection(0);
        }
        page = 1;
        loadData();
    }


    @Override
    public void onMore() {
        // The page advances before the request is made.
        page++;
        loadData();
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // Redrawing on resume refreshes any playing-state display that changed while the page was
        // away.
        XmPlayerManager.getInstance(mContext).addPlayerStatusListener(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        if (getPageCallback() != null) {
            getPageCallback().addOnViewClickListener(reselectListener);
        }
        // Resetting here keeps time spent away from the page out of the next exposure duration.
        lastScrollTime = System.currentTimeMillis();
    }

    @Override
    public void onPause() {
        super.onPause();

        if (getPageCallback() != null) {
            getPageCallback().removeOnViewClickListener(reselectListener);
        }
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(this);
        // Reports the rows still visible, for the dwell time up to pausing.
        reportVisibleItems();
    }

    private void loadContentDelayed() {
        // The content request runs 200 ms after the ad load finishes, through
        // postTaskDelayedTracked.
        postTaskDelayedTracked(200, this::loadContent);
    }

    private void loadContent() {
        Map<String, String> map = new HashMap<>();
        // Page size is fixed at 20; the ad position arithmetic below relies on that same 20.
        map.put("page_size", "20");
        map.put("page_no", page + "");
        map.put("desc", "true");
        map.put("sortBy", sortType);
        if (pageType == 0) {
            map.put("category_id", pageParamId);
        } else if (pageType != 3) {
            map.put("column_id", pageParamId);
        }
        ApiRequests.getContentByType(pageType, map, new IDataCallBack<ResponseData<XimalayaResponse>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<XimalayaResponse> object) {
                boolean hasMore = true;
                if (object != null && object.getData() != null) {
                    // Branches on the runtime type of the payload: album list, track list, or
                    // anything else, which is treated as no content.
                    if (object.getData() instanceof AlbumList) {
                        if (pageType != 0 && pageType != 3) {
                            pageType = 2;
                        }
                        if (adapter == null) {
                            adapter = new AlbumListAdapter(mActivity, albums);
                            listView.setAdapter(adapter);
                        }
                        if (pageType == 3) {
                            ((AlbumListAdapter) adapter).mode = 3;
                        }
                        AlbumList albumList = (AlbumList) object.getData();
                        // An empty album page clears every album already shown, even on later
                        // pages, and ends loading with no more pages.
                        if (albumList == null || albumList.getAlbums() == null || albumList.getAlbums().size() == 0) {
                            if (albums != null) {
                                albums.clear();
                                adapter.notifyDataSetChanged();
                            }
                            if (firstLoad) {
                                //请求无内容
                                onPageLoadingCompleted(PageState.NO_CONTENT);
                            }

                            finishRefresh(false);
                            return;
                        }else {
                            if (firstLoad) {
                                //获取到数据
                                onPageLoadingCompleted(PageState.OK);
                            }
                        }
                        // Page 1 starts over: the ad cursor goes back to 0, albums is emptied, and
                        // the placeholders are rebuilt from AdManager's latest ads.
                        if (page == 1) {
                            adCursor = 0;
                            albums.clear();
                            refreshAdAlbums();
                        }
                        //去除重复的专辑
                        List<Album> tempAlbum = new ArrayList<>();
                        List<Album> pageAlbums = albumList.getAlbums();

                        if (audioAlbums != null && audioAlbums.size() > 0) {
                            //去重
                            Map<Long, Integer> albumIndex = new HashMap<>();
                            // Server albums repeated within the page, by id, are dropped.
                            // albumIndex maps each kept id to its slot in tempAlbum, so an
                            // inserted album that is already present can be flagged in place. This
                            // de-duplication runs only while audioAlbums is non-empty; otherwise
                            // the page is copied as it is.
                            int i = 0;
                            while (i < pageAlbums.size() && i < pageAlbums.size()) {
                                if (!albumIndex.containsKey(pageAlbums.get(i).getId())) {
                                    tempAlbum.add(pageAlbums.get(i));
                                    albumIndex.put(pageAlbums.get(i).getId(), tempAlbum.size() - 1);
                                }
                                i++;
                                // After every audioAdIndex kept-or-skipped server items, the head
                                // of audioAlbums is spliced in and marked as an extension.
                                // Example: with audioAdIndex 3, one is inserted after items 3, 6,
                                // 9 and so on until audioAlbums runs out. If that album is already
                                // on the page, the existing entry is flagged instead of adding a
                                // copy. A zero audioAdIndex inserts nothing.
                                if (audioAdIndex != 0 && i % audioAdIndex == 0 && audioAlbums.size() > 0) {
                                    if (!albumIndex.containsKey(audioAlbums.get(0).getId())) {
                                        audioAlbums.get(0).setExtension(true);
                                        tempAlbum.add(audioAlbums.get(0));
                                        albumIndex.put(audioAlbums.get(0).getId(), tempAlbum.size() - 1);
                                    } else {
                                        tempAlbum.get(albumIndex.get(audioAlbums.get(0).getId())).setExtension(true);
                                    }
                                    audioAlbums.remove(0);
                                }
                            }
                        } else {
                            tempAlbum.addAll(pageAlbums);
                        }
                        // position counts entries of tempAlbum, including spliced audio albums,
                        // offset by 20 for each earlier page. An ad goes before an item whose
                        // position is a nonzero multiple of adInterval, until adAlbums runs out.
                        // Example: with adInterval 5, page 1 puts ads before items 5, 10 and 15,
                        // and page 2 starts at position 20, so an ad comes before its first item.
                        if (adAlbums != null && adAlbums.size() > 0) {
                            //有广告位数据 添加到专辑里
                            for (int i = 0; i < tempAlbum.size(); i++) {
                                int position = (page - 1) * 20 + i;
                                if (adInterval != 0 && position != 0 && position % adInterval == 0 && adAlbums.size() > adCursor) {
                                    albums.add(adAlbums.get(adCursor));
                                    adCursor++;
                                }
                                albums.add(tempAlbum.get(i));
                            }
                        } else {
                            albums.addAll(tempAlbum);
                        }
                        adapter.notifyDataSetChanged();
                        // No more pages once page reaches the server's total page count.
                        if (page >= albumList.getTotalPage()) {
                            hasMore = false;
                        }
                    } else if (object.getData() instanceof TrackList) {
                        pageType = 1;
                        if (adapter == null) {
                            // The track adapter starts with no list and gets its data through
                            // addListData.
                            adapter = new TrackListAdapter(mActivity, null);
                            listView.setAdapter(adapter);
                        }
                        CommonTrackList trackList = (TrackList) object.getData();
                        // An empty track page clears the adapter whatever the page number.
                        if (trackList == null || trackList.getTracks() == null || trackList.getTracks().size() == 0) {
                            if (adapter != null) {
                                adapter.clear();
                            }
                            if (firstLoad) {
                                //请求无内容
                                onPageLoadingCompleted(PageState.NO_CONTENT);
                            }
                            finishRefresh(false);
                            return;
                        }else {
                            if (firstLoad) {
                                //获取到数据
                                onPageLoadingCompleted(PageState.OK);
                            }
                        }
                        // Page 1 replaces the tracks; later pages append to them.
                        if (page == 1) {
                            adapter.clear();
                        }
                        adapter.addListData(trackList.getTracks());
                        if (page >= trackList.getTotalPage()) {
                            hasMore = false;
                        }
                    } else {
                        hasMore = false;
                        if (adapter != null) {
                            adapter.clear();
                        }
                        if (firstLoad) {
                            //请求无内容
                            onPageLoadingCompleted(PageState.NO_CONTENT);
                        }
                    }
                    // On the last page, the load-more footer text is emptied and the footer layout
                    // is shown; otherwise that layout is hidden again.
                    if (hasMore) {
                        if (wrapContentLayout != null) {
                            wrapContentLayout.setVisibility(View.GONE);
                        }
                        listView.onRefreshComplete(true);
                    } else {
                        listView.onRefreshComplete(false);
                        listView.setHasMoreNoFooterView(false);
                        listView.setFootViewText("");
                        if (wrapContentLayout != null) {
                            wrapContentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Every path ends in finishRefresh, which repeats onRefreshComplete and clears
                    // firstLoad.
                    finishRefresh(hasMore);
                    return;
                }
                // A null response, or a response without data, clears the list only for page 1.
                if (page == 1) {
                    if (adapter != null) {
                        adapter.clear();
                    }
                    if (firstLoad) {
                        //请求无内容
                        onPageLoadingCompleted(PageState.NO_CONTENT);
                    }
                }
                finishRefresh(false);
            }

            @Override
            public void onError(int code, String message) {
                // A network error only clears the list when it is for page 1.
                if (page == 1 && adapter != null) {
                    adapter.clear();
                }
                if (firstLoad) {
                    //网络错误
                    onPageLoadingCompleted(PageState.NET_ERROR);
                }
                finishRefresh(false);
            }
        });
    }

    /**
     * Called on every exit of loadContent, so firstLoad becomes false after the first response,
     * whether it succeeded or failed.
     */
    private void finishRefresh(boolean hasMore) {
        if (listView != null) {
            listView.onRefreshComplete(hasMore);
        }
        firstLoad = false;
    }

    private void refreshAdAlbums() {
        // Rebuilds the placeholders from AdManager's current ads; with a null ad list, adAlbums is
        // simply left empty.
        adInterval = AdManager.getInstance(mContext).secondIndexShowIndex;
        adAlbums.clear();
        List<INativeAd> iNativeAdList = AdManager.getInstance(mContext).secondIndexAds;
        if (iNativeAdList != null) {
            for (INativeAd iNativeAd : iNativeAdList) {
                Album album = new Album();
                album.iNativeAd = iNativeAd;
                adAlbums.add(album);
            }
        }
    }


    @Override
    public void onPlayStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            Track track = PlayControlUtil.getCurrentTrack(mContext);
            if (track != null && track.getAlbum() != null) {
                SubordinatedAlbum subordinatedAlbum = track.getAlbum();
                int index = 0;
                for (int i = 0; i < albums.size(); i++) {
                    if (albums.get(i).getId() == subordinatedAlbum.getAlbumId()) {
                        index = i;
                    }
                }
                //播放埋点
                StatEventBuilder statEventBuilder = new StatEventBuilder();
                statEventBuilder.setEventId(37419);
                statEventBuilder.put("tabName", tabName);
                statEventBuilder.put("albumId", subordinatedAlbum.getAlbumId() + "");
                statEventBuilder.put("trackId", track.getDataId() + "");
                statEventBuilder.put("albumTitle", subordinatedAlbum.getAlbumTitle());
                statEventBuilder.put("trackTitle", track.getTrackTitle());
                statEventBuilder.put("position", (index + 1) + "");
                statEventBuilder.put("currPage", "contentList");
                statEventBuilder.put("status", "播放");
                statEventBuilder.send();
            }

        }
    }

    @Override
    public void onPlayPause() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
            Track track = PlayControlUtil.getCurrentTrack(mContext);
            if (track != null && track.getAlbum() != null) {
                SubordinatedAlbum subordinatedAlbum = track.getAlbum();
                int index = 0;
                for (int i = 0; i < albums.size(); i++) {
                    if (albums.get(i).getId() == subordinatedAlbum.getAlbumId()) {
                        index = i;
                    }
                }
                //暂停埋点
                StatEventBuilder statEventBuilder = new StatEventBuilder();
                statEventBuilder.setEventId(37419);
                statEventBuilder.put("tabName", tabName);
                statEventBuilder.put("albumId", subordinatedAlbum.getAlbumId() + "");
                statEventBuilder.put("trackId", track.getDataId() + "");
                statEventBuilder.put("albumTitle", subordinatedAlbum.getAlbumTitle());
                statEventBuilder.put("trackTitle", track.getTrackTitle());
                statEventBuilder.put("position", (index + 1) + "");
                statEventBuilder.put("currPage", "contentList");
                statEventBuilder.put("status", "暂停");
                statEventBuilder.send();
            }

        }
    }

    @Override
    public void onPlayStop() {
        // Stop only redraws the list and sends no event.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * This callback and the remaining player callbacks below do nothing here.
     */
    @Override
    public void onSoundPlayComplete() {

    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {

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

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    /**
     * Registered with the page callback in onMyResume. On a reselect click it scrolls to the top
     * and sends its own event.
     */
    private LoadingView.OnViewClickListener reselectListener = new LoadingView.OnViewClickListener() {
        @Override
        public void onClick(View view) {
            if (listView != null && listView.getRefreshableView() != null) {
                listView.getRefreshableView().setSelection(0);
            }
            StatEventBuilder statEventBuilder = new StatEventBuilder();
            statEventBuilder.setEventId(37420);
            statEventBuilder.put("currPage", "contentList");
            statEventBuilder.send();
        }
    };

    @Override
    public int getTitleBarContainerId() {
        return super.getTitleBarContainerId();
    }

    public void reportVisibleItems() {
        // Dwell time is measured from lastScrollTime and reported in whole seconds by integer
        // division. Example: 5800 ms is sent as 5. Periods of 1 s or less, or an hour or more, are
        // not reported.
        long duration = System.currentTimeMillis() - lastScrollTime;
        // This is the difference between the last and first visible rows, so a single visible row
        // gives 0 and nothing is reported.
        int visibleItemCount = listView.getRefreshableView().getLastVisiblePosition() - listView.getRefreshableView().getFirstVisiblePosition();
        if (duration > 1000 && duration < 3600 * 1000 && visibleItemCount > 0 && adapter.getListData() != null) {
            // The visible positions are shifted by one for the header to give data indexes.
            if (adapter.getListData().size() >= listView.getRefreshableView().getLastVisiblePosition() - 1) {
                // The exclusive bound leaves out the last visible row. Example: first 1 and last 6
                // report data indexes 0 to 4.
                for (int i = Math.max(listView.getRefreshableView().getFirstVisiblePosition() - 1, 0); i < listView.getRefreshableView().getLastVisiblePosition() - 1; i++) {
                    if (adapter.getListData().get(i) instanceof Album) {
                        Album album = (Album) adapter.getListData().get(i);
                        // Items with id 0 are skipped. Albums report their id and the album
                        // object, with source 2 for pageType 3 and 3 otherwise.
                        if (album.getId() != 0) {
                            AlbumRecordReporter.getInstance().recordExposure(String.valueOf(album.getId()),
                                    "", (int) (duration / 1000), pageType == 3 ? 2 : 3, album);
                        }

                    } else if (adapter.getListData().get(i) instanceof Track) {
                        Track track = (Track) adapter.getListData().get(i);
                        // Tracks report only their track id, with no album object, using the same
                        // source rule.
                        if (track.getDataId() != 0) {
                            AlbumRecordReporter.getInstance().recordExposure("",
                                    String.valueOf(track.getDataId()),
                                    (int) (duration / 1000), pageType == 3 ? 2 : 3, null);
                        }

                    }
                }
            }
        }
    }
}
