/*
 * Static helpers for the hybrid host. One maps a title-bar icon key to a drawable resource name.
 * The other sends a share link through the system chooser. JUMP_MODEL_KEY is the key under which
 * the jump model travels in intent extras and fragment arguments.
 */
package com.ximalaya.ting.android.adsdk.hybridhost;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig.SimpleShareData;
import com.ximalaya.ting.android.adsdk.hybridview.HybridSdk;

public final class HybridUtils {

    /**
     * Null or empty gives null. Six known keys map to fixed drawable names. Any other key is
     * returned unchanged only if HybridSdk resolves it to a drawable id above zero; otherwise the
     * generic more icon is used. Example: "buy" gives the shopping-cart name, and an unknown key
     * with no drawable gives the more icon.
     */
    public static String getShareIconName(String icon) {
        if (TextUtils.isEmpty(icon)) {
            return null;
        }
        if ("search".equals(icon)) {
            return "xm_ad_host_ic_search_normal";
        } else if ("scan".equals(icon)) {
            return "xm_ad_component_icon_nav_saoyisao_normal";
        } else if ("share".equals(icon)) {
            return "xm_ad_host_image_share";
        } else if ("more".equals(icon)) {
            return "xm_ad_host_titlebar_more";
        } else if ("camera".equals(icon)) {
            return "xm_ad_component_icon_camera";
        } else if ("buy".equals(icon)) {
            return "xm_ad_component_icon_shoppingcart_pink_normal";
        }
        int resId = HybridSdk.getResourceId(icon, "drawable");
        if (resId > 0) {
            return icon;
        }
        return "xm_ad_host_titlebar_more";
    }

    public static final String JUMP_MODEL_KEY = "jumpModel";

    public static void shareLink(Activity activity, SimpleShareData shareData) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareData.getLinkUrl());
        // The chooser title falls back to a fixed text when the link title is empty.
        AdCommonUtils.startActivitySafely(activity, Intent.createChooser(sendIntent, TextUtils.isEmpty(shareData.getLinkTitle()) ? "分享" : shareData.getLinkTitle()));
    }
}
