/*
 * Base preload record holding an ad id, a start/end window, a version, a priority and two flags.
 * Each field round-trips through JSON under a key of its own name. Subclasses extend fromJSON and
 * toJSON, calling these first, to add their own keys.
 */
package com.ximalaya.ting.android.adsdk.preload.model;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;

import org.json.JSONObject;

public class BasePreloadMaterialModel implements JsonSerializable {
   public int adId;
   public long startAt;
   public long endAt;
   public int version;
   public int priority;
   public boolean isOldPreload;
   public boolean allIsDownloaded;

   public BasePreloadMaterialModel() {
      // Objects built in code start at priority 100. fromJSON overwrites it, and a missing
      // "priority" key yields 0 rather than 100.
      this.priority = 100;
   }

   private void setAdId(int adId) {
      this.adId = adId;
   }

   private void setEndAt(long endAt) {
      this.endAt = endAt;
   }

   private void setPriority(int priority) {
      this.priority = priority;
   }

   private void setStartAt(long startAt) {
      this.startAt = startAt;
   }

   private void setVersion(int version) {
      this.version = version;
   }

   private int getAdId() {
      return this.adId;
   }

   private long getStartAt() {
      return this.startAt;
   }

   private long getEndAt() {
      return this.endAt;
   }

   private int getVersion() {
      return this.version;
   }

   private int getPriority() {
      return this.priority;
   }

   private boolean isOldPreload() {
      return this.isOldPreload;
   }

   /**
    * Only this method and fromJSON set the flag, and there is no method here that clears it. In
    * AdPreloadMaterialModel.copyFrom, a source with this flag set keeps its priority from being
    * copied.
    */
   private void markOldPreload() {
      this.isOldPreload = true;
   }

   private boolean isAllIsDownloaded() {
      return this.allIsDownloaded;
   }

   private void setAllIsDownloaded(boolean allIsDownloaded) {
      this.allIsDownloaded = allIsDownloaded;
   }

   @Override
   @CallSuper
   public void fromJSON(JSONObject jsonObject) throws Exception {
      this.adId = jsonObject.optInt("adId");
      this.startAt = jsonObject.optLong("startAt");
      this.endAt = jsonObject.optLong("endAt");
      this.version = jsonObject.optInt("version");
      this.priority = jsonObject.optInt("priority");
      this.isOldPreload = jsonObject.optBoolean("isOldPreload");
      this.allIsDownloaded = jsonObject.optBoolean("allIsDownloaded");
   }

   @Override
   @CallSuper
   public JSONObject toJSON() throws Exception {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("adId", this.adId);
      jsonObject.put("startAt", this.startAt);
      jsonObject.put("endAt", this.endAt);
      jsonObject.put("version", this.version);
      jsonObject.put("priority", this.priority);
      jsonObject.put("isOldPreload", this.isOldPreload);
      jsonObject.put("allIsDownloaded", this.allIsDownloaded);
      return jsonObject;
   }

   @Override
   public String toString() {
      return "BasePreloadMaterialModel{" + "adId=" + this.adId + ", startAt=" + this.startAt + ", endAt=" + this.endAt + ", version=" + this.version + ", priority=" + this.priority + ", isOldPreload=" + this.isOldPreload + ", allIsDownloaded=" + this.allIsDownloaded + '}';
   }
}
