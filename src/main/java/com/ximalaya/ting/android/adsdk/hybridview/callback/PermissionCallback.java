package com.ximalaya.ting.android.adsdk.hybridview.callback;

/**
 * 权限返回执行体。
 */

public interface PermissionCallback {

    /**
     * 请求权限的结果回调。
     *
     * @param requestCode  请求码，自定义。
     * @param needGranted  需要被授予的权限
     */
    void onResult(int requestCode, String[] needGranted);
}
