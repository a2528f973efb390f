package com.bytedance.pangrowthsdk.proguard

/**
 * Reward result from the done request; rewardNo 0 means success.
 */
data class RedDoneModel(
    val rewardNo: Int,
    val rewardTips: String,
    val rewardType: RewardType,
    val rewardAmount: Int,
    val showAd: Boolean,
    val adAmount: Int
)
