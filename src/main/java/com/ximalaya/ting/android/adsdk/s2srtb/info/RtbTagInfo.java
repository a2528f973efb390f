/*
 * RTB info variant that carries only a custom tag string.
 */
package com.ximalaya.ting.android.adsdk.s2srtb.info;

public interface RtbTagInfo extends RtbBase {
    //自定义tag
    String getTag();
}
