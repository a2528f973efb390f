/*
 * Rewrites a video URL; VideoSource applies it in its constructor.
 */
package com.ximalaya.ting.android.adsdk.base.video;

public interface UrlProcessor {
    String transform(String url);
}
