/*
 * Holds four public snake_case fields with no constructor logic or methods.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

public class SoundWaveRecord {
   public String response_id;
   public long album_id;
   public int dimension;
   public int times;
}
