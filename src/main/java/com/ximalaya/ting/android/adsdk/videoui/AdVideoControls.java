/*
 * Drives the overlay that sits on an ad video. The constructor looks up the play, volume, time and
 * progress widgets by resource name. bindAd then stores the ad options, picks thin-bar or seek-bar
 * progress, and wires the volume, play and video-surface clicks. During playback updateProgress
 * turns a position into a percent for the active bar plus an mm:ss label, while a seek-bar drag
 * maps the dropped percent back to a position for the player. The fade animators, show and the
 * surface clicks share the animating flag and the progressStyle mode, and bindAd is expected
 * before show, which reads the stored options directly.
 */
package com.ximalaya.ting.android.adsdk.videoui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.AdBaseVideoView;
import com.ximalaya.ting.android.adsdk.base.video.AdMediaPlayer;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.XmAdSdk;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * 视频播放控制层：管理播放按钮、静音按钮、进度条与时间显示，以及点击切换逻辑。
 */
final class AdVideoControls {

    /**
     * Lets the owner react to the first tap on the play button when the ad does not autoplay;
     * later taps go to the plain play/pause handler instead.
     */
    public interface ClickCallback {
        void onPlayClick();
    }

    final View rootView;              // 控制层根布局
    final AdBaseVideoView videoView;  // 播放器视图

    // 子控件
    ImageView playButton;
    ImageView volumeButton;
    View progressContainer;
    TextView startTimeView;
    private TextView endTimeView;
    SeekBar seekBar;
    ProgressBar bottomProgress;

    // 状态
    boolean animating;                // 控制层显隐动画进行中
    protected boolean seekTracking;   // 是否拖动进度条
    VideoPlayOptions adData;                   // 当前广告信息
    int progressStyle;                // 进度条显示样式，1=底部细进度条，2=拖动进度条
    // Animators
    ObjectAnimator showAnimator;
    /**
     * Both animators are built lazily on first use and then reused, so their listeners are
     * attached only once.
     */
    ObjectAnimator hideAnimator;

    /**
     * Widgets are resolved through the SDK context by resource name; the layout must contain every
     * named view, because each result is used without a null check.
     */
    public AdVideoControls(AdBaseVideoView videoView, View rootView) {
        this.rootView = rootView;
        this.videoView = videoView;
        playButton = (ImageView) this.rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_play_state"));
        volumeButton = (ImageView) this.rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_volumn"));
        progressContainer = this.rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "xm_ad_progress_style1"));
        startTimeView = (TextView) this.rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_start_time"));
        endTimeView = (TextView) this.rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_end_time"));
        seekBar = (SeekBar) this.rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_seek_bar"));
        // The seek bar stays disabled until show enables it, and its range of 0 to 100 makes every
        // progress value a percent of the duration.
        seekBar.setEnabled(false);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        // Both time labels get their width fixed to that of "00:00" before any real time is
        // written.
        measureFixedWidth(startTimeView);
        measureFixedWidth(endTimeView);
        bottomProgress = (ProgressBar) this.rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "xm_ad_video_bottom_progress"));
        bottomProgress.setProgress(0);
    }

    /**
     * Used by the constructor and findViews; it only moves the start label while the user drags
     * and leaves the real seek to the moment the finger lifts.
     */
    protected SeekBar.OnSeekBarChangeListener seekBarListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (fromUser) {
                // Maps the percent back to a time for the label: progress 50 of a 90000 duration
                // gives 45000, shown as "00:45"; with no video view the label reads "00:00".
                long newPosition = (long) (1.0f * (videoView != null ? videoView.getDuration() : 0L) * progress / 100);
                if (startTimeView != null) {
                    startTimeView.setText(formatTime(newPosition));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // While this is set, updateProgress ignores playback ticks so the thumb does not jump
            // away from the finger.
            seekTracking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (videoView == null) {
                return;
            }
            seekTracking = false;
            int newPct = seekBar.getProgress();
            int duration = videoView.getDuration();
            // Integer math: a 90000 duration dropped at 30 gives 90000 * 30 / 100 = 27000.
            int newPosition = duration * newPct / 100;

            AdMediaPlayer player = videoView.player;
            if (player != null) {
                // From API level 26 the seek asks for the closest frame; older levels only offer
                // the one-argument seek.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    player.seekTo(newPosition, MediaPlayer.SEEK_CLOSEST);
                } else {
                    player.seekTo(newPosition);
                }
            }
        }
    };
    // -------------------- UI helpers --------------------

    void resetControls() {
        // Returns the controls to their pre-playback state: no dragging and no volume button until
        // show or bindAd reveals it again.
        seekBar.setEnabled(false);
        volumeButton.setVisibility(View.INVISIBLE);
    }

    /**
     * Clears the play button's selected state; only in seek-bar mode with no options or unprepared
     * options does the button fade in, otherwise it is removed from layout.
     */
    final void showPlayButton() {
        volumeButton.setVisibility(View.INVISIBLE);
        playButton.setSelected(false);

        if (isSeekBarMode() && (adData == null || !adData.prepared)) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(playButton, "alpha", 0f, 1f);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    // Alpha is zeroed before the view becomes visible so the first frame does not
                    // flash at full opacity.
                    playButton.setAlpha(0f);
                    playButton.setVisibility(View.VISIBLE);
                }
            });
            animator.start();
        } else {
            playButton.setVisibility(View.GONE);
        }
    }

    private void resetPlayButton() {
        showPlayButton();
    }

    /**
     * Replaces any earlier play-button listener with a plain toggle: pause when playing, play
     * otherwise.
     */
    final void bindPlayClick() {
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (videoView != null) {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                    } else {
                        videoView.play();
                    }
                }
            }
        });
    }

    /**
     * Same pause-or-play choice as the play-button handler, run directly instead of from a click.
     */
    private void togglePlay() {
        if (videoView != null) {
            if (videoView.isPlaying()) {
                videoView.pause();
                return;
            }
            videoView.play();
        }
    }

    // 控制层可见时隐藏，否则淡入显示
    private void toggleControls() {
        // This exits when seek-bar mode is off, since showWithFade and hideAfterDelay only work in
        // seek-bar mode. In the other mode both calls return without effect.
        if (!isSeekBarMode()) {
            return;
        }
        if (animating) {
            return;
        }
        if (rootView != null) {
            // A visible overlay is hidden at once with a zero delay; a hidden one fades in.
            if (isRootVisible()) {
                hideAfterDelay(0);
                return;
            }
            showWithFade();
        }
    }

    /**
     * Fades the overlay from alpha 0 to 1; the root is made visible at animation start and
     * animating stays true until the fade ends, which makes toggleControls return early meanwhile.
     */
    private void showWithFade() {
        if (!isSeekBarMode()) {
            return;
        }
        if (showAnimator == null) {
            showAnimator = ObjectAnimator.ofFloat(rootView, View.ALPHA, 0f, 1f);
            showAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                    rootView.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                }
            });
        }
        showAnimator.start();
    }

    /**
     * Fades the overlay out after the given delay; at the end it is made invisible and its alpha
     * is put back to 1, so a later direct setVisibility(VISIBLE), as in show, shows it fully
     * opaque.
     */
    final void hideAfterDelay(int delayMs) {
        if (!isSeekBarMode()) {
            return;
        }
        if (hideAnimator == null) {
            hideAnimator = ObjectAnimator.ofFloat(rootView, View.ALPHA, 1f, 0f);
            hideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    animating = true;
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    animating = false;
                    rootView.setVisibility(View.INVISIBLE);
                    rootView.setAlpha(1f);
                }
            });
        }
        // The delay is set on every call because the animator is shared, so a zero-delay toggle
        // and a 5000 ms auto-hide each use their own value.
        hideAnimator.setStartDelay(delayMs);
        hideAnimator.start();
    }

    private boolean isRootVisible() {
        return rootView != null && rootView.getVisibility() == View.VISIBLE;
    }

    /**
     * True when no options are bound or the bound options are not marked prepared; it gates
     * whether the volume button may be shown.
     */
    final boolean isAdActive() {
        return adData == null || !adData.prepared;
    }

    /**
     * Seek-bar mode is the only mode in which the overlay fades and the play button can be shown.
     */
    final boolean isSeekBarMode() {
        return progressStyle == 2;
    }

    /**
     * Performs the same lookups and setup as the constructor against the current root view.
     */
    private void findViews() {
        playButton = (ImageView) rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_play_state"));
        volumeButton = (ImageView) rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_volumn"));
        progressContainer = rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "xm_ad_progress_style1"));
        startTimeView = (TextView) rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_start_time"));
        endTimeView = (TextView) rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_end_time"));
        seekBar = (SeekBar) rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "host_ad_video_seek_bar"));
        seekBar.setEnabled(false);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(seekBarListener);
        measureFixedWidth(startTimeView);
        measureFixedWidth(endTimeView);
        bottomProgress = (ProgressBar) rootView.findViewById(ResourceHelper.getId(XmAdSdk.getInstance().context, "xm_ad_video_bottom_progress"));
        bottomProgress.setProgress(0);
    }

    /** 绑定广告数据与交互 */
    void bindAd(VideoPlayOptions data, final ClickCallback clickCallback) {
        adData = data;
        final int style = data.playMode;
        // Any playMode other than 1 or 2 hides both bars and leaves progressStyle at its previous
        // value, which starts at 0, so seek-bar features stay off unless an earlier bind chose 2.
        if (style != 1 && style != 2) {
            progressContainer.setVisibility(View.INVISIBLE);
            bottomProgress.setVisibility(View.INVISIBLE);
        } else if (rootView != null) {
            progressStyle = style;
            seekBar.setProgress(0);
            progressContainer.setVisibility(progressStyle == 2 ? View.VISIBLE : View.INVISIBLE);
            bottomProgress.setProgress(0);
            bottomProgress.setVisibility(progressStyle == 1 ? View.VISIBLE : View.INVISIBLE);
        }

        // 画面点击区域
        bindVideoClick(data);

        // 静音按钮
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles between mute and the data source's volume: a player volume of exactly 0
                // restores that volume on both channels, any other value mutes; a pending fade
                // timer is cancelled first.
                AdMediaPlayer player = videoView.player;
                if (player != null) {
                    CountDownTimer volumeTimer = player.fadeTimer;
                    if (volumeTimer != null) {
                        volumeTimer.cancel();
                    }
                    if (player.volume == 0f) {
                        float volume = player.dataSource.volume;
                        player.setVolume(volume, volume);
                    } else {
                        player.setVolume(0f, 0f);
                    }
                }
                // The icon's selected state flips on every tap, with or without a player.
                volumeButton.setSelected(!volumeButton.isSelected());
            }
        });
        // Options with a positive volume start with the button selected; it is made visible only
        // while isAdActive holds.
        if (data.volume > 0) {
            if (isAdActive()) {
                volumeButton.setVisibility(View.VISIBLE);
            }
            volumeButton.setSelected(true);
        }

        if (!data.autoPlay) {
            showPlayButton();
            playButton.setOnClickListener(new View.OnClickListener() {
                // Per-listener flag: the first tap only reports to the callback, the second tap
                // swaps in the plain toggle of bindPlayClick, so playback toggling starts from the
                // third tap.
                private boolean flag;
                @Override
                public void onClick(View v) {
                    if (!flag) {
                        flag = true;
                        if (clickCallback != null) clickCallback.onPlayClick();
                    } else {
                        bindPlayClick();
                    }
                }
            });
        } else {
            // With autoplay on, the play button toggles playback from the first tap.
            bindPlayClick();
        }
    }

    /**
     * Wires the same mute toggle and initial selection as bindAd, on its own.
     */
    private void bindVolumeClick(VideoPlayOptions data) {
        volumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AdMediaPlayer player = videoView.player;
                if (player != null) {
                    CountDownTimer volumeTimer = player.fadeTimer;
                    if (volumeTimer != null) {
                        volumeTimer.cancel();
                    }
                    if (player.volume == 0f) {
                        float volume = player.dataSource.volume;
                        player.setVolume(volume, volume);
                    } else {
                        player.setVolume(0f, 0f);
                    }
                }
                volumeButton.setSelected(!volumeButton.isSelected());
            }
        });
        if (data.volume > 0) {
            if (isAdActive()) {
                volumeButton.setVisibility(View.VISIBLE);
            }
            volumeButton.setSelected(true);
        }
    }

    /**
     * Same autoplay-dependent play-button wiring as the end of bindAd, with the callback passed
     * in.
     */
    private void bindPlayClickWith(VideoPlayOptions data, ClickCallback callback) {
        if (!data.autoPlay) {
            showPlayButton();
            playButton.setOnClickListener(new View.OnClickListener() {
                private boolean flag;
                @Override
                public void onClick(View v) {
                    if (!flag) {
                        flag = true;
                        if (callback != null) callback.onPlayClick();
                    } else {
                        bindPlayClick();
                    }
                }
            });
        } else {
            bindPlayClick();
        }
    }

    /**
     * Disables dragging; for full-screen options it also hides the overlay and makes the video
     * surface ignore taps. adData must be bound before this runs.
     */
    private void applyLiveState() {
        seekBar.setEnabled(false);
        if (adData.fullScreen) {
            rootView.setVisibility(View.INVISIBLE);
            videoView.setOnClickListener(null);
            videoView.setClickable(false);
        }
    }

    /**
     * Same style selection as bindAd: 1 shows the thin bottom bar, 2 the seek-bar container,
     * anything else hides both without changing progressStyle.
     */
    private void setProgressStyle(int style) {
        if (style != 1 && style != 2) {
            progressContainer.setVisibility(View.INVISIBLE);
            bottomProgress.setVisibility(View.INVISIBLE);
        } else if (rootView != null) {
            progressStyle = style;
            seekBar.setProgress(0);
            progressContainer.setVisibility(progressStyle == 2 ? View.VISIBLE : View.INVISIBLE);
            bottomProgress.setProgress(0);
            bottomProgress.setVisibility(progressStyle == 1 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    final void bindVideoClick(VideoPlayOptions data) {
        if (data == null) {
            return;
        }
        // With a progress value of 0 the surface only toggles the overlay, and only in seek-bar
        // mode; in thin-bar mode no listener is set here, leaving any earlier one in place.
        if (data.progress == 0) {
            if (isSeekBarMode()) {
                videoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        toggleControls();
                    }
                });
            }
        } else {
            videoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on a playing video in seek-bar mode stops any running fade, shows the
                    // overlay and schedules a hide after 5000 ms; in the other mode it pauses. A
                    // tap on a paused video plays it.
                    if (videoView.isPlaying()) {
                        if (isSeekBarMode()) {
                            if (showAnimator != null) {
                                showAnimator.cancel();
                            }
                            if (hideAnimator != null) {
                                hideAnimator.cancel();
                            }
                            rootView.setVisibility(View.VISIBLE);
                            hideAfterDelay(5000);
                        } else {
                            videoView.pause();
                        }
                    } else {
                        videoView.play();
                    }
                }
            });
        }
    }

    /**
     * Fills the duration label, enables dragging, reveals the overlay and starts its 5000 ms
     * auto-hide, which returns at once outside seek-bar mode, then rebinds the surface click.
     */
    public final void show() {
        if (endTimeView != null && videoView != null) {
            endTimeView.setText(formatTime(videoView.getDuration()));
        }
        seekBar.setEnabled(true);
        playButton.setSelected(true);

        if (isSeekBarMode() && (adData == null || !adData.prepared)) {
            playButton.setVisibility(View.VISIBLE);
        } else {
            playButton.setVisibility(View.GONE);
        }

        // adData is read without a null check below, so bindAd must have run before this.
        rootView.setVisibility(View.VISIBLE);
        hideAfterDelay(5000);

        boolean adActive = isAdActive();
        if (adData.volume > 0 && adActive) {
            volumeButton.setVisibility(View.VISIBLE);
        }
        bindVideoClick(adData);
    }

    /**
     * Skips work while the user drags, when there is no video view, or for a zero duration, which
     * would otherwise divide by zero.
     */
    public final void updateProgress(int pos, int duration) {
        if (seekTracking || videoView == null || duration == 0) {
            return;
        }
        // Integer percent: pos 30000 of 120000 gives 25; the result goes to the seek bar in mode 2
        // and to the bottom bar in every other mode.
        int pct = 100 * pos / duration;
        if (progressStyle == 2) {
            seekBar.setProgress(pct);
        } else {
            bottomProgress.setProgress(pct);
        }
        startTimeView.setText(formatTime(pos));
    }

    // -------------------- Static helpers --------------------

    /** 取到最大宽度并锁定，避免 TextView 变更时抖动 */
    private static void measureFixedWidth(TextView textView) {
        // AT_MOST with a large bound lets the label take its natural width for "00:00", which is
        // then written into its layout params so later times with the same digit count do not
        // resize it.
        int wSpec = View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST);
        int hSpec = View.MeasureSpec.makeMeasureSpec(99999, View.MeasureSpec.AT_MOST);
        textView.setText("00:00");
        textView.measure(wSpec, hSpec);
        int width = textView.getMeasuredWidth();
        textView.getLayoutParams().width = width;
        textView.setText("00:00");
    }

    /**
     * Negative input is clamped, so -500 renders as "00:00".
     */
    public static String formatTime(long durationMs) {
        if (durationMs < 0) {
            durationMs = 0;
        }
        return formatTimeUnit(durationMs, TimeUnit.MILLISECONDS);
    }

    private static String formatTimeUnit(long time, TimeUnit timeUnit) {
        // Only seconds or milliseconds are accepted; any other unit throws.
        if (timeUnit != TimeUnit.SECONDS && timeUnit != TimeUnit.MILLISECONDS) {
            throw new RuntimeException("time unit must be second or millisecond");
        }
        if (timeUnit == TimeUnit.MILLISECONDS) {
            time = time / 1000;
        }
        // Minutes are not wrapped into hours: 125000 ms becomes 125 s, shown as "02:05", and
        // 3725000 ms shows as "62:05".
        long sec = time % 60;
        long minute = time / 60;
        return String.format(Locale.US, "%02d:%02d", minute, sec);
    }
}
