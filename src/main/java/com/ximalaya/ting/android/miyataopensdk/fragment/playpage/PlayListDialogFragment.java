/*
 * Shows a scrolling dialog listing the tracks around the current sound, with buttons to flip sort
 * order, cycle play mode and close. If the current sound is a `Track` with an album, it fetches
 * the album detail once and then pages of 20 tracks from the server. The loaded pages form a
 * window from `startPage` to `endPage`: pull-to-refresh grows it upward and load-more grows it
 * downward. Otherwise it shows the player's own list in one go. `loadData`, `onRefresh`, `onMore`
 * and the async callbacks coordinate through `loading`, `pullFromStart` and `currentPage`. A
 * player listener, active between `onResume` and `onPause`, redraws rows or reloads when playback
 * moves.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.playpage;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.PlayerHistoryManager;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.adapter.PlayPageTrackAdapter;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.view.dialog.BaseScrollDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.view.pulltorefresh.library.PullToRefreshBase;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.IRefreshLoadMoreListener;
import com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload.RefreshLoadMoreListView;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.support.ViewHelper;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import analytics.trace.core.event.builder.StatEventBuilder;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class PlayListDialogFragment extends BaseScrollDialogFragment
        implements View.OnClickListener, IRefreshLoadMoreListener {

    /**
     * Pull-to-refresh list; pulling down calls `onRefresh` and reaching the bottom calls `onMore`,
     * since this fragment is its listener.
     */
    private RefreshLoadMoreListView playListView;
    private PlayPageTrackAdapter adapter;
    /**
     * True when tracks are listed in descending order; it is stored per album as its negation
     * under "key_is_asc" plus the album id.
     */
    private boolean reversed;
    /**
     * Chooses between server paging by album (true) and showing the player's current list (false);
     * fixed in `initUi`.
     */
    private boolean hasAlbum;
    private TextView sortText;
    private ImageView sortIcon;
    /**
     * Album detail from the server; stays null until a fetch succeeds, so `loadData` retries the
     * fetch on each call while null.
     */
    private Album album;
    private long albumId;
    private Track currentTrack;
    /**
     * Set when a load starts and cleared when the page is handled or fails; `onRefresh` ignores
     * pulls while it is set.
     */
    private boolean loading;
    /**
     * The 1-based page that `loadTrackPage` requests next; `loadData` copies it from `startPage`
     * or `endPage`.
     */
    private int currentPage;
    /**
     * First and last loaded page of the window; both start at the page holding the current track.
     */
    private int startPage = 1;
    private int endPage = 1;
    /**
     * Total pages from the latest server response; 0 until a page arrives, so `onMore` cannot
     * match it before that.
     */
    private int totalPages;
    /**
     * Direction of the next load: true inserts the page above the loaded rows, false appends it
     * below.
     */
    private boolean pullFromStart = true;
    /**
     * Makes the list scroll to the current track only for the first page shown.
     */
    private boolean firstScrollPending = true;

    private View topBar;
    private TextView playModeText;
    private ImageView playModeIcon;
    private TextView titleText;

    @Override
    public float contentRatio() {
        return super.contentRatio();
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_dialog_frag_play_list;
    }

    /**
     * The list view is handed to the base dialog as its inner scrolling view.
     */
    @Override
    public View getInnerScrollView() {
        return playListView;
    }

    @Override
    public void initUi() {
        playListView = (RefreshLoadMoreListView) findViewInRoot(R.id.framework_play_list_lv);
        sortText = (TextView) findViewInRoot(R.id.framework_sort);
        sortIcon = (ImageView) findViewInRoot(R.id.framework_play_sort_iv);
        playModeText = (TextView) findViewInRoot(R.id.framework_play_mode);
        playModeIcon = (ImageView) findViewInRoot(R.id.framework_play_mode_iv);
        topBar = findViewInRoot(R.id.framework_playlist_topbar);
        titleText = (TextView) findViewInRoot(R.id.framework_tv_title);
        showHeader();
        // Runs before the preference read below because `getPlayModeText` overwrites "play_mode"
        // with the player's actual mode, so the icon and the text agree.
        playModeText.setText(getPlayModeText(getActivity()));
        int mode = SharedPreferencesUtil.getInstance(getActivity())
                .getInt("play_mode", XmPlayListControl.PlayMode.PLAY_MODEL_LIST.ordinal());
        playModeIcon.setImageResource(getPlayModeIcon(mode));
        playModeText.setOnClickListener(this);
        playModeIcon.setOnClickListener(this);
        sortText.setOnClickListener(this);
        sortIcon.setOnClickListener(this);
        findViewInRoot(R.id.framework_play_close).setOnClickListener(this);
        adapter = new PlayPageTrackAdapter(getActivity(), this);
        // Only pull-down refresh is enabled as a gesture; loading more comes through the
        // listener's `onMore` callback.
        playListView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        playListView.setOnRefreshLoadMoreListener(this);
        playListView.setAdapter(adapter);

        // A current sound that is not a `Track`, such as a Radio, leaves `currentTrack` null, and
        // the player's list is shown.
        PlayableModel sound = XmPlayerManager.getInstance(getActivity()).getCurrSound();
        currentTrack = sound instanceof Track ? (Track) sound : null;
        // Server paging needs an album id, so a track without an album also falls back to the
        // player's list.
        hasAlbum = currentTrack != null && currentTrack.getAlbum() != null;
        if (hasAlbum) {
            albumId = Objects.requireNonNull(currentTrack.getAlbum()).getAlbumId();
            // Missing key defaults to ascending. For example, album id 42 is read from
            // "key_is_asc42".
            reversed = !SharedPreferencesUtil.getInstance(getActivity())
                    .getBoolean("key_is_asc" + albumId, true);
            // Worked example: orderNum 40 gives 40 / 20 = page 2, and orderNum 41 gives 41 / 20 +
            // 1 = page 3.
            if (!reversed) {
                // 正序时从当前声音所在的页（每页 20 条）开始加载
                startPage = endPage = currentTrack.getOrderNum() % 20 == 0
                        ? currentTrack.getOrderNum() / 20
                        : currentTrack.getOrderNum() / 20 + 1;
            } else {
                // In descending order the window always starts at the first page.
                startPage = endPage = 1;
            }
        }

        updateSortView();
    }

    @Override
    public void loadData() {
        // Set before any request so a pull-to-refresh during the load is answered by
        // `finishRefreshOnly` instead of a second load.
        loading = true;
        if (hasAlbum) {
            // Loads the window's edge that was just widened. For example, with window 3..3 a pull
            // makes `startPage` 2, and page 2 is then requested and prepended.
            if (pullFromStart) {
                currentPage = startPage;
            } else {
                currentPage = endPage;
            }
            if (album == null) {
                ApiRequests.getAlbumDetail(albumId, new IDataCallBack() {
                    @Override
                    public void onSuccess(@Nullable Object object) {
                        handleAlbum((ResponseData<Album>) object);
                    }

                    @Override
                    public void onError(int status, String desc) {
                        // A failed album fetch still loads tracks; with `album` null,
                        // `needWatchAd` is left unset on them.
                        loadTrackPage();
                    }

                    public void handleAlbum(@Nullable ResponseData<Album> data) {
                        if (data != null) {
                            if (data.getData() != null) {
                                album = data.getData();
                                // The fetched album inherits `isExtension` and `responseId` from
                                // the history manager's current album, or false and "" when there
                                // is none.
                                album.isExtension = PlayerHistoryManager.getInstance().curAlbum != null
                                        && PlayerHistoryManager.getInstance().curAlbum.isExtension;
                                album.responseId = PlayerHistoryManager.getInstance().curAlbum != null ?
                                        PlayerHistoryManager.getInstance().curAlbum.responseId : "";
                            }
                            // Tracks load even when the response carries no album data; only a
                            // null response stops here.
                            loadTrackPage();
                        }
                    }
                });
            } else {
                loadTrackPage();
            }
        } else {
            // Without an album the whole player list is shown at once; there is no paging, so
            // `totalPages` stays 0.
            List<Track> tracks = XmPlayerManager.getInstance(getActivity()).getPlayList();
            if (tracks != null && tracks.size() > 0) {
                for (int i = 0; i < tracks.size(); i++) {
                    // Renumbers the tracks 1, 2, 3… in list order, so each row's number is its
                    // position in the player's list.
                    tracks.get(i).setOrderNum(i + 1);
                }
                adapter.setListData(tracks);
            }
            // Cleared synchronously because nothing is requested in this branch.
            loading = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.framework_sort || v.getId() == R.id.framework_play_sort_iv) {
            toggleSortOrder();
            Track currentTrack = PlayControlUtil.getCurrentTrack(getContext());
            // Analytics are sent only when the dialog was shown with the tag "PlayPage" and a
            // current track exists.
            if (currentTrack != null && getTag() != null && getTag().equals("PlayPage")) {
                StatEventBuilder statEventBuilder = new StatEventBuilder();
                statEventBuilder.setEventId(37460);
                statEventBuilder.setEventType("dialogClick");
                // `reversed` already holds the toggled value here, so the label reflects the new
                // order.
                statEventBuilder.put("item", reversed ? "正序" : "倒序");
                statEventBuilder.put("currPage", "soundPlayPage");
                statEventBuilder.put("currTrackName", currentTrack.getTrackTitle());
                // The price label "整条试听" is reported as "免费"; any other label is reported
                // unchanged.
                statEventBuilder.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(currentTrack).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(currentTrack));
                statEventBuilder.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(currentTrack));
                statEventBuilder.put("currTrackId", currentTrack.getDataId() + "");
                statEventBuilder.put("currAlbumId", currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumId() + "" : "");
                statEventBuilder.put("currAlbumName", currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumTitle() : "");
                statEventBuilder.send();
            }

        } else if (v.getId() == R.id.framework_play_close) {
            // Rapid repeat clicks are dropped for close and play mode; the sort button has no such
            // guard.
            if (!DoubleClickGuard.getInstance().isValidClick(v)) return;
            this.dismiss();
        } else if (v.getId() == R.id.framework_play_mode || v.getId() == R.id.framework_play_mode_iv) {
            if (!DoubleClickGuard.getInstance().isValidClick(v)) return;
            switchPlayMode(getActivity());

            Track currentTrack = PlayControlUtil.getCurrentTrack(getContext());
            if (currentTrack != null && getTag() != null && getTag().equals("PlayPage")) {
                StatEventBuilder statEventBuilder = new StatEventBuilder();
                statEventBuilder.setEventId(37459);
                statEventBuilder.setEventType("dialogClick");
                // Read after `switchPlayMode`, so it holds the new mode's name whenever the UI
                // could be updated.
                statEventBuilder.put("status", playModeText.getText().toString());
                statEventBuilder.put("currPage", "soundPlayPage");
                statEventBuilder.put("currTrackName", currentTrack.getTrackTitle());
                statEventBuilder.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(currentTrack).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(currentTrack));
                statEventBuilder.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(currentTrack));
                statEventBuilder.put("currTrackId", currentTrack.getDataId() + "");
                statEventBuilder.put("currAlbumId", currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumId() + "" : "");
                statEventBuilder.put("currAlbumName", currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumTitle() : "");
                statEventBuilder.send();
            }
        }
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);

        Track currentTrack = PlayControlUtil.getCurrentTrack(getContext());
        if (currentTrack != null && getTag() != null && getTag().equals("PlayPage")) {
            StatEventBuilder statEventBuilder = new StatEventBuilder();
            statEventBuilder.setEventId(37462);
            statEventBuilder.setEventType("dialogClick");
            statEventBuilder.put("currPage", "soundPlayPage");
            statEventBuilder.put("currTrackName", currentTrack.getTrackTitle());
            statEventBuilder.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(currentTrack).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(currentTrack));
            statEventBuilder.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(currentTrack));
            statEventBuilder.put("currTrackId", currentTrack.getDataId() + "");
            statEventBuilder.put("currAlbumId", currentTrack.getAlbum() != null ? "" + currentTrack.getAlbum().getAlbumId() : "");
            statEventBuilder.put("currAlbumName", currentTrack.getAlbum() != null ? currentTrack.getAlbum().getAlbumTitle() : "");
            statEventBuilder.send();
        }
    }

    @Override
    public void onMore() {
        pullFromStart = false;
        // `endPage` is the bottom page of the window. When it equals the total page count there is
        // nothing to append, and only the footer is hidden, after a delay.
        if (endPage == totalPages) {
            playListView.postDelayed(this::markNoMoreData, 500);
        } else {
            // Otherwise the window grows by one page at the bottom. For example, window 2..3 with
            // 5 total pages makes `endPage` 4, and page 4 is appended.
            endPage += 1;
            loadData();
        }
    }

    /**
     * Paired with `onResume`, so row highlights follow playback only while the dialog is in the
     * foreground.
     */
    @Override
    public void onPause() {
        super.onPause();
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(playerStatusListener);
    }

    @Override
    public void onRefresh() {
        // A pull during a load only closes the refresh indicator after a delay; no second request
        // starts.
        if (loading) {
            playListView.postDelayed(this::finishRefreshOnly, 500);
            return;
        }
        pullFromStart = true;
        // `currentPage` is the page requested last; if it is 1, nothing lies above and the refresh
        // just closes.
        if (currentPage == 1) {
            playListView.postDelayed(this::refreshCompleteFirstPage, 500);
        } else {
            // Prepends the previous page. For example, if loading started at page 3, two pulls
            // load page 2 and then page 1.
            if (startPage > 1) {
                startPage -= 1;
                loadData();
            } else {
                // Window already starts at page 1, so the refresh only closes, keeping the footer
                // while more pages remain below.
                playListView.postDelayed(this::refreshCompleteKeepFooter, 500);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(playerStatusListener);
    }

    /**
     * Requests page `currentPage` with 20 tracks per page; "desc" is sent as "true" or "false"
     * from `reversed`.
     */
    private void loadTrackPage() {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", String.valueOf(albumId));
        params.put("desc", String.valueOf(reversed));
        ApiRequests.getTrackList(currentPage, 20, params, new IDataCallBack() {
            @Override
            public void onSuccess(Object object) {
                handleTrackList((ResponseData<TrackList>) object);
            }

            @Override
            public void onError(int status, String desc) {
                // On failure the refresh indicator closes and the footer is hidden, so no further
                // load-more is offered from this state.
                playListView.onRefreshComplete();
                playListView.setHasMoreNoFooterView(false);

                loading = false;
            }

            public void handleTrackList(ResponseData<TrackList> data) {
                // Drops the result when the fragment can no longer update views or the response is
                // null.
                if (!canUpdateUi() ||  data == null) {
                    return ;
                }

                // Server code 14 shows a long toast and returns without changing the list.
                if (data.getCode() == 14) {
                    ToastUtil.showLongToast("该专辑暂时无法收听，先收听其他精彩内容吧");
                    return;
                }

                TrackList trackList = data.getData();
                // An empty or missing page ends the refresh and hides the footer, leaving the
                // loaded rows as they are.
                if (trackList == null || trackList.getTracks() == null || trackList.getTracks().size() == 0) {
                    playListView.onRefreshComplete();
                    playListView.setHasMoreNoFooterView(false);
                } else {
                    // 初始化 businessType 和 needWatchAd
                    for (int i = 0; i < trackList.getTracks().size(); i++) {
                        if (currentTrack != null) {
                            // Each fetched track takes the current track's business type; ad need
                            // is computed only when album detail was loaded.
                            trackList.getTracks().get(i).setBusinessType(currentTrack.getBusinessType());
                        }
                        if (album != null) {
                            trackList.getTracks().get(i).setNeedWatchAd(AdManager.getInstance(getActivity()).shouldShowAd(trackList.getTracks().get(i), album));
                        }
                    }

                    showTrackList(trackList);
                }
                loading = false;
            }
        });
    }

    /**
     * Flips the order, refreshes the label and calls `permutePlayList` on the player. With an
     * album, the new order is saved, the window resets to page 1 and the list reloads from
     * scratch. Without one, the adapter's rows are reversed in place.
     */
    private void toggleSortOrder() {
        reversed = !reversed;
        updateSortView();
        XmPlayerManager.getInstance(getActivity()).permutePlayList();
        if (hasAlbum) {
            SharedPreferencesUtil.getInstance(getActivity())
                    .saveBoolean("key_is_asc" + albumId, !reversed);
            // Unlike `initUi`, the reload after toggling starts at page 1 in both orders.
            currentPage = 1;
            endPage = 1;
            startPage = 1;
            pullFromStart = true;
            adapter.clear();
            loadData();
        } else {
            if (adapter.getListData() != null && adapter.getListData().size() > 0) {
                List<Track> tracks = adapter.getListData();
                Collections.reverse(tracks);
                adapter.setListData(tracks);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Sends a local broadcast with a fixed action through the SDK's application context; it
     * carries no extras.
     */
    private void sendUpdateBroadcast() {
        Intent intent = new Intent();
        intent.setAction("framework_broadcast_update_btn_status");
        LocalBroadcastManager.getInstance(XmUISdk.getInstance().getAppContext()).sendBroadcast(intent);
    }

    private void updateSortView() {
        // Ascending shows the "正序" label and descending shows "倒序", each with its own drawable.
        if (!reversed) {
            sortIcon.setImageResource(R.drawable.framework_play_list_sort_desc);
            sortText.setText("正序");
        } else {
            sortIcon.setImageResource(R.drawable.framework_play_list_sort_asc);
            sortText.setText("倒序");
        }
    }

    private void markNoMoreData() {
        playListView.setHasMoreNoFooterView(false);
    }

    /**
     * Ends the refresh; the footer stays only while `endPage` has not reached `totalPages`.
     */
    private void refreshCompleteKeepFooter() {
        playListView.onRefreshComplete();
        playListView.setHasMoreNoFooterView(endPage != totalPages);
    }

    private void refreshCompleteFirstPage() {
        playListView.onRefreshComplete();
        playListView.setHasMoreNoFooterView(endPage != totalPages);
    }

    private void finishRefreshOnly() {
        playListView.onRefreshComplete();
    }

    /**
     * Keeps the list in step with playback: start and completion redraw rows so the playing item
     * updates. A switch to a track outside the loaded rows triggers `loadData` with the current
     * window and direction.
     */
    private final IXmPlayerStatusListener playerStatusListener = new IXmPlayerStatusListener() {
        @Override
        public void onPlayStart() {
            // `adapter` is created in `initUi`, so a callback before that has nothing to redraw.
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSoundPlayComplete() {
            if (adapter == null) return;
            adapter.notifyDataSetChanged();
        }

        @Override
        public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
            // Non-`Track` sounds such as a radio are ignored, and `currentTrack` keeps its
            // previous value.
            if (canUpdateUi() && curModel instanceof Track) {
                currentTrack = (Track) curModel;
                if (adapter.containItem(currentTrack)) {
                    adapter.notifyDataSetChanged();
                } else {
                    loadData();
                }
            }
        }

        @Override
        public void onPlayPause() {}
        @Override
        public void onPlayStop() {}
        @Override
        public void onSoundPrepared() {}
        @Override
        public void onBufferingStart() {}
        @Override
        public void onBufferingStop() {}
        @Override
        public void onBufferProgress(int percent) {}
        @Override
        public void onPlayProgress(int currPos, int duration) {}
        @Override
        public boolean onError(XmPlayerException e) {
            return false;
        }
    };

    /**
     * create fragment instance
     */
    public static PlayListDialogFragment newInstance() {
        // An empty arguments bundle is attached; the fragment gets its state from the player and
        // preferences.
        final Bundle args = new Bundle();
        final PlayListDialogFragment fragment = new PlayListDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * switch play mode
     */
    private void switchPlayMode(Context context) {
        int mode = SharedPreferencesUtil.getInstance(context)
                .getInt("play_mode", XmPlayListControl.PlayMode.PLAY_MODEL_LIST.ordinal());
        XmPlayListControl.PlayMode playMode;
        int modeStringId;
        // For example, a stored RANDOM ordinal selects LIST_LOOP next; LIST_LOOP and any unknown
        // value fall to the default and become LIST.
        switch (XmPlayListControl.PlayMode.getIndex(mode)) {
            case PLAY_MODEL_LIST:
                playMode = XmPlayListControl.PlayMode.PLAY_MODEL_SINGLE_LOOP;
                modeStringId = R.string.framework_play_model_single_loop;
                break;
            case PLAY_MODEL_SINGLE_LOOP:
                playMode = XmPlayListControl.PlayMode.PLAY_MODEL_RANDOM;
                modeStringId = R.string.framework_play_model_random;
                break;
            case PLAY_MODEL_RANDOM:
                playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP;
                modeStringId = R.string.framework_play_model_list_loop;
                break;
            default:
                playMode = XmPlayListControl.PlayMode.PLAY_MODEL_LIST;
                modeStringId = R.string.framework_play_model_list;
                break;
        }
        XmPlayerManager.getInstance(getActivity()).setPlayMode(playMode);
        int newMode = playMode.ordinal();
        SharedPreferencesUtil.getInstance(context).saveInt("play_mode", newMode);
        if (canUpdateUi()) {
            playModeText.setText(modeStringId);
            playModeIcon.setImageResource(getPlayModeIcon(newMode));
            ToastUtil.showShortToast(getString(R.string.framework_str_play_mode_toast, getStringSafe(modeStringId)));
        }
        // The broadcast is sent even when the fragment cannot update its own views.
        sendUpdateBroadcast();
    }

    private void showTrackList(TrackList trackList) {
        // `totalPages` is refreshed on each page; `onMore` and the refresh completers compare
        // `endPage` against it.
        totalPages = trackList.getTotalPage();
        if (pullFromStart) {
            // A page from a pull goes to index 0 because it precedes every loaded row.
            adapter.addListData(0, trackList.getTracks());
        } else {
            // An appended page is dropped if the list is currently empty.
            if (adapter.getListData() != null && adapter.getListData().size() > 0) {
                adapter.addListData(adapter.getListData().size(), trackList.getTracks());
            }
        }
        if (currentTrack != null && firstScrollPending) {
            // Runs once; `firstScrollPending` is cleared even when there is no current track to
            // scroll to.
            ViewHelper.scrollToPosition(playListView.getRefreshableView(), adapter.indexOf(currentTrack));
        }
        firstScrollPending = false;
        playListView.onRefreshComplete();
        // Footer stays while the page just loaded is not the last. For example, page 3 of 5 keeps
        // it, and page 5 of 5 hides it.
        playListView.setHasMoreNoFooterView(trackList.getTotalPage() != currentPage);
    }

    /**
     * get play mode text
     */
    private int getPlayModeText(Context context) {
        XmPlayListControl.PlayMode playMode = XmPlayerManager.getInstance(context).getPlayMode();
        int mode = SharedPreferencesUtil.getInstance(context)
                .getInt("play_mode", XmPlayListControl.PlayMode.PLAY_MODEL_LIST.ordinal());
        if (mode != playMode.ordinal()) {
            SharedPreferencesUtil.getInstance(context).saveInt("play_mode", playMode.ordinal());
            mode = playMode.ordinal();
        }
        switch (XmPlayListControl.PlayMode.getIndex(mode)) {
            case PLAY_MODEL_LIST:
                return R.string.framework_play_model_list;
            case PLAY_MODEL_SINGLE_LOOP:
                return R.string.framework_play_model_single_loop;
            case PLAY_MODEL_RANDOM:
                return R.string.framework_play_model_random;
            default:
                return R.string.framework_play_model_list_loop;
        }
    }

    /**
     * Maps a stored mode ordinal to its icon; LIST and any unknown index get the plain list icon.
     */
    private int getPlayModeIcon(int playMode) {
        switch (XmPlayListControl.PlayMode.getIndex(playMode)) {
            case PLAY_MODEL_SINGLE_LOOP:
                return R.drawable.framework_ic_play_list_entry_play_mode_single_loop;
            case PLAY_MODEL_RANDOM:
                return R.drawable.framework_ic_play_list_entry_play_mode_random;
            case PLAY_MODEL_LIST_LOOP:
                return R.drawable.framework_ic_play_list_entry_play_mode_list_loop;
            default:
                return R.drawable.framework_ic_play_list_entry_play_mode_list;
        }
    }

    private void showHeader() {
        topBar.setVisibility(View.VISIBLE);
        playModeIcon.setVisibility(View.VISIBLE);
        playModeText.setVisibility(View.VISIBLE);
        // INVISIBLE hides the title but keeps its space in the top bar layout.
        titleText.setVisibility(View.INVISIBLE);
        sortText.setVisibility(View.VISIBLE);
        sortIcon.setVisibility(View.VISIBLE);
    }
}
