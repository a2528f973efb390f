/*
 * JSON-serializable pair of a long id and a resource id, used as the element type of
 * PreloadCacheState.cachedOfflineRes.
 */
package com.ximalaya.ting.android.adsdk.preload.model;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;

import org.json.JSONObject;

public class CachedOfflineRes implements JsonSerializable {
   /**
    * Package-private, so other classes in this package can read and write them directly.
    */
   long id;
   long resId;

   private long getId() {
      return this.id;
   }

   private long getResId() {
      return this.resId;
   }

   /**
    * The only constructor, and it requires both values.
    */
   public CachedOfflineRes(long id, long resId) {
      this.id = id;
      this.resId = resId;
   }

   @Override
   public void fromJSON(JSONObject jsonObject) throws Exception {
      // Missing keys read as 0 through optLong.
      this.id = jsonObject.optLong("id");
      this.resId = jsonObject.optLong("resId");
   }

   @Override
   public JSONObject toJSON() throws Exception {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("id", this.id);
      jsonObject.put("resId", this.resId);
      return jsonObject;
   }

   private void setId(long id) {
      this.id = id;
   }

   private void setResId(long resId) {
      this.resId = resId;
   }
}
