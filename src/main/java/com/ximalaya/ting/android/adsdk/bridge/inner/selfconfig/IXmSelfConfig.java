/*
 * Host configuration queried for channel, cookies, images, HTTP client, top Activity, playback
 * ids, user identity and jump handling; getOkHttpClient and getUAByWebView are marked nullable, so
 * callers must handle null.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

import android.app.Activity;

import androidx.annotation.Nullable;

public interface IXmSelfConfig {
    String getAppChannel();

    AdCookieParams getCookieParams();

    IHybridFragment getHybridFragment(SimpleJumpModel simpleJumpModel);

    IImageSource getImageSource();

    @Nullable
    Object getOkHttpClient();

    Activity getTopActivity();

    @Nullable
    String getUAByWebView();

    boolean interceptorJump(String scheme, SimpleAdModel ad);

    boolean jump(IHybridFragment hybridFragment);

    long playingAlbumId();

    long playingTrackId();

    String uid();

    String userToken();
}
