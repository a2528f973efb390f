/*
 * Sends the red packet done request and hands the parsed result to a RedDoneListener on the main
 * thread. requestRedDone wraps the listener in a RedDoneTask and passes it to submitRunnable; the
 * task builds the URL, posts an empty JSON body and parses the reply. Every outcome, success or
 * failure, goes through the shared main-looper handler, so listener methods always run on the main
 * thread.
 */
package com.bytedance.pangrowthsdk.proguard

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

object RedDoneRequester {
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun requestRedDone(callback:RedDoneListener) {
        com.bytedance.common.utility.d.c_2.submitRunnable(RedDoneTask(callback))
    }
    private class RedDoneTask(val callback:RedDoneListener):Runnable {
        override fun run() {
            // The luckycat.url system property can replace the base URL; addCommonParams then
            // appends the shared request parameters.
            val url = LuckyCatToBConfigManager.getInstance().addCommonParams(
                System.getProperty("luckycat.url", "https://api.service.example/") + "luckycat/open/v1/task/done/redpack_popup",
                true
            )
            val result = LuckyCatToBConfigManager.getInstance().executePost(20480, url, JSONObject())
            if (result.isNullOrEmpty()) {
                handler.post { callback.onFailed() }
            } else {
                // Malformed JSON is reported to the listener as a failure.
                val jsonRoot = try { JSONObject(result) } catch (e: org.json.JSONException) { handler.post { callback.onFailed() }; return }
                if (jsonRoot.optInt("err_no") == 0) {
                    val data = jsonRoot.optJSONObject("data")
                    // When err_no is 0 but data is missing, the request is reported as failed.
                    if (null != data) {
                        val rewardNo =  data.optInt("reward_no")
                        val rewardTips = data.optString("reward_tips")
                        val rewardType = data.optString("reward_type")
                        val rewardAmount = data.optInt("reward_amount")
                        val showAd = data.optBoolean("is_ad")
                        // A missing ad object gives 100, but an ad object without amount gives 0,
                        // since optInt defaults to 0.
                        val adAmount = data.optJSONObject("ad")?.optInt("amount") ?: 100;
                        // reward_type is matched to a RewardType name ignoring case, and an empty
                        // or unlisted type becomes null. The runnable keeps this task so it can
                        // reach the listener.
                        handler.post(RedDoneRunnable(
                            rewardNo,
                            rewardTips,
                            RewardType.values().firstOrNull { it.name.equals(rewardType, true) },
                            rewardAmount,
                            showAd,
                            adAmount,
                            this))
                    } else {
                        handler.post { callback.onFailed() }
                    }
                } else {
                    handler.post { callback.onFailed() }
                }
            }
        }
        /**
         * Carries the parsed fields to the main thread and builds the model there before calling
         * onDone.
         */
        private class RedDoneRunnable (
            val rewardNo:Int,
            val rewardTips:String,
            val rewardType:RewardType?,
            val rewardAmount:Int,
            val showAd:Boolean,
            val adAmount:Int,
            val task:RedDoneTask): Runnable{
            override fun run() {
                val redDoneModel = RedDoneModel(
                    rewardNo,
                    rewardTips,
                    rewardType,
                    rewardAmount,
                    showAd,
                    adAmount
                )
                task.callback.onDone(redDoneModel)
            }
        }
    }
}
