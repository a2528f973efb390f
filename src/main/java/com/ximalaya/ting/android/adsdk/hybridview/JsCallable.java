package com.ximalaya.ting.android.adsdk.hybridview;

/**
 * JSInterface marker interface
 */
public interface JsCallable {
}
