/*
 * Shows a compact now-playing bar fed by the XmPlayerManager singleton: cover, title, duration
 * text, a round progress bar and a level-based play icon, all refreshed from the player's current
 * sound. The fragment is both a connect listener and a player status listener. onResume registers
 * for status and calls loadData, which refreshes at once or waits for onConnected; onPause and
 * onDestroy unregister again. Taps toggle playback, open a playlist dialog, hide the tabs or open
 * the full play page. When the current sound is a Track, each tap and each start of the cover
 * rotation sends a statistic.
 */
package com.ximalaya.ting.android.miyataopensdk.fragment.play;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.MainActivity;
import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.fragment.OneKeyListenFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.OneKeyPlayListDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayListDialogFragment;
import com.ximalaya.ting.android.miyataopensdk.framework.fragment.BaseFragment2;
import com.ximalaya.ting.android.miyataopensdk.framework.view.bar.RoundProgressBar;
import com.ximalaya.ting.android.miyataopensdk.framework.view.image.RoundImageView;
import com.ximalaya.ting.android.miyataopensdk.helper.GlideImageLoader2;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.auth.utils.StringUtil;
import com.ximalaya.ting.android.opensdk.model.PlayableModel;
import com.ximalaya.ting.android.opensdk.model.live.radio.Radio;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.IXmPlayerStatusListener;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayerException;
import analytics.trace.core.event.builder.StatEventBuilder;

/**
 * 播放条
 */
public class PlayBarFragment extends BaseFragment2 implements View.OnClickListener, XmPlayerManager.IConnectListener, IXmPlayerStatusListener {

    /**
     * Loaded once in initUi. It is started on the cover only by updatePlayState, and cleared on
     * pause, on destroy and on every state change.
     */
    private Animation rotateAnimation;

    private View container;

    private RoundProgressBar progressBar;

    private ImageView playIconImage;

    private RoundImageView coverImage;

    private TextView titleText, durationText;

    /**
     * True only while the current sound's kind is "track"; onPlayProgress ignores progress
     * callbacks otherwise.
     */
    private boolean isTrackPlaying;

    /**
     * Tapping this area toggles play and pause, and onClick handles that tap apart from the other
     * controls.
     */
    private FrameLayout progressLayout;


    @Override
    protected boolean isMainTabVisible() {
        return false;
    }

    /**
     * 标记连接成功回调中是否需要执行连接后播放
     */
    private boolean pendingInit = false;

    @Override
    public int getContainerLayoutId() {
        return R.layout.host_fra_play_bar;
    }

    @Override
    protected boolean isContentLocked() {
        return true;
    }

    @Override
    protected boolean showTitleBar() {
        return false;
    }

    @Override
    protected void initUi(Bundle savedInstanceState) {
        progressLayout = (FrameLayout) findViewById(R.id.main_fl_play_progress);
        ImageView closeButton = (ImageView) findViewById(R.id.main_iv_play_bar_close);
        progressBar = (RoundProgressBar) findViewById(R.id.host_round_progressbar_play_progress);
        playIconImage = (ImageView) findViewById(R.id.main_play_icon_img);
        coverImage = (RoundImageView) findViewById(R.id.main_riv_bottom_cover);
        titleText = (TextView) findViewById(R.id.main_tv_track_title);
        container = findViewById(R.id.playbar_container);
        container.setOnClickListener(this);
        durationText = (TextView) findViewById(R.id.main_tv_duration_and_album_title);
        findViewById(R.id.main_iv_play_tabulation).setOnClickListener(this);
        // Level 0 is the initial icon state. updatePlayState later switches between 1 for paused
        // and 2 for playing.
        setPlayIconLevel(0);
        progressLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        rotateAnimation = AnimationUtils.loadAnimation(mContext, R.anim.host_play_rotate);
    }

    /**
     * Lazily installs the level-list drawable, then sets its level. The second null check covers a
     * resource load that still leaves no drawable, and nothing happens before initUi has bound the
     * view.
     */
    public void setPlayIconLevel(int level) {
        if (playIconImage != null) {
            if (playIconImage.getDrawable() == null) {
                playIconImage.setImageResource(R.drawable.host_theme_global_play_level_list);
            }
            if (playIconImage.getDrawable() != null) {
                playIconImage.getDrawable().setLevel(level);
            }
        }
    }


    @Override
    protected void onNoContentClick(View v) {

    }

    @Override
    protected void loadData() {
        // This is also called from every onResume, so the bar is refreshed each time the fragment
        // comes back.
        final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(mContext);
        // When the player is not connected yet, the connect listener calls updatePlayBar later
        // through onConnected.
        if (xmPlayerManager.isConnected()) {
            updatePlayBar();
        } else {
            xmPlayerManager.addOnConnectedListerner(this);
            xmPlayerManager.init(true);
        }
    }

    /**
     * True only when the current sound is a Track with a positive channel id and a non-empty scene
     * id. Radios, a null sound and plain album tracks all give false, and that choice picks the
     * scene-specific page and dialog elsewhere.
     */
    private boolean hasSceneTrack() {
        PlayableModel curSound = XmPlayerManager.getInstance(getActivity()).getCurrSound();
        if (curSound instanceof Track) {
            if (((Track) curSound).getChannelId() <= 0 || TextUtils.isEmpty(((Track) curSound).getSceneId())) {
                return false;
            }
            return true;
        } else {
            return false;
        }
    }

    /**
     * Scene tracks open OneKeyListenFragment for their scene. Any exception from building or
     * starting it is caught and only printed, so the tap then does nothing. Other sounds go
     * through playWhenConnected.
     */
    protected void openPlayPage() {
        if (hasSceneTrack()) {
            try {
                PlayableModel curSound = XmPlayerManager.getInstance(getActivity()).getCurrSound();
                if (curSound instanceof Track) {
                    if (((Track) curSound).getChannelId() > 0 && !TextUtils.isEmpty(((Track) curSound).getSceneId())) {
                        startFragment(OneKeyListenFragment.newInstance(((Track) curSound).getSceneId(), ((Track) curSound).getSceneName()));
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            playWhenConnected();
        }
    }

    /**
     * When connected with an empty playlist it returns without opening anything. Otherwise it
     * starts playback if paused and opens the play page. When not yet connected, it registers a
     * one-shot listener that removes itself before doing the same, then calls init(true) to
     * connect.
     */
    private void playWhenConnected() {
        pendingInit = false;
        final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(getActivity());
        if (xmPlayerManager.isConnected()) {
            if (xmPlayerManager.getPlayListSize() == 0) {
                return;
            }

            startPlayIfNeeded(xmPlayerManager);

            startPlayFragmentWithIndex(getContainerView(), 1, 4);
        } else {
            xmPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
                @Override
                public void onConnected() {
                    xmPlayerManager.removeOnConnectedListerner(this);
                    if (xmPlayerManager.getPlayListSize() == 0) {
                        return;
                    }
                    startPlayIfNeeded(xmPlayerManager);

                    startPlayFragmentWithIndex(getContainerView(), 1, 4);
                }
            });
            xmPlayerManager.init(true);
        }
    }

    @Override
    public void onClick(final View v) {
        // 防双击过滤
        if (!DoubleClickGuard.getInstance().isValidClick(v)) {
            return;
        }

        // Every branch below reads this as a Track for the statistics. They are skipped when the
        // current sound is not a Track, such as a Radio.
        final PlayableModel model = XmPlayerManager.getInstance(getActivity()).getCurrSound();
        // With no current sound every control, close included, does nothing.
        if (model == null) {
            return;
        }
        final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(getActivity());
        // When disconnected, the toggle is deferred to a one-shot connect listener instead of
        // being dropped.
        if (v.getId() == R.id.main_fl_play_progress) {
            if (xmPlayerManager.isConnected()) {
                if (xmPlayerManager.getCurrSound() != null) {
                    PlayControlUtil.togglePlay(mContext);
                    if (!(model instanceof Track)) {
                        return;
                    }
                    Track track = (Track)model;
                    // Assumes the managed current fragment is a BaseFragment2; when there is none
                    // the page is reported as "homePage".
                    BaseFragment2 currentFragment = (BaseFragment2) getManageFragment().getCurrentFragment();
                    String currPage = currentFragment != null ? currentFragment.getLogicName() : "homePage";
                    StatEventBuilder builder = new StatEventBuilder();
                    builder.click(37392);
                    builder.put("trackId", track.getDataId() + "");
                    // albumId prefers the track's own id and falls back to its album object. For
                    // example, albumId 12 gives "12"; albumId 0 with an album of id 55 gives "55";
                    // albumId 0 with no album gives "-1".
                    builder.put("albumId", track.getAlbumId() == 0 ? track.getAlbum() == null ? "-1" : track.getAlbum().getAlbumId() + "" : track.getAlbumId() + "");
                    builder.put("currPage", currPage);
                    // Read after togglePlay has been called, so it reflects the player state as
                    // seen at that moment.
                    builder.put("status", XmPlayerManager.getInstance(mContext).isPlaying() ? "播放" : "暂停");
                    builder.send();
                }
            } else {
                xmPlayerManager.addOnConnectedListerner(new XmPlayerManager.IConnectListener() {
                    @Override
                    public void onConnected() {
                        xmPlayerManager.removeOnConnectedListerner(this);
                        if (xmPlayerManager.getCurrSound() != null) {
                            PlayControlUtil.togglePlay(mContext);
                            if (!(model instanceof Track)) {
                                return;
                            }
                            Track track = (Track)model;
                            BaseFragment2 currentFragment = (BaseFragment2) getManageFragment().getCurrentFragment();
                            String currPage = currentFragment != null ? currentFragment.getLogicName() : "homePage";
                            StatEventBuilder builder = new StatEventBuilder();
                            builder.click(37392);
                            builder.put("trackId", track.getDataId() + "");
                            builder.put("albumId", track.getAlbumId() == 0 ? track.getAlbum() == null ? "-1" : track.getAlbum().getAlbumId() + "" : track.getAlbumId() + "");
                            builder.put("currPage", currPage);
                            builder.put("status", XmPlayerManager.getInstance(mContext).isPlaying() ? "播放" : "暂停");
                            builder.send();
                        }
                    }
                });
            }
        } else if (v.getId() == R.id.main_iv_play_tabulation) {
            // Scene tracks get the one-key playlist dialog and other sounds the regular one, each
            // under its own tag.
            if (hasSceneTrack()) {
                OneKeyPlayListDialogFragment dialogFragment = OneKeyPlayListDialogFragment.newInstance();
                dialogFragment.show(getChildFragmentManager(), "OneKeyPlayListDialogFragment");
            } else {
                PlayListDialogFragment dialogFragment = PlayListDialogFragment.newInstance();
                dialogFragment.show(getChildFragmentManager(), "PlayBar");
            }
            if (!(model instanceof Track)) {
                return;
            }
            Track track = (Track)model;
            BaseFragment2 currentFragment = (BaseFragment2) getManageFragment().getCurrentFragment();
            String currPage = currentFragment != null ? currentFragment.getLogicName() : "homePage";
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37393);
            builder.put("trackId", track.getDataId() + "");
            builder.put("albumId", track.getAlbumId() == 0 ? track.getAlbum() == null ? "-1" : track.getAlbum().getAlbumId() + "" : track.getAlbumId() + "");
            builder.put("currPage", currPage);
            builder.send();
        } else if (v.getId() == R.id.main_iv_play_bar_close) {
            hideMainActivityTabs();
            if (!(model instanceof Track)) {
                return;
            }
            Track track = (Track)model;
            BaseFragment2 currentFragment = (BaseFragment2) getManageFragment().getCurrentFragment();
            String currPage = currentFragment != null ? currentFragment.getLogicName() : "homePage";
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37394);
            builder.put("trackId", track.getDataId() + "");
            builder.put("albumId",
                    track.getAlbumId() == 0 ? track.getAlbum() == null ? "-1" : track.getAlbum().getAlbumId() + "" : track.getAlbumId() + "");
            builder.put("currPage", currPage);
            builder.send();
        } else {
            // Any other tap, including on the whole bar container, opens the play page.
            openPlayPage();
            if (!(model instanceof Track)) {
                return;
            }
            Track track = (Track)model;
            BaseFragment2 currentFragment = (BaseFragment2) getManageFragment().getCurrentFragment();
            String currPage = currentFragment != null ? currentFragment.getLogicName() : "homePage";
            StatEventBuilder builder = new StatEventBuilder();
            builder.click(37390);
            builder.put("trackId", track.getDataId() + "");
            builder.put("albumId", track.getAlbumId() == 0 ? track.getAlbum() == null ? "-1" : track.getAlbum().getAlbumId() + "" : track.getAlbumId() + "");
            builder.put("currPage", currPage);
            builder.send();
        }
    }

    /**
     * Avoids calling play() again on a sound that is already playing.
     */
    private void startPlayIfNeeded(XmPlayerManager xmPlayerManager) {
        if (!xmPlayerManager.isPlaying()) {
            xmPlayerManager.play();
        }
    }

    @Override
    public void onConnected() {
        // Skips the refresh when the fragment can no longer update its views.
        if (!canUpdateUi()) {
            return;
        }
        if (pendingInit) {
            playWhenConnected();
        }
        updatePlayBar();
    }

    public void resetPlayIconIfIdle() {
        // Sets the icon back to level 0 only when the player has no current sound.
        if (XmPlayerManager.getInstance(mContext).getCurrSound() == null) {
            setPlayIconLevel(0);
        }
    }

    public void updatePlayBar() {
        if (!canUpdateUi()) {
            return;
        }

        // Uses the SDK's application context instead of the activity, so this still works when
        // getActivity() is not available.
        final XmPlayerManager xmPlayerManager = XmPlayerManager.getInstance(XmUISdk.getInstance().getAppContext());
        updatePlayState(xmPlayerManager.isPlaying());
        PlayableModel model = xmPlayerManager.getCurrSound();
        // With no current sound the whole bar is hidden, progress tracking stops, and the bar is
        // reset to 0 of 100.
        if (model == null) {
            container.setVisibility(View.GONE);
            isTrackPlaying = false;
            updateProgress(0, 100);
            return;
        } else {
            // Sets visibility only when it changes.
            if (container.getVisibility() != View.VISIBLE) {
                container.setVisibility(View.VISIBLE);
            }
        }

        if ("track".equals(model.getKind())) {
            isTrackPlaying = true;
            int currentPos = xmPlayerManager.getPlayCurrPositon();
            // A position of 0 falls back to the saved history position for this sound. For
            // example, a track resumed at 30000 but not yet advanced shows 30000 instead of 0.
            if (currentPos == 0) {
                currentPos = xmPlayerManager.getHistoryPos(model.getDataId());
            }
            int totalDuration = xmPlayerManager.getDuration();
            updateProgress(currentPos, totalDuration);
        } else {
            // Non-track kinds show an empty bar and, with isTrackPlaying false, ignore later
            // progress callbacks.
            isTrackPlaying = false;
            updateProgress(0, 100);
        }
        if (model instanceof Track) {
            updateTrackInfo((Track) model);
        } else if (model instanceof Radio) {
            updateRadioInfo((Radio) model);
        } else {
            // Any other model type shows a long toast and leaves all info views unchanged.
            ToastUtil.showLongToast("还未处理的歌曲类型");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (coverImage != null) {
            coverImage.clearAnimation();
        }
        // Balances the addOnConnectedListerner call that loadData makes while the player is
        // disconnected.
        XmPlayerManager.getInstance(getActivity()).removeOnConnectedListerner(this);
    }

    @Override
    public boolean onError(XmPlayerException e) {
        updatePlayBar();
        return false;
    }

    @Override
    public void onMyResume() {
        super.onMyResume();

    }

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
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so status callbacks arrive only while the
        // fragment is resumed.
        XmPlayerManager.getInstance(getActivity()).removePlayerStatusListener(this);
        if (coverImage != null) {
            coverImage.clearAnimation();
        }
    }

    @Override
    public void onPlayPause() {
        updatePlayState(false);
    }

    @Override
    public void onPlayProgress(int position, int duration) {
        if (progressBar != null) {
            if (isTrackPlaying) {
                updateProgress(position, duration);
            }
        }
    }

    public void ensureProgressLayout(boolean play) {
        if (progressLayout == null) {
            return;
        }
    }

    @Override
    public void onPlayStart() {
        updatePlayBar();
        // After the full refresh, the playing state is forced to true whatever isPlaying()
        // returned during updatePlayBar.
        updatePlayState(true);
    }

    @Override
    public void onPlayStop() {
        updatePlayState(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        XmPlayerManager.getInstance(getActivity()).addPlayerStatusListener(this);
        // Syncs the icon and animation right away; loadData then refreshes the rest once the
        // player is connected.
        updatePlayState(XmPlayerManager.getInstance(getActivity()).isPlaying());
        loadData();
    }

    @Override
    public void onSoundPlayComplete() {
        updatePlayState(false);
    }

    @Override
    public void onSoundPrepared() {

    }

    @Override
    public void onSoundSwitch(PlayableModel lastModel, PlayableModel curModel) {
        updatePlayBar();
    }

    /**
     * 更新播放状态对应的封面动画与播放图标
     *
     * @param playing 新的播放状态
     */
    public void updatePlayState(boolean playing) {
        if (!canUpdateUi()) {
            return;
        }
        // Outside MainActivity both flags stay false, so the cover never rotates there, though the
        // icon still updates.
        boolean hasShow = false;
        boolean nowPlayingFragment = false;
        if (getActivity() instanceof MainActivity) {
            hasShow = ((MainActivity) getActivity()).isPlayBarVisible();
            nowPlayingFragment = ((MainActivity) getActivity()).isPlayFragmentShown();

        }
        if (coverImage != null) {
            coverImage.clearAnimation();
            // Rotation needs three things: the player is playing, the bar is visible, and the full
            // play page is not shown. An exposure statistic is sent each time this happens.
            if (playing && hasShow && !nowPlayingFragment) {

                if (rotateAnimation != null) {
                    coverImage.startAnimation(rotateAnimation);
                }
                // Sends an exposure statistic for the current track
                // each time the rotation starts.
                reportTrackExposure();
            }
        }
        // Level 2 marks playing and level 1 marks paused or stopped.
        setPlayIconLevel(playing ? 2 : 1);
    }

    public void reportTrackExposure() {
        // A current sound that is not a Track, such as a Radio, sends no statistic.
        PlayableModel sound = XmPlayerManager.getInstance(getActivity()).getCurrSound();
        Track track = sound instanceof Track ? (Track) sound : null;
        if (track != null) {
            BaseFragment2 currentFragment = (BaseFragment2) getManageFragment().getCurrentFragment();
            // As in onClick, a missing managed fragment is reported as "homePage".
            String currPage = currentFragment != null ? currentFragment.getLogicName() : "homePage";
            StatEventBuilder builder = new StatEventBuilder();
            builder.setMetaId(37391);
            builder.setServiceId("slipPage");
            builder.put("trackId", track.getDataId() + "");
            builder.put("albumId", track.getAlbumId() == 0 ? track.getAlbum() == null ? "-1" : track.getAlbum().getAlbumId() + "" : track.getAlbumId() + "");
            builder.put("currPage", currPage);
            builder.put("exploreType", 1 + "");
            builder.send();
        }
    }


    private void updateRadioInfo(Radio model) {
        if (model == null) {
            return;
        }
        // Uses the small cover and falls back to the large one when the small URL is blank. The
        // default album drawable is passed to the loader as well.
        GlideImageLoader2.getInstance(mContext).load(coverImage, StringUtil.isBlank(model.getCoverUrlSmall()) ? model.getCoverUrlLarge() : model.getCoverUrlSmall(), R.drawable.host_default_album);
    }

    private void updateTrackInfo(Track model) {
        if (model == null) {
            return;
        }
        // Tracks fall back to the middle-size cover, not the large one, when the small URL is
        // blank.
        GlideImageLoader2.getInstance(mContext).load(coverImage, StringUtil.isBlank(model.getCoverUrlSmall()) ? model.getCoverUrlMiddle() : model.getCoverUrlSmall(), R.drawable.host_default_album);

        // A track with an empty title shows a fixed fallback text instead of a blank line.
        titleText.setText(TextUtils.isEmpty(model.getTrackTitle()) ? "抱歉，该声音暂无版权" : model.getTrackTitle());

        String timeStr = StringUtil.formatTimeLength(model.getDuration());
        String albumName = "";
        if (model.getAlbum() != null && !TextUtils.isEmpty(model.getAlbum().getAlbumTitle())) {
            albumName = model.getAlbum().getAlbumTitle();
        }
        String text = "" + timeStr;
        // A duration formatted as "00:00" is dropped. For example, an album track with zero
        // duration shows only two spaces and the album title.
        if (text.equals("00:00")) {
            text = "";
        }
        // Scene tracks show their channel name after the time; other tracks show the album title,
        // or nothing if there is none.
        if (hasSceneTrack()) {
            durationText.setText(text + "  " + model.getChannelName());
        } else {
            durationText.setText(text + "  " + albumName);
        }
    }

    private void updateProgress(int position, int duration) {
        // A negative position, a zero or negative duration, or an unbound bar leaves the previous
        // progress in place. For example, a duration of 0 before the sound is prepared keeps the
        // old value.
        if (progressBar == null || position < 0 || duration <= 0) {
            return;
        }
        // The maximum is set before the progress, so each call measures position against this
        // sound's own duration.
        progressBar.setMax(duration);
        progressBar.setProgress(position);
    }

    @Override
    protected String getPageLogicName() {
        return "播放条";
    }

    @Nullable
    @Override
    protected View getLoadingView() {
        return null;
    }

    @Nullable
    @Override
    protected View getNetworkErrorView() {
        return null;
    }

    @Nullable
    @Override
    protected View getNoContentView() {
        return null;
    }
}
