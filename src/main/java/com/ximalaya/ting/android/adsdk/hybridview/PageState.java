package com.ximalaya.ting.android.adsdk.hybridview;

/**
 * The title and URL of the page that a HybridPageHost is showing.
 */
public interface PageState {

    void setTitle(String title);

    String getTitle();

    void setUrl(String url);

}
