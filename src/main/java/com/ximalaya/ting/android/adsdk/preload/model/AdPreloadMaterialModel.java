/*
 * Preload record for one ad's material, adding image, dynamic, video and zip URL lists to the base
 * fields. fromJSON and toJSON call the base versions first, then read or add the four list keys on
 * the same JSONObject, so they must stay in step with BasePreloadMaterialModel. isSameContent
 * compares only the ad id and the four lists.
 */
package com.ximalaya.ting.android.adsdk.preload.model;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;

import java.util.List;

import org.json.JSONObject;

public class AdPreloadMaterialModel extends BasePreloadMaterialModel implements JsonSerializable {
   public List<String> imgUrls;
   public List<String> dynamicUrls;
   public List<String> videoUrls;
   public List<String> zipUrls;

   private void setZipUrls(List<String> zipUrls) {
      this.zipUrls = zipUrls;
   }

   private void setImgUrls(List<String> imgUrls) {
      this.imgUrls = imgUrls;
   }

   private void setDynamicUrls(List<String> dynamicUrls) {
      this.dynamicUrls = dynamicUrls;
   }

   private void setVideoUrls(List<String> videoUrls) {
      this.videoUrls = videoUrls;
   }

   private List<String> getZipUrls() {
      return this.zipUrls;
   }

   private List<String> getImgUrls() {
      return this.imgUrls;
   }

   private List<String> getDynamicUrls() {
      return this.dynamicUrls;
   }

   private List<String> getVideoUrls() {
      return this.videoUrls;
   }

   @Override
   @CallSuper
   public void fromJSON(JSONObject jsonObject) throws Exception {
      super.fromJSON(jsonObject);
      // For a missing or non-array key, optJSONArray returns null, and that null is handed to
      // jsonToStringList as is.
      this.dynamicUrls = AdCommonUtils.jsonToStringList(jsonObject.optJSONArray("dynamicUrls"));
      this.imgUrls = AdCommonUtils.jsonToStringList(jsonObject.optJSONArray("imgUrls"));
      this.videoUrls = AdCommonUtils.jsonToStringList(jsonObject.optJSONArray("videoUrls"));
      this.zipUrls = AdCommonUtils.jsonToStringList(jsonObject.optJSONArray("zipUrls"));
   }

   @Override
   @CallSuper
   public JSONObject toJSON() throws Exception {
      // Starts from the base object, so the base keys and these list keys end up in one JSON
      // object.
      JSONObject jsonObject = super.toJSON();
      jsonObject.put("dynamicUrls", AdCommonUtils.stringListToJson(this.dynamicUrls));
      jsonObject.put("imgUrls", AdCommonUtils.stringListToJson(this.imgUrls));
      jsonObject.put("videoUrls", AdCommonUtils.stringListToJson(this.videoUrls));
      jsonObject.put("zipUrls", AdCommonUtils.stringListToJson(this.zipUrls));
      return jsonObject;
   }

   @Override
   public String toString() {
      return super.toString() + " AdPreloadMaterialModel{" + "imgUrls=" + this.imgUrls + ", dynamicUrls=" + this.dynamicUrls + ", videoUrls=" + this.videoUrls + ", zipUrls=" + this.zipUrls + "} ";
   }

   /**
    * Copies the schedule, the URL lists and, unless the source is marked old preload, its
    * priority. adId, version and the flags are not copied. The lists are shared by reference, not
    * cloned. For example, a source with isOldPreload true and priority 5 leaves this object's
    * priority unchanged.
    */
   private AdPreloadMaterialModel copyFrom(AdPreloadMaterialModel another) {
      if (another != null) {
         this.startAt = another.startAt;
         this.endAt = another.endAt;
         if (!another.isOldPreload) {
            this.priority = another.priority;
         }

         this.imgUrls = another.imgUrls;
         this.zipUrls = another.zipUrls;
         this.dynamicUrls = another.dynamicUrls;
         this.videoUrls = another.getVideoUrls();
      }

      return another;
   }

   /**
    * True for the same reference. Otherwise true only when the adIds match and all four lists
    * match under listsEqual. startAt, endAt, priority and version play no part.
    */
   public static boolean isSameContent(AdPreloadMaterialModel o1, AdPreloadMaterialModel o2) {
      return o1 == o2 || o1.adId == o2.adId && AdCommonUtils.listsEqual(o1.imgUrls, o2.getImgUrls()) && AdCommonUtils.listsEqual(o1.zipUrls, o2.getZipUrls()) && AdCommonUtils.listsEqual(o1.videoUrls, o2.getVideoUrls()) && AdCommonUtils.listsEqual(o1.dynamicUrls, o2.getDynamicUrls());
   }
}
