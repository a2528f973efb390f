package com.ximalaya.ting.android.adsdk.hybridview.callback;

import com.ximalaya.ting.android.adsdk.hybridview.view.HybridView;

/**
 * 用于拦截Url所指到的action, service等。
 */

public interface UrlInterceptor {

    /**
     * 当重定向到一个Url时，会调用该方法，自定义的逻辑可以决定是直接拦截页面重定向，还是正常重定向。
     *
     * @param view Hybrid的View。
     * @param url  原Url。
     * @return 如果拦截处理，返回true；否则返回false。
     */
    boolean shouldOverrideUrl(HybridView view, String url);
}
