package com.ximalaya.ting.android.adsdk.hybridview;

/**
 * Holds a page's URL and runs JavaScript in that page.
 */
public interface PageState {

    void evaluateJavascript(String script);

    String getUrl();

    void setUrl(String url);

}
