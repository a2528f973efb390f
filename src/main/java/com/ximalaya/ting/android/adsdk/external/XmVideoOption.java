/*
 * Holds the video playback settings for an ad player: auto-play policy, mute, looping, seek bar,
 * progress callbacks, render size, first-frame image, loading indicator and end-of-play display.
 * Values are collected on the nested VideoOptionBuilder, which comes from newBuilder(), and
 * build() copies them into a new XmVideoOption. The option class itself has only getters, plus one
 * setter for showFirstFrameDefaultResource. Nothing is validated, so the policy int and the render
 * sizes reach readers exactly as the caller gave them.
 */
package com.ximalaya.ting.android.adsdk.external;

/**
 * 初始化视频播放相关参数
 * 可以在这里设置视频是否静音，是否自动播放，点击暂停等参数
 */
public class XmVideoOption {
    /**
     * 首帧图片
     */
    private String firstFrame;

    /**
     * 网络类型策略
     */
    // 仅WIFI环境下自动播放视频
    public final static int WIFI = 0;
    // 所有网络环境下都自动播放视频
    public final static int ALWAYS = 1;
    // 所有网路环境下手动播放视频（视频不会自动播放）
    public final static int NEVER = 2;

    /**
     * 视频画幅宽度
     */
    private int renderWidth;
    /**
     * 视频画幅高度
     */
    private int renderHeight;

    /**
     * These defaults apply to an instance made with the implicit public constructor. build()
     * overwrites every field, so a built option takes the builder's defaults instead, and those
     * match these.
     */
    private int autoPlayPolicy = ALWAYS;
    private boolean needShowSeekBar;
    private boolean measureSizeByVideoSize;
    private boolean playMute;
    private boolean videoClickToPause;
    private boolean playLooper;
    private boolean needProgressBar = true;
    private boolean needRender;
    private boolean showEnd;
    private boolean showLoading = true;
    /**
     * 首帧 默认图资源
     */
    private boolean showFirstFrameDefaultResource;


    /**
     * Mutable builder: each setter stores one value and returns this so calls chain. Values stay
     * until they are set again, so one builder can produce several options.
     */
    public static final class VideoOptionBuilder {
        /**
         * Stored without a range check, so a value other than WIFI, ALWAYS or NEVER passes through
         * build() unchanged.
         */
        private int autoPlayPolicy = ALWAYS;
        private boolean needShowSeekBar;
        private boolean showFirstFrameDefaultResource;
        private boolean measureSizeByVideoSize;
        private boolean playMute;
        private boolean videoClickToPause;
        //是否循环播放
        private boolean playLooper;
        //是否需要上报视频播放进度的回调
        private boolean needProgressBar = true;
        //视频画幅是否需要经过画面缩放处理
        private boolean needRender;

        /**
         * The needRender setter describes these as the size the frame is processed to; both stay 0
         * until set.
         */
        private int renderWidth;
        private int renderHeight;
        //视频首帧图地址url
        private String firstFrame;
        /**
         * 视频播放完成后，展示保留资源接口
         */
        private boolean showEnd;
        private boolean showLoading = true;

        /**
         * Private, so builders come only from newBuilder().
         */
        private VideoOptionBuilder() {
        }

        /**
         * Returns a fresh builder holding the defaults; no state is shared between builders.
         */
        public static VideoOptionBuilder newBuilder() {
            return new VideoOptionBuilder();
        }

        /**
         * 自动播放策略设置
         * 自动播放策略可以通过本参数进行设置，策略包括：
         * WIFI 仅WIFI环境下自动播放视频
         * ALWAYS 所有网络环境下都自动播放视频 默认为此策略
         * NEVER 所有网路环境下手动播放视频，视频不会自动播放
         *
         * @param autoPlayPolicy 播放策略 在XmVideoOption.WIFI，XmVideoOption.ALWAYS，XmVideoOption.NEVER里面选择设置
         * @return the video option builder
         */
        public final VideoOptionBuilder autoPlayPolicy(int autoPlayPolicy) {
            // Example: autoPlayPolicy(XmVideoOption.NEVER) stores 2, and getAutoPlayPolicy() on
            // the built option returns 2.
            this.autoPlayPolicy = autoPlayPolicy;
            return this;
        }

        /**
         * Creates a new option on every call and copies each builder field into it, so later
         * setter calls on this builder do not change options already built. A field added to both
         * classes must also be copied here, or built options keep the option class's own default.
         */
        public final XmVideoOption build() {
            XmVideoOption videoOption = new XmVideoOption();
            //私有配置
            videoOption.autoPlayPolicy = autoPlayPolicy;
            videoOption.measureSizeByVideoSize = measureSizeByVideoSize;
            videoOption.renderHeight = this.renderHeight;
            videoOption.needShowSeekBar = this.needShowSeekBar;
            videoOption.playLooper = playLooper;
            videoOption.playMute = playMute;
            videoOption.needRender = needRender;
            videoOption.renderWidth = this.renderWidth;
            videoOption.needProgressBar = needProgressBar;
            videoOption.videoClickToPause = videoClickToPause;
            videoOption.firstFrame = firstFrame;
            videoOption.showEnd = showEnd;
            videoOption.showLoading = showLoading;
            videoOption.showFirstFrameDefaultResource = showFirstFrameDefaultResource;
            return videoOption;
        }

        /**
         * 是否显示进度条控制器
         * 播放器自带进度条控制器 默认为false
         */
        public final VideoOptionBuilder needShowSeekBar(boolean showSeekBar) {
            this.needShowSeekBar = showSeekBar;
            return this;
        }

        /**
         * 是否循环播放
         * 播放完视频是否需要循环播放视频
         * 设置true标识单个视频循环播放，默认为false
         */
        public final VideoOptionBuilder playLooper(boolean looper) {
            this.playLooper = looper;
            return this;
        }


        /**
         * 首帧图片地址
         * firstFrame 视频播放首帧图显示的图片地址
         */
        public final VideoOptionBuilder firstFrame(String firstFrame) {
            this.firstFrame = firstFrame;
            return this;
        }


        /**
         * 视频画幅是否需要按 renderWidth，renderHeight 处理
         */
        public final VideoOptionBuilder needRender(boolean needRender) {
            this.needRender = needRender;
            return this;
        }

        /**
         * 画面大小设置
         *
         * @param renderWidth 画面宽
         */
        public final VideoOptionBuilder renderWidth(int renderWidth) {
            this.renderWidth = renderWidth;
            return this;
        }


        /**
         * 画面大小设置
         *
         * @param renderHeight 画面高
         */
        public final VideoOptionBuilder renderHeight(int renderHeight) {
            this.renderHeight = renderHeight;
            return this;
        }


        /**
         * 视频播放view，是否根据视频的实际尺寸动态改变大小
         * <p>
         * boolean measureSizeByvideoSize
         * 根据视频尺寸设置视频view大小，默认为false
         */
        public final VideoOptionBuilder easureSizeByVideoSize(boolean measureSizeByvideoSize) {
            // Sets measureSizeByVideoSize, which is read back through isMeasureSizeByVideoSize().
            this.measureSizeByVideoSize = measureSizeByvideoSize;
            return this;
        }

        /**
         * 视频是否需要静音播放，默认false
         */
        public final VideoOptionBuilder playMute(boolean playMute) {
            this.playMute = playMute;
            return this;
        }


        /**
         * 是否需要播放器上报视频进度，默认true
         */
        public final VideoOptionBuilder needProgressBar(boolean needProgressBar) {
            this.needProgressBar = needProgressBar;
            return this;
        }


        /**
         * 播放窗口点击类型设置
         * boolean videoClickToPause
         * 点击播放窗口行为设置，默认false，true标识可以点击暂停视频，false播放窗口不可点击
         */
        public final VideoOptionBuilder videoClickType(boolean videoClickToPause) {
            // Stores videoClickToPause, which is read back through isVideoClickToPause().
            this.videoClickToPause = videoClickToPause;
            return this;
        }

        /**
         * videoEndShowLastFrame 视频播放完成后是否展示视频最后一帧画面，默认false
         */
        public final VideoOptionBuilder showEnd(boolean showEnd) {
            this.showEnd = showEnd;
            return this;
        }

        /**
         * 是否显示加载框，如果ShowLoading == YES 则显示 加载框； 否则 不显示； 默认YES
         */
        public final VideoOptionBuilder showLoading(boolean showLoading) {
            this.showLoading = showLoading;
            return this;
        }

        /**
         * 是否显示预览图（默认资源）
         */
        public final VideoOptionBuilder showFirstFrameDefaultResource(boolean showFirstFrameDefaultRes) {
            this.showFirstFrameDefaultResource = showFirstFrameDefaultRes;
            return this;
        }
    }

    /**
     * Returns the stored policy int unchanged; compare it with WIFI, ALWAYS and NEVER.
     */
    public int getAutoPlayPolicy() {
        return autoPlayPolicy;
    }

    public String getFirstFrame() {
        return firstFrame;
    }

    public int getRenderHeight() {
        return renderHeight;
    }

    public int getRenderWidth() {
        return renderWidth;
    }

    public boolean isMeasureSizeByVideoSize() {
        return measureSizeByVideoSize;
    }

    public boolean isNeedProgressBar() {
        return needProgressBar;
    }

    public boolean isNeedRender() {
        return needRender;
    }

    public boolean isNeedShowSeekBar() {
        return needShowSeekBar;
    }

    public boolean isPlayLooper() {
        return playLooper;
    }

    public boolean isPlayMute() {
        return playMute;
    }

    public boolean isShowEnd() {
        return showEnd;
    }

    public boolean isShowFirstFrameDefaultResource() {
        return showFirstFrameDefaultResource;
    }

    public boolean isShowLoading() {
        return showLoading;
    }

    public boolean isVideoClickToPause() {
        return videoClickToPause;
    }
    /**
     * This is the only setter on a built option, so this flag can change after build() while every
     * other value stays as built. The change is seen by every holder of the same instance.
     */
    public void setShowFirstFrameDefaultResource(boolean showFirstFrameDefaultResource) {
        this.showFirstFrameDefaultResource = showFirstFrameDefaultResource;
    }
}
