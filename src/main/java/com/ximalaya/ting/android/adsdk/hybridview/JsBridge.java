package com.ximalaya.ting.android.adsdk.hybridview;

import com.ximalaya.ting.android.adsdk.hybridview.model.PageStatus;

/**
 * Operations a hybrid page's script bridge relies on: API checks reported through a callback, URL
 * trust checks, error and call reporting, and the script path.
 */
public interface JsBridge {

    void checkJsApi(ResultCallback<PageStatus> callback);

    boolean isTrustedUrl(String url);

    void reportError(String modelName, String errorInfo);

    void reportApiCall(String url, String function);

    String getScriptPath();

}
