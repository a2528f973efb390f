/*
 * Asks the server whether to show the red packet popup and delivers the answer to a PopupListener
 * on the main thread. requestPopup passes a PopupRequestTask to submitRunnable. The task issues a
 * GET, reads is_pop and pop.amount from data, and posts either onSuccess with a RedPopupModel or
 * onFailed through the main-looper handler.
 */
package com.bytedance.pangrowthsdk.proguard

import android.os.Handler
import android.os.Looper
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject

object RedPopupRequester {
    private val handler: Handler = Handler(Looper.getMainLooper())


    fun requestPopup(callback: PopupListener) {
        com.bytedance.common.utility.d.c_2.submitRunnable(PopupRequestTask(callback))
    }
    private class PopupRequestTask(val callback:PopupListener):Runnable {
        override fun run() {
            val url = LuckyCatToBConfigManager.getInstance().addCommonParams(
                        System.getProperty("luckycat.url", "https://api.service.example/") + "luckycat/open/v1/task/redpack_popup",
                true
            )
            // A null or empty reply, a nonzero err_no, or missing data each end in onFailed, which
            // RedPacketManager turns into the default popup.
            val result = LuckyCatToBConfigManager.getInstance().executeGet(20480, url)
            if (result.isNullOrEmpty()) {
                handler.post { callback.onFailed() }
            } else {
                // Malformed JSON is reported to the listener as a failure.
                val jsonRoot = try { JSONObject(result) } catch (e: org.json.JSONException) { handler.post { callback.onFailed() }; return }
                if (jsonRoot.optInt("err_no") == 0) {
                    val data = jsonRoot.optJSONObject("data")
                    if (null != data) {
                        // A missing is_pop reads as false, which makes RedPacketManager mark the
                        // popup as done.
                        val pop = data.optBoolean("is_pop")
                        val popInfo = data.optJSONObject("pop")
                        // Without a pop object is_pop still decides, with the model's default amount.
                        if (null != popInfo) {
                            // A pop object without amount gives 0, unlike the 8 used when pop is
                            // absent.
                            val amount = popInfo.optInt("amount")
                            handler.post(PopupResultRunnable(pop, amount, this))
                        } else {
                            handler.post(PopupResultRunnable(pop, RedPopupModel().amount, this))
                        }
                    } else {
                        handler.post { callback.onFailed() }
                    }
                } else {
                    handler.post { callback.onFailed() }
                }
            }
        }
        private class PopupResultRunnable (val pop:Boolean, val amount:Int, val task: PopupRequestTask): Runnable{
            override fun run() {
                val popupData = RedPopupModel(pop, amount)
                task.callback.onSuccess(popupData)
            }

        }
    }

}
