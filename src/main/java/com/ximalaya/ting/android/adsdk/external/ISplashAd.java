/*
 * Describes a loaded splash ad. getFullScreenView builds its full-screen view from the host's top
 * and bottom logos. setSplashInteractionListener receives show, click, skip and time-over events.
 * For united ads, setSplashUnitedAdListener lets the host hear the animation start and end and
 * supply a zoom rectangle. IJumpMode and IShowStyle hold int codes for interaction and display
 * styles, and OtherInfoKey names entries of getOtherInfo.
 */
package com.ximalaya.ting.android.adsdk.external;

import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;

import java.util.Map;

public interface ISplashAd extends IBaseAd {

    boolean suggestFinishUseTranslationZ();

    /**
     * The codes are not contiguous: 11 to 13 have no name and the test mode sits at 14.
     */
    public interface IJumpMode{
        int MODE_NO_JUMP_TAG = 0;
        int MODE_HIGH_LIGHT = 1; //高亮

        int MODE_INTERACT = 2;

        int MODE_COLOR_CHANGE = 3; //颜色变化

        int MODE_COLOR_CHANGE_SLIDE_JUMP = 4; //颜色变化+slidejump

        int MODE_BUTTON_NIHONG = 5;

        int MODE_BUTTON_WAVE = 6;

        int MODE_BUTTON_ONLY_LIMIT_TOUCH = 7; //按钮仅限点击

        int MODE_SCREEN_ERASER = 8; //刮刮乐

        int MODE_YAO_YI_YAO = 9; //摇一摇

        int MODE_DISCO_LIGHT = 10; //迪斯科

        int MODE_SLIDE_JUMP_TEST = 14; //测试模式
    }

    /**
     * Only the listed codes have names, and they jump from 4 through 6, 9, 10, 25, 29, 34 and 35
     * to 38, so a code cannot be used as an array index.
     */
    public interface IShowStyle {

        //图片
        int IMG_SHOW_TYPE_STATIC_HALF = 4;

        //gif
        int IMG_SHOW_TYPE_GIF_FULL = 5;
        int IMG_SHOW_TYPE_GIF_NORMAL = 6;

        //视频板块
        int IMG_SHOW_TYPE_VODIE_FULL = 9; //全屏视频
        int IMG_SHOW_TYPE_VODIE_NORMAL = 10; //视频不全屏

        int IMG_SHOW_TYPE_WELCOME_FLOAT_LAYER = 25;
        int IMG_SHOW_TYPE_WELCOME_LONG = 29;

        //全屏图片
        int IMG_SHOW_TYPE_IMG_FULL = 34;

        int IMG_SHOW_TYPE_WEB_AD = 35;


        //开屏联动
        int IMG_SHOW_TYPE_UNITED_SCREEN = 38;


    }

    /**
     * Unlike the native listener, these callbacks carry no arguments, so one listener serves one
     * splash ad.
     */
    public interface IAdInteractionListener {
        void onAdShow();
        void onAdClicked(); //点击广告
        void onAdSkip();
        void onAdTimeOver();
    }

    /**
     * Set through setSplashUnitedAdListener. The two animation callbacks bracket the united
     * transition, and getUnitZoomRect is the host's answer to where it should zoom.
     */
    public interface IUnitedAdListener{
        void onUnitedAnimationBegin();
        void onUnitedAnimationEnd();
        int[] getUnitZoomRect();
    }

    boolean isUnitedAd();

    Map<String, Object> getOtherInfo();

    interface OtherInfoKey {
        String AD_CONTENT = "adContent";
        String IS_LANDING_PAGE_WEB_AD = "isLandingPageWebAd";
        String INFO_RESPONSE_ID = "responseId";
        String INFO_CLIENT_IP = "clientIp";
        String ON_FINISH_TO_SHOW_BOTTOM = "showOverToShowBottom";
        String AD_INFO_1 = "ad_info_1";
    }

    /**
     * 返回全屏开屏广告 View
     */
    View getFullScreenView(Drawable topLogo, Drawable bottomLogo, @Nullable IFragmentManager fragmentManager);

    /**
     * Each call replaces the listener held by the ad.
     */
    void setSplashInteractionListener(IAdInteractionListener listener);

    void setSplashUnitedAdListener(IUnitedAdListener ls);
}
