package com.bytedance.pangrowthsdk.proguard

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.TextView

/**
 * The new-user red packet: shows the amount on offer with a claim button and a close button, and
 * tells its listener which one was used and when it went away.
 */
class RedDialog(private val activity: Activity) {
    interface RedDialogListener {
        fun onCloseClick()

        fun onOkClick()

        fun onDismiss()
    }

    private val dialog = Dialog(activity)
    private val amountView = TextView(activity)
    private var listener: RedDialogListener? = null

    init {
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setBackgroundColor(Color.rgb(229, 60, 50))
        layout.setPadding(48, 32, 48, 32)
        val close = TextView(activity)
        close.text = "×"
        close.textSize = 22f
        close.setTextColor(Color.WHITE)
        // onCloseClick runs before dismiss, so it comes ahead of onDismiss.
        close.setOnClickListener {
            listener?.onCloseClick()
            dialog.dismiss()
        }
        val title = TextView(activity)
        title.text = "新人红包"
        title.textSize = 20f
        title.setTextColor(Color.WHITE)
        amountView.textSize = 28f
        amountView.setTextColor(Color.rgb(255, 230, 150))
        val ok = TextView(activity)
        ok.text = "立即领取"
        ok.textSize = 16f
        ok.gravity = Gravity.CENTER
        ok.setTextColor(Color.rgb(229, 60, 50))
        ok.setBackgroundColor(Color.rgb(255, 230, 150))
        ok.setPadding(48, 16, 48, 16)
        // Same order as close: onOkClick first, then onDismiss.
        ok.setOnClickListener {
            listener?.onOkClick()
            dialog.dismiss()
        }
        // Each row wraps its text: a row filling the width would take the width of the "×" alone.
        val wrap = { LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT) }
        layout.addView(close, wrap().apply { gravity = Gravity.END })
        layout.addView(title, wrap())
        layout.addView(amountView, wrap())
        layout.addView(ok, wrap())
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE)
        dialog.setContentView(layout)
        // A transparent window background leaves only the red layout visible, without the default
        // frame.
        dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        // Back and outside taps do nothing; in this class only the two buttons dismiss the dialog.
        dialog.setCancelable(false)
        // Fires after either button's own callback.
        dialog.setOnDismissListener { listener?.onDismiss() }
    }

    /** The amount is in gold coins. */
    fun setup(amount: Int, listener: RedDialogListener) {
        // Call before show, or clicks reach no listener. A second call replaces both the listener
        // and the amount.
        this.listener = listener
        amountView.text = "$amount 金币"
    }

    fun show() {
        // A finishing activity gets no dialog, and so no listener callback at all.
        if (!activity.isFinishing) dialog.show()
    }
}
