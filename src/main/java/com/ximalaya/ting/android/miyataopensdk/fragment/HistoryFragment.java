/*
 * Shows the listening history as a list and lets the user select and delete entries. loadData is
 * the one loading path: in local mode (localMode starts true and nothing in this class assigns it)
 * it reads every track from PlayerHistoryManager; otherwise it pages through
 * ApiRequests.getColumnTracks 20 tracks at a time, using pageIndex. onRefresh resets to page 1,
 * onMore advances a page, and login changes and resume trigger reloads. A title bar action toggles
 * edit mode, which shows a bottom bar for select-all and delete; both delete paths end in
 * deleteTracks. Empty and error states go through showNoMoreView, which swaps the list for a
 * lazily inflated empty view.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.adapter.HistoryTrackAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.TitleBar;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoginCallback;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.ScreenUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class HistoryFragment extends BaseFragment2 implements View.OnClickListener, LoginCallback,
        IRefreshLoadMoreListener,
        IXmPlayerStatusListener {

    /**
     * Inflated at most once, by showNoMoreView; until then emptyView stays null, so callers check
     * it for null before hiding it.
     */
    private ViewStub emptyViewStub;
    private View emptyView;
    private HistoryTrackAdapter adapter;
    /**
     * Page number for remote mode, starting at 1; onMore increments it before loading and onError
     * steps it back if a later page fails.
     */
    private int pageIndex = 1;

    /**
     * 编辑模式
     */
    private boolean editMode = false;
    /**
     * Chooses the data source in loadData and also the empty-state text in showNoContentButton and
     * the no-content button action.
     */
    private boolean localMode = true;
    private View bottomLayout;
    private RefreshLoadMoreListView listView;
    private View contentLayout;
    /**
     * Login prompt inside the list header; hidden when a user is logged in and toggled again by
     * onLogin and onLogout.
     */
    private View headerWrap;
    private View headerView;
    private View footerView;
    private TextView selectAllText;
    private TextView deleteText;

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_history;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        // The header and footer are added to the inner ListView before the adapter is set further
        // down, which ListView requires on older Android versions.
        bottomLayout = findViewById(R.id.history_bottom_layout);
        listView = (RefreshLoadMoreListView) findViewById(R.id.framework_id_stickynavlayout_innerscrollview);
        footerView =
                LayoutInflater.from(mContext).inflate(R.layout.main_layout_all_page_powered_by, null);
        headerView = LayoutInflater.from(mContext).inflate(R.layout.framework_history_header, null);

        listView.getRefreshableView().addFooterView(footerView);
        listView.getRefreshableView().addHeaderView(headerView);

        setTitleText("历史收听");
        emptyViewStub = (ViewStub) findViewById(R.id.mine_nocontent_view_stub);

        headerWrap = headerView.findViewById(R.id.header_wrap);
        contentLayout = footerView.findViewById(R.id.wrap_content_layout);
        headerView.findViewById(R.id.history_login_btn).setOnClickListener(this);

        // The footer content stays hidden until a load finds there are no further pages.
        contentLayout.setVisibility(View.GONE);

        if (LoginManager2.isLoggedIn()) {
            headerWrap.setVisibility(View.GONE);
        }

        selectAllText = (TextView) findViewById(R.id.history_bottom_select_all);
        deleteText = (TextView) findViewById(R.id.history_bottom_select_delete);


        selectAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);

        // The adapter starts with no data; its listener keeps the delete label's count in step
        // with the selection and sends a single-row delete through the same deleteTracks path as
        // batch deletion.
        adapter = new HistoryTrackAdapter(mActivity, null);
        adapter.setListener(new HistoryTrackAdapter.HistoryActionListener() {
            @Override
            public void onSelectionChanged() {
                deleteText.setText("删除(" + adapter.getSelectedCount() + ")");

            }

            @Override
            public void onItemDeleted(int position, Track model) {
                List<Track> tracks = new ArrayList<>();
                tracks.add(model);
                deleteTracks(tracks);

            }
        });
        listView.setAdapter(adapter);
        // Pull gestures are off; refreshes come from code instead, through onRefresh when the
        // login state changes.
        listView.setMode(PullToRefreshBase.Mode.DISABLED);
        listView.setOnRefreshLoadMoreListener(this);
        // Registered here and removed in onDestroy, so login callbacks reach the fragment for its
        // whole lifetime.
        LoginManager2.getInstance().addListener(this);

        listView.addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reports whether the list has scrolled past the first page, which is 20 rows:
                // firstVisibleItem 19 gives false and 20 gives true. The header view counts in
                // firstVisibleItem.
                if (getPageCallback() != null) {
                    getPageCallback().setScrolledPastFirstPage(firstVisibleItem >= 20);
                }
            }
        });
        selectAllText.setText("全选");

        // Records a page view once, when the UI is built; onDestroy records the matching page
        // exit.
        StatEventBuilder builder = new StatEventBuilder();
        builder.pageView(37403, "listenHistory");
        builder.createTrace();
    }

    @Override
    protected void loadData() {
        if (localMode) {
            List<Track> historyTracks = PlayerHistoryManager.getInstance().getHistoryTracks();
            // With no history, the list is cleared and the empty view is shown with its "no more"
            // line. The edit action text is blanked, so no edit label appears for an empty list.
            if (historyTracks == null || historyTracks.size() == 0) {
                adapter.clear();
                listView.onRefreshComplete();
                onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
                showNoMoreView(true);
                TextView action = (TextView) getTitleBar().getActionView("batchDelete");
                action.setText("");
            } else {
                // emptyView is null if the empty state was never shown, so it only needs hiding
                // when it exists.
                if (emptyView != null) {
                    emptyView.setVisibility(View.GONE);
                }
                listView.setVisibility(View.VISIBLE);
                onPageLoadingCompleted(BaseFragment.PageState.OK);
                adapter.clear();
                adapter.addListData(historyTracks);
                // Local history is one complete list, so load-more is turned off and the footer
                // content is shown immediately.
                listView.onRefreshComplete(false);
                listView.setHasMoreNoFooterView(false);
                listView.setFootViewText("");

                if (contentLayout != null) {
                    contentLayout.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Remote mode shows a loading state, then requests page pageIndex of 20 tracks, newest
            // first.
            onPageLoadingCompleted(BaseFragment.PageState.LOADING);
            Map<String, String> param = new HashMap<>();
            param.put("page_size", "20");
            param.put("page_no", pageIndex + "");
            param.put("desc", "true");
            param.put("column_id", "14581");
            ApiRequests.getColumnTracks(param, new IDataCallBack<ResponseData<TrackList>>() {
                @Override
                public void onSuccess(@Nullable ResponseData<TrackList> result) {
                    if (result == null || result.getData() == null
                            || result.getData().getTracks() == null
                            || result.getData().getTracks().size() == 0) {
                        adapter.clear();
                        onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
                        showNoMoreView(true);
                    } else {
                        if (emptyView != null) {
                            emptyView.setVisibility(View.GONE);
                        }
                        listView.setVisibility(View.VISIBLE);
                        onPageLoadingCompleted(BaseFragment.PageState.OK);
                        // Page 1 replaces the rows; later pages are appended after the rows
                        // already loaded.
                        if (pageIndex == 1) {
                            adapter.clear();
                        }
                        adapter.addListData(result.getData().getTracks());
                        // For example, on page 2 of 3 hasMore is true, so the footer stays hidden
                        // and load-more remains enabled; on page 3 it is false, and load-more ends
                        // and the footer content appears.
                        boolean hasMore = pageIndex < result.getData().getTotalPage();

                        if (hasMore) {
                            if (contentLayout != null) {
                                contentLayout.setVisibility(View.GONE);
                            }
                            listView.onRefreshComplete(true);
                        } else {
                            listView.onRefreshComplete(false);
                            listView.setHasMoreNoFooterView(false);
                            listView.setFootViewText("");
                            if (contentLayout != null) {
                                contentLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                }

                @Override
                public void onError(int code, String message) {
                    // A failure on a later page keeps the rows already shown and lets that page
                    // be loaded again.
                    if (pageIndex > 1) {
                        pageIndex--;
                        onPageLoadingCompleted(BaseFragment.PageState.OK);
                        listView.onRefreshComplete(true);
                        return;
                    }
                    // On the first page a network error empties the list and the empty view
                    // appears without the "no more" line.
                    adapter.clear();
                    showNoMoreView(false);
                    onPageLoadingCompleted(BaseFragment.PageState.NET_ERROR);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        // Repeated rapid clicks on the same view are dropped before any branch runs.
        if (!DoubleClickGuard.getInstance().isValidClick(view)) {
            return;
        }
        int id = view.getId();
        if (id == R.id.history_login_btn) {
            LoginManager2.login();
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37410);
            builder.put("currPage", "listenHistory");
            builder.createTrace();

        } else if (id == R.id.history_bottom_select_all) {
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37413);
            builder.put("currPage", "listenHistory");
            builder.createTrace();

            if (adapter != null && adapter.getListData() != null) {
                // The label itself records the selection state. If it reads "取消全选", every row is
                // unchecked and the label returns to "全选"; otherwise every row is checked and the
                // label flips.
                String s = selectAllText.getText().toString();
                boolean setTrue = s.equals("取消全选");
                for (Track model : adapter.getListData()) {
                    model.setChecked(!setTrue);
                }


                selectAllText.setText(setTrue ? "全选" : "取消全选");
                adapter.notifyDataSetChanged();
                // Refreshes the delete count and switches to the empty
                // state if the list has no items.
                updateDeleteCount();
            }
        } else if (id == R.id.history_bottom_select_delete) {
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37414);
            builder.put("currPage", "listenHistory");
            builder.createTrace();
            if (adapter != null && adapter.getListData() != null) {
                // Checked tracks are removed from the adapter's list through the iterator, which
                // avoids a ConcurrentModificationException. They are also collected, so
                // deleteTracks can remove them from the history store.
                List<Track> deleted = new ArrayList<>();
                Iterator<Track> iterator = adapter.getListData().iterator();
                while (iterator.hasNext()) {
                    Track next = iterator.next();
                    if (next.isChecked()) {
                        deleted.add(next);
                        iterator.remove();
                    }
                }

                deleteTracks(deleted);
            }
        } else if (id == R.id.main_tv_privacy_policy) {
            // These two views live in the empty view; their click listeners are set in
            // showNoMoreView.
            startFragment(NativeHybridFragment.newInstance("https://passport.platform.example/page/privacy_policy"));
        } else if (id == R.id.main_tv_user_service_agreement) {
            startFragment(NativeHybridFragment.newInstance("https://passport.platform.example/page/register_rule"));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the login listener added in initUi, so the manager stops calling back into a
        // destroyed fragment.
        LoginManager2.getInstance().removeListener(HistoryFragment.this);
        StatEventBuilder builder = new StatEventBuilder();
        builder.pageExit(37404, "listenHistory");
        builder.createTrace();
    }

    @Override
    public void onMore() {
        // In local mode loadData ignores pageIndex and reloads the whole history. In remote mode
        // the next page is requested and appended.
        pageIndex++;
        selectAllText.setText("全选");
        loadData();
    }

    @Override
    public void onMyResume() {
        super.onMyResume();
        // Added on every resume and removed in onPause, so player callbacks only arrive while the
        // page is visible.
        XmPlayerManager.getInstance(mContext).addPlayerStatusListener(this);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        // Local history is re-read on each resume, so tracks played while the page was hidden
        // appear in the list.
        if (localMode) {
            loadData();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        XmPlayerManager.getInstance(mContext).removePlayerStatusListener(this);
    }

    @Override
    public void onPlayPause() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStart() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onPlayStop() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
        if (listView != null) {
            // Jumps back to the top and restarts from page 1, so the page-1 branch of loadData
            // replaces the old rows instead of appending.
            listView.getRefreshableView().setSelection(0);
        }
        pageIndex = 1;
        selectAllText.setText("全选");
        loadData();
    }

    private void onEditClick(View v) {
        // 防止快速重复点击
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }

        // Entering edit mode is refused on an empty list, but leaving it is always allowed, so
        // edit mode can be closed after its last row is deleted.
        if (adapter.getCount() == 0 && !editMode) {
            ToastUtil.showLongToast("列表为空，不可编辑");
            return;
        }

        toggleEditMode();
    }

    /**
     * Flips edit mode and brings the adapter, bottom bar, title action label and delete label into
     * line with it. Each direction records its own click event.
     */
    private void toggleEditMode() {
        editMode = !editMode;

        adapter.setSelectMode(editMode);
        bottomLayout.setVisibility(editMode ? View.VISIBLE : View.GONE);

        TextView action = (TextView) getTitleBar().getActionView("batchDelete");
        action.setText(editMode ? "关闭" : "编辑");

        getTitleBar().update();

        // The delete label shows the count only when something is selected, for example "删除(2)";
        // otherwise it is plain "删除".
        if (adapter.getSelectedCount() > 0) {
            deleteText.setText("删除(" + adapter.getSelectedCount() + ")");
        } else {
            deleteText.setText("删除");
        }

        if (editMode) {
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37405);
            builder.put("currPage", "listenHistory");
            builder.createTrace();
        } else {
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37411);
            builder.put("currPage", "listenHistory");
            builder.createTrace();
        }
    }

    @Override
    protected void onTitleBarCreated(TitleBar titleBar) {
        super.onTitleBarCreated(titleBar);

        // The key "batchDelete" is also used by getActionView in loadData, toggleEditMode and
        // deleteTracks to find this same action view, so the key must stay identical in all of
        // them.
        TitleBar.ActionType type = new TitleBar.ActionType("batchDelete", 1, 0, 0, 0, TextView.class);
        type.setFontSize(18);
        type.setColor(R.color.framework_color_333333);
        type.setContentStr("编辑");
        titleBar.addAction(type, view -> onEditClick(view));
        titleBar.update();
    }

    /**
     * For example, with three rows checked the label reads "删除(3)". Once the adapter holds zero
     * rows, the page moves to the no-content state with the "no more" line.
     */
    private void updateDeleteCount() {
        if (adapter.getSelectedCount() > 0) {
            deleteText.setText("删除(" + adapter.getSelectedCount() + ")");
        } else {
            deleteText.setText("删除");
        }
        if (adapter.getCount() == 0) {
            onPageLoadingCompleted(BaseFragment.PageState.NO_CONTENT);
            showNoMoreView(true);
        }

    }

    @Override
    protected boolean showNoContentButton() {
        // The login prompt text appears only in remote mode with no user logged in; local mode
        // always gets the generic empty message.
        if (!LoginManager2.isLoggedIn() && !localMode) {
            setNoContentTitle("登录后可查看云端历史收听内容");
            setNoContentButtonText("立即登录");
        } else {
            setNoContentTitle("暂无收听内容\n快去收听喜欢的节目吧");
            setNoContentButtonText("收听精彩内容");
        }
        setNoContentButtonColor(getResourcesSafe().getColor(R.color.framework_color_fc603c));
        setButtonBackground(R.drawable.framework_bg_rect_stroke_fc603c_radius_4);
        return true;
    }

    @Override
    public int getTitleBarContainerId() {
        return R.id.framework_vg_title_bar;
    }

    @Override
    protected void onNoContentClick(View view) {
        StatEventBuilder builder = new StatEventBuilder();
        builder.click(37409);
        builder.put("currPage", "listenHistory");
        builder.createTrace();

        // In local mode, or when already logged in, the button just leaves the page; otherwise it
        // triggers the login manager's login.
        if (localMode) {
            goBack();
        } else {
            if (LoginManager2.isLoggedIn()) {
                goBack();
            } else {
                LoginManager2.login();
            }
        }
    }

    /**
     * Progress, error, preparation, switch, buffering and completion callbacks are left empty;
     * only play, pause and stop affect this page.
     */
    @Override
    public void onPlayProgress(int currPos, int duration) {
    }

    @Override
    public boolean onError(XmPlayerException exception) {
        return false;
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

    /**
     * 播放器数据缓冲进度更新回调
     */
    @Override
    public void onBufferProgress(int percent) {

    }

    /**
     * 播放器播放结束回调
     */
    @Override
    public void onSoundPlayComplete() {

    }

    private void showNoMoreView(boolean visible) {
        // The stub is inflated on the first call only. That call also shows the policy links,
        // wires them to onClick and sets the top and bottom padding in dp, which dip2px converts
        // to pixels.
        if (emptyViewStub != null && emptyView == null) {
            emptyView = emptyViewStub.inflate();
            emptyView.findViewById(R.id.mine_layout_policy).setVisibility(View.VISIBLE);
            emptyView.findViewById(R.id.main_tv_privacy_policy).setOnClickListener(this);
            emptyView.findViewById(R.id.main_tv_user_service_agreement).setOnClickListener(this);
            emptyView.setPadding(0, ScreenUtil.dip2px(mContext, 18.0F), 0,
                    ScreenUtil.dip2px(mContext, 10.0F));
        }
        // INVISIBLE, unlike GONE, hides the "no more" line but keeps its space, so the empty view
        // keeps the same layout in both cases.
        if (visible) {
            emptyView.findViewById(R.id.main_power_layout_top).setVisibility(View.VISIBLE);
            TextView textView = (TextView) emptyView.findViewById(R.id.main_power_tv_top);
            textView.setText("没有更多内容了");
        } else {
            emptyView.findViewById(R.id.main_power_layout_top).setVisibility(View.INVISIBLE);
        }
        // The empty view and the list are exclusive: showing one hides the other, and the success
        // branches in loadData make the list visible again.
        emptyView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.INVISIBLE);
    }

    private void deleteTracks(List<Track> deleted) {
        // A null or empty selection does nothing, so pressing delete with nothing checked leaves
        // the store and labels untouched.
        if (deleted == null || deleted.size() == 0) {
            return;
        }
        // The store is updated first, so the re-read of the history below already reflects the
        // deletion.
        PlayerHistoryManager.getInstance().removeHistory(deleted);

        updateDeleteCount();
        adapter.notifyDataSetChanged();

        // Checks the store, not the adapter, for emptiness. When no history remains, the edit
        // action text is blanked, the same way loadData does for an empty list.
        List<Track> historyTracks = PlayerHistoryManager.getInstance().getHistoryTracks();
        if (historyTracks == null || historyTracks.size() == 0) {
            TextView action = (TextView) getTitleBar().getActionView("batchDelete");
            action.setText("");
        }
    }

    @Override
    public void onLogin(LoginInfoModelNew user) {
        // After login the login prompt is hidden and the list reloads from page 1.
        headerWrap.setVisibility(View.GONE);
        onRefresh();
    }

    @Override
    public void onLogout(LoginInfoModelNew oldUser) {
        // After logout the login prompt shows again and the list reloads from page 1.
        headerWrap.setVisibility(View.VISIBLE);
        onRefresh();
    }

    @Nullable
    @Override
    protected String getPageLogicName() {
        // Uses the same page name as the analytics events recorded elsewhere in this class.
        return "listenHistory";
    }

}
