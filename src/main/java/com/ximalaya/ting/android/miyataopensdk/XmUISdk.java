package com.ximalaya.ting.android.miyataopensdk;

import android.content.Context;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageConfigModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageData;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager;
import com.ximalaya.ting.android.miyataopensdk.helper.LoginManager2;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.player.XmPlayerManager;

/**
 * The SDK's facade. The host app calls init once with the keys it was given, then starts
 * MainActivity; the pages reach the application context, the site's configuration and the player
 * through it.
 */
public class XmUISdk {

    /** What the host wants when the SDK's pages close. */
    public static class SdkConfig {
        public boolean exitPlayerWhenCloseUISDK;
    }

    /** The OAuth redirect address registered for the host app. */
    public static String redirectUri = "";

    private static final XmUISdk INSTANCE = new XmUISdk();

    private Context appContext;
    private final SdkConfig sdkConfig = new SdkConfig();
    private Class<?> playerActivity;

    public static XmUISdk getInstance() {
        return INSTANCE;
    }

    /**
     * Call this before any page or player call. The application context is kept, so later calls
     * need no context of their own.
     */
    public void init(Context context, String appKey, String packId, String siteId, String redirect) {
        appContext = context.getApplicationContext();
        redirectUri = redirect;
        // CommonRequest gets the keys first, since the site id and later requests go through it.
        CommonRequest.getInstanse().init(appContext, appKey, packId);
        CommonRequest.getInstanse().setSiteId(siteId);
        // the saved sign-in is loaded once here; the pages only peek at it
        LoginManager2.getInstance();
        // the ad settings load once, at start, so the home page's feed ads can be asked for
        AdManager.getInstance(appContext);
    }

    public Context getAppContext() {
        return appContext;
    }

    public SdkConfig getSdkConfig() {
        return sdkConfig;
    }

    /** Connects the player; the given activity is the one playback leads back to. */
    public void initPlayer(Class<?> activityClass) {
        playerActivity = activityClass;
        // Needs init first, because appContext is null before it.
        XmPlayerManager.getInstance(appContext).init(true);
    }

    public void exitPlayer() {
        // Only pauses playback. The player stays connected.
        XmPlayerManager.getInstance(appContext).pause();
    }

    /** The site's configuration from the last home page answer, or null before the first one. */
    public static HomePageConfigModel getConfigModel() {
        // Read from the request cache, with no network call.
        HomePageData data = ApiRequests.getCachedSiteHome();
        return data == null ? null : data.getHomePageConfigModel();
    }

    /** Signs the user out when the server no longer takes the access token. */
    public static void registerLoginTokenChangeListener() {
        // The callback only logs out, so it should be registered after init.
        CommonRequest.getInstanse().setITokenStateChange(() -> LoginManager.getInstance().logout());
    }
}
