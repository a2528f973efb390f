package com.bytedance.pangrowthsdk.proguard

/**
 * Answer of the red-packet popup request.
 */
interface PopupListener {
    /**
     * Called with the popup's data when the request succeeds.
     */
    fun onSuccess(model: RedPopupModel)

    fun onFailed()
}
