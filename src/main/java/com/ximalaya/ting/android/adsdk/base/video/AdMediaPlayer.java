/*
 * Wraps the platform MediaPlayer for ad video, registering itself for its own prepared, error,
 * completion, size, seek and info callbacks and keeping an integer state that decides which calls
 * reach the platform player. A VideoSource is loaded through prepareSource, synchronously or
 * asynchronously; both paths end in markReady and resumeIfPlayable, which starts playback only
 * once a Surface is attached and no pause is pending. The inner PlaybackController makes every
 * state write, reports transitions to the PlayerListener, and runs a ProgressTimer from
 * markPlaying until the next transition. Volume goes through setVolume, which also requests or
 * abandons transient audio focus and stops any fade.
 */
package com.ximalaya.ting.android.adsdk.base.video;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.Surface;

import androidx.annotation.NonNull;

import com.ximalaya.ting.android.adsdk.base.log.Logger2;
import com.ximalaya.ting.android.adsdk.base.util.SystemServices;

/**
 * MediaPlayer 封装类
 */
public final class AdMediaPlayer extends MediaPlayer implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnVideoSizeChangedListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnInfoListener {

    /**
     * Also copied into the PlaybackController by setListener; set it only through that method so
     * both copies stay in step.
     */
    private PlayerListener listener;
    private Context context;
    private Surface surface;
    /**
     * True only while a non-null Surface is set; resumeIfPlayable will not start without it, and
     * the video size getters report 0 while it is false.
     */
    private boolean surfaceAttached;

    /**
     * Holds one of the constants below; it is written only by PlaybackController methods and read
     * by the public overrides to decide whether a platform call is allowed.
     */
    private int state = 0;
    // 状态常量
    private static final int IDLE = 0;      // 空闲
    private static final int PAUSE = 1;     // 暂停
    private static final int STARTED = 2;   // 正在播放
    private static final int PREPARED = 3;  // 准备中
    private static final int READY = 4;     // 预备就绪
    private static final int ERROR = 5;     // 错误
    private static final int COMPLETED = 7; // 完成

    /**
     * Read by prepareSource for the URL and prepare mode and by the volume logic; it must be set
     * before prepareSource runs.
     */
    public VideoSource dataSource;
    /**
     * Cached from the platform after preparation and cleared to 0 on reset; a 0 makes
     * checkProgress skip reporting.
     */
    private int duration;
    /**
     * Set by every pause call, even one that sends nothing to the platform, and cleared only by
     * resetForNewSource; while true, resumeIfPlayable does not start playback.
     */
    private boolean paused;
    /**
     * Last what code seen by onInfo, used to drop a repeated rendering-start report.
     */
    private int lastInfoCode;
    private AudioManager audioManager;
    private final PlaybackController playerController = new PlaybackController();

    /**
     * Last volume applied through setVolume or the fade ticks; toggleMute and start read it to
     * decide muting and audio focus.
     */
    public float volume;

    public AdMediaPlayer(Context context) {
        this.context = context;
        this.setOnPreparedListener(this);
        this.setOnErrorListener(this);
        this.setOnCompletionListener(this);
        this.setOnVideoSizeChangedListener(this);
        this.setOnSeekCompleteListener(this);
        this.setOnInfoListener(this);    // 监听播放信息
    }

    /**
     * The same instance is passed to both request and abandon so the AudioManager can match the
     * two calls; it reacts to no focus change.
     */
    private final AudioManager.OnAudioFocusChangeListener audioFocusListener =
            focusChange -> {
            };
    /**
     * Non-null while a fade may be running; setVolume cancels and clears it, and reset, toggleMute
     * and release cancel it.
     */
    public CountDownTimer fadeTimer;

    /**
     * Start offset in ms copied from the source by setSource and consumed once in onPrepared; 0 or
     * less means no seek.
     */
    int pendingSeekPosition;

    public final boolean isActive() {
        // Active while the platform reports playing, or while an async prepare is pending and no
        // pause was requested since the last reset.
        return isPlaying() || (state == PREPARED && !paused);
    }

    private int getState() {
        return state;
    }

    private void releaseAudioAndReset() {
        abandonAudioFocus();
        resetForNewSource();
    }

    private void notifyRenderingStart() {
        if (listener != null) listener.onRenderingStart();
    }

    private void reloadSource() {
        prepareSource();
    }

    private void setSource(VideoSource vsource) {
        this.dataSource = vsource;
        // Stored before preparing because onPrepared seeks to it.
        this.pendingSeekPosition = vsource.startPosition;
        prepareSource();
    }

    public final void setListener(PlayerListener listener) {
        this.listener = listener;
        this.playerController.setListener(listener);
    }

    /**
     * 准备视频资源，根据数据源配置同步或异步准备
     */
    final void prepareSource() {
        try {
            // Reset first, since setDataSource is only accepted on an idle player; this also
            // clears paused, duration, lastInfoCode and any fade.
            resetForNewSource();
            setDataSource(dataSource.url);

            // The synchronous path blocks the calling thread and then does what onPrepared does,
            // except that the pending start seek is applied only on the async path.
            if (dataSource.prepareSynchronously) {
                prepare();
                duration = super.getDuration();
                playerController.markReady();
                resumeIfPlayable();
            } else {
                prepareAsync();
                // PREPARED marks an async prepare in progress; onPrepared later moves it to READY.
                playerController.markPrepared();
            }
        } catch (Exception e) {
            // Any failure, including a null dataSource, is printed and the state moves to ERROR so
            // the listener is told.
            e.printStackTrace();
            playerController.markError();
        }
    }

    /**
     * 重置播放器状态
     */
    final void resetForNewSource() {
        // Stop any fade so its ticks do not change the volume of the next source.
        if (fadeTimer != null) fadeTimer.cancel();
        paused = false;
        duration = 0;
        lastInfoCode = 0;
        // This also moves the state to IDLE and stops the progress timer through the controller.
        reset();
    }

    private void fadeInVolume(float targetVolume) {
        // Linear ramp from 0.2 over 3000 ms, ticking every 50 ms; for a target of 1.0 the step is
        // 0.8/3000 per ms, so after 1500 ms the volume is 0.2 + 0.4 = 0.6.
        float volumeIncrement = (targetVolume - 0.2f) / 3000f;

        // Goes through the overriding setVolume, which cancels any older fade before the new timer
        // is assigned and requests audio focus; the ticks call super.setVolume so they neither
        // cancel their own timer nor touch focus.
        setVolume(0.2f, 0.2f);

        fadeTimer = new CountDownTimer(3000, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                long passedTime = 3000 - millisUntilFinished;
                float currentVolume = 0.2f + volumeIncrement * passedTime;
                try {
                    AdMediaPlayer.this.volume = currentVolume;
                    AdMediaPlayer.super.setVolume(currentVolume, currentVolume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFinish() {
                try {
                    AdMediaPlayer.this.volume = targetVolume;
                    AdMediaPlayer.super.setVolume(targetVolume, targetVolume);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        fadeTimer.start();
    }

    /**
     * 根据播放器状态恢复播放
     */
    private void resumeIfPlayable() {
        // setSurface and both prepare paths call this, so whichever of surface and preparation
        // comes last starts the video.
        if (!surfaceAttached || paused || !isPlayableState()) return;
        VideoSource src = dataSource;
        if (src != null) {
            float vol = src.volume;
            // A fresh READY state picks muted, fade-in or direct volume; other states restore the
            // source volume directly. With fadeIn, volume 1.0 ramps up from 0.2, while 0.15 is set
            // as is because it is not above 0.2.
            if (state == READY) {
                if (vol == 0f) {
                    setVolume(0f, 0f);
                } else if (src.fadeIn && vol > 0.2f) {
                    fadeInVolume(vol);
                } else {
                    setVolume(vol, vol);
                }
            } else {
                setVolume(vol, vol);
            }
        }
        if (!isPlaying()) this.start();
    }

    private boolean isPlayableState() {
        // IDLE and PREPARED are excluded, so nothing starts before preparation completes.
        return state == ERROR || state == PAUSE || state == READY || state == COMPLETED || state == STARTED;
    }

    /**
     * 切换静音
     */
    private void toggleMute() {
        // The fade is stopped first so volume holds the value actually applied; unmuting needs a
        // non-null dataSource.
        if (fadeTimer != null) fadeTimer.cancel();
        if (volume == 0) {
            float vol = dataSource.volume;
            this.setVolume(vol, vol);
        } else {
            this.setVolume(0f, 0f);
        }
    }

    @Override
    public final void setVolume(float leftVolume, float rightVolume) {
        super.setVolume(leftVolume, rightVolume);
        // Only the left channel is stored; every call in this class passes equal values for both.
        this.volume = leftVolume;
        if (fadeTimer != null) {
            fadeTimer.cancel();
            fadeTimer = null;
        }
        // Audible volume holds transient focus, while muting releases it.
        if (volume > 0) {
            this.requestAudioFocus();
        } else {
            abandonAudioFocus();
        }
    }

    /**
     * 恢复音量
     */
    private void restoreVolume() {
        VideoSource src = dataSource;
        // Falls back to full volume when there is no source or its volume is 0, so restoring never
        // leaves the player silent.
        if (src != null && src.volume > 0) {
            float vol = src.volume;
            this.setVolume(vol, vol);
        } else {
            this.setVolume(1f, 1f);
        }
    }

    private void muteVolume() {
        this.setVolume(0f, 0f);
    }

    private float getVolume() {
        return volume;
    }

    /**
     * 获取当前播放进度
     */
    @Override
    public final int getCurrentPosition() {
        // In any other state, including READY before the first start, this returns 0 without
        // asking the platform.
        if (state == STARTED || state == PAUSE || state == COMPLETED) {
            return super.getCurrentPosition();
        }
        return 0;
    }


    @Override
    public final void seekTo(long msec, int mode) {
        // Seeks in other states are dropped, not queued; the start offset uses pendingSeekPosition
        // instead.
        if (state == STARTED || state == PAUSE || state == COMPLETED) {
            super.seekTo(msec, mode);
        }
    }


    @Override
    public final void seekTo(int msec) throws IllegalStateException {
        // Same state rule as the two-argument overload.
        if (state == STARTED || state == PAUSE || state == COMPLETED) {
            super.seekTo(msec);
        }
    }

    @Override
    public final int getDuration() {
        // Returns the cached value, 0 until preparation completes or after a reset.
        return duration;
    }

    @Override
    public final void start() {
        // Refuses in IDLE and PREPARED, so start is never sent before preparation completes.
        if (!isPlayableState()) return;

        try {
            super.start();
            // Focus is requested only for audible playback, so a muted ad leaves other audio
            // alone.
            if (volume > 0) requestAudioFocus();
            playerController.markPlaying();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    /**
     * 请求音频焦点
     */
    private void requestAudioFocus() {
        try {
            if (audioManager == null) {
                // Fetched lazily and refetched after each abandon, because abandonAudioFocus
                // clears the field.
                audioManager = SystemServices.getAudioManager(context);
            }
            if (audioManager != null) {
                audioManager.requestAudioFocus(audioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    final void abandonAudioFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(audioFocusListener);
            // Clearing the field makes a second abandon do nothing.
            audioManager = null;
        }
    }

    @Override
    public final void pause() {
        // The platform pause is sent only from these states, but paused is set regardless, so a
        // pause during an async prepare still keeps onPrepared from starting playback.
        if (state == STARTED || state == PAUSE || state == READY || state == ERROR) {
            try {
                super.pause();
                playerController.markPaused();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        paused = true;
    }

    @Override
    public final void release() {
        // The fade and audio focus are stopped before the platform player is released; the state
        // field is left as it was.
        if (fadeTimer != null) fadeTimer.cancel();
        abandonAudioFocus();
        try {
            super.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void reset() {
        try {
            super.reset();
            // Reached only if the platform reset did not throw.
            playerController.markIdle();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public final int getVideoWidth() {
        return surfaceAttached ? super.getVideoWidth() : 0;
    }

    @Override
    public final int getVideoHeight() {
        return surfaceAttached ? super.getVideoHeight() : 0;
    }

    @Override
    public final void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        playerController.notifyVideoSizeChanged(width, height);
    }

    @Override
    public final boolean onError(MediaPlayer mp, int what, int extra) {
        Logger2.writeToFile("AdMediaPlayer onError what=" + what + " ;extra=" + extra);
        playerController.markError();
        // Returning true marks the error handled, so MediaPlayer does not also call onCompletion.
        return true;
    }

    @Override
    public final void onPrepared(MediaPlayer mp) {
        // The pending start seek is issued before the duration is read and before playback may
        // start.
        seekToPendingPosition(mp);
        duration = super.getDuration();
        playerController.markReady();
        resumeIfPlayable();
    }

    @Override
    public final void onCompletion(MediaPlayer mp) {
        playerController.markCompleted();
        // 循环播放
        if (dataSource != null && dataSource.loop) {
            if (listener != null) listener.onLoop();
            this.start();
        }
    }

    @Override
    public final void onSeekComplete(MediaPlayer mp) {
        mp.getCurrentPosition();
    }

    @Override
    public final void setSurface(Surface surface) {
        try {
            // Setting the same surface again does nothing; a null surface makes the size getters
            // report 0 but does not pause playback.
            if (this.surface == surface) return;
            this.surface = surface;
            super.setSurface(surface);
            surfaceAttached = surface != null;
            if (surfaceAttached) resumeIfPlayable();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void seekToPendingPosition(MediaPlayer mp) {
        if (dataSource != null && pendingSeekPosition > 0) {
            int pos = pendingSeekPosition;
            // Cleared before seeking so it is used once; reloadSource does not restore it, so a
            // reload starts from 0.
            pendingSeekPosition = 0;
            // SEEK_CLOSEST needs API 26; older versions use the plain seek, which may land on a
            // nearby sync frame.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                super.seekTo(pos, MediaPlayer.SEEK_CLOSEST);
            } else {
                super.seekTo(pos);
            }
        }
    }

    @Override
    public final boolean onInfo(MediaPlayer mp, int what, int extra) {
        boolean handled = false;
        // 处理  缓冲状态
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START || what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            // Buffering start and end are marked handled but no listener is told.
            handled = true;

        } else if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
            // 视频开始渲染
            if (lastInfoCode != what && listener != null) {
                listener.onRenderingStart();
            }

        }

        lastInfoCode = what;
        return handled;
    }

    /**
     * Makes every write to the outer state field and keeps its own listener copy and progress
     * timer.
     */
    final class PlaybackController {
        PlayerListener listener;
        CountDownTimer timer;
        /**
         * Starts at -1 so the first check reports any position, since positions here are never
         * negative.
         */
        int lastPosition = -1;

        private void markIdle() {
            state = IDLE;
            notifyStateChanged();
            stopTimer();
        }

        /**
         * 播放
         */
        private void markPlaying() {
            state = STARTED;
            notifyStateChanged();
            startTimer();
        }

        private void markPaused() {
            state = PAUSE;
            notifyStateChanged();
            stopTimer();
        }

        final void markReady() {
            // Ignored while STARTED, so a prepare callback during playback does not move the state
            // back to READY.
            if (state != STARTED) {
                state = READY;
                notifyStateChanged();
                stopTimer();
            }
        }

        /**
         * 准备中
         */
        final void markPrepared() {
            state = PREPARED;
            notifyStateChanged();
            stopTimer();
        }

        private void markError() {
            state = ERROR;
            notifyStateChanged();
            stopTimer();
        }

        private void markCompleted() {
            state = COMPLETED;
            // Reports through onCompletion rather than onStateChanged, so state listeners are not
            // told of COMPLETED.
            if (listener != null) listener.onCompletion();
            stopTimer();
        }

        private void startTimer() {
            // One ProgressTimer is created and reused; each start restarts its countdown.
            if (timer == null) timer = new ProgressTimer(this);
            timer.start();
        }

        final void stopTimer() {
            if (timer != null) timer.cancel();
        }

        final void notifyStateChanged() {
            if (listener != null) {
                listener.onStateChanged(state);
                Logger2.writeToFile("onPlayerStateChanged = " + state);
            }
        }

        private void notifyVideoSizeChanged(int width, int height) {
            if (listener != null) listener.onVideoSizeChanged(getOuter(), width, height);
        }

        private void setListener(PlayerListener listener) {
            this.listener = listener;
        }

        private AdMediaPlayer getOuter() {
            return AdMediaPlayer.this;
        }

        void checkProgress() {
            // Skips until a duration is known and reports only when the position moved; two ticks
            // reading 3000 report once.
            if (getOuter().getDuration() == 0) return;
            if (listener != null) {
                int currentPos = getOuter().getCurrentPosition();
                if (currentPos == lastPosition) return;
                lastPosition = currentPos;
                listener.onProgress(currentPos, getOuter().getDuration());
            }
        }
    }
}
