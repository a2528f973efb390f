/*
 * Plain data holder for a Js component's name, version, download URL, size, checksum and local
 * path.
 */
package com.ximalaya.ting.android.adsdk.hybridview.model;

/**
 * Js组件相关信息类。
 */

public final class ComponentInfo {
    public String componentName;
    public String version;
    public String downloadUrl;
    public long size;
    public String checksum;
    public String localPath;
}
