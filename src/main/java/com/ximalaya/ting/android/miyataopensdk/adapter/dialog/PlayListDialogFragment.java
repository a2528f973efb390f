/*
 * Shows the player's current play list in a scrolling dialog, with controls to flip the list order
 * and to cycle the play mode. initUi finds the views and fills the adapter from the player's track
 * list. It then registers playListChangeListener, so pages asked for by onRefresh (earlier page)
 * and onMore (next page) come back through onDataReady and are applied on the UI thread.
 * playerStatusListener is added in onResume and removed in onPause; it redraws rows on play start
 * and rebuilds the list when the new sound is not in it. The play mode lives both in the player
 * and in the "play_mode" preference, and getPlayModeTextRes brings the preference back in line
 * with the player.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.PlayPageTrackAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseScrollDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ViewHelper;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

public class PlayListDialogFragment extends BaseScrollDialogFragment implements IRefreshLoadMoreListener {

    private RefreshLoadMoreListView refreshListView;
    private PlayPageTrackAdapter adapter;

    //当前排序是正序还是倒序
    private boolean isReversed;

    private ImageView sortIcon;
    private TextView sortText;

    private TextView playModeText;
    private ImageView playModeIcon;
    private View topBar;
    private TextView titleText;

    /**
     * Track last seen playing in onResume; a different playing track triggers a full reload, and
     * reloadPlayList scrolls to this track's row.
     */
    private Track currentTrack;

    /**
     * Only attached between onResume and onPause, so play events while the dialog is paused are
     * not seen.
     */
    private final IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {

        @Override
        public void onPlayStart() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel,
                PlayableModel curModel) {
            // A switch to a track already held by the adapter only needs a redraw to move the
            // playing mark; a track outside the loaded rows means the player is on other data, so
            // the whole list is rebuilt from getPlayList.
            if (canUpdateUi() && curModel instanceof Track) {
                Track nowTrack = (Track)curModel;
                if (adapter.containItem(nowTrack)) {
                    adapter.notifyDataSetChanged();
                } else {
                    reloadPlayList();
                }
            }
        }

        @Override
        public void onPlayPause() {
        }

        @Override
        public void onPlayStop() {
        }

        @Override
        public void onPlayProgress(int currPos, int duration) {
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
        public void onSoundPrepared() {
        }

        @Override
        public void onSoundPlayComplete() {
        }
    };

    /**
     * 播放列表数据回调,刷新列表等都在主线程进行
     */
    private final IXmDataCallback playListChangeListener = new IXmDataCallback() {

        // Defers the update to the list view's message queue; if initUi has not yet set
        // refreshListView, the page is dropped.
        private void postListUpdate(List data, boolean isLoadMore, boolean hasMore) {
            if (refreshListView == null) {
                return;
            }
            refreshListView.post(() -> applyListUpdate(data, isLoadMore, hasMore));
        }

        // For load-more the page is appended; otherwise it is an earlier page and goes to the
        // front, followed by a selection and scroll fix so the rows the user was looking at stay
        // in view.
        private void applyListUpdate(List data, boolean isLoadMore, boolean hasMore) {
            if (!canUpdateUi()) {
                return;
            }
            // A null or empty page still has to end the pull indicator, or it would stay spinning.
            if (data == null || data.isEmpty()) {
                refreshListView.onRefreshComplete();
            }
            int addNumber = 0;
            if (isLoadMore) {
                if (data != null) {
                    adapter.addListData(data);
                }
                // Passing hasMore lets the list know whether the load-more footer should stay
                // active.
                refreshListView.onRefreshComplete(hasMore);
            } else {
                if (data != null && !data.isEmpty()) {
                    // Prepend case, e.g. the adapter holds 20 rows and 10 earlier ones arrive:
                    // they are inserted at index 0, the list grows to 30, and addNumber becomes 10
                    // for the scroll below.
                    if (adapter.getCount() > 0) {
                        if (adapter.getListData() != null) {
                            adapter.getListData().addAll(0, data);
                        }
                        addNumber = data.size();
                    } else {
                        // With an empty adapter the page is added without a notify, since
                        // notifyDataSetChanged follows once for both branches.
                        adapter.addListDataWithoutNotify(data);
                    }
                    adapter.notifyDataSetChanged();
                }
                refreshListView.onRefreshComplete();
                if (data != null && data.size() > 0) {
                    // Selecting header count plus page size keeps the previously first row at the
                    // top; with no header and 10 new rows, row 10 is selected.
                    refreshListView.getRefreshableView().setSelection(
                                    refreshListView.getRefreshableView().getHeaderViewsCount()
                                             + data.size());
                }
                // Pulling from the start stays enabled only while earlier pages remain to be
                // fetched.
                PullToRefreshBase.Mode curMode = hasMore ? PullToRefreshBase.Mode.PULL_FROM_START : PullToRefreshBase.Mode.DISABLED;
                refreshListView.setMode(curMode);
            }

            if (!isLoadMore) {
                // 加载上一页的时候,手动移动位置
                int first = refreshListView.getRefreshableView().getLastVisiblePosition() -
                                refreshListView.getRefreshableView().getFirstVisiblePosition();

                refreshListView.getRefreshableView().smoothScrollToPosition(
                         addNumber - first + 2);
            }
        }

        @Override
        public void onDataReady(List<Track> list, boolean isLoadMore,
                boolean hasMore) throws RemoteException {
            // Results that arrive after the host activity is gone or finishing are dropped.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            getActivity().runOnUiThread(() -> postListUpdate(list, hasMore, isLoadMore));
        }

        @Override
        public void onError(int code, String message, boolean isLoadMore) throws RemoteException {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // On error only the refresh indicator is stopped, with true so the list still treats
            // more data as available; the rows are left as they were.
            getActivity().runOnUiThread(() -> completeRefresh());
        }

        private void completeRefresh() {
            if (canUpdateUi()) {
                refreshListView.onRefreshComplete(true);
            }
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    };

    @Override
    public void loadData() {

    }

    /**
     * Falls back to row 0 when nothing is playing or the playing sound is not in the list.
     */
    private void scrollToPlaying() {
        int currentPosition = findPlayingIndex();
        ViewHelper.scrollToPosition(refreshListView.getRefreshableView(), currentPosition);
    }

    private int findPlayingIndex() {
        // Matches by data id rather than object identity, skipping null rows; the first row with
        // the same id wins.
        PlayableModel currPlayingSound = XmPlayerManager.getInstance(getActivity())
                .getCurrSoundIgnoreKind(true);
        if (currPlayingSound == null) {
            return 0;
        }
        List<Track> listData = adapter.getListData();
        if (listData != null) {
            for (int i = 0; i < listData.size(); i++) {
                Track item = listData.get(i);
                if (item == null) {
                    continue;
                }
                if (currPlayingSound.getDataId() == item.getDataId()) {
                    return i;
                }
            }
            return 0;
        } else {
            return 0;
        }
    }

    /**
     * Shows the sort and play-mode controls and keeps the title slot invisible, so it still takes
     * its space in the layout.
     */
    private void showPlayControls() {
        topBar.setVisibility(View.VISIBLE);
        playModeIcon.setVisibility(View.VISIBLE);
        playModeText.setVisibility(View.VISIBLE);
        titleText.setVisibility(View.INVISIBLE);
        sortText.setVisibility(View.VISIBLE);
        sortIcon.setVisibility(View.VISIBLE);
    }

    @Override
    public float contentRatio() {
        return super.contentRatio();
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_dialog_frag_play_list;
    }

    @Override
    public View getInnerScrollView() {
        return refreshListView;
    }

    @Override
    public void initUi() {
        // Every view is looked up before updateSortViews and showPlayControls run, since both use
        // these fields directly.
        refreshListView = (RefreshLoadMoreListView) findViewInRoot(R.id.framework_play_list_lv);
        refreshListView.setOnRefreshLoadMoreListener(this);
        sortText = (TextView) findViewInRoot(R.id.framework_sort);
        sortIcon = (ImageView) findViewInRoot(R.id.framework_play_sort_iv);

        sortText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSortOrder();
            }
        });

        sortIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSortOrder();
            }
        });

        playModeText = (TextView) findViewInRoot(R.id.framework_play_mode);
        playModeIcon = (ImageView) findViewInRoot(R.id.framework_play_mode_iv);

        topBar = findViewInRoot(R.id.framework_playlist_topbar);
        titleText = (TextView) findViewInRoot(R.id.framework_tv_title);

        // 添加点击关闭按钮事件
        findViewInRoot(R.id.framework_play_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!DoubleClickGuard.getInstance().isValidClick(v)) {
                    return;
                }
                dismiss();
            }
        });

        // Starts from the player's current track list, or an empty list when the player has none.
        CommonTrackList trackList = XmPlayerManager.getInstance(getActivity()).getCommonTrackList();
        List<Track> dataList = new ArrayList<>();
        if (trackList != null) {
            dataList = trackList.getTracks();
        }
        adapter = new PlayPageTrackAdapter(getActivity(), null);
        adapter.addListData(dataList);
        refreshListView.setAdapter(adapter);
        // getPlayListOrder returning true is treated as normal order, so the reversed flag is its
        // negation.
        isReversed = !XmPlayerManager.getInstance(getActivity()).getPlayListOrder();
        updateSortViews();

        //根据设置,控制播放顺序的显示
        playModeText.setText(getPlayModeTextRes(getActivity()));

        // Defaults to the ordinal of list mode when the preference was never saved.
        int oldPlayMode = SharedPreferencesUtil.getInstance(getActivity()).getInt(
                "play_mode", XmPlayListControl.PlayMode.PLAY_MODEL_LIST.ordinal());
        playModeIcon.setImageResource(getPlayModeIconRes(oldPlayMode));

        playModeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoubleClickGuard.getInstance().isValidClick(view)) {
                    return;
                }
                switchPlayMode(getActivity());
            }
        });

        playModeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!DoubleClickGuard.getInstance().isValidClick(view)) {
                    return;
                }
                switchPlayMode(getActivity());
            }
        });

        showPlayControls();

        // Registered last, so page results can only arrive once the list and adapter exist.
        XmPlayerManager.getInstance(getActivity()).setPlayListChangeListener(playListChangeListener);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        XmPlayerManager.getInstance(getActivity()).setPlayListChangeListener(playListChangeListener);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        if (!hidden) {
            // When shown again, the rows are replaced with the player's latest list only if that
            // list is non-empty; otherwise the old rows stay.
            List<Track> tracks = XmPlayerManager.getInstance(getActivity()).getPlayList();
            if (tracks != null && tracks.size() > 0) {
                adapter.setListData(tracks);
            }
            scrollToPlaying();
        }
    }

    @Override
    public void onMore() {
        // Asks the player for the next page; the result arrives through
        // playListChangeListener.onDataReady.
        XmPlayerManager.getInstance(getActivity()).getNextPlayList();
    }

    @Override
    public void onPause() {
        super.onPause();
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(playerStatusListener);
    }

    @Override
    public void onRefresh() {
        // Pull from the start asks the player for the previous page, which onDataReady then
        // prepends.
        XmPlayerManager.getInstance(getActivity()).getPrePlayList();
    }

    @Override
    public void onResume() {
        super.onResume();
        XmPlayerManager playerManager = XmPlayerManager.getInstance(getActivity());
        playerManager.addPlayerStatusListener(playerStatusListener);
        // Posted so the scroll runs after the list has been laid out with its current rows.
        refreshListView.post(() -> scrollToPlaying());
        PlayableModel currentSound = playerManager.getCurrSound();
        //从播放器中处于正在播放状态的音频和自己持有的不一致，重新加载新的播放列表
        if (currentSound instanceof Track && !currentSound.equals(currentTrack)) {
            currentTrack = (Track) currentSound;
            adapter.clear();
            reloadPlayList();
        } else if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The flag and sort views change first, then the player permutes its own list and the adapter
     * is rebuilt from it, so the rows follow the player's order.
     */
    private void toggleSortOrder() {
        isReversed = !isReversed;
        updateSortViews();

        XmPlayerManager.getInstance(getActivity()).permutePlayList();
        reloadPlayList();
    }

    /**
     * Local broadcast with a fixed action so other screens in the app process can refresh their
     * play-mode state.
     */
    private void sendUpdateStatusBroadcast() {
        Intent intent = new Intent();
        intent.setAction("framework_broadcast_update_btn_status");
        //同步本地状态
        LocalBroadcastManager.getInstance(XmUISdk.getInstance().getAppContext())
                .sendBroadcast(intent);
    }

    private void updateSortViews() {
        // Reversed order turns off pull-from-start, so earlier pages cannot be pulled in while the
        // list is reversed.
        if (!isReversed) {
            sortIcon.setImageResource(R.drawable.framework_play_list_sort_desc);
            sortText.setText("当前正序");
            refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        } else {
            sortIcon.setImageResource(R.drawable.framework_play_list_sort_asc);
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
            sortText.setText("当前倒序");
        }
    }

    private void reloadPlayList() {
        XmPlayerManager playerManager = XmPlayerManager.getInstance(getActivity());
        List<Track> playList = playerManager.getPlayList();
        //播放列表为空，不用显示
        if (playList == null || playList.isEmpty()) {
            return;
        }

        adapter.clear();
        adapter.addListData(playList);

        // The list is reset to allow pulling from the start and a has-more footer; the footer is
        // then dropped when the player reports no next page.
        refreshListView.onRefreshComplete(true);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);

        if (!XmPlayerManager.getInstance(getContext()).hasNextPlayList()) {
            refreshListView.setHasMoreNoFooterView(false);
        }

        if(currentTrack != null){
            // Scrolls to the row of the track remembered in onResume.
            ViewHelper.scrollToPosition(refreshListView.getRefreshableView(), adapter.indexOf(currentTrack));
        }
    }

    /**
     * Cycles the mode saved in preferences: list to single loop, single loop to random, random to
     * list loop, list loop back to list, and any other value to list.
     */
    private void switchPlayMode(Context context) {
        int playMode = SharedPreferencesUtil.getInstance(context).getInt(
                "play_mode", XmPlayListControl.PlayMode.PLAY_MODEL_LIST.ordinal());
        XmPlayListControl.PlayMode currMode = XmPlayListControl.PlayMode.getIndex(playMode);

        XmPlayListControl.PlayMode playModeEnum;
        int playModeText = 0;
        switch (currMode) {
            case PLAY_MODEL_LIST:
                playModeEnum = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP;
                playModeText = R.string.framework_play_model_single_loop;
                break;

            case PLAY_MODEL_LIST_LOOP:
                playModeEnum = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
                playModeText = R.string.framework_play_model_list;
                break;

            case PLAY_MODEL_RANDOM:
                playModeEnum = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
                playModeText = R.string.framework_play_model_list_loop;
                break;

            case PLAY_MODEL_SINGLE_LOOP:
                playModeEnum = XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM;
                playModeText = R.string.framework_play_model_random;
                break;

            default:
                playModeEnum = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
                playModeText = R.string.framework_play_model_list;
                break;

        }
        // The player is told first, then the new ordinal is saved so the next click cycles from
        // it.
        XmPlayerManager.getInstance(getActivity()).setPlayMode(playModeEnum);

        int playModeValue = playModeEnum.ordinal();
        SharedPreferencesUtil.getInstance(context).saveInt("play_mode", playModeValue);

        // Text, icon and toast change only while the fragment can update its UI, but the broadcast
        // is sent either way.
        if (canUpdateUi()){
            this.playModeText.setText(playModeText);
            playModeIcon.setImageResource(getPlayModeIconRes(playModeValue));
            ToastUtil.showShortToast(getString(R.string.framework_str_play_mode_toast, getStringSafe(playModeText)));
        }
        sendUpdateStatusBroadcast();
    }

    /**
     * Treats the player's mode as the source of truth: a saved value that differs is overwritten
     * with the player's ordinal before it is mapped to a string resource.
     */
    private int getPlayModeTextRes(Context context) {
        int playModeText;
        //根据设置,重新设置播放模式
        XmPlayListControl.PlayMode currentPlayMode = XmPlayerManager.getInstance(context).getPlayMode();
        int currentPlayModeValue = SharedPreferencesUtil.getInstance(context).getInt(
                "play_mode", XmPlayListControl.PlayMode.PLAY_MODEL_LIST.ordinal());
        if (currentPlayModeValue != currentPlayMode.ordinal()) {
            SharedPreferencesUtil.getInstance(context).saveInt("play_mode", currentPlayMode.ordinal());
            currentPlayModeValue = currentPlayMode.ordinal();
        }
        XmPlayListControl.PlayMode playModeEnum = XmPlayListControl.PlayMode.getIndex(currentPlayModeValue);

        switch (playModeEnum) {
            case PLAY_MODEL_LIST:
                playModeText = R.string.framework_play_model_list;
                break;

            case PLAY_MODEL_LIST_LOOP:
                playModeText = R.string.framework_play_model_list_loop;
                break;

            case PLAY_MODEL_RANDOM:
                playModeText = R.string.framework_play_model_random;
                break;

            case PLAY_MODEL_SINGLE_LOOP:
                playModeText = R.string.framework_play_model_single_loop;
                break;

            default:
                playModeText = R.string.framework_play_model_list_loop;
                break;

        }
        return playModeText;
    }

    /**
     * Maps a saved mode ordinal to its icon; a value that matches none of the four modes gets the
     * list icon.
     */
    private int getPlayModeIconRes(int playModeValue) {
        int playModeIcon;
        XmPlayListControl.PlayMode playModeEnum = XmPlayListControl.PlayMode.getIndex(playModeValue);

        switch (playModeEnum) {
            case PLAY_MODEL_LIST:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_list;
                break;

            case PLAY_MODEL_LIST_LOOP:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_list_loop;
                break;

            case PLAY_MODEL_RANDOM:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_random;
                break;

            case PLAY_MODEL_SINGLE_LOOP:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_single_loop;
                break;

            default:
                playModeIcon = R.drawable.framework_ic_play_list_entry_play_mode_list;
                break;
        }
        return playModeIcon;
    }
}
