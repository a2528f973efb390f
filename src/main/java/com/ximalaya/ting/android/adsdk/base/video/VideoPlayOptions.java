/*
 * Holds the options and playback state for a single video on top of a VideoSource built from a
 * string. Callers read and write the public fields directly. The private accessors below can only
 * be called inside this class and add no checks or side effects. Among the booleans, only autoPlay
 * and showControls start true; every other boolean field starts false and every int field starts
 * at 0.
 */
package com.ximalaya.ting.android.adsdk.base.video;

public final class VideoPlayOptions extends VideoSource {
    /**
     * Named values for int settings; playMode starts at 0, the same value as REPEAT_OFF and
     * STATE_IDLE.
     */
    public static final int REPEAT_OFF = 0;
    public static final int REPEAT_ON = 1;
    public static final int STATE_IDLE = 0;
    public static final int STATE_PREPARING = 1;
    public static final int STATE_PLAYING = 2;
    public boolean autoPlay = true;
    public String coverUrl;
    public String videoId;
    public boolean fullScreen;
    public boolean prepared;
    public String cacheKey;
    /**
     * A plain int, starting at 0; nothing in this class keeps it within duration.
     */
    public int progress = 0;
    public int playMode = 0;
    public boolean blurCover;
    public String sourceUrl;
    public int volume2;
    public int duration;
    public boolean showControls = true;
    public boolean completed;
    public boolean measureSizeByVideoSize;
    /**
     * Both are 0 until set, so code that reads them must treat 0 as not yet known.
     */
    public int renderWidth;
    public int renderHeight;
    public int progressBarType;
    public boolean looper;
    public boolean needRender;
    /**
     * An int rather than a boolean, so it may carry more than an on or off value.
     */
    public int clickToPause;
    public String firstFrame;
    public boolean showEnd;
    public boolean showLoading;
    public boolean showFirstFrameDefaultResource;
    /**
     * Set once the thumbnail load answered (videoui/AdVideoView).
     */
    public boolean thumbnailReady;
    /**
     * Tells the cover loads of one bind from those of an earlier one (videoui/AdVideoView).
     */
    public long requestId;

    /**
     * The string goes straight to the VideoSource constructor; nothing here checks it, and every
     * other field keeps its default.
     */
    public VideoPlayOptions(String str) {
        super(str);
    }

    private boolean isPrepared() {
        return this.prepared;
    }

    /**
     * It can only set prepared to true; setting it back to false means writing the public field
     * directly.
     */
    private void setPrepared() {
        this.prepared = true;
    }

    private boolean isAutoPlay() {
        return this.autoPlay;
    }

    /**
     * Returns the raw int with no check that it is one of the REPEAT constants.
     */
    private int getPlayMode() {
        return this.playMode;
    }

    private String getSourceUrl() {
        return this.sourceUrl;
    }

    private String getCoverUrl() {
        return this.coverUrl;
    }

    private String getVideoId() {
        return this.videoId;
    }

    private boolean isFullScreen() {
        return this.fullScreen;
    }

    private String getCacheKey() {
        return this.cacheKey;
    }

    private int getProgress() {
        return this.progress;
    }

    private boolean isBlurCover() {
        return this.blurCover;
    }

    private int getDuration() {
        return this.duration;
    }

    private int getVolume2() {
        return this.volume2;
    }

    private boolean getShowControls() {
        return this.showControls;
    }

    private boolean getCompleted() {
        return this.completed;
    }

    private void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    private void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    private void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    private void setCacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
    }

    private void setCompleted(boolean completed) {
        this.completed = completed;
    }

    /**
     * Stores any int without checking it against REPEAT_OFF or REPEAT_ON.
     */
    private void setPlayMode(int playMode) {
        this.playMode = playMode;
    }

    private void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    private void setBlurCover(boolean blurCover) {
        this.blurCover = blurCover;
    }

    private void setVolume2(int volume2) {
        this.volume2 = volume2;
    }

    private void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    /**
     * No range check: a negative value, or one past duration, is stored as given.
     */
    private void setProgress(int progress) {
        this.progress = progress;
    }

    private void setDuration(int duration) {
        this.duration = duration;
    }

    private void setShowControls(boolean showControls) {
        this.showControls = showControls;
    }
}
