/*
 * Shows a video ad inside a RelativeLayout: a cover image sits over the video surface until
 * playback renders, and an optional blurred thumbnail serves as the backdrop. Every constructor
 * runs initView, which inflates the layout, inserts an AdBaseVideoView and hands the parts to an
 * AdVideoPresenter. loadAd or loadVideo then stores the model and options, starts the cover load
 * and binds the presenter, directly or after the thumbnail callback. Async results are checked
 * against the stored requestId or the stored options object, so a result from an earlier load does
 * not overwrite the current one.
 */
package com.ximalaya.ting.android.adsdk.videoui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.base.util.BlurUtil;
import com.ximalaya.ting.android.adsdk.base.util.FactoryInstaller;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.base.video.AdBaseVideoView;
import com.ximalaya.ting.android.adsdk.base.video.PlayerCallback;
import com.ximalaya.ting.android.adsdk.base.video.PlayerControl;
import com.ximalaya.ting.android.adsdk.base.video.VideoPlayOptions;
import com.ximalaya.ting.android.adsdk.base.video.VideoSizeListener;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.BaseAdSDKAdapterModel;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.IImageSource;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.helper.DebugAssert;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

/**
 * Passed to the presenter as its VideoEndCallback, so onRenderingStart and onReattached are how
 * the presenter reports back to this view.
 */
public class AdVideoView extends RelativeLayout implements VideoEndCallback {
    private VideoPlayOptions videoParam;
    /**
     * Cover image layered above the video; it is hidden once rendering starts and shown again by
     * each cover load.
     */
    ImageView firstFrame;
    private ImageView coverBg;
    private ProgressBar loadingBar;
    public AdVideoPresenter controller;
    private VideoThumbnailHelper coverLoader;
    /**
     * Copied from the options on each loadVideo; cover, blur and rendering callbacks compare
     * against it to drop stale results.
     */
    private long requestId;
    private BaseAdSDKAdapterModel adModel;

    public AdVideoView(Context context) {
        super(context);
        initView(context, null);
    }

    /**
     * 绑定广告数据
     */
    private void setVideoData(VideoPlayOptions videoParams) {

        coverBg.setVisibility(INVISIBLE);
        // With blurCover the presenter is bound only after the thumbnail callback fires, whether or
        // not a thumbnail exists, so binding waits on that load.
        if (videoParams.blurCover) { // 需要设置背景
            coverLoader.loadThumbnail(videoParams, new ThumbnailCallback() {
                @Override
                public void onThumbnailReady(Bitmap bitmap) {
                    // Identity check against the latest options object: if loadVideo ran again
                    // before this thumbnail arrived, the callback neither touches the view nor
                    // binds.
                    if (videoParams != videoParam) {
                        return;
                    }
                    if (bitmap != null) {
                        coverBg.setBackground(new BitmapDrawable(bitmap));
                        coverBg.setVisibility(VISIBLE);
                    }
                    // The flag is set only on this path, before bind, so the presenter receives
                    // options marked as having a thumbnail.
                    videoParams.thumbnailReady = true;
                    controller.bind(adModel, videoParams);
                }

                @Override
                public void onNoThumbnail() {
                    if (videoParams != videoParam) {
                        return;
                    }
                    coverBg.setVisibility(INVISIBLE);
                    controller.bind(adModel, videoParams);
                }
            });
            return;
        }
        controller.bind(adModel, videoParams);
    }


    /**
     * 获取播放控制对象
     */
    @Nullable
    public PlayerControl getAdVideoControl() {
        if (controller != null) {
            // Returns the presenter's baseVideoView field as the control handle; controller is
            // assigned in initView, which every constructor calls.
            return controller.baseVideoView;
        }
        return null;
    }

    /**
     * 监听播放视频的原生大小
     */
    public void setVideoSizeChangeCallBack(VideoSizeListener sizeChangeListener) {
        // Stored on the presenter rather than on this view, so controller must already exist,
        // which the constructors ensure.
        controller.sizeChangeListener = sizeChangeListener;
    }

    /**
     * 设置状态监听
     */
    public void setVideoStateChangeCallback(final PlayerCallback stateListener) {
        controller.stateListener = stateListener;
    }

    private void initView(Context ctx, @Nullable AttributeSet attrs) {
        boolean useSurfaceView = false;
        if(attrs != null) {
            try {
                // The styleable array and index are looked up by name at runtime; any failure is
                // printed and the SurfaceView flag stays false.
                TypedArray typedArray = ctx.obtainStyledAttributes(attrs, ResourceHelper.getStyleableArray(ctx, "AdVideoView"));
                useSurfaceView = typedArray.getBoolean(ResourceHelper.getStyleableId(ctx, "AdVideoView_adVideoUseSurfaceView"), false);
                typedArray.recycle();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // With attachToRoot true, inflate returns the root, so panel is this AdVideoView and later
        // views are added to it directly.
        ViewGroup panel = (ViewGroup) FactoryInstaller.wrapInflater(LayoutInflater.from(getContext())).inflate(ResourceHelper.getLayoutId(getContext(), "xm_ad_video_ad_cover_lay"), this, true);
        coverBg = (ImageView) findViewById(ResourceHelper.getId(getContext(), "xm_ad_video_bg"));
        firstFrame = (ImageView) findViewById(ResourceHelper.getId(getContext(),"xm_ad_video_first_frame"));
        // 初始化video
        AdBaseVideoView videoView = new AdBaseVideoView(getContext(), useSurfaceView);
        // Inserting at the index of firstFrame places the video below the first-frame image, so
        // the cover shows on top until onRenderingStart hides it; -1 is MATCH_PARENT for both sides.
        panel.addView(videoView, panel.indexOfChild(firstFrame), new ViewGroup.LayoutParams(-1, -1));
        // 初始化缓冲动画
        loadingBar = (ProgressBar) findViewById(ResourceHelper.getId(getContext(), "host_ad_video_loading"));
        // 顶部布局
        View topView = findViewById(ResourceHelper.getId(getContext(), "host_ad_video_top_lay"));
        // 结束页
        ViewStub stub = (ViewStub) findViewById(ResourceHelper.getId(getContext(), "xm_ad_video_end_card_stub"));
        // 控制类
        controller = new AdVideoPresenter(videoView, topView, stub, this);

        // Used only when the options ask for a blurred cover.
        coverLoader = new VideoThumbnailHelper();
    }

    public AdVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public AdVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    /**
     * 加载视频广告素材
     */
    public final void loadAd(FeedAd feedAd, VideoPlayOptions param) {
        // Converts the feed ad into the adapter model and then follows the same path as a direct
        // loadVideo call.
        BaseAdSDKAdapterModel baseAdSDKAdapterModel = AdModelConverter.toBaseModel(feedAd);
        loadVideo(baseAdSDKAdapterModel, param);
    }

    public final void loadVideo(BaseAdSDKAdapterModel adLoader, final VideoPlayOptions params){
        adModel = adLoader;
        videoParam = params;
        // params is dereferenced on the next line, so a null options object fails there even if
        // the assertion lets it pass.
        DebugAssert.checkNotNull(params, "VideoParam 不能为null");
        String cover = params.coverUrl;
        // Stored before loadCover, because the image callback compares its captured id with this
        // field.
        requestId = params.requestId;
        // Clears any image left on the background view by an earlier load.
        coverBg.setImageBitmap(null);
        loadCover(cover, requestId);
        setVideoData(params);
    }

    /**
     * 加载封面
     */
    private void loadCover(String coverUrl, final long requestId) {
        // The indeterminate loading bar is shown only when the options request controls; otherwise
        // it is hidden for this load.
        boolean playing = videoParam != null && videoParam.showControls;
        if (playing) {
            loadingBar.setVisibility(View.VISIBLE);
            loadingBar.setIndeterminate(true);
        } else {
            loadingBar.setVisibility(View.INVISIBLE);
        }

        boolean finished = videoParam != null && videoParam.completed;
        if (finished) { // 播放完毕后的缩略图设置
            // For a completed video the default cover is set as a background, and it stays visible
            // behind the image that is cleared below until a drawable arrives.
            firstFrame.setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_default_cover"));
        }

        firstFrame.setImageDrawable(null);// 设置空
        firstFrame.setVisibility(VISIBLE);
        // Without an image source no cover is requested, and the loading bar stays as set above
        // until onRenderingStart.
        if(XmAdSdk.InstanceHolder.getInstance().getImageSource() != null) {
            IImageSource.Options.Builder builder = new IImageSource.Options.Builder();
            if (finished) {
                builder.errorResId(ResourceHelper.getDrawableId(getContext(), "xm_ad_error_bg"));
            }
            IImageSource.Options options = builder.build();
            // The requestId captured here is the argument, which is either the value from
            // loadVideo or the stored one from onReattached, so the callback applies only while no
            // newer load has replaced it.
            XmAdSdk.InstanceHolder.getInstance().getImageSource().displayImage(coverUrl, firstFrame, options, new IImageSource.ISourceDisplayCallBack() {
                @Override
                public void onResponse(String tag, Drawable drawable) {
                    if (requestId == AdVideoView.this.requestId) {
                        if (loadingBar.getVisibility() == View.VISIBLE) {
                            loadingBar.setVisibility(INVISIBLE);
                        }
                        // The cover drawable is applied only for the current request; a null
                        // drawable falls back to the error background.
                        applyCover(drawable);
                    }
                }
            });
        }
    }

    /**
     * Applies a loaded cover drawable: a null drawable sets the error background; otherwise, only
     * when blurCover is on and the drawable is a BitmapDrawable, a blurred copy becomes the
     * background.
     */
    private void applyCover(Drawable drawable) {
        if (drawable == null) {
            // 二次设置
            firstFrame.setBackgroundResource(ResourceHelper.getDrawableId(getContext(), "xm_ad_error_bg"));
            return;
        }
        // Cover blurring needs blurCover from the current options; with no options the plain image is
        // left as is.
        if (videoParam == null)
            return;
        if (videoParam.blurCover) { // 需要对封面启用高斯模糊处理
            if (drawable instanceof BitmapDrawable) {
                // The old background is cleared first so the default or error cover does not show
                // while the blur runs.
                firstFrame.setBackgroundDrawable(null);
                Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                // The id is snapshotted so that a loadVideo made during blurring makes the check
                // in setBlurredBackground fail, and the result is dropped.
                final long currentId = requestId;
                new AsyncTask<Void, Void, Bitmap>() {
                    @Override
                    protected Bitmap doInBackground(Void... params) {
                        return blurBitmap();
                    }

                    @Override
                    protected void onPostExecute(Bitmap bitmap) {
                        setBlurredBackground(bitmap);
                    }

                    private Bitmap blurBitmap() {
                        // Blur radius 30 is passed to BlurUtil; blurring runs off the main
                        // thread and the result is set in onPostExecute.
                        return BlurUtil.blurBitmapWithRadius(getContext(), bitmap, 30);
                    }

                    private void setBlurredBackground(Bitmap bitmap) {
                        // A null blur result or a superseded request leaves the background
                        // cleared.
                        if (bitmap != null && currentId == AdVideoView.this.requestId) {
                            firstFrame.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    }
                }.execute();
            }
        }
    }

    @Override
    public void onRenderingStart(long requestId) {
        // A call for a superseded request is ignored; matching requestId means the current
        // video has started, so the cover and indeterminate loading bar are hidden.
        if (requestId == this.requestId) {
            firstFrame.setVisibility(INVISIBLE);
            loadingBar.setVisibility(INVISIBLE);
            loadingBar.setIndeterminate(false);
        }
    }

    private void markCompleted() {
        // Sets the presenter's finished flag.
        controller.finished = true;
    }

    @Override
    public void onReattached() {
        // 重置cover状态
        if(videoParam != null){
            // Reloads only the cover, with the stored requestId, so the cover reappears over the
            // video; the thumbnail load and presenter binding are not repeated.
            loadCover(videoParam.coverUrl, requestId);
        }
    }
}
