package com.ximalaya.ting.android.miyataopensdk.ui.interfaces;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;

/**
 * Told when the user signs in or out.
 */
public interface LoginCallback {
    void onLogin(LoginInfoModelNew loginInfo);

    /**
     * A LoginInfoModelNew is passed on sign-out as well as on sign-in.
     */
    void onLogout(LoginInfoModelNew loginInfo);
}
