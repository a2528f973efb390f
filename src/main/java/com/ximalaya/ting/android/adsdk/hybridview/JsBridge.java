package com.ximalaya.ting.android.adsdk.hybridview;

import com.ximalaya.ting.android.adsdk.hybridview.model.PageStatus;

/**
 * Page-to-native bridge covering JS API checks, trusted-URL tests and stored key values.
 */
public interface JsBridge {

    void checkJsApi(ResultCallback<PageStatus> callback);

    boolean isTrustedUrl(String url);

    void putValue(String key, String value);

    void putValueIfAbsent(String key, String value);

    String getCurrentUrl();

}
