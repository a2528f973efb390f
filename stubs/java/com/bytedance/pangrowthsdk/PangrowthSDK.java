/* Stand-in for the closed pangrowth/luckycat SDK: holds the signed-in account that the red-packet code hands back. */
package com.bytedance.pangrowthsdk;

import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthAccount;

public class PangrowthSDK {
    public static volatile PangrowthAccount account;

    public static void updateAccount(PangrowthAccount newAccount) {
        account = newAccount;
    }
}
