/*
 * Combines the extended event callbacks and the full-screen query in one type.
 */
package com.ximalaya.ting.android.adsdk.base.video;

public interface FullScreenPlayerCallback extends ExtendedPlayerCallback, ExtendedFullScreenCallback {
}
