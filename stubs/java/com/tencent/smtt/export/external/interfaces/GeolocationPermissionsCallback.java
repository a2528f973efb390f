/* Stand-in for the Tencent X5 WebView SDK (com.tencent.smtt), which is not served by a registry: a plain
 * layer over android.webkit.WebView with the members the ad SDK calls. */
package com.tencent.smtt.export.external.interfaces;

public interface GeolocationPermissionsCallback {
    void invoke(String origin, boolean allow, boolean retain);
}
