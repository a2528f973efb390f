/*
 * Keeps the signed-in user's profile in one process-wide instance. The constructor restores the
 * profile from JSON stored in shared preferences under LOGIN_INFO_KEY. setLoginInfo replaces the
 * profile, tells registered LoginCallback listeners when a profile appears or disappears, and
 * writes it back. Whether the user is logged in comes from AccessTokenManager rather than from the
 * stored profile, and login and logout requests are handed to LoginManager.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.google.gson.Gson;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.ui.interfaces.LoginCallback;
import com.ximalaya.ting.android.miyataopensdk.support.JsonTask;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.util.BaseUtil;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class LoginManager2 {

    /**
     * Read by loadLoginInfo and written by setLoginInfo; an empty string stored under this key
     * means no profile.
     */
    public static String LOGIN_INFO_KEY = "loginforesult_new";
    private volatile static LoginManager2 instance;
    /**
     * volatile so that a profile set on one thread is seen by readers on other threads.
     */
    private volatile LoginInfoModelNew loginInfo;
    /**
     * A CopyOnWriteArrayList, so each notification loop in setLoginInfo walks a snapshot even if a
     * callback adds or removes listeners.
     */
    private List<LoginCallback> listeners = new CopyOnWriteArrayList<>();

    private Context context;

    private LoginManager2(Context context) {
        this.context = context;
        loadLoginInfo();
    }

    /**
     * Double-checked locking on the volatile field creates the instance at most once. The first
     * call needs XmUISdk to already hold the application context, because the constructor reads
     * stored login info through it.
     */
    public static LoginManager2 getInstance() {
        if (instance == null) {
            synchronized (LoginManager2.class) {
                if (instance == null) {
                    instance = new LoginManager2(XmUISdk.getInstance().getAppContext());
                }
            }
        }
        return instance;
    }

    @NonNull
    public static LoginManager2 peekInstance() {
        return instance;
    }

    public static boolean isLoggedIn() {
        return AccessTokenManager.getInstanse().hasLogin();
    }

    public static void login() {
        LoginManager.getInstance().login();
    }

    /**
     * Requires an access token first, so a cached profile marked VIP still gives false once the
     * token is gone. It reads the profile through peekInstance, so getInstance must have created
     * the singleton earlier.
     */
    public static boolean isVip2() {
        if (!isLoggedIn()) {
            return false;
        }

        if (peekInstance().getLoginInfo() != null) {
            return peekInstance().getLoginInfo().isVip();
        }
        return false;
    }

    @WorkerThread
    private void loadLoginInfo() {
        // Empty or missing JSON leaves loginInfo null, which matches the empty string setLoginInfo
        // saves when the profile is cleared.
        String loginJson = SharedPreferencesUtil.getInstance(context).getString(LOGIN_INFO_KEY);
        if (!TextUtils.isEmpty(loginJson)) {
            Gson gson = new Gson();
            loginInfo = gson.fromJson(loginJson, LoginInfoModelNew.class);
        }
    }

    /**
     * A null context makes this do nothing; otherwise logout is requested only when a token
     * exists.
     */
    public static void logoutIfLoggedIn(Context context) {
        if (context == null) {
            return;
        }

        if (LoginManager2.isLoggedIn()) {
            LoginManager.getInstance().logout();
        }
    }

    @Nullable
    public LoginInfoModelNew getLoginInfo() {
        return loginInfo;
    }

    public void setLoginInfo(@Nullable LoginInfoModelNew loginInfo) {
        if (context == null) {
            return;
        }
        // Outside the main process only the in-memory field changes: no listener fires and nothing
        // is persisted.
        if (!BaseUtil.isMainProcess(context)) {
            this.loginInfo = loginInfo;
            return;
        }
        // Only a change from a profile to null, or from null to a profile, notifies listeners.
        // Replacing one profile with another, or null with null, fires nothing but is still stored
        // and persisted below.
        if (this.loginInfo != null && loginInfo == null) {
            if (listeners != null) {
                LoginInfoModelNew old = this.loginInfo;
                // Cleared before onLogout runs, so a listener that reads getLoginInfo already sees
                // null while it receives the old profile as the argument.
                this.loginInfo = null;
                Iterator<LoginCallback> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    LoginCallback callback = iterator.next();
                    if (callback != null) {
                        callback.onLogout(old);
                    } else {
                        iterator.remove();
                    }
                }
            }
        } else if (this.loginInfo == null && loginInfo != null) {
            if (listeners != null) {
                Iterator<LoginCallback> it = listeners.iterator();
                // Set before onLogin runs, so listeners that call getLoginInfo see the new
                // profile.
                this.loginInfo = loginInfo;
                while (it.hasNext()) {
                    LoginCallback callback = it.next();
                    if (callback != null) {
                        callback.onLogin(loginInfo);
                    } else {
                        it.remove();
                    }
                }
            }
        }
        this.loginInfo = loginInfo;

        try {
            // A profile is handed to JsonTask and the resulting string is saved in its callback; a
            // null profile saves an empty string at once. An exception on either path is printed
            // and swallowed, and the in-memory value stays updated.
            if (this.loginInfo != null) {
                JsonTask.execute(peekInstance().getLoginInfo(), new JsonTask.Callback() {
                    @Override
                    public void onResult(String result) {
                        SharedPreferencesUtil.getInstance(context).saveString(LOGIN_INFO_KEY, result);
                    }
                });

            } else {
                SharedPreferencesUtil.getInstance(context).saveString(LoginManager2.LOGIN_INFO_KEY, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeListener(LoginCallback callback) {
        if (listeners == null) {
            return;
        }

        if (listeners.contains(callback)) {
            listeners.remove(callback);
        }
    }

    /**
     * Duplicate registrations are ignored, and the list is recreated if it was null.
     */
    public void addListener(LoginCallback callback) {
        if (listeners == null) {
            listeners = new CopyOnWriteArrayList<>();
        }

        if (!listeners.contains(callback)) {
            listeners.add(callback);
        }
    }
}
