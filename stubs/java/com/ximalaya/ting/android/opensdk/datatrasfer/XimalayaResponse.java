/*
 * Stand-in for the open SDK's base of parsed answers.
 */
package com.ximalaya.ting.android.opensdk.datatrasfer;

public class XimalayaResponse {
}
