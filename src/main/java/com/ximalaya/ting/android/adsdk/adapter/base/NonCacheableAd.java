/*
 * Declares no members; it serves only as a type that can be checked with instanceof.
 */
package com.ximalaya.ting.android.adsdk.adapter.base;

public interface NonCacheableAd {
}
