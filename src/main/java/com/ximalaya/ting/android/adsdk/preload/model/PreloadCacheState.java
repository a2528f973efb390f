/*
 * Snapshot of the preload cache: its capacity, the amount used, a material count, and lists of
 * cached materials and cached offline resources. fromJSON and toJSON map each field to a key of
 * the same name. The two lists become JSON arrays of their element objects through AdCommonUtils.
 * The three counters are stored as given and are not checked against the lists or against each
 * other.
 */
package com.ximalaya.ting.android.adsdk.preload.model;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import java.util.List;

import org.json.JSONObject;

public final class PreloadCacheState implements JsonSerializable {
   public int cacheCapacity;
   public int cacheUsed;
   public int cachedMaterialCount;
   public List<CachedMaterial> cachedMaterials;
   public List<CachedOfflineRes> cachedOfflineRes;

   private int getCacheCapacity() {
      return this.cacheCapacity;
   }

   private int getCacheUsed() {
      return this.cacheUsed;
   }

   private int getCachedMaterialCount() {
      return this.cachedMaterialCount;
   }

   private List<CachedMaterial> getCachedMaterials() {
      return this.cachedMaterials;
   }

   private List<CachedOfflineRes> getCachedOfflineRes() {
      return this.cachedOfflineRes;
   }

   @Override
   @CallSuper
   public final void fromJSON(JSONObject jsonObject) throws Exception {
      this.cacheCapacity = jsonObject.optInt("cacheCapacity");
      this.cacheUsed = jsonObject.optInt("cacheUsed");
      this.cachedMaterialCount = jsonObject.optInt("cachedMaterialCount");
      // Each array element becomes a CachedMaterial. If the key is missing, jsonToObjects receives
      // null.
      this.cachedMaterials = AdCommonUtils.jsonToObjects(jsonObject.optJSONArray("cachedMaterials"), CachedMaterial.class);
      // Same pattern for CachedOfflineRes elements under the "cachedOfflineRes" key.
      this.cachedOfflineRes = AdCommonUtils.jsonToObjects(jsonObject.optJSONArray("cachedOfflineRes"), CachedOfflineRes.class);
   }

   @Override
   @CallSuper
   public final JSONObject toJSON() throws Exception {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("cacheCapacity", this.cacheCapacity);
      jsonObject.put("cacheUsed", this.cacheUsed);
      jsonObject.put("cachedMaterialCount", this.cachedMaterialCount);
      // Both lists go through toJsonArray, the counterpart of the jsonToObjects calls in fromJSON.
      jsonObject.put("cachedMaterials", AdCommonUtils.toJsonArray(this.cachedMaterials));
      jsonObject.put("cachedOfflineRes", AdCommonUtils.toJsonArray(this.cachedOfflineRes));
      return jsonObject;
   }

   private void setCacheCapacity(int cacheCapacity) {
      this.cacheCapacity = cacheCapacity;
   }

   private void setCacheUsed(int cacheUsed) {
      this.cacheUsed = cacheUsed;
   }

   private void setCachedMaterialCount(int cachedMaterialCount) {
      this.cachedMaterialCount = cachedMaterialCount;
   }

   private void setCachedMaterials(List<CachedMaterial> cachedMaterials) {
      this.cachedMaterials = cachedMaterials;
   }

   private void setCachedOfflineRes(List<CachedOfflineRes> cachedOfflineRes) {
      this.cachedOfflineRes = cachedOfflineRes;
   }
}
