/* Stand-in for the closed pangrowth/luckycat SDK: the host's sign-in service. */
package com.bytedance.pangrowthsdk.luckycat.api.basic.login;

import android.content.Context;

import java.util.Map;

public interface IAccountService {
    void login(Context context, Map<String, String> extra, IRedLoginCallback callback);
}
