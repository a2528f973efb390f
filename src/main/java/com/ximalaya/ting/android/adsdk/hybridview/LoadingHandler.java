/*
 * A single hook, used to hide a loading indicator.
 */
package com.ximalaya.ting.android.adsdk.hybridview;

public interface LoadingHandler {

    void hide();

}
