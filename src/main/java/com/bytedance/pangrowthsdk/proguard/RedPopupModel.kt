/*
 * Holds the popup decision and amount. The defaults pop with amount 8 and serve as the fallback.
 */
package com.bytedance.pangrowthsdk.proguard

data class RedPopupModel(
    val pop:Boolean = true,
    val amount:Int = 8
)
