/*
 * Marker type with no members; RequestBuilder2 holds one as responseTag.
 */
package com.ximalaya.ting.httpclient;

public interface RequestTag {
}
