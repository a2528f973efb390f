package com.ximalaya.ting.android.common;

/**
 * Types of the log upload call.
 */
public final class UploadHelper {
    /** An upload's extra argument; callers pass null. */
    public static final class Placeholder {
    }
}
