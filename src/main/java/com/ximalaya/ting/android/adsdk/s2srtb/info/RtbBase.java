/*
 * Empty marker type that both RTB info interfaces extend as their common supertype.
 */
package com.ximalaya.ting.android.adsdk.s2srtb.info;

public interface RtbBase {
}
