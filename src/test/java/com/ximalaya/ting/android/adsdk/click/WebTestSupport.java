package com.ximalaya.ting.android.adsdk.click;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ximalaya.ting.android.adsdk.ADActivity;
import com.ximalaya.ting.android.adsdk.AdSDK;
import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackDispatcher;
import com.ximalaya.ting.android.adsdk.dpcallback.DpCallbackListener;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import offline.resource.OfflineResourceManager;
import stubs.server.OfflineServer;
import stubs.server.StubServer;
import stubs.server.WebServer;

/** Starts the stand-in servers and the ad SDK as its host does, and loads ads from them. */
public final class WebTestSupport {
    /** The app id and home-list slot of the ad server's data (stubs/data/core/ads.json). */
    public static final String APP_ID = "3001";
    public static final String HOME_LIST_SLOT = "300101";

    private WebTestSupport() {
    }

    /** Starts the servers and inits the SDK; returns the stand-in server's base URL. */
    public static String initSdk(Application app) {
        // The base URL serves ads and landing pages. The offline server takes offline-resource
        // requests and trace uploads.
        String base = WebServer.start();
        String offline = OfflineServer.start();
        // Logs and received requests are cleared, so checks see only this test's traffic.
        OfflineServer.uploadedLogs.clear();
        StubServer.get().clearReceived();
        System.setProperty("offline.server.url", offline);
        System.setProperty("offline.server.new.url", offline);
        System.setProperty("trace.upload.url", offline + "xrc/open/v1?v=v3");
        // Set before init, so the SDK's first network read finds a connected Wi-Fi.
        useWifi(app);
        // The agent Android's runtime names itself with (a plain JVM has none).
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric Build/AP3A)");
        AdSDK.getInstance().init(app, new SDKConfig.Builder(APP_ID).isDebug(true).build());
        // The SDK starts once per process; each test has its own application, as a new process would.
        XmAdSdk.getInstance().context = app;
        // Until the config centre has loaded and taken the ad server's global config, a debug read
        // of it throws; the offline store starts on its own executor.
        JsonConfigStore store = JsonConfigStore.ConfigInstanceHolder.getInstance();
        // startCountDownDuration is a key of the ad server's global config. Requiring it means a
        // loaded config without the server's values does not pass.
        if (!waitFor(() -> store.loaded && store.jsonConfig != null && store.jsonConfig.has("startCountDownDuration")
                && OfflineResourceManager.isInitialized(), 30000)) {
            throw new AssertionError("the SDK did not finish its start: config " + store.jsonConfig
                    + ", offline store " + OfflineResourceManager.isInitialized());
        }
        return base;
    }

    /** An ad of the home list as the ad server sends it, with the given extra fields. */
    public static FeedAd homeListAd(String base, long adid, String extraJson) throws Exception {
        // If extraJson holds clickType, the link fields are left to the caller. adid, name,
        // positionName, dspPositionId and clickUrls are always overwritten.
        JSONObject json = new JSONObject(extraJson);
        json.put("adid", adid);
        json.put("name", "Sleep Stories Weekly");
        json.put("positionName", "home_list");
        json.put("dspPositionId", HOME_LIST_SLOT);
        if (!json.has("clickType")) {
            json.put("clickType", 1);
            json.put("linkType", 1);
            // link and realLink both point at the landing path. The click report URL carries the
            // ad id in its query.
            json.put("link", base + "xmad/landing/" + adid);
            json.put("realLink", base + "xmad/landing/" + adid);
        }
        json.put("clickUrls", new JSONArray().put(base + "xmad/report/click?adid=" + adid));
        FeedAd ad = new FeedAd();
        ad.fromJSON(json);
        return ad;
    }

    /** Clicks the ad as the home list does and builds the activity that the click starts. */
    public static ADActivity clickAndOpen(Application app, FeedAd ad) {
        AdClickHandler.handleClick(AdModelConverter.toAdModel(ad), null,
                new SDKAdReportModel.Builder("tingClick", ad.positionName).build(), 0);
        Intent[] started = new Intent[1];
        // Only the first activity started after the click is taken. If it is not ADActivity, the
        // helper throws instead of looking further.
        waitFor(() -> (started[0] = shadowOf(app).getNextStartedActivity()) != null, 20000);
        if (started[0] == null || !ADActivity.class.getName().equals(started[0].getComponent().getClassName())) {
            throw new AssertionError("the click started " + started[0]);
        }
        // Built from the started intent, so the activity gets the extras the click put on it.
        return Robolectric.buildActivity(ADActivity.class, started[0]).setup().get();
    }

    /** The first view of the type in the tree. */
    public static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, checking the root itself first. Returns null when no view matches.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Records what the SDK reports through DpCallbackDispatcher ("method arg,arg,..." each) while
     * still handing every call to the reporter the SDK set up.
     */
    public static List<String> recordReports() {
        // Replaces the dispatcher's delegate with a proxy that stays in place after the call. The
        // list is copy-on-write because reports may come from SDK threads. With no earlier
        // reporter, calls are only recorded.
        DpCallbackDispatcher dispatcher = DpCallbackDispatcher.SingletonHolder.getInstance();
        DpCallbackListener reporter = dispatcher.delegate;
        List<String> calls = new CopyOnWriteArrayList<>();
        dispatcher.delegate = (DpCallbackListener) Proxy.newProxyInstance(DpCallbackListener.class.getClassLoader(),
                new Class<?>[]{DpCallbackListener.class}, (proxy, method, args) -> {
                    calls.add(method.getName() + " " + (args == null ? "" : Arrays.toString(args)));
                    return reporter == null ? null : method.invoke(reporter, args);
                });
        return calls;
    }

    /** A connected Wi-Fi network, named as a device names it. */
    public static void useWifi(Application app) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Sets the type name field directly so getTypeName() returns "WIFI", as on a device.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(cm).setActiveNetworkInfo(wifi);
    }

    public interface Condition {
        boolean holds();
    }

    /** Runs the main looper and waits until the condition holds or the time is up. */
    public static boolean waitFor(Condition condition, long millis) {
        // Each round runs 20 ms of main-looper time, then sleeps 20 ms of real time so work posted
        // from other threads can land. The limit is wall-clock time. When it runs out, the looper
        // is idled once more and the condition is checked a last time. An interrupt returns false
        // at once and keeps the interrupt flag set.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.holds()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return condition.holds();
    }
}
