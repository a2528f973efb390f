/*
 * JSON-serializable pair of an integer id and a version, used as the element type of
 * PreloadCacheState.cachedMaterials.
 */
package com.ximalaya.ting.android.adsdk.preload.model;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;

import org.json.JSONObject;

public class CachedMaterial implements JsonSerializable {
   private int id;
   private int version;

   private int getId() {
      return this.id;
   }

   private int getVersion() {
      return this.version;
   }

   @Override
   @CallSuper
   public void fromJSON(JSONObject jsonObject) throws Exception {
      this.id = jsonObject.optInt("id");
      this.version = jsonObject.optInt("version");
   }

   @Override
   @CallSuper
   public JSONObject toJSON() throws Exception {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("id", this.id);
      jsonObject.put("version", this.version);
      return jsonObject;
   }

   private void setId(int id) {
      this.id = id;
   }

   private void setVersion(int version) {
      this.version = version;
   }

   /**
    * Leaves id and version at 0 until fromJSON or the setters fill them.
    */
   public CachedMaterial() {
   }

   public CachedMaterial(int id, int version) {
      this.id = id;
      this.version = version;
   }
}
