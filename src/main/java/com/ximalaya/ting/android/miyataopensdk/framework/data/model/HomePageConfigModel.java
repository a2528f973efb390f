/*
 * Home-page feature switches and login configuration. hasNoPm and hasPm classify the login setup
 * by combining loginType with an isThirdLoginBind flag, read from shared preferences on every
 * call.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class HomePageConfigModel {
    public boolean soundPatch;
    public boolean dockTab;
    public int loginType;
    public boolean jumpToHomePage;
    public boolean backInSecondaryPage;
    public int fmVersion;
    public int numOfComments;
    public boolean showComment;
    public boolean toastInTrackPage;
    public boolean toastInAlbumDetailPage;
    public List<Integer> loginModes;

    /**
     * Source-only constants for loginType; nothing is kept at runtime, so loginType stays a plain
     * int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface LoginType {
        int NO_ACCOUNT = 1;
        int THIRD_WITHOUT_BIND = 2;
        int THIRD_WITH_BIND = 3;
        int AUTH_LOGIN = 4;
    }

    /**
     * True for third-party login without binding, or third-party login with binding while the
     * stored flag is false. For example, loginType 3 with the flag false gives true here and false
     * from hasPm.
     */
    public boolean hasNoPm() {
        boolean isThirdLoginBind = SharedPreferencesUtil.getInstance(CommonRequest.getInstanse().getContext()).getBoolean("isThirdLoginBind");
        return loginType == LoginType.THIRD_WITHOUT_BIND ||
                (loginType == LoginType.THIRD_WITH_BIND && !isThirdLoginBind);
    }

    /**
     * Opposite of hasNoPm only for types 2 to 4. With NO_ACCOUNT (1), or any value outside 1 to 4,
     * both methods return false.
     */
    public boolean hasPm() {
        boolean isThirdLoginBind = SharedPreferencesUtil.getInstance(CommonRequest.getInstanse().getContext()).getBoolean("isThirdLoginBind");
        return (loginType == LoginType.THIRD_WITH_BIND && isThirdLoginBind) ||
                (loginType == LoginType.AUTH_LOGIN);
    }

}
