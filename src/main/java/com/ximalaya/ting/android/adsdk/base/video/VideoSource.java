/*
 * Describes one video to play, with its URL, start offset, volume, fade, loop and preparation
 * settings, read by AdMediaPlayer when preparing and starting. At construction the URL passes
 * through the static urlProcessor when one is set.
 */
package com.ximalaya.ting.android.adsdk.base.video;

/**
 * 视频数据源
 */
public class VideoSource {

    /**
     * Wall-clock time in ms when the source was built.
     */
    public final long createdTime;
    public String url;
    /**
     * With a volume above 0.2, the first start ramps up from 0.2 over three seconds.
     */
    boolean fadeIn = true;
    public int startPosition;
    public boolean interruptible = false;
    /**
     * Passed to MediaPlayer.setVolume, so 0 to 1; 0 starts the video muted.
     */
    public float volume = 1f;
    public boolean loop;
    boolean preloaded = false;
    public boolean cacheEnabled = true;
    public boolean prepareSynchronously;

    /**
     * Static and shared by every VideoSource; it affects only sources built after it is set.
     */
    public static UrlProcessor urlProcessor;

    public VideoSource(String url) {
        this.url = urlProcessor != null ? urlProcessor.transform(url) : url;
        this.createdTime = System.currentTimeMillis();
    }

    private String getUrl() {
        return url;
    }

    private float getVolume() {
        return volume;
    }

    private boolean isFadeIn() {
        return fadeIn;
    }

    private boolean isLoop() {
        return loop;
    }

    private int getStartPosition() {
        return startPosition;
    }

    private boolean isInterruptible() {
        return interruptible;
    }

    private long getCreatedTime() {
        return createdTime;
    }

    private boolean isPreloaded() {
        return preloaded;
    }

    private boolean isPrepareSynchronously() {
        return prepareSynchronously;
    }

    private void enableSynchronousPrepare() {
        prepareSynchronously = true;
    }

    private boolean isCacheEnabled() {
        return cacheEnabled;
    }

    private void disableCache() {
        cacheEnabled = false;
    }

    private void setVolume(float volume) {
        this.volume = volume;
    }

    private void setLoop(boolean loop) {
        this.loop = loop;
    }

    private void setInterruptible(boolean interruptible) {
        this.interruptible = interruptible;
    }

    private void setPreloaded(boolean preloaded) {
        this.preloaded = preloaded;
    }

    private void setFadeIn(boolean fadeIn) {
        this.fadeIn = fadeIn;
    }

    private void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    private static void setUrlProcessor(UrlProcessor processor) {
        urlProcessor = processor;
    }

}
