/*
 * Supplied by the host through HybridSdk.init to fill an ImageView from a URL.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

import android.widget.ImageView;

public interface ImageLoader {

    void loadImage(ImageView imageView, String url);

}
