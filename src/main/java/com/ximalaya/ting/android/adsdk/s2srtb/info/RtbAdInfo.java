/*
 * Contract for an RTB ad source that exposes the DSP position id, name, request address and token.
 */
package com.ximalaya.ting.android.adsdk.s2srtb.info;

public interface RtbAdInfo extends RtbBase {
    //dsp广告位id
    String getDspPositionId();
    //dsp名称
    String getDspName();
    //dsp请求地址
    String getDspUrl();
    // 返回dsp广告Token
    String getDspToken();
}
