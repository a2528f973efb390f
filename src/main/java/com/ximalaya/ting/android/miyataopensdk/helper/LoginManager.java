/*
 * Drives Ximalaya OAuth sign-in, third-party sign-in, account binding and logout for the SDK UI
 * through one lazily created singleton. Login entry points rebuild the SSO handler on the current
 * top activity and start authorization with an AuthListener, whose onComplete hands the result
 * Bundle to handleAuthResult. The shared flags binding and thirdLogin, set before authorization
 * starts, pick which branch handleAuthResult takes; both are cleared on cancel or error.
 * Successful outcomes store tokens in AccessTokenManager, persist login or bind state, and send
 * local broadcasts so screens reload.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ximalaya.ting.android.miyataopensdk.R;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.BindRespData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.miyataopensdk.support.ToastUtil;
import com.ximalaya.ting.android.opensdk.auth.call.IXmlyAuthListener;
import com.ximalaya.ting.android.opensdk.auth.exception.XmlyException;
import com.ximalaya.ting.android.opensdk.auth.handler.XmlySsoHandler;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuth2AccessToken;
import com.ximalaya.ting.android.opensdk.auth.model.XmlyAuthInfo;
import com.ximalaya.ting.android.opensdk.auth.utils.AccessTokenKeeper;
import com.ximalaya.ting.android.opensdk.datatrasfer.AccessTokenManager;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.ILoginOutCallBack;
import com.ximalaya.ting.android.opensdk.httputil.XimalayaException;
import com.ximalaya.ting.android.opensdk.util.Logger;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.util.HashMap;

public class LoginManager {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private static volatile LoginManager instance;
    private XmlyAuthInfo authInfo;
    private XmlySsoHandler ssoHandler;
    /**
     * True only between loginByThird and the end of handleAuthResult; it selects the third-party
     * token path.
     */
    private boolean thirdLogin = false;
    /**
     * Set by bindWeb so the next successful authorization binds the third-party uid instead of
     * logging in; cleared in the bind branch, on cancel and on error.
     */
    private boolean binding = false;
    private XmlyAuth2AccessToken accessToken;
    /**
     * Filled by loginByThird through assignment inside the authorizeByThird call, then read by
     * handleAuthResult and bindThirdParty after the asynchronous callback.
     */
    public String thirdPartyId;
    /**
     * bindThirdParty proceeds only when this equals 3.
     */
    public int loginType;
    private String thirdPartyType;

    /**
     * Copied once from XmUISdk when the class loads, so later changes to XmUISdk.redirectUri do
     * not reach this field.
     */
    public static String redirectUri = XmUISdk.redirectUri;

    /**
     * Static so the static helpers in AuthListener and logInvalidToken can read resources; set by
     * the constructor.
     */
    private static Context appContext;

    private LoginManager(Context context) {
        appContext = context;
        try {
            // Auth info is built from CommonRequest's app key and pack id; the app key is passed
            // twice, as the key and as the last argument.
            authInfo = new XmlyAuthInfo(context, CommonRequest.getInstanse().getAppKey(), CommonRequest.getInstanse().getPackId(), redirectUri, CommonRequest.getInstanse().getAppKey());
        } catch (XimalayaException e) {
            e.printStackTrace();
        }
        // The first handler is bound to whatever activity is on top at construction; entry points
        // replace it through refreshSsoHandler.
        ssoHandler = new XmlySsoHandler(ActivityHolder.getTopActivity(), authInfo);
    }

    public static LoginManager getInstance() {
        if (instance == null) {
            synchronized (LoginManager.class) {
                if (instance == null) {
                    instance = new LoginManager(XmUISdk.getInstance().getAppContext());
                }
            }
        }
        return instance;

    }

    public void bindWeb() {
        binding = true;
        refreshSsoHandler();
        ssoHandler.authorizeWeb(new AuthListener());
    }

    /**
     * Rebinds the handler to the current top activity so authorization UI starts from a live
     * activity; with no top activity, the previous handler is kept.
     */
    private void refreshSsoHandler() {
        Activity top = ActivityHolder.getTopActivity();
        if (top != null) {
            ssoHandler = new XmlySsoHandler(top, authInfo);
        }
    }

    public XmlySsoHandler getSsoHandler() {
        return ssoHandler;
    }


    public void logout() {
        AccessTokenManager.getInstanse().loginOut(new ILoginOutCallBack() {
            @Override
            public void onSuccess() {
                // The local keeper is cleared only when a valid session is held; otherwise a "not
                // logged in" toast appears, yet the stored login info below is still removed.
                if (accessToken != null && accessToken.isSessionValid()) {
                    //destroy OAuth session
                    AccessTokenKeeper.clear(appContext);
                    accessToken = new XmlyAuth2AccessToken();

                } else {
                    ToastUtil.showLongToast(appContext.getResources().getString(R.string.tip_has_not_login));
                }
                SharedPreferencesUtil.getInstance(appContext).removeByKey(LoginManager2.LOGIN_INFO_KEY);
                LoginManager2.peekInstance().setLoginInfo(null);
                // Dropping the token listener happens on both success and failure, so token-change
                // callbacks stop after any logout attempt.
                CommonRequest.getInstanse().setITokenStateChange(null);

                Intent intent = new Intent("refresh_data_action");
                LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
            }

            @Override
            public void onFail(int code, String message) {
                CommonRequest.getInstanse().setITokenStateChange(null);
            }
        });
    }

    public void bindThirdParty() {
        // Returns without a request when no third-party id has been recorded or loginType is not
        // 3.
        if (TextUtils.isEmpty(thirdPartyId) || loginType != 3) return;
        ApiRequests.getThirdUidBindStatus(thirdPartyId, new IDataCallBack<BindRespData>() {

            @Override
            public void onSuccess(@Nullable BindRespData data) {
                if (data == null) return;
                // Only a positive bind status is written; a false result leaves any earlier stored
                // flag as it was.
                if (data.bind) {
                    SharedPreferencesUtil.getInstance(appContext).saveBoolean("isThirdLoginBind", true);
                }
            }

            @Override
            public void onError(int code, String message) {
            }
        });
    }

    public void login() {

        refreshSsoHandler();
        ssoHandler.authorizeWeb(new AuthListener());
    }

    public void loginByThird(Activity activity, String thirdId, String thirdType) {

        thirdLogin = true;
        // With no top activity, the caller's activity hosts the handler; otherwise the top
        // activity is used.
        if (ActivityHolder.getTopActivity() == null) {
            ssoHandler = new XmlySsoHandler(activity, authInfo);
        } else {
            refreshSsoHandler();
        }
        ssoHandler.authorizeByThird(thirdPartyId = thirdId, thirdPartyType = thirdType, new AuthListener());
    }

    class AuthListener implements IXmlyAuthListener {


        private static void showAuthError(XmlyException e) {
            Logger.e("sjc", appContext.getResources().getString(R.string.tip_auth_failure) + e.getMessage());
            Logger.e("sjc", "e.toString() = " + e.toString());
            ToastUtil.showLongToast("登录失败");

        }

        private static void showAuthCancel() {
            ToastUtil.showLongToast(appContext.getResources().getString(R.string.tip_auth_cancel));
        }

        @Override
        public void onCancel() {
            // Posted through TaskDispatcher so the toast is shown from the dispatcher rather than
            // directly from the SDK callback.
            TaskDispatcher.post(AuthListener::showAuthCancel);
            thirdLogin = false;
            binding = false;
        }

        @Override
        public void onComplete(Bundle values) {
            handleAuthResult(values);
            // The token-change listener is registered after every completed authorization,
            // including results whose token turns out invalid.
            XmUISdk.registerLoginTokenChangeListener();
        }

        @Override
        public void onXmlyException(XmlyException e) {
            TaskDispatcher.post(() -> showAuthError(e));
            thirdLogin = false;
            binding = false;
        }
    }

    /**
     * Parses the token and, if valid, takes one of three paths: binding true calls bindThirdUid;
     * binding false with thirdLogin false stores token, refresh token, expiry and uid; binding
     * false with thirdLogin true stores token, expiry and the third-party id and type, then checks
     * bind status. Both login paths then fetch user info.
     */
    private void handleAuthResult(Bundle values) {
        accessToken = XmlyAuth2AccessToken.parseAccessToken(values);
        if (accessToken.isSessionValid()) {
            if (!binding) {
                if (!thirdLogin) {
                    AccessTokenManager.getInstanse().setAccessTokenAndUid(accessToken.getToken(), accessToken.getRefreshToken(), accessToken.getExpiresAt(), accessToken.getUid());

                } else {
                    AccessTokenManager.getInstanse().setAccessTokenAndUidByThirdType(accessToken.getToken(), accessToken.getExpiresAt(), thirdPartyId, thirdPartyType);
                    bindThirdParty();
                }
                // User info is fetched with an empty parameter map; a null response or null data
                // leaves LoginManager2 untouched and sends no broadcast.
                ApiRequests.getUserInfo(new HashMap<>(), new IDataCallBack<ResponseData<LoginInfoModelNew>>() {

                    @Override
                    public void onSuccess(@Nullable ResponseData<LoginInfoModelNew> response) {

                        if (response == null || response.getData() == null) {
                            return;
                        }
                        LoginInfoModelNew loginInfo = response.getData();
                        LoginManager2.getInstance().setLoginInfo(loginInfo);
                        Intent intent = new Intent("refresh_data_action");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            } else {
                // Cleared before the request so a later login is not treated as a bind even if
                // this request fails.
                binding = false;
                ApiRequests.bindThirdUid(thirdPartyId, new IDataCallBack<ResponseData>() {

                    @Override
                    public void onSuccess(@Nullable ResponseData responseData) {
                        // Only response code 0 counts as bound; any other code, or an error
                        // callback, does nothing.
                        if (responseData == null || responseData.getCode() != 0) {
                            return;
                        }
                        ToastUtil.showInfoToast("绑定成功");

                        SharedPreferencesUtil.getInstance(appContext).saveBoolean("isThirdLoginBind", true);
                        Intent intent = new Intent("refresh_mine_data_action");
                        LocalBroadcastManager.getInstance(appContext).sendBroadcast(intent);
                    }

                    @Override
                    public void onError(int code, String message) {
                    }
                });
            }
        } else {
            TaskDispatcher.post(() -> logInvalidToken());
        }
        // Reset on every completed result, valid or not, so the next plain login does not take the
        // third-party path.
        thirdLogin = false;
    }

    private static void logInvalidToken() {
        Logger.e("sjc", (appContext.getResources().getString(R.string.tip_access_token_is_invalid)));
    }

}
