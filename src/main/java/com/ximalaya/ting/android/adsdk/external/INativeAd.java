/*
 * Describes a native feed ad to its host app. Getters expose the ad's material: title,
 * description, icon, cover, button text and image mode. bindAdToView attaches the ad to a caller's
 * ViewGroup together with the views that should react to clicks, and IAdInteractionListener
 * reports show, click and status-change events back. resume, pause and destroy pass the host's
 * lifecycle on to the ad, and getOtherInfo carries extra attributes keyed by the strings in
 * OtherInfoKey.
 */
package com.ximalaya.ting.android.adsdk.external;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.List;
import java.util.Map;

public interface INativeAd extends IBaseAd {

    // ========= start ========= 图片模式
    int ITEM_VIEW_TYPE_NORMAL        = 0; //普通信息流
    /**
     * The image-mode header groups four codes, 0 to 3, for normal, grouped-picture, small-picture
     * and video layouts.
     */
    int ITEM_VIEW_TYPE_GROUP_PIC_AD  = 1;
    int ITEM_VIEW_TYPE_SMALL_PIC_AD  = 2;
    int ITEM_VIEW_TYPE_VIDEO         = 3;
    // ========= end ========= 图片模式

    @Nullable
    String getButtonText();

    String getCover();

    String getDesc();

    String getIcon();

    int getImageMode();

    String getTitle();

    boolean isAppAd();
    /**
     * Values are typed Object, so callers look them up with an OtherInfoKey constant and cast the
     * result. Map.get returns null for a key the ad did not fill.
     */
    Map<String, Object> getOtherInfo();

    /**
     * 获取 广告View
     */
    View getAdView(Context context, XmVideoOption option);

    /**
     * 绑定展示接口
     * @param layoutParams 子View在parent中的布局参数
     */
    void bindAdToView(@NonNull ViewGroup context, @NonNull List<View> clickViews, @Nullable FrameLayout.LayoutParams layoutParams, @Nullable IAdInteractionListener animListener);

    /**
     * 绑定展示接口
     * @param layoutParams 子View在parent中的布局参数
     */
    void bindAdToView(@NonNull ViewGroup context, @NonNull List<View> clickViews, @Nullable List<View> visionViews,
                      @Nullable FrameLayout.LayoutParams layoutParams, @Nullable IAdInteractionListener animListener);


    /**
     * The caller supplies the ImageView that shows the ad mark and an int defaultStatus for its
     * initial state.
     */
    void setAdMark(ImageView imageView, int defaultStatus);

    void setVideoAdListener(INativeAdVideoListener videoAdListener);

    void resume();

    void pause();

    void destroy();

    int getAPPStatus();

    int getProgress();

    /**
     * Each callback receives the ad it concerns, so one listener instance can serve several bound
     * ads at once.
     */
    public interface IAdInteractionListener {
        void onAdShow(INativeAd data);
        /**
         * subView is nullable, so a click may arrive without the specific child view that received
         * it.
         */
        void onAdClicked(@Nullable View subView, INativeAd data, boolean isForceClick); //点击广告
        /**
         * The ad passed in can be queried again, for instance through getAPPStatus or getProgress,
         * to read its new state.
         */
        void onADStatusChanged(INativeAd data);
    }

    /**
     * Keys for the map returned by getOtherInfo. They are plain strings, so a misspelt key simply
     * finds nothing.
     */
    interface OtherInfoKey {
        String DOWNLOAD_AD_NEED_SHOW_PROGRESSBAR = "need_show_progress";
        String AD_TAGS = "adTags";
        String GROUP_IMAGE_LIST_1 = "groupImageList_1";
        String GROUP_IMAGE_LIST_2 = "groupImageList_2";
        String GROUP_IMAGE_LIST_3 = "groupImageList_3";
        String SOURCE_FROM_CONFIG_IN_SCREEN_SOURCE = "sourceFromConfig_InScreenSource";
        String SOURCE_FROM_CONFIG_MATERIAL_PROVIDE_SOURCE = "sourceFromConfig_MaterialProvideSource";
        String AD_USER_TYPE = "adUserType";
        String LANDING_PAGE_URL = "landing_page_url"; // 落地页地址
        String RENDER_CONFIG_RENDER_WIDTH ="renderConfig_RenderWidth";
        String RENDER_CONFIG_RENDER_HEIGHT ="renderConfig_RenderHeight";
        String RENDER_CONFIG_IS_NEED_RENDER ="renderConfig_isNeedRender";
        String VIDEO_AD_FIRST_FRAME = "videoFirstFrame"; // 视频广告的第一帧
    }
}
