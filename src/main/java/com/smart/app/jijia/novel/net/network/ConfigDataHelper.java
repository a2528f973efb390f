/*
 * Holds one process-wide NovelConfig and refills it in place from a JSON response whose settings
 * sit under data.config, using short keys with fallback defaults. The config fetch service passes
 * the raw server text to parseConfig. Under the class lock, parseConfig sets the mode, two
 * height-to-width ratios, three integer lists, two range lists and three scalar limits on that
 * same shared object. getConfig takes the same lock but returns the live object, so callers see
 * later parses without asking again.
 */
package com.smart.app.jijia.novel.net.network;

import android.content.Context;
import android.text.TextUtils;

import com.smart.app.jijia.novel.DebugLogUtil;
import com.smart.app.jijia.novel.model.NovelConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigDataHelper {
    /**
     * The shown code only mutates this object and never reassigns it. Volatile does not guard its
     * contents; the class lock taken in both methods does.
     */
    public static volatile NovelConfig config = new NovelConfig();
    public static NovelConfig getConfig() {
        synchronized (ConfigDataHelper.class) {
            return config;
        }
    }
    /**
     * Null or empty input returns at once and keeps the previous values. If data or config is
     * absent, the JSONException is thrown before any setter runs, so the config stays unchanged.
     */
    public static void parseConfig(Context context,String nativeJson) {
        if(TextUtils.isEmpty(nativeJson)){
            return;
        }
        synchronized (ConfigDataHelper.class) {
            try {
                JSONObject jsonObject = new JSONObject(nativeJson);
                // A missing "data" or "config" object throws JSONException here, which the
                // JSONException catch below handles.
                jsonObject = jsonObject.getJSONObject("data").getJSONObject("config");
                // Defaults apply per key when the key is absent or not a number: mode 1, both
                // ratios 600:90, limit 3, max items 3000, progress 1.
                int mode = jsonObject.optInt("dhp", 1);
                String startRatio = jsonObject.optString("ra","600:90");
                String endRatio = jsonObject.optString("ba","600:90");
                JSONArray rb = jsonObject.optJSONArray("rb");
                JSONArray bb = jsonObject.optJSONArray("bb");
                JSONArray fap = jsonObject.optJSONArray("fap");
                JSONArray hap = jsonObject.optJSONArray("hap");
                JSONArray sap = jsonObject.optJSONArray("sap");
                int limit = jsonObject.optInt("cc",3);
                int maxItems = jsonObject.optInt("cf",3000);
                int progress = jsonObject.optInt("lbs",1);
                config.setMode(mode);
                // Ratio strings are width:height and are stored as height divided by width, so
                // "600:90" gives 90/600 = 0.15. Only the first two parts are read. A non-integer
                // part is caught, and that ratio keeps its earlier value.
                String[] split = startRatio.split(":");
                try{
                    if(split.length>=2){
                        int width = Integer.parseInt(split[0]);
                        int height = Integer.parseInt(split[1]);
                        if(width>=0){
                            config.setStartRatio((float) height /width);
                        }
                    }
                } catch (NumberFormatException ignored) {
                }

                 // The end ratio follows the same rule, with its own catch so a bad start ratio
                 // does not stop it from being set.
                 split = endRatio.split(":");
                try{
                    if(split.length>=2){
                        int width = Integer.parseInt(split[0]);
                        int height = Integer.parseInt(split[1]);
                        if(width>=0){
                            config.setEndRatio((float) height /width);
                        }
                    }
                } catch (NumberFormatException ignored) {
                }
                int size =0;
                if(fap!=null){
                  size = fap.length();
                }

                // Each list is cleared before it is refilled, so a missing array empties the list
                // rather than keeping the old entries. A non-numeric element becomes 0 through
                // optInt.
                config.getThresholds().clear();
                for(int i =0;i<size;i++){
                    DebugLogUtil.info("novelconfig","feed_ad_position.."+fap.optInt(i));
                    config.getThresholds().add(fap.optInt(i));
                }
                if(hap!=null){
                    size = hap.length();
                }else{
                    size = 0;
                }
                config.getPositions().clear();
                for(int i =0;i<size;i++){
                    DebugLogUtil.info("novelconfig","getRecommend_point_feed_ad_position.."
                            +hap.optInt(i));
                    config.getPositions().add(hap.optInt(i));
                }
                if(sap!=null){
                    size = sap.length();
                }else{
                    size = 0;
                }
                config.getExtraPositions().clear();
                for(int i =0;i<size;i++){
                    DebugLogUtil.info("novelconfig","search_feed_ad_position.."
                            +sap.optInt(i));
                    config.getExtraPositions().add(sap.optInt(i));
                }




                DebugLogUtil.info("novelconfig","feed_ad_position.."+config.getThresholds().size());
                config.getRanges().clear();

                // Each rb element yields a range from key i (default 0) to key s (default 1). The
                // bb array below fills the extra ranges the same way.
                size =0;
                if(rb!=null){
                    size = rb.length();
                }

                for(int i =0;i<size;i++){
                    JSONObject rangeObject = rb.optJSONObject(i);
                    int start = rangeObject.optInt("i",0);
                    int end = rangeObject.optInt("s",1);
                    NovelConfig.NovelRange range = new NovelConfig.NovelRange();
                    range.setStart(start);
                    range.setEnd(end);
                    config.getRanges().add(range);
                }

                config.getExtraRanges().clear();
                size =0;
                if(bb!=null){
                    size = bb.length();
                }

                for(int i =0;i<size;i++){
                    JSONObject rangeObject = bb.optJSONObject(i);
                    int start = rangeObject.optInt("i",0);
                    int end = rangeObject.optInt("s",1);
                    NovelConfig.NovelRange range = new NovelConfig.NovelRange();
                    range.setStart(start);
                    range.setEnd(end);
                    config.getExtraRanges().add(range);
                }
                config.setLimit(limit);
                config.setMaxItems(maxItems);
                config.setProgress(progress);
            } catch (JSONException e) {
                e.printStackTrace();
                DebugLogUtil.error("JJConfigDataHelper",e.getMessage());
            }

        }
    }
}
