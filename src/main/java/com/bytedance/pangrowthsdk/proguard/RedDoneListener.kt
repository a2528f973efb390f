package com.bytedance.pangrowthsdk.proguard

/**
 * Answer of the red-packet claim request.
 */
interface RedDoneListener {
    /**
     * RewardDialog reads rewardNo from this model to tell success from failure.
     */
    fun onDone(model: RedDoneModel)

    fun onFailed()
}
