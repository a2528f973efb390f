/*
 * Runs the new-user red packet flow on top of RedPopupRequester and RedDoneRequester. init or
 * showDialog stores the activity and asks the server whether to pop. handlePopupResult shows a
 * RedDialog with this object as its listener, and an OK click either claims the reward at once or
 * logs in first. The claim result is shown in a RewardDialog and reported as an event. All state
 * lives in this singleton: requesting blocks overlapping popup requests, shouldTryShow is
 * persisted in preferences, and activityRef and dialogCallback hold the latest target for results.
 */
package com.bytedance.pangrowthsdk.proguard

import android.app.Activity
import android.content.Context
import android.util.Log
import com.bytedance.common.utility.Logger
import com.bytedance.pangrowthsdk.PangrowthManager
import com.bytedance.pangrowthsdk.PangrowthSDK
import com.bytedance.pangrowthsdk.config.RedConfig
import com.bytedance.pangrowthsdk.luckycat.api.RedPackageSDK
import com.bytedance.pangrowthsdk.luckycat.api.basic.login.IRedLoginCallback
import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthAccount
import com.bytedance.ug.product.luckycat.impl.config.LuckyCatToBConfigManager
import org.json.JSONObject
import java.lang.ref.WeakReference

object RedPacketManager : RedDialog.RedDialogListener {

    private val TAG = "RedManager"
    private var requesting = false
    private var dialogCallback: RedConfig.IRedDialogCallback?= null
    private var activityRef : WeakReference<Activity> ?= null
    /**
     * Starts true and is reloaded from preferences in init. It becomes false once markRedShown
     * runs.
     */
    private var shouldTryShow = true;

    private fun requestPopup() {
        if (!shouldTryShow) {
            dialogCallback?.notShow(RedConfig.IRedDialogCallback.Reason.SHOWN_BEFORE)
            Logger.d(TAG, "red packet shown before, not show this time")
            return
        }
        // A second call while a request is in flight is ignored, and dialogCallback is not
        // notified.
        if (requesting) {
            return
        }
        requesting = true
        RedPopupRequester.requestPopup(PopupRequestCallback())
    }

    private fun markRedShown() {
        shouldTryShow = false
        // Writes the same flag that init reads, so the popup stays suppressed across process
        // restarts. A null editor leaves only the in-memory flag set.
        val editor = LuckyCatToBConfigManager.getInstance().getAppContext().getSharedPreferences("pangrowth_reward", Context.MODE_PRIVATE)?.edit()
        if (editor != null) {
            editor.putBoolean("should_try_show_red", false)
            editor.apply()
        }
    }

    private class PopupRequestCallback: PopupListener {
        override fun onSuccess(model: RedPopupModel) {
            Logger.d(TAG, "requestPopup success, $model")
            handlePopupResult(model)
        }

        override fun onFailed() {
            Logger.d(TAG, "requestPopup fail, use default config")
            // A failed popup request falls back to the RedPopupModel defaults, which pop with
            // amount 8, so the dialog still shows.
            handlePopupResult(RedPopupModel())
        }

    }

    private class RedDoneCallback (private val reference:WeakReference<Activity>, val fromApp:Boolean): RedDoneListener {
        override fun onDone(model: RedDoneModel) {
            reference.get()?.let {
                if (it.isDestroyed || it.isFinishing) {
                    return
                }
                val rewardDialog = RewardDialog(it)
                rewardDialog.showReward(model)
                val msgObj = JSONObject()
                msgObj.put("path", if (fromApp) "app" else "coin")
                // is_success is 1 only when rewardNo is 0. path is app only for claims made after
                // the OK-click login. Direct calls to receiveRedPacketAndShowDialog, including a
                // logged-in OK click, report coin.
                msgObj.put("is_success", if (model.rewardNo != 0) 0 else 1)
                RedPackageSDK.onEventV3("new_user_task_success_show", msgObj)
            }
        }

        override fun onFailed() {
        }

    }

    /**
     * requesting is cleared once the result arrives, so after one popup is shown, later calls are
     * told it was shown before.
     */
    private fun handlePopupResult(model: RedPopupModel) {
        if (!model.pop) {
            markRedShown()
            requesting = false
            dialogCallback?.notShow(RedConfig.IRedDialogCallback.Reason.DONE_BEFORE)
            return
        }
        requesting = false
        activityRef?.get()?.let {
            if (it.isDestroyed || it.isFinishing) {
                dialogCallback?.notShow(RedConfig.IRedDialogCallback.Reason.NO_ACTIVITY)
                return@handlePopupResult
            }
            val redDialog  = RedDialog(it)
            // The dialog gets amount times 100, so the default 8 becomes 800.
            redDialog.setup(model.amount*100, this)
            redDialog.show()
            markRedShown()
            dialogCallback?.onShow()
            val msgObj = JSONObject()
            msgObj.put("path", "app")
            RedPackageSDK.onEventV3("new_user_task_show", msgObj)
        }
    }

    fun init(context:Context) {
        shouldTryShow = LuckyCatToBConfigManager.getInstance().getAppContext().getSharedPreferences("pangrowth_reward", Context.MODE_PRIVATE)?.getBoolean("should_try_show_red", true) ?: true;
        // The != false comparison treats a missing config anywhere in the chain as auto-show
        // enabled.
        if (PangrowthManager.getInstance().pangrowthConfig?.redConfig?.redPacketConfig?.autoShowRedPacket()!=false) {
            if (context is Activity) {
                activityRef = WeakReference(context);
                requestPopup()
            } else {
                Logger.e(TAG,"如果您希望自动弹出新人红包，初始化时传入的context必须为activity context")
            }
        }
    }

    fun receiveRedPacketAndShowDialog(context: Context) {
        if (context is Activity) {
            requestRedDone(context, false)
        } else {
            Log.e(TAG,"receiveRedPacketAndShowDialog not activity context?")
        }
    }

    override fun onCloseClick() {
        dialogCallback?.onCloseClick()
    }

    override fun onOkClick() {
        dialogCallback?.onOkClick()
        val msgObj = JSONObject()
        msgObj.put("path", "app")
        RedPackageSDK.onEventV3("new_user_task_click", msgObj)
        if (LuckyCatToBConfigManager.getInstance().isLogin) {
            activityRef?.get()?.let { receiveRedPacketAndShowDialog(it) }
        } else {
            // If the user is not logged in, RedLoginCallback claims the reward after a successful
            // login. It uses the activity in activityRef at that time, not necessarily this one.
            activityRef?.get()?.let { RedPackageSDK.login(it, HashMap(), RedLoginCallback()) }
        }

    }

    override fun onDismiss() {
        dialogCallback?.onDismiss()
    }

    /**
     * Replaces any earlier callback and activity. The result of a request already in flight is
     * delivered to these new values.
     */
    fun showDialog(activity: Activity, callback: RedConfig.IRedDialogCallback) {
        dialogCallback = callback
        activityRef = WeakReference(activity);
        requestPopup()
    }

    private class RedLoginCallback : IRedLoginCallback {
        override fun onSuccess(account: PangrowthAccount?) {
            PangrowthSDK.updateAccount(account)
            activityRef?.get()?.let {
                requestRedDone(it, true)
            }
        }

        override fun onFailed() {
        }
    }

    private fun requestRedDone(activity: Activity, fromApp:Boolean) {
        RedDoneRequester.requestRedDone(RedDoneCallback(WeakReference(activity), fromApp))
    }
}
