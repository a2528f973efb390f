/*
 * Shows the user's subscribed albums in a pull-to-refresh list, 20 per page, and appends further
 * pages as the user loads more. loadData requests the current pageNo. onAlbumsLoaded either swaps
 * in an empty-state view, or replaces the list on page 1 and appends on later pages, then compares
 * pageNo with the server's total page count to decide whether more can load. pageNo is shared
 * state: onRefresh resets it to 1, onMore increments it, and the error path rolls it back.
 * Collection changes trigger a full refresh, player state changes redraw the rows, and the
 * listeners registered in initUi are removed in onDestroy.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.AlbumListAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumCollectHelper;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment.PageState;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.HashMap;
import java.util.Map;

/**
 * 订阅专辑列表
 */
public class SubscribeFragment extends BaseFragment2 implements View.OnClickListener, IRefreshLoadMoreListener, IXmPlayerStatusListener {

    /**
     * Wrapper around a ListView; getRefreshableView returns the inner list that carries the footer
     * and receives setSelection calls.
     */
    private RefreshLoadMoreListView listView;
    private AlbumListAdapter albumAdapter;
    /**
     * Stays null until showNoContentView first inflates the stub, and is reused after that.
     */
    private View noContentView;
    private ViewStub noContentViewStub;

    /**
     * footerView is always attached to the list, while footerContentView inside it is shown only
     * once the last page has loaded.
     */
    private View footerView;
    private View footerContentView;

    /**
     * One-based page index sent as page_no with each request.
     */
    private int pageNo = 1;
    /**
     * Makes the full-page loading state appear only for the first load, not for later refreshes or
     * load-more requests.
     */
    private boolean hasShownLoading;

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_subscribe;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Both registrations are undone in onDestroy, so any listener added here needs a matching
        // removal there.
        AlbumCollectHelper.addListener(dataChangeListener);
        XmPlayerManager.getInstance(mContext).addPlayerStatusListener(this);

        if (getPageCallback() != null) {
            getPageCallback().addBackToTopClickListener(scrollToTopListener);
        }

        //listview 显示列表
        listView = (RefreshLoadMoreListView) findViewById(R.id.framework_id_stickynavlayout_innerscrollview);
        // Inflated without a parent so it can be handed to addFooterView.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.main_layout_all_page_powered_by, null);
        footerContentView = footerView.findViewById(R.id.wrap_content_layout);
        footerContentView.setVisibility(View.GONE);
        // The footer is added before the adapter is set on the list below.
        listView.getRefreshableView().addFooterView(footerView);

        //noContentView 无内容

        noContentViewStub = (ViewStub) findViewById(R.id.mine_nocontent_view_stub);

        footerView.findViewById(R.id.mine_layout_policy).setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.main_tv_privacy_policy).setOnClickListener(this);
        footerView.findViewById(R.id.main_tv_user_service_agreement).setOnClickListener(this);


        // 专辑适配器
        albumAdapter = new AlbumListAdapter(mActivity, null);
        listView.setAdapter(albumAdapter);
        // Only pull-down refresh is enabled here; loading further pages reaches this fragment
        // through onMore.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshLoadMoreListener(this);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (getPageCallback() != null) {
                    // The back-to-top button appears once the first visible row index reaches 20,
                    // i.e. after scrolling past one full page of 20 albums.
                    getPageCallback().setBackToTopVisible(firstVisibleItem >= 20);
                }
            }
        });
        // Passes the list view's raw position, which onAlbumItemClick shifts by one to find the
        // album.
        listView.setOnItemClickListener((parent, view, position, id) -> onAlbumItemClick(parent, view, position, id));
    }

    @Override
    protected void loadData() {
        if (!hasShownLoading) {
            //loadingcompleted 这个方法不是走加载完成逻辑，而是展示loading界面
            onPageLoadingCompleted(PageState.LOADING);
            hasShownLoading = true;
        }

        Map<String, String> params = new HashMap<>();
        // Only page_no changes between requests; whether more pages exist comes from the server's
        // total page count, not from this size.
        params.put("page_size", "20");
        params.put("page_no", "" + pageNo);
        ApiRequests.getSubscribedAlbums(params, new IDataCallBack<ResponseData<AlbumList>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<AlbumList> subscribedAlbumResponseData) {
                onAlbumsLoaded(subscribedAlbumResponseData);
            }

            @Override
            public void onError(int code, String message) {
                // A failure on a later page keeps the albums already shown and lets that page be
                // loaded again.
                if (pageNo > 1) {
                    pageNo--;
                    // Passing true stops the loading indicator but keeps loading more enabled, so
                    // the failed page can be requested again.
                    listView.onRefreshComplete(true);
                    return;
                }
                // On the first page a network failure clears the list and reports a zero count to
                // the parent.
                albumAdapter.clear();
                notifyMineCount(0);
                showNoContentView(false);
                onPageLoadingCompleted(PageState.NET_ERROR);
            }
        });
    }

    private void onAlbumsLoaded(@Nullable final ResponseData<AlbumList> subscribedAlbumResponseData) {
        // A null response, null data, null album list or empty list all count as no content; this
        // branch also runs when a later page comes back empty, and it then clears the albums
        // already shown.
        if (subscribedAlbumResponseData == null || subscribedAlbumResponseData.getData() == null ||
                subscribedAlbumResponseData.getData().getAlbums() == null
                || subscribedAlbumResponseData.getData().getAlbums().size() == 0) {
            albumAdapter.clear();
            onPageLoadingCompleted(PageState.NO_CONTENT);
            showNoContentView(true);
            notifyMineCount(0);
            return;
        }
        if (noContentView != null) {
            noContentView.setVisibility(View.GONE);
        }
        listView.setVisibility(View.VISIBLE);
        onPageLoadingCompleted(PageState.OK);

        // The parent tab shows the server's total count, not the number of rows loaded so far.
        notifyMineCount(subscribedAlbumResponseData.getData().getTotalCount());

        // Page 1 replaces the current rows, so a refresh does not duplicate albums; later pages
        // are appended.
        if (pageNo == 1) {
            albumAdapter.clear();
        }
        albumAdapter.addListData(subscribedAlbumResponseData.getData().getAlbums());
        // For example, pageNo 2 with a total of 3 pages leaves loading more enabled; once pageNo
        // is 3 the else branch stops it.
        boolean hasMore = pageNo < subscribedAlbumResponseData.getData().getTotalPage();
        if (hasMore) {
            if (footerContentView != null) {
                footerContentView.setVisibility(View.GONE);
            }
            listView.onRefreshComplete(true);
        } else {
            listView.onRefreshComplete(false);
            // On the last page the load-more footer text is cleared and the footer content is
            // shown in its place.
            listView.setHasMoreNoFooterView(false);
            listView.setFootViewText("");
            if (footerContentView != null) {
                footerContentView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void notifyMineCount(int count) {
        // Writes the count to tab 0, and only when this fragment is hosted in a MineFragment;
        // otherwise nothing happens.
        if (getParentFragment() instanceof MineFragment) {
            ((MineFragment) getParentFragment()).updateTabCount(0, count);
        }
    }

    @Override
    protected boolean showNoContentButton() {
        // Returning true makes the empty state show a button styled with these settings; its
        // clicks arrive in onNoContentClick.
        setNoContentTitle("暂时还没有收藏任何内容哦~");
        setNoContentButtonText("收听精彩内容");
        setNoContentButtonColor(getResourcesSafe().getColor(R.color.framework_color_fc603c));
        setButtonBackground(R.drawable.framework_bg_rect_stroke_fc603c_radius_4);
        return true;
    }

    /**
     * Callback method to be invoked when an item in this AdapterView has been clicked.
     *
     * @param parent   The AdapterView where the click happened.
     * @param view     The view within the AdapterView that was clicked (this
     *                 will be a view provided by the adapter)
     * @param position The position of the view in the adapter.
     * @param id       The row id of the item that was clicked.
     */
    private void onAlbumItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions run one ahead of adapter indices, so position 0 is never an album and
        // position n maps to album n-1; with 5 albums, only positions 1 to 5 pass this check.
        if (albumAdapter.getListData() != null &&
                albumAdapter.getListData().size() > 0 &&
                position > 0 &&
                position <= (albumAdapter.getListData().size())) {
            final Album album = albumAdapter.getListData().get(position - 1);
            // Playback starts only when a different album is tapped, so tapping the current album
            // does not restart it.
            if (!PlayControlUtil.isCurrentAlbum(mContext, album.getId())) {
                PlayControlUtil.playAlbumFromPosition(mContext, album, false);
            }
            AlbumPurchaseHelper.openAlbum(album.getId());

            // Records the tapped album's id and title under the collection tab before the event is
            // sent.
            StatEventBuilder statEventBuilder = new StatEventBuilder();
            statEventBuilder.setEventId(37491);
            statEventBuilder.put("tabName", "收藏");
            statEventBuilder.put("albumId", "" + album.getId());
            statEventBuilder.put("albumTitle", album.getAlbumTitle());
            statEventBuilder.put("currPage", "mySpace");
            statEventBuilder.send();
        }
    }

    @Override
    protected void onNoContentClick(View view) {
        // The empty-state button simply leaves this page, then logs the click.
        goBack();

        StatEventBuilder statEventBuilder = new StatEventBuilder();
        statEventBuilder.setEventId(37492);
        statEventBuilder.put("currPage", "mySpace");
        statEventBuilder.send();
    }

    private void showNoContentView(boolean showList) {
        // Inflates the stub only once and wires the policy links the same way as the list footer.
        if (noContentViewStub != null && noContentView == null) {
            noContentView = noContentViewStub.inflate();
            noContentView.findViewById(R.id.mine_layout_policy).setVisibility(View.VISIBLE);

            noContentView.findViewById(R.id.main_tv_privacy_policy).setOnClickListener(this);
            noContentView.findViewById(R.id.main_tv_user_service_agreement).setOnClickListener(this);
            noContentView.setPadding(0, ScreenUtil.dip2px(mContext, 18.0F), 0, ScreenUtil.dip2px(mContext, 10.0F));
        }

        // With true the top bar showing the end-of-content text is visible, as for an empty
        // result; with false it is hidden but keeps its space, as for a network error.
        if (showList) {
            noContentView.findViewById(R.id.main_power_layout_top).setVisibility(View.VISIBLE);
            TextView power_tv_top = noContentView.findViewById(R.id.main_power_tv_top);
            power_tv_top.setText("没有更多内容了");
        } else {
            noContentView.findViewById(R.id.main_power_layout_top).setVisibility(View.INVISIBLE);
        }

        noContentView.setVisibility(View.VISIBLE);
        // The list is made invisible rather than gone while the empty view is shown;
        // onAlbumsLoaded makes it visible again when albums arrive.
        listView.setVisibility(View.INVISIBLE);
    }

    private LoadingView.OnViewClickListener scrollToTopListener = new LoadingView.OnViewClickListener() {
        @Override
        public void onClick(View v) {
            if (listView != null && listView.getRefreshableView() != null) {
                // Jumps to the first row without animation when the parent's back-to-top button is
                // tapped.
                listView.getRefreshableView().setSelection(0);
            }
        }
    };

    private final AlbumCollectHelper.CollectListener dataChangeListener = new AlbumCollectHelper.CollectListener() {
        @Override
        public void onCollectChanged(boolean collected, long albumId) {
            // Any collect or uncollect, of any album, reloads from page 1, but only while the UI
            // can still be updated.
            if (canUpdateUi() && albumAdapter != null) {
                onRefresh();
            }
        }
    };

    @Override
    @Nullable
    protected String getPageLogicName() {
        return "SubscribeFragment";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the three registrations made in initUi.
        AlbumCollectHelper.removeListener(dataChangeListener);
        if (getPageCallback() != null) {
            getPageCallback().removeBackToTopClickListener(scrollToTopListener);
        }
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(this);
    }

    @Override
    public void onRefresh() {
        if (listView != null) {
            // Jumps to the top before reloading, since page 1 replaces all rows.
            listView.getRefreshableView().setSelection(0);
        }
        // Resetting pageNo here makes the next response clear the adapter before adding rows.
        pageNo = 1;
        loadData();
    }

    @Override
    public void onMore() {
        // pageNo is advanced before the request and is rolled back if that page fails to load; a
        // refresh resets it to 1.
        pageNo++;
        loadData();
    }

    @Override
    public void onClick(View v) {
        // Clicks that DoubleClickGuard rejects as repeats are dropped.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        int viewId = v.getId();
        // The footer and the empty view share this handler, so their policy links open the same
        // pages.
        if (viewId == R.id.main_tv_privacy_policy) {
            startFragment(NativeHybridFragment.newInstance("https://passport.platform.example/page/privacy_policy"));
        } else if (viewId == R.id.main_tv_user_service_agreement) {
            startFragment(NativeHybridFragment.newInstance("https://passport.platform.example/page/register_rule"));
        }
    }

    @Override
    public void onPlayStart() {
        if (albumAdapter != null) {
            // Redraws the rows so they reflect the new player state; pause and stop below do the
            // same.
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayPause() {
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStop() {
        if (albumAdapter != null) {
            albumAdapter.notifyDataSetChanged();
        }
    }

    /**
     * The remaining player callbacks do nothing here.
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
    public void onBufferingStart() {

    }

    @Override
    public void onBufferingStop() {

    }

    @Override
    public void onBufferProgress(int percent) {

    }

    @Override
    public void onPlayProgress(int position, int duration) {

    }

    @Override
    public boolean onError(XmPlayerException exception) {
        // Returning false leaves player errors unhandled by this fragment.
        return false;
    }
}
