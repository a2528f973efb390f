package com.ximalaya.ting.android.miyataopensdk.fragment.playpage.controls;

import android.content.Context;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.PlayFragment;
import com.ximalaya.ting.android.miyataopensdk.fragment.playpage.cache.PlayingSoundCache;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.helper.AlbumPurchaseHelper;
import com.ximalaya.ting.android.miyataopensdk.support.AnimationUtil;
import com.ximalaya.ting.android.miyataopensdk.support.DoubleClickGuard;
import com.ximalaya.ting.android.miyataopensdk.support.PlayControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.PlayerControlUtil;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;
import com.ximalaya.ting.android.opensdk.player.service.XmPlayListControl;
import analytics.trace.core.event.builder.StatEventBuilder;

public class PlayControlBar {
    private ViewGroup backwardBtn;
    private ImageView backward15Icon;
    private ViewGroup forwardBtn;
    private ImageView forward15Icon;
    private ImageView prevBtn;
    private ImageView nextBtn;
    private ImageView playBtnIcon;
    private View loadingView;
    private Context context;
    private PlayFragment playFragment;

    /**
     * One listener serves all five buttons, and comparing the clicked view against the bound
     * fields picks the action. The track for analytics is read after the action has run, not
     * before it.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!DoubleClickGuard.getInstance().isValidClick(v)) {
                return;
            }

            if (!hasCopyRight()) {
                ToastUtil.showLongToast(PlayingSoundCache.getInstance().getErrorMessage());
                return;
            }

            Track track;
            if (v == PlayControlBar.this.backwardBtn) {
                PlayControlBar.this.seekBackward15();
                track = PlayControlUtil.getCurrentTrack(PlayControlBar.this.context);
                if (track != null) {
                    StatEventBuilder event = new StatEventBuilder();
                    event.setClickEventId(37441);
                    event.put("currPage", "soundPlayPage");
                    event.put("currTrackName", track.getTrackTitle());
                    // albumType swaps the full-audition price label for the free label and
                    // otherwise repeats the same price label that trackType gets. Each branch
                    // below builds its event the same way.
                    event.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("currTrackId", "" + track.getDataId());
                    // Album id and name fall back to empty strings when the track has no album, so
                    // every event carries both keys.
                    event.put("currAlbumId", track.getAlbum() != null ? ("" + track.getAlbum().getAlbumId()) : "");
                    event.put("currAlbumName", track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "");
                    event.send();
                }
            } else if (v == PlayControlBar.this.forwardBtn) {
                PlayControlBar.this.seekForward15();
                track = PlayControlUtil.getCurrentTrack(PlayControlBar.this.context);
                if (track != null) {
                    StatEventBuilder event = new StatEventBuilder();
                    event.setClickEventId(37442);
                    event.put("currPage", "soundPlayPage");
                    event.put("currTrackName", track.getTrackTitle());
                    event.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("currTrackId", "" + track.getDataId());
                    event.put("currAlbumId", track.getAlbum() != null ? ("" + track.getAlbum().getAlbumId()) : "");
                    event.put("currAlbumName", track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "");
                    event.send();
                }
            } else if (v == PlayControlBar.this.prevBtn) {
                PlayerControlUtil.playPrevious(PlayControlBar.this.context);
                track = PlayControlUtil.getCurrentTrack(PlayControlBar.this.context);
                if (track != null) {
                    StatEventBuilder event = new StatEventBuilder();
                    event.setClickEventId(37445);
                    event.put("currPage", "soundPlayPage");
                    event.put("currTrackName", track.getTrackTitle());
                    event.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("currTrackId", "" + track.getDataId());
                    event.put("currAlbumId", track.getAlbum() != null ? ("" + track.getAlbum().getAlbumId()) : "");
                    event.put("currAlbumName", track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "");
                    event.send();
                }
            } else if (v == PlayControlBar.this.nextBtn) {
                PlayerControlUtil.playNext(PlayControlBar.this.context);
                track = PlayControlUtil.getCurrentTrack(PlayControlBar.this.context);
                if (track != null) {
                    StatEventBuilder event = new StatEventBuilder();
                    event.setClickEventId(37446);
                    event.put("currPage", "soundPlayPage");
                    event.put("currTrackName", track.getTrackTitle());
                    event.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("currTrackId", "" + track.getDataId());
                    event.put("currAlbumId", track.getAlbum() != null ? ("" + track.getAlbum().getAlbumId()) : "");
                    event.put("currAlbumName", track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "");
                    event.send();
                }
            } else if (v == PlayControlBar.this.playBtnIcon) {
                PlayerControlUtil.playIfPurchased(PlayControlBar.this.context, playFragment.getPlayingSoundInfo());
                track = PlayControlUtil.getCurrentTrack(PlayControlBar.this.context);
                if (track != null) {
                    StatEventBuilder event = new StatEventBuilder();
                    event.setClickEventId(37447);
                    // The playing state is read after the toggle has been requested, so status
                    // reflects the player at send time rather than the state the user clicked
                    // from.
                    event.put("status", XmPlayerManager.getInstance(context).isPlaying() ? "播放" : "暂停");
                    event.put("currPage", "soundPlayPage");
                    event.put("currTrackName", track.getTrackTitle());
                    event.put("albumType", AlbumPurchaseHelper.getTrackPriceLabel(track).equals("整条试听") ? "免费" : AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("trackType", AlbumPurchaseHelper.getTrackPriceLabel(track));
                    event.put("currTrackId", "" + track.getDataId());
                    event.put("currAlbumId", track.getAlbum() != null ? ("" + track.getAlbum().getAlbumId()) : "");
                    event.put("currAlbumName", track.getAlbum() != null ? track.getAlbum().getAlbumTitle() : "");
                    event.send();
                }
            }

            // Haptic feedback fires for every click that gets past both checks, even one that
            // matched none of the five buttons.
            if (v != null) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
            }

        }
    };

    /**
     * Context and fragment are stored before the views are bound, because the click listener and
     * the refresh methods read both.
     */
    public PlayControlBar(Context context, PlayFragment playFragment, ViewGroup vPlayControl) {
        this.context = context;
        this.playFragment = playFragment;
        this.bindViews(vPlayControl);
    }

    /**
     * Refreshes only while the play button is unselected, that is, while the last refresh saw the
     * player not playing. Once the button is selected, this path leaves it alone until another
     * refresh method runs.
     */
    private void refreshPlayButtonIfIdle() {
        if (!playBtnIcon.isSelected()) {
            updatePlayButton();
        }
    }

    /**
     * Cancels and restarts the forward icon's rotation so repeated taps animate from the start,
     * then seeks 15000 ms ahead, capped at the duration. Example: at 50000 ms of a 60000 ms track,
     * min(65000, 60000) seeks to 60000.
     */
    private void seekForward15() {
        if (forward15Icon != null) {
            AnimationUtil.cancelAnimation(forward15Icon);
            AnimationUtil.startRotate(this.context, forward15Icon, true);
        }

        // never seek past the end of the track
        int forwardPlayPosition = Math.min(XmPlayerManager.getInstance(context).getPlayCurrPositon() + 15000, XmPlayerManager.getInstance(context).getDuration());
        PlayerControlUtil.seekTo(context, forwardPlayPosition);
    }

    /**
     * The icon rotates the other way (false flag). Unlike the forward seek, the rewind distance is
     * left to PlayerControlUtil.rewind instead of being computed here.
     */
    private void seekBackward15() {
        if (backward15Icon != null) {
            AnimationUtil.cancelAnimation(backward15Icon);
            AnimationUtil.startRotate(context, backward15Icon, false);
        }


        PlayerControlUtil.rewind(context);
    }

    private boolean hasCopyRight() {
        PlayingSoundInfo soundInfo = this.playFragment.getPlayingSoundInfo();
        return soundInfo != null && soundInfo.trackInfo2Track() != null ? soundInfo.trackInfo2Track().isHasCopyRight() : false;
    }

    /**
     * Public, so it can rebind the controls to another container. bindClick skips ids the layout
     * lacks, so a missing button gets no listener.
     */
    public void bindViews(ViewGroup vPlayControl) {
        this.backwardBtn = (ViewGroup) vPlayControl.findViewById(R.id.framework_vg_play_backward_btn);
        this.backward15Icon = (ImageView) vPlayControl.findViewById(R.id.framework_iv_backward_15_second_circle);
        this.forwardBtn = (ViewGroup) vPlayControl.findViewById(R.id.framework_vg_play_forward_btn);
        this.forward15Icon = (ImageView) vPlayControl.findViewById(R.id.framework_iv_forward_15_second_circle);
        this.prevBtn = (ImageView) vPlayControl.findViewById(R.id.framework_iv_play_prev_btn);
        this.nextBtn = (ImageView) vPlayControl.findViewById(R.id.framework_iv_play_next_btn);
        this.playBtnIcon = (ImageView) vPlayControl.findViewById(R.id.framework_iv_play_btn_center_icon);
        this.loadingView = vPlayControl.findViewById(R.id.framework_iv_play_btn_loading);
        this.bindClick(this.backwardBtn);
        this.bindClick(this.forwardBtn);
        this.bindClick(this.prevBtn);
        this.bindClick(this.nextBtn);
        this.bindClick(this.playBtnIcon);
    }

    /**
     * Starts from the player's has-next and has-previous answers. List-loop mode with a non-empty
     * list overrides both to true. Example: the last sound in a three-item looping list still
     * enables next.
     */
    public void updateSkipButtons() {
        boolean canSkipNext = XmPlayerManager.getInstance(context).hasNextSound();
        boolean canSkipPrev = XmPlayerManager.getInstance(context).hasPreSound();
        // in list loop mode a non-empty list can always wrap around
        if (XmPlayerManager.getInstance(context).getPlayMode() == XmPlayListControl.PlayMode.PLAY_MODEL_LIST_LOOP && !XmPlayerManager.getInstance(context).getPlayList().isEmpty()) {
            canSkipNext = true;
            canSkipPrev = true;
        }


        // The enabled states are written only when both skip buttons were found; if either is
        // missing, neither is touched.
        if (this.nextBtn != null && this.prevBtn != null) {
            this.nextBtn.setEnabled(canSkipNext);
            this.prevBtn.setEnabled(canSkipPrev);
        }
    }

    /**
     * Runs the same two steps as refreshControls: play button state first, then the skip buttons.
     */
    public void refreshPlayUi() {
        updatePlayButton();
        updateSkipButtons();
    }

    /**
     * Hides the loader first, but updatePlayButton shows it again if the player still reports
     * loading.
     */
    public void resetState() {
        setLoadingVisible(false);
        updatePlayButton();
    }

    /**
     * Play-state notifications go through the idle check, so they only update the button while it
     * shows the not-playing state.
     */
    public void onPlayStateChanged() {
        this.refreshPlayButtonIfIdle();
    }

    public void refreshControls() {
        this.updatePlayButton();
        this.updateSkipButtons();
    }

    private void bindClick(View view) {
        if (view != null) {
            view.setOnClickListener(clickListener);
        }
    }

    /**
     * The selected state equals isPlaying, the content description switches between two labels,
     * and the loader shows exactly when the player reports loading. Without a play button this
     * returns before touching the loader.
     */
    public void updatePlayButton() {
        if (this.playBtnIcon == null) {
            return;
        }
        boolean isPlaying = XmPlayerManager.getInstance(context).isPlaying();
        playBtnIcon.setSelected(isPlaying);
        playBtnIcon.setContentDescription(isPlaying ? "暂停" : "播放");
        if (XmPlayerManager.getInstance(context).isLoading()) {
            setLoadingVisible(true);
        } else {
            setLoadingVisible(false);
        }

    }

    public void setLoadingVisible(boolean isLoading) {
        if (isLoading) {
            this.showPlayBtnLoading();
        } else {
            this.hidePlayBtnLoading();
        }
    }

    /**
     * INVISIBLE keeps the loader's layout space, so the controls do not shift when it hides.
     */
    private void hidePlayBtnLoading() {
        loadingView.setVisibility(View.INVISIBLE);
        AnimationUtil.cancelAnimation(loadingView);
    }

    /**
     * The loading animation is started before the view becomes visible.
     */
    private void showPlayBtnLoading() {
        AnimationUtil.startLoading(context, loadingView);
        loadingView.setVisibility(View.VISIBLE);
    }
}
