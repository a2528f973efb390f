/*
 * Holds a page URL and a status number that starts at 0; both fields are public and can also be
 * reached through private getters and setters.
 */
package com.ximalaya.ting.android.adsdk.hybridview.model;

/**
 * 浏览器中访问某个页面的结果信息。
 */

public final class PageStatus {

    public String url;
    public int status = 0;

    public PageStatus(String url) {
        this.url = url;
    }

    private String getUrl() {
        return url;
    }

    private void setUrl(String url) {
        this.url = url;
    }

    private int getStatus() {
        return status;
    }

    private void setStatus(int status) {
        this.status = status;
    }
}
