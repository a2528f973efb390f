package com.ximalaya.ting.android.adsdk.external.feedad;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ximalaya.ting.android.adsdk.external.INativeAd;

import java.util.Map;

/**
 * 渲染好的模板广告
 * <p>
 * 比SDK广告抽象多一些常用的接口
 * eg: onclose  等等
 */
public interface IExpressFeedAd {

    //绑定到view上面 去展示广告 由广告自己渲染view
    //View 展示以及交互接口回调
    void bindExpressAdToView(@NonNull ViewGroup adContainer, @NonNull IExpressAdInteractionListener interactionListener);



    //数据上报使用
    Map<String, String> getOtherInfo();


    /**
     * Keys for the map returned by getOtherInfo(); the string values are the names the map uses,
     * so renaming one changes the reported data.
     */
    interface OtherInfoKey {
        String SHOW_STYLE = "showStyle";
        String AD_USER_TYPE = "adUserType";
        String ANCHOR_PROMOTE_TYPE = "anchorPromoteType";
        String ANCHOR_PROMOTE_ID = "anchorPromoteId";

        String AD_ID = "adId";
    }

    //广告交互事件回调，广告被点击、关闭、显示等会通过此接口将事件传递给上层
    interface IExpressAdInteractionListener {

        /**
         * 广告被点击
         * @param view   点击的View 可以为空
         * @param nativeAd 广告信息  也可以是空
         * @param isDetailsPage  是否是详情页
         */
        void onAdClicked(@Nullable View view, INativeAd nativeAd, boolean isDetailsPage);

        /***
         * 广告被关闭
         *
         */
        void onAdClose();

        /***
         * 广告展示
         * @param ad
         */
        void onAdShow(INativeAd ad);

        //渲染失败
        void onAdRenderFail();
    }
}
