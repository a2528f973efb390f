package com.bytedance.pangrowthsdk.proguard

/**
 * Reward result from the done request; rewardNo 0 means success. rewardType is null for a type
 * that RewardType doesn't list.
 */
data class RedDoneModel(
    val rewardNo: Int,
    val rewardTips: String,
    val rewardType: RewardType?,
    val rewardAmount: Int,
    val showAd: Boolean,
    val adAmount: Int
)
