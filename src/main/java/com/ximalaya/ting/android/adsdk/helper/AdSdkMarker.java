package com.ximalaya.ting.android.adsdk.helper;

/** Marks the SDK components that ComponentRegistry holds by their interface name. */
public interface AdSdkMarker {
}
