/*
 * Parsed preload-material server response: a ret code, a list of AdPreloadMaterialModel entries
 * and a list of LandingPageResData entries. Each array is decoded element by element through
 * AdCommonUtils, and toJSON writes the same three keys back.
 */
package com.ximalaya.ting.android.adsdk.preload.model;

import androidx.annotation.CallSuper;

import com.ximalaya.ting.android.adsdk.base.JsonSerializable;
import com.ximalaya.ting.android.adsdk.base.util.AdCommonUtils;
import com.ximalaya.ting.android.adsdk.landingpage.LandingPageResData;

import java.util.List;

import org.json.JSONObject;

public final class PreloadMaterialResponse implements JsonSerializable {
   public int ret;
   public List<AdPreloadMaterialModel> data;
   public List<LandingPageResData> landingPageResDatas;

   private int getRet() {
      return this.ret;
   }

   private List<AdPreloadMaterialModel> getData() {
      return this.data;
   }

   private List<LandingPageResData> getLandingPageResDatas() {
      return this.landingPageResDatas;
   }

   @Override
   @CallSuper
   public final void fromJSON(JSONObject jsonObject) throws Exception {
      // A missing "ret" reads as 0, and nothing here checks its value before the lists are parsed.
      this.ret = jsonObject.optInt("ret");
      // Entries become AdPreloadMaterialModel objects, whose JSON form is the base preload fields
      // plus the four URL lists. If the key is missing, jsonToObjects receives null.
      this.data = AdCommonUtils.jsonToObjects(jsonObject.optJSONArray("data"), AdPreloadMaterialModel.class);
      this.landingPageResDatas = AdCommonUtils.jsonToObjects(jsonObject.optJSONArray("landingPageResDatas"), LandingPageResData.class);
   }

   @Override
   @CallSuper
   public final JSONObject toJSON() throws Exception {
      JSONObject jsonObject = new JSONObject();
      jsonObject.put("ret", this.ret);
      // Writes the lists through toJsonArray, mirroring the jsonToObjects calls in fromJSON.
      jsonObject.put("data", AdCommonUtils.toJsonArray(this.data));
      jsonObject.put("landingPageResDatas", AdCommonUtils.toJsonArray(this.landingPageResDatas));
      return jsonObject;
   }

   private void setRet(int ret) {
      this.ret = ret;
   }

   private void setLandingPageResDatas(List<LandingPageResData> landingPageResDatas) {
      this.landingPageResDatas = landingPageResDatas;
   }

   private void setData(List<AdPreloadMaterialModel> data) {
      this.data = data;
   }
}
