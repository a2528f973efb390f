/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which is not served by a registry: a plain
 * layer over android.webkit.WebView with the members the ad SDK calls. */
package com.tencent.smtt.sdk;

public class WebSettings {
    private final android.webkit.WebSettings s;

    WebSettings(android.webkit.WebSettings s) { this.s = s; }

    public void setBuiltInZoomControls(boolean v) { s.setBuiltInZoomControls(v); }

    public void setSaveFormData(boolean v) { s.setSaveFormData(v); }

    /** The system setting is gone since API 33; X5 keeps the call, which does nothing here. */
    public void setSavePassword(boolean v) { }

    public void setJavaScriptEnabled(boolean v) { s.setJavaScriptEnabled(v); }

    public void setSupportZoom(boolean v) { s.setSupportZoom(v); }

    public void setLoadWithOverviewMode(boolean v) { s.setLoadWithOverviewMode(v); }

    public void setUseWideViewPort(boolean v) { s.setUseWideViewPort(v); }

    public void setDatabaseEnabled(boolean v) { s.setDatabaseEnabled(v); }

    public void setGeolocationEnabled(boolean v) { s.setGeolocationEnabled(v); }

    public void setAllowFileAccess(boolean v) { s.setAllowFileAccess(v); }

    public void setDomStorageEnabled(boolean v) { s.setDomStorageEnabled(v); }

    public void setJavaScriptCanOpenWindowsAutomatically(boolean v) { s.setJavaScriptCanOpenWindowsAutomatically(v); }

    public void setMediaPlaybackRequiresUserGesture(boolean v) { s.setMediaPlaybackRequiresUserGesture(v); }

    public void setMixedContentMode(int mode) { s.setMixedContentMode(mode); }

    /** The system app cache is gone since API 33; X5 keeps the calls, which do nothing here. */
    public void setAppCacheEnabled(boolean v) { }

    public void setAppCachePath(String path) { }

    public void setTextZoom(int zoom) { s.setTextZoom(zoom); }

    public String getUserAgentString() { return s.getUserAgentString(); }

    public void setUserAgentString(String ua) { s.setUserAgentString(ua); }

    public void setCacheMode(int mode) { s.setCacheMode(mode); }
}
