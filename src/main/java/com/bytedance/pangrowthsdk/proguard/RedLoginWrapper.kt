/*
 * Wraps an IAccountService and forwards every login to it. When the login comes from the red
 * packet entry, it swaps in its own callback, which stores the account and then claims the reward
 * and shows its dialog if the context is still reachable.
 */
package com.bytedance.pangrowthsdk.proguard

import android.content.Context
import com.bytedance.pangrowthsdk.PangrowthSDK
import com.bytedance.pangrowthsdk.luckycat.api.basic.login.IAccountService
import com.bytedance.pangrowthsdk.luckycat.api.basic.login.IRedLoginCallback
import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthAccount
import java.lang.ref.WeakReference

internal class RedLoginWrapper(private val realAccountService: IAccountService): IAccountService {

    override fun login(context: Context, extra: Map<String, String>?, redCallback: IRedLoginCallback?) {
        var callback = redCallback
        if (extra?.get("enter_from") == "pangle_red_packet") {
            // The caller's callback is not passed on here. The context is held weakly so that a
            // pending login doesn't keep it alive.
            callback = RedLoginCallback(WeakReference(context))
        }
        realAccountService.login(context, extra, callback)
    }

     private class RedLoginCallback(private val reference: WeakReference<Context>) : IRedLoginCallback {
        override fun onSuccess(account: PangrowthAccount?) {
            PangrowthSDK.updateAccount(account)
            reference.get()?.let {
                RedPacketManager.receiveRedPacketAndShowDialog(it)
            }
        }

        override fun onFailed() {
        }

    }
}
