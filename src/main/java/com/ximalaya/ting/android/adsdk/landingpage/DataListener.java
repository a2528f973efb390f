/*
 * Subtype of DataCallback that adds no methods, so it shares the single onParams callback.
 */
package com.ximalaya.ting.android.adsdk.landingpage;

public interface DataListener extends DataCallback {

}
