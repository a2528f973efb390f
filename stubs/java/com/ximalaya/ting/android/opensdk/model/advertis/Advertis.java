/*
 * Stand-in for the open SDK's sound-patch ad model; the stand-in player plays no ads.
 */
package com.ximalaya.ting.android.opensdk.model.advertis;

public class Advertis {
}
