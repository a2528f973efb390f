/*
 * Callback contract that receives a possibly null map of string parameters.
 */
package com.ximalaya.ting.android.adsdk.landingpage;

import androidx.annotation.Nullable;

import java.util.Map;

public interface DataCallback {

    void onParams(@Nullable Map<String, String> params);
}
