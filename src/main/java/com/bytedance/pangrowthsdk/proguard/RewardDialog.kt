/*
 * Shows the outcome of a red-packet claim in a white dialog with one message and a dismiss button.
 */
package com.bytedance.pangrowthsdk.proguard

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Tells the user what the red-packet claim brought: the reward, or the server's tips when the
 * claim did not succeed (reward number other than 0).
 */
class RewardDialog(private val activity: Activity) {
    private val dialog = Dialog(activity)

    fun showReward(model: RedDoneModel) {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setBackgroundColor(Color.WHITE)
        layout.setPadding(48, 32, 48, 32)
        val message = TextView(activity)
        message.textSize = 18f
        message.setTextColor(Color.rgb(34, 34, 34))
        // Reward number 0 is success: rewardAmount 50 of type GOLD reads as a congratulation for
        // 50 with the gold-coin unit, and any other type gets no unit.
        message.text = if (model.rewardNo == 0) {
            "恭喜获得 ${model.rewardAmount} ${if (model.rewardType == RewardType.GOLD) "金币" else ""}"
        } else {
            // On failure the server's tips are shown, or a fixed failure text when the tips are
            // empty.
            model.rewardTips.ifEmpty { "领取失败" }
        }
        val ok = TextView(activity)
        ok.text = "知道了"
        ok.textSize = 16f
        ok.setTextColor(Color.rgb(229, 60, 50))
        ok.setPadding(48, 24, 48, 8)
        ok.setOnClickListener { dialog.dismiss() }
        layout.addView(message)
        layout.addView(ok)
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        // Not shown over a finishing activity, whose window is going away.
        if (!activity.isFinishing) dialog.show()
    }
}
