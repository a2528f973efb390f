/*
 * Shows a dialog listing tracks fetched for the scene and channel of the sound that is playing,
 * and appends further pages of 20 as the user scrolls. initUi binds the list, adapter and close
 * button and stores the current sound as the track. loadData reads that track, so it depends on
 * initUi having run first. Each non-empty page advances the lastTrackId cursor for the next
 * request. While the dialog is resumed, a player listener redraws rows on playback changes and
 * fetches more tracks when playback moves to a track that is not yet listed.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.playpage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.adapter.OneKeyTrackAdapter;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseScrollDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一键播放列表
 */
public class OneKeyPlayListDialogFragment extends BaseScrollDialogFragment implements View.OnClickListener, IRefreshLoadMoreListener {

    private RefreshLoadMoreListView playListView;
    private OneKeyTrackAdapter adapter;
    private Track track;
    /**
     * Paging cursor. It stays null until the first non-empty page arrives and is then sent as
     * pre_track_id.
     */
    private String lastTrackId;
    private View topBar;

    /**
     * Attaches an empty Bundle as arguments, so the dialog has no setup parameters.
     */
    public static OneKeyPlayListDialogFragment newInstance() {
        Bundle bundle = new Bundle();
        OneKeyPlayListDialogFragment dialogFragment = new OneKeyPlayListDialogFragment();
        dialogFragment.setArguments(bundle);
        return dialogFragment;
    }

    /**
     * Keeps the base class content ratio unchanged.
     */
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
        return playListView;
    }

    @Override
    public void initUi() {
        playListView = (RefreshLoadMoreListView) findViewInRoot(R.id.framework_play_list_lv);
        topBar = findViewInRoot(R.id.framework_playlist_topbar);
        // The top bar is hidden, so the close button is the only control this class wires.
        topBar.setVisibility(View.GONE);
        findViewInRoot(R.id.framework_play_close).setOnClickListener(this);
        adapter = new OneKeyTrackAdapter(getActivity(), null);
        // Pull gestures are disabled, so new rows arrive only through onMore.
        playListView.setMode(PullToRefreshBase.Mode.DISABLED);
        playListView.setOnRefreshLoadMoreListener(this);
        playListView.setAdapter(adapter);
        // The cast assumes the current sound is a Track. Its scene and channel scope every request
        // and are copied onto returned items.
        track = (Track) XmPlayerManager.getInstance(getActivity()).getCurrSound();

    }

    @Override
    public void loadData() {
        Map<String, String> params = new HashMap<>();
        params.put("scene_id", track.getSceneId());
        // The channel id is sent as a decimal string, for example 0 becomes "0".
        params.put("channel_id", String.valueOf(track.getChannelId()));
        params.put("page_size", "20");
        // The first request has no cursor. If the last listed item has data id 123, the next
        // request sends pre_track_id "123".
        if (!TextUtils.isEmpty(lastTrackId)) {
            params.put("pre_track_id", lastTrackId);
        }
        ApiRequests.getOneKeyTracks(params, new IDataCallBack<ResponseData<List<Track>>>() {
            @Override
            public void onSuccess(@Nullable ResponseData<List<Track>> listResponseData) {
                handleData(listResponseData);
            }

            @Override
            public void onError(int code, String message) {
                // On a failed request the spinner is stopped and the list is marked as having no
                // more data.
                playListView.onRefreshComplete();
                playListView.setHasMoreNoFooterView(false);
            }

            private void handleData(ResponseData<List<Track>> listResponseData) {
                // Skips the update if the dialog can no longer update its UI when the reply
                // arrives.
                if (!canUpdateUi()) {
                    return;
                }
                // A null reply, null data or an empty page is treated as the end of the list.
                if (listResponseData == null || listResponseData.getData() == null
                        || listResponseData.getData().size() == 0) {
                    // 空的
                    playListView.onRefreshComplete();
                    playListView.setHasMoreNoFooterView(false);
                } else {
                    // 非空
                    if (track.getChannelId() != 0 && !TextUtils.isEmpty(track.getSceneId())) {
                        // 这里给一键播放的item设置channelId和sceneId
                        for (Track tmp : listResponseData.getData()) {
                            tmp.setChannelId(track.getChannelId());
                            tmp.setChannelName(track.getChannelName());
                            tmp.setSceneId(track.getSceneId());
                            tmp.setSceneName(track.getSceneName());
                        }
                    }
                    adapter.addListData(listResponseData.getData());
                    if (adapter.getListData() != null) {
                        // The cursor is taken from the last item of the whole adapter list, not
                        // only this page. After two pages of 20 it is the 40th item's id.
                        lastTrackId = String.valueOf(adapter.getListData().get(adapter.getListData().size()-1).getDataId());
                    }
                    playListView.onRefreshComplete();
                    // A non-empty page keeps load-more enabled, so the next scroll calls onMore
                    // again.
                    playListView.setHasMoreNoFooterView(true);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.framework_play_close) {
            // Repeat taps rejected by DoubleClickGuard are ignored.
            if (!DoubleClickGuard.getInstance().isValidClick(v)) {
                return;
            }
            dismiss();
        }
    }

    /**
     * Left empty because pull-to-refresh is disabled in initUi.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        // Each load-more request uses whatever lastTrackId the previous page set.
        loadData();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The listener is added here and removed in onPause, so player callbacks reach this dialog
        // only while it is resumed.
        XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(playerStatusListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(playerStatusListener);
    }

    private final IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            if (adapter != null) {
                // Redraws the rows after playback starts.
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onPlayPause() {

        }

        @Override
        public void onPlayStop() {

        }

        @Override
        public void onSoundPlayComplete() {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onSoundPrepared() {

        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            // Non-Track models are ignored. The new track replaces the stored one, so later
            // requests use its scene and channel. If the track is not listed, loadData appends a
            // page, and the existing lastTrackId is still sent because it is not reset here.
            if (canUpdateUi()) {
                if (curModel instanceof Track) {
                    track = (Track) curModel;
                    if (adapter.containItem(track)) {
                        adapter.notifyDataSetChanged();
                    } else {
                        loadData();
                    }
                }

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

        @Override
        public boolean onError(XmPlayerException e) {
            // Returns false for every player error, and the dialog does nothing else with it.
            return false;
        }
    };

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }

}
