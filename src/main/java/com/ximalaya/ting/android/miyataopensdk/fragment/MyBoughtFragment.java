/*
 * Lists the user's purchased albums in a pull-to-refresh list and reports the count to a parent
 * MineFragment. initUi registers a player status listener and a scroll-to-top listener, and sets
 * up the list, its footer with policy links and its item clicks; onDestroy removes both listeners.
 * Each loadData call fetches the whole purchased list and clears the adapter. It then either fills
 * the list and shows it, or shows an empty view built once from a ViewStub. Tapping an album
 * starts playback unless it is already the current album, opens it and sends a click event, and
 * player start, pause and stop events redraw the rows.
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
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoadingView;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import analytics.trace.core.event.builder.StatEventBuilder;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.HashMap;
import java.util.List;

public class MyBoughtFragment extends BaseFragment2 implements View.OnClickListener, IRefreshLoadMoreListener ,IXmPlayerStatusListener{
    private View footerView;
    private View wrapContentView;
    private RefreshLoadMoreListView listView;
    private AlbumListAdapter albumAdapter;
    //列表滚动到顶部
    private LoadingView.OnViewClickListener scrollToTopListener = new LoadingView.OnViewClickListener() {

        @Override
        public void onClick(View v) {
            // Jumps the inner list to its first row. The null checks cover a click that arrives
            // before initUi has set up the list.
            if (listView != null && listView.getRefreshableView() != null) {
                listView.getRefreshableView().setSelection(0);
            }
        }
    };

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_subscribe;
    }

    private ViewStub emptyViewStub;
    private View emptyView;

    /**
     * Set on the first loadData so the LOADING page state is shown only once; later reloads skip
     * that state.
     */
    private boolean dataLoaded ;

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // Paired with removePlayerStatusListener in onDestroy. The callbacks below redraw the rows
        // when playback starts, pauses or stops.
        XmPlayerManager.getInstance(mContext).addPlayerStatusListener(this);

        if (getPageCallback() != null) {
            getPageCallback().addOnViewClickListener(scrollToTopListener);
        }

        listView = (RefreshLoadMoreListView) findViewById(R.id.framework_id_stickynavlayout_innerscrollview);
        // The footer is inflated without a parent and added to the list. Its wrap-content block
        // stays hidden until a non-empty result arrives.
        footerView = LayoutInflater.from(mContext).inflate(R.layout.main_layout_all_page_powered_by, null);
        wrapContentView = footerView.findViewById(R.id.wrap_content_layout);
        wrapContentView.setVisibility(View.GONE);//灵活控制wrap layout 是否显示
        listView.getRefreshableView().addFooterView(footerView);
        emptyViewStub = (ViewStub) findViewById(R.id.mine_nocontent_view_stub);

        // The policy links in the footer route to onClick, which opens the matching page.
        footerView.findViewById(R.id.mine_layout_policy).setVisibility(View.VISIBLE);
        footerView.findViewById(R.id.main_tv_privacy_policy).setOnClickListener(this);
        footerView.findViewById(R.id.main_tv_user_service_agreement).setOnClickListener(this);


        // The adapter starts with a null list and is filled by loadData.
        albumAdapter = new AlbumListAdapter(mActivity, null);
        albumAdapter.setVip(true);
        listView.setAdapter(albumAdapter);
        // Only pull-from-start is enabled. onRefresh handles the pull, and onMore, if it is
        // called, reloads the same full list because the request takes no page parameter.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        listView.setOnRefreshLoadMoreListener(this);
        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (getPageCallback() != null) {
                    // The page's back-to-top control shows once the first visible row index
                    // reaches 20: row 19 hides it and row 20 shows it.
                    getPageCallback().setBackToTopVisible(firstVisibleItem >= 20);
                }

            }
        });

        listView.setOnItemClickListener(this::onAlbumItemClick);

    }

    @Override
    protected void loadData() {
        if (!this.dataLoaded) {
            this.onPageLoadingCompleted(BaseFragment.PageState.LOADING);
            this.dataLoaded = true;
        }

        // The request sends an empty parameter map and gets the full purchased list. There is no
        // paging, so each call replaces the adapter contents.
        ApiRequests.getPurchasedAlbums(new HashMap<>(), new IDataCallBack<ResponseData<List<Album>>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<List<Album>> dataResponseData) {
               handleAlbumList(dataResponseData);
            }

            @Override
            public void onError(int code, String message) {
                // On a network error the list is emptied and the parent's tab count is reset to 0.
                // The empty view is shown without its end-of-content line, and the page is set to
                // NET_ERROR.
                albumAdapter.clear();
                updateMineTabCount(0);
                showEmptyView(false);
                onPageLoadingCompleted(BaseFragment.PageState.NET_ERROR);
            }

            private void handleAlbumList(@Nullable ResponseData<List<Album>> dataResponseData) {

                albumAdapter.clear();
                // A null wrapper, null data and an empty list are all treated as no content. Each
                // gives the NO_CONTENT state, the empty view with its "没有更多内容了" line, and a tab
                // count of 0.
                if (dataResponseData == null || dataResponseData.getData() == null || dataResponseData.getData().size() == 0) {
                    onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
                    showEmptyView(true);
                    updateMineTabCount(0);
                    return;
                }
                // An earlier empty result may have left the empty view showing and the list
                // invisible, so both are reset here.
                if(emptyView!=null){
                    emptyView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.VISIBLE);
                onPageLoadingCompleted(BaseFragment.PageState.OK);

                albumAdapter.addListData(dataResponseData.getData());
                // Ends the pull gesture. The next two calls mark the list as having no more to
                // load and clear the footer text.
                listView.onRefreshComplete(false);
                listView.setHasMoreNoFooterView(false);
                listView.setFootViewText("");
                if (wrapContentView != null) {
                    //灵活控制wrap layout 是否显示
                    wrapContentView.setVisibility(View.VISIBLE);
                }
                //更新 tab的 title 显示信息
                updateMineTabCount(albumAdapter.getCount());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // Clicks the guard rejects are dropped before the view id is checked.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }
        int viewId = v.getId();
        // Each link id opens its policy page in a NativeHybridFragment; any other id is ignored.
        if (viewId == R.id.main_tv_privacy_policy) {

            startFragment(NativeHybridFragment.newInstance("https://passport.example/page/privacy_policy"));
        } else if (viewId == R.id.main_tv_user_service_agreement) {

            startFragment(NativeHybridFragment.newInstance("https://passport.example/page/register_rule"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the same listener instance that initUi added.
        if (getPageCallback() != null) {
            getPageCallback().removeOnViewClickListener(scrollToTopListener);
        }
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(this);
    }

    /**
     * 更新底部列表 加载分页数据监听
     */
    @Override
    public void onMore() {
        loadData();
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

    @Override
    public void onRefresh() {
        if (listView != null) {
            // Scrolls to the top first, then reloads the whole list.
            listView.getRefreshableView().setSelection(0);
        }
        loadData();
    }

    private void updateMineTabCount(int count) {
       // Reports the count as tab index 1, so the parent retitles its second tab. Nothing happens
       // when this fragment is not hosted by a MineFragment.
       if(getParentFragment() instanceof MineFragment){
           ((MineFragment) getParentFragment()).updateTabCount(1,count);
       }
    }

    @Override
    protected boolean showNoContentButton() {
        // Sets the base class's no-content title, button text, color and stroke background, then
        // returns true for the button.
        setNoContentTitle("暂无相关内容");
        setNoContentButtonText("收听精彩内容");
        setNoContentButtonColor(getResourcesSafe().getColor(R.color.framework_color_fc603c));
        setButtonBackground(R.drawable.framework_bg_rect_stroke_fc603c_radius_4);
        return true;
    }

    @Override
    protected void onNoContentClick(View view) {
        // The no-content button leaves the page.
        goBack();
    }

    @Nullable
    @Override
    protected String getPageLogicName() {
        return "MyBoughtFragment";
    }


    private void onAlbumItemClick(AdapterView parent, View clickedView, int position, long id) {
        // Positions are offset by one. Position 0 and anything past the list size are ignored, and
        // position n maps to album n-1, so a tap at position 1 opens the first album.
        if (albumAdapter.getListData() == null || albumAdapter.getListData().size() <= 0
                || position <= 0 || position > albumAdapter.getListData().size()) {
            return;
        }
        Album album = albumAdapter.getListData().get(position - 1);
        //如果是离线专辑 不让点击

        if(album.isOfflineVisible()){
            // An album flagged isOfflineVisible shows a toast and stops here, with no playback, no
            // open and no click event.
            ToastUtil.showLongToast("该专辑当前已无法收听，可登录示例App联系客服沟通权益退款");
            return;
        }
        // Playback starts from this album only when it is not already the current one, so tapping
        // the album already loaded does not start it over.
        if (!PlayControlUtil.isCurrentAlbum(mContext, album.getId()))
            PlayControlUtil.playAlbumFromPosition(mContext, album, false);

        // The album is opened in both cases, then a click event is sent with the tab, album id,
        // title and page.
        AlbumPurchaseHelper.openAlbum(album.getId());
        StatEventBuilder statEventBuilder = new StatEventBuilder();
        statEventBuilder.click(37491);
        statEventBuilder.put("tabName","已购");
        statEventBuilder.put("albumId",album.getId()+"");
        statEventBuilder.put("albumTitle",album.getAlbumTitle());
        statEventBuilder.put("currPage","mySpace");
        statEventBuilder.send();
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
    public void onPlayStart() {
        // Play start, pause and stop each redraw the list rows; the other player callbacks do
        // nothing.
        if(albumAdapter!=null){
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayPause() {
        if(albumAdapter!=null){
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStop() {
        if(albumAdapter!=null){
            albumAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSoundPlayComplete() {

    }

    @Override
    public boolean onError(XmPlayerException e) {
        // Player errors are not handled here; the method only returns false.
        return false;
    }

    @Override
    public void onPlayProgress(int currPos, int duration) {

    }

    private void showEmptyView(boolean noMoreContent) {
        // The stub is inflated only once. The policy links and padding are set on that first
        // inflate, and the view is reused after that.
        if(emptyViewStub!=null&&emptyView ==null){
            emptyView = emptyViewStub.inflate();
            emptyView.findViewById(R.id.mine_layout_policy).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.main_tv_privacy_policy).setOnClickListener(this);
            emptyView.findViewById(R.id.main_tv_user_service_agreement).setOnClickListener(this);
            emptyView.setPadding(0, ScreenUtil.dip2px(mContext,18),0, ScreenUtil.dip2px(mContext,10));
        }
        // When noMoreContent is true, the top line shows "没有更多内容了". When it is false, that line is
        // INVISIBLE and still takes its space.
        if(noMoreContent){
            emptyView.findViewById(R.id.main_power_layout_top).setVisibility(View.VISIBLE);
            TextView topTvTv = (TextView) emptyView.findViewById(R.id.main_power_tv_top);
            topTvTv.setText("没有更多内容了");
        }else{
            emptyView.findViewById(R.id.main_power_layout_top).setVisibility(View.INVISIBLE);
        }
        emptyView.setVisibility(View.VISIBLE);
        // The list is made INVISIBLE rather than GONE, and handleAlbumList makes it visible again
        // when albums arrive.
        listView.setVisibility(View.INVISIBLE);
    }
}
