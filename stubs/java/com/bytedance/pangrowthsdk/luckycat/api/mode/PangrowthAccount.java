/* Stand-in for the closed pangrowth/luckycat SDK: a signed-in account. */
package com.bytedance.pangrowthsdk.luckycat.api.mode;

public class PangrowthAccount {
    public final String userId;

    public PangrowthAccount(String userId) {
        this.userId = userId;
    }
}
