/*
 * Declares navigation actions supplied by the host; the two boolean methods report an outcome,
 * while the void ones take a model, a bundle id or a search word.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

import com.ximalaya.ting.android.adsdk.bridge.inner.model.AdSDKAdapterModel;

public interface IJumpStrategy {

    void iVClick(SimpleJumpModel model);

    boolean jumpNativeWebViewClick(AdSDKAdapterModel model, AnchorAlbumAd anchorAlbumAd);

    boolean jumpToDownloadListPage();

    void jumpToGameBundle(String bundleId, SimpleAdModel simpleAd);

    void jumpToSearchBrandAd(String word);
}
