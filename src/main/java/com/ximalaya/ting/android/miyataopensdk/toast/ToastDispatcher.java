package com.ximalaya.ting.android.miyataopensdk.toast;

import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;

/**
 * Shows the prompt for VIP-only content.
 */
public class ToastDispatcher {
    public static void showVipDirect(String msg) {
        // A short toast. An empty message shows nothing.
        ToastUtil.showInfoToast(msg);
    }
}
