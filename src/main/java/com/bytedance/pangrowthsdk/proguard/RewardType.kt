package com.bytedance.pangrowthsdk.proguard

/**
 * What a red-packet reward is paid in.
 */
enum class RewardType {
    /**
     * The only unit RewardDialog names; any other type would show a bare amount.
     */
    GOLD
}
