/* Stand-in for the closed pangrowth/luckycat SDK: the answer of a sign-in. */
package com.bytedance.pangrowthsdk.luckycat.api.basic.login;

import com.bytedance.pangrowthsdk.luckycat.api.mode.PangrowthAccount;

public interface IRedLoginCallback {
    void onSuccess(PangrowthAccount account);

    void onFailed();
}
