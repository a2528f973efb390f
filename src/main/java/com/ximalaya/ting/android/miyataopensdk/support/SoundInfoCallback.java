package com.ximalaya.ting.android.miyataopensdk.support;

/**
 * A callback for the playing sound's details, taken as a plain object.
 */
@SuppressWarnings("rawtypes")
public interface SoundInfoCallback extends DataCallback {
}
