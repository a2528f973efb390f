/*
 * Result of a bind query: status code, message and whether a binding exists.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

public class BindRespData {
    public int code;
    public String msg;
    public boolean bind;
}
