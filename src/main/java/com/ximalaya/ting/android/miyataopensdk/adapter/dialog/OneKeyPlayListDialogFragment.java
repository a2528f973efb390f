/*
 * Shows the player's current play list in a scrolling dialog, lets the user page it by pulling,
 * and keeps the rows in step with playback. initUi fills OneKeyTrackAdapter from the player's
 * common track list and registers playListCallback with XmPlayerManager. onResume adds
 * playerStatusListener and onPause removes it. Page requests from onMore and onRefresh go to the
 * player, and the results come back through playListCallback. They move to the UI thread, are
 * posted to the list view, and are merged by applyListUpdate.
 */
package com.ximalaya.ting.android.miyataopensdk.adapter.dialog;

import android.content.DialogInterface;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.OneKeyTrackAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseScrollDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.ViewHelper;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmDataCallback;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.ArrayList;
import java.util.List;

/**
 * 播放列表DialogFragment
 */
public class OneKeyPlayListDialogFragment extends BaseScrollDialogFragment implements IRefreshLoadMoreListener{

    private RefreshLoadMoreListView listView;
    private OneKeyTrackAdapter adapter;

    @Override
    public float contentRatio() {
        return super.contentRatio();
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_dialog_onekey_play_list;
    }

    @Override
    public void initUi() {
        listView = (RefreshLoadMoreListView) findViewInRoot(R.id.framework_play_list_lv);
        listView.setOnRefreshLoadMoreListener(this);
        // Only the end of the list accepts the pull gesture at first; refreshPlayList and
        // applyListUpdate later reset or disable this mode.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);


        findViewInRoot(R.id.framework_play_close).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks the guard rejects return before dismiss, so the close button reacts only
                // to clicks it accepts.
                if(!DoubleClickGuard.getInstance().isValidClick(v)){
                    return;
                }
                OneKeyPlayListDialogFragment.this.dismiss();
            }
        });

        CommonTrackList trackList = XmPlayerManager.getInstance(getActivity()).getCommonTrackList();
        List<Track> tempList = new ArrayList<>();
        // When the player has no common track list, an empty list is passed so the adapter never
        // starts with null data.
        adapter = new OneKeyTrackAdapter(getActivity(), trackList!=null?trackList.getTracks():tempList);
        listView.setAdapter(adapter);

        // 设置列表变化监听
        XmPlayerManager.getInstance(getActivity()).setPlayListChangeListener(playListCallback);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        XmPlayerManager.getInstance(getActivity()).setPlayListChangeListener(playListCallback);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {

        // On becoming visible, rows are replaced only by a non-empty play list; a null or empty
        // result keeps the old rows. The scroll to the current sound runs either way.
        if (!hidden) {
            List<Track> trackList = XmPlayerManager.getInstance(getActivity()).getPlayList();
            if (trackList != null && trackList.size() > 0) {
                adapter.setListData(trackList);
            }
            scrollToCurrentSound();
        }

    }

    /**
     * 加载更多
     */
    @Override
    public void onMore() {
        XmPlayerManager.getInstance(getActivity()).getNextPlayList();
    }

    @Override
    public void onPause() {
        super.onPause();
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(
                playerStatusListener);
    }

    /**
     * 刷新
     */
    @Override
    public void onRefresh() {
        XmPlayerManager.getInstance(getActivity()).getPrePlayList();
    }

    @Override
    public void onResume() {
        super.onResume();

        XmPlayerManager playerManager = XmPlayerManager.getInstance(getActivity());
        // 监听播放器状态
        playerManager.addPlayerStatusListener(playerStatusListener);
        // The scroll is queued on the view rather than run now, so it happens after the adapter
        // changes made further down in this method.
        listView.post(new Runnable() {

            @Override
            public void run() {
                scrollToCurrentSound();
            }
        });
        PlayableModel model = playerManager.getCurrSound();
        // currentTrack is null before the first resume, so any Track playing then counts as
        // changed and forces a full reload. Later resumes reload only when equals reports a
        // different track.
        if (model instanceof Track && !model.equals(currentTrack)) {
            // 若正播放声音更换，则刷新列表
            currentTrack = ((Track) model);
            adapter.clear();
            refreshPlayList();
        } else if(adapter!=null){
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void loadData() {

    }

    /**
     * Last Track seen by onResume; refreshPlayList scrolls to its index after a reload.
     */
    private Track currentTrack;

    /**
     * Rebuilds the rows from the player's play list. A null or empty list leaves the rows, the
     * refresh state and the scroll position unchanged. After a reload the pull mode returns to the
     * end of the list, and the footer is dropped when the player reports no next page.
     */
    private void refreshPlayList() {
        List<Track> trackList = XmPlayerManager.getInstance(getActivity()).getPlayList();
        if (trackList != null && !trackList.isEmpty()) {
            adapter.clear();
            adapter.addListData(trackList);
            listView.onRefreshComplete(true);
            listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
            if(!XmPlayerManager.getInstance(getContext()).hasNextPlayList()){
                listView.setHasMoreNoFooterView(false);
            }
            if (currentTrack != null) {
                ViewHelper.scrollToPosition(listView.getRefreshableView(),adapter.indexOf(currentTrack));
            }
        }
    }

    /**
     * 滚动至当前播放声音的位置
     */
    private void scrollToCurrentSound() {
        int position = findCurrentSoundIndex();
        ViewHelper.scrollToPosition(listView.getRefreshableView(),position);
    }

    /**
     * 找到当前播放的声音在列表中的位置
     */
    private int findCurrentSoundIndex() {
        // Matching is by getDataId, not equals. Both "nothing playing" and "not in the list" yield
        // 0, which scrolls to the top.
        PlayableModel currModel = XmPlayerManager.getInstance(getActivity()).getCurrSoundIgnoreKind(true);
        if (currModel == null) {
            return 0;
        }

        List<Track> tracks = adapter.getListData();
        if (tracks != null) {
            final int size = tracks.size();
            for (int i = 0; i < size; i++) {
                Track currTrack = tracks.get(i);
                if (currTrack != null && currModel.getDataId() == currTrack.getDataId()) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Only onPlayStart and onSoundSwitch act; every other callback is empty, and onError returns
     * false.
     */
    private final IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {

        @Override
        public void onBufferProgress(int percent) {

        }

        @Override
        public void onBufferingStart() {

        }

        @Override
        public void onBufferingStop() {

        }

        @Override
        public boolean onError(XmPlayerException exception) {
            return false;
        }

        @Override
        public void onPlayPause() {

        }

        @Override
        public void onPlayProgress(int currPos, int duration) {

        }

        @Override
        public void onPlayStart() {
            if(adapter != null){
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onSoundPlayComplete() {

        }

        @Override
        public void onSoundPrepared() {
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel currModel) {
            // A track already in the adapter only redraws the rows. An unknown track means the
            // play list itself changed, so the whole list is reloaded.
            if (canUpdateUi()) {
                if (currModel instanceof Track) {
                    Track currTrack = (Track) currModel;
                    if (adapter.containItem(currTrack)) {// 包含此声音
                        adapter.notifyDataSetChanged();
                    } else {// 播放列表更换了
                        refreshPlayList();
                    }
                }
            }
        }

    };

    private final IXmDataCallback playListCallback = new IXmDataCallback() {

        @Override
        public void onDataReady(final List<Track> list, final boolean hasMore, final boolean isPreLoad) throws RemoteException {
            // The callback can arrive off the main thread, so it drops out once the activity is
            // gone or finishing, and otherwise hops to the UI thread.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    postListUpdate(list, isPreLoad,hasMore);
                }
            });

        }

        @Override
        public void onError(int what, String msg, final boolean isPreLoad) throws RemoteException {
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A failed page request still ends the pull-to-refresh indicator, so the list
                    // does not stay stuck refreshing.
                    finishRefresh();
                }
            });

        }

        @Override
        public IBinder asBinder() {
            return null;
        }

    };

    private void finishRefresh() {
        if (canUpdateUi()) {
            listView.onRefreshComplete(true);
        }
    }

    private void postListUpdate(final List<Track> list, final boolean hasMore, final boolean isPreLoad) {
        // Returns before initUi has created the list view; otherwise the update is posted to run
        // on a later pass of the UI loop.
        if (listView == null) {
            return;
        }

        listView.post(new Runnable() {
            @Override
            public void run() {
                applyListUpdate(list, hasMore, isPreLoad);
            }
        });
    }

    /**
     * With the second flag true, the page is appended at the end and the refresh completes using
     * the third flag. With it false, the page is put in front of the existing rows, or becomes the
     * whole list if the adapter was empty. The view keeps the old first row in place, and pulling
     * stays enabled only if the third flag is true.
     */
    private void applyListUpdate(final List<Track> list, final boolean hasMore, final boolean isPreLoad) {
        if (!canUpdateUi()) {
            return;
        }
        // This ends the refresh early for a null or empty page, but the branches below still run.
        if (list == null || list.isEmpty()) {
            listView.onRefreshComplete();
        }


        int newSelectionIndex = 0;
        if (hasMore) {
            if (list != null) {
                adapter.addListData(list);
            }

            listView.onRefreshComplete(isPreLoad);
        } else {
            if (list != null && !list.isEmpty()) {
                if (adapter.getCount() > 0) {
                    if (adapter.getListData() != null) {
                        // The list is changed in place through getListData, and the adapter is
                        // told only by the notify call after it.
                        adapter.getListData().addAll(0, list);
                    }
                    // Example: with 20 rows shown and 10 arriving, the old first row moves to
                    // index 10, so newSelectionIndex becomes 10.
                    newSelectionIndex = list.size();
                } else {
                    adapter.addListDataWithoutNotify(list);
                }
                adapter.notifyDataSetChanged();
            }

            listView.onRefreshComplete();

            if (list != null && list.size() > 0) {
                // Header rows count toward list positions. With one header and 10 new rows, the
                // selection is 11, the row that was first before the insert.
                listView.getRefreshableView().setSelection(listView.getRefreshableView().getHeaderViewsCount() + list.size());
            }
            listView.setMode(isPreLoad ? PullToRefreshBase.Mode.PULL_FROM_END
                    : PullToRefreshBase.Mode.DISABLED);

        }

        if (!hasMore) {
            int index = newSelectionIndex;
            // Example: after 10 rows are prepended, with visible positions 11 to 18, visibleCount
            // is 7, so the smooth scroll targets position 10 - 7 + 2 = 5.
            int visibleCount = (listView.getRefreshableView().getLastVisiblePosition() - listView.getRefreshableView().getFirstVisiblePosition());
            listView.getRefreshableView().smoothScrollToPosition(index - visibleCount + 2);
        }
    }

    @Override
    public View getInnerScrollView() {
        // The list view is handed to the base dialog as its inner scrolling view.
        return listView;
    }
}
