package com.ximalaya.ting.android.adsdk.hybridview;

/**
 * 标记需要返回给Js端的响应类型。
 */

public interface ResponseMarker {
}
