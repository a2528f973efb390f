/*
 * Shows the track now playing in a one-key listening channel, the title of the next track, a time
 * text on the play button, and buttons for the play list, play/pause and next. initUi binds the
 * views, then updateTrackInfo and updatePlayButton read the current state from XmPlayerManager and
 * PlayControlUtil. Both are public so the owner can refresh the page when playback changes. Clicks
 * pass through DoubleClickGuard, act on the player, and send stat events tagged with
 * channelModel's id and name.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.NumberFormatUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.OneKeyPlayListDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.OneKeyChannelModel;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import analytics.trace.core.event.builder.StatEventBuilder;

public class OneKeyListenDetailFragment extends BaseFragment2 implements View.OnClickListener {

    private TextView trackNameView;
    private TextView nextTrackNameView;
    private TextView playListView;
    private TextView playButtonView;
    private TextView nextButtonView;

    public String channelName;
    /**
     * Assigned from outside. While it is null, stat events send channel id "-1" and an empty
     * channel name.
     */
    public OneKeyChannelModel channelModel;

    /**
     * Looks up the next track at the current index plus one. A missing next track or an empty
     * title makes the next label INVISIBLE instead of GONE, so the layout keeps its space.
     */
    public void updateTrackInfo() {
        Track track = PlayControlUtil.getCurrentTrack(mContext);
        if (track == null || TextUtils.isEmpty(track.getTrackTitle())) {
            trackNameView.setText("");
        } else {
            trackNameView.setText(track.getTrackTitle());
        }

        XmPlayerManager manager = XmPlayerManager.getInstance(mContext);
        Track nextTrack = manager.getTrack(manager.getCurrentIndex() + 1);
        if (nextTrack == null || TextUtils.isEmpty(nextTrack.getTrackTitle())) {
            nextTrackNameView.setVisibility(View.INVISIBLE);
        } else {
            nextTrackNameView.setVisibility(View.VISIBLE);
            nextTrackNameView.setText("下一首：" + nextTrack.getTrackTitle());
        }

        // The play button text is the current track's duration formatted by NumberFormatUtil, and
        // it is cleared when no track is current.
        if (track != null) {
            playButtonView.setText(NumberFormatUtil.formatDuration(track.getDuration()));
        } else {
            playButtonView.setText("");
        }
    }

    public void updatePlayButton(boolean isPlaying) {
        // Changes only the top compound drawable and leaves the text that updateTrackInfo set.
        playButtonView.setCompoundDrawablesWithIntrinsicBounds(0, isPlaying ? R.drawable.onekey_pause_icon : R.drawable.onekey_play_icon, 0, 0);
    }

    @Override
    public int getContainerLayoutId() {
        return R.layout.framework_fra_one_key_listen_detail;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        trackNameView = (TextView) findViewById(R.id.onekey_track_name);
        nextTrackNameView = (TextView) findViewById(R.id.onekey_next_track_name);
        playListView = (TextView) findViewById(R.id.onekey_play_list);
        playButtonView = (TextView) findViewById(R.id.onekey_play_btn);
        nextButtonView = (TextView) findViewById(R.id.onekey_next);

        playListView.setOnClickListener(this);
        playButtonView.setOnClickListener(this);
        nextTrackNameView.setOnClickListener(this);
        nextButtonView.setOnClickListener(this);


        // Shows the saved history position in seconds, for example 83,500 ms becomes 83.
        // updateTrackInfo below replaces this text with the duration whenever PlayControlUtil
        // reports a current track.
        if (XmPlayerManager.getInstance(mContext).getCurrSound() != null) {
            int historyPos = XmPlayerManager.getInstance(mContext)
                    .getHistoryPos(XmPlayerManager.getInstance(mContext).getCurrSound().getDataId());
            playButtonView.setText(NumberFormatUtil.formatDuration(historyPos / 1000));
        }


        updateTrackInfo();

        // Sets the icon to match the player state when the page is built; later changes depend on
        // the owner calling updatePlayButton.
        updatePlayButton(XmPlayerManager.getInstance(mContext).isPlaying());
    }

    @Nullable
    @Override
    protected String getPageLogicName() {
        return "OneKeyListenDetailFragment";
    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onClick(View v) {
        // Clicks the guard rejects as repeats are dropped before any player action or stat event.
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }

        if (v.getId() == R.id.onekey_play_list) {
            // The dialog is shown through the child fragment manager, so it belongs to this
            // fragment.
            OneKeyPlayListDialogFragment playListDialogFragment = new OneKeyPlayListDialogFragment();
            playListDialogFragment.show(getChildFragmentManager(), "OneKeyPlayListDialogFragment");

            StatEventBuilder statEvent = new StatEventBuilder();
            statEvent.setClickCode(37400);
            statEvent.addParam("channelId", channelModel != null ? ("" + channelModel.getChannelId()) : "-1");
            statEvent.addParam("channelName", channelModel != null ? channelModel.getChannelName() : "");
            statEvent.addParam("currTrackId", "" + PlayControlUtil.getCurrentTrackId(mContext));
            statEvent.addParam("currPage", "privateFM");
            statEvent.submit();
        } else if (v.getId() == R.id.onekey_play_btn) {
            PlayControlUtil.togglePlay(mContext);

            StatEventBuilder statEvent = new StatEventBuilder();
            statEvent.setClickCode(37402);
            statEvent.addParam("channelId", channelModel != null ? ("" + channelModel.getChannelId()) : "-1");
            statEvent.addParam("channelName", channelModel != null ? channelModel.getChannelName() : "");
            statEvent.addParam("currTrackId", "" + PlayControlUtil.getCurrentTrackId(mContext));
            // The status is read after togglePlay, so it reports the state the toggle produced.
            statEvent.addParam("status", XmPlayerManager.getInstance(mContext).isPlaying() ? "播放" : "暂停");
            statEvent.addParam("currPage", "privateFM");
            statEvent.submit();
        } else if (v.getId() == R.id.onekey_next || v.getId() == R.id.onekey_next_track_name) {
            // Both the next button and the next-track label skip ahead, but only the button sends
            // a click event.
            PlayControlUtil.playNext(mContext);

            if (v.getId() == R.id.onekey_next) {
                StatEventBuilder statEvent = new StatEventBuilder();
                statEvent.setClickCode(37401);
                statEvent.addParam("channelId", channelModel != null ? ("" + channelModel.getChannelId()) : "-1");
                statEvent.addParam("channelName", channelModel != null ? channelModel.getChannelName() : "");
                statEvent.addParam("currTrackId", "" + PlayControlUtil.getCurrentTrackId(mContext));
                statEvent.addParam("currPage", "privateFM");
                statEvent.submit();
            }

        }
    }
}
