package com.ximalaya.ting.android.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.click.WebTestSupport;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.INativeAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.external.XmLoadAdParams;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubs.server.AdServer;
import stubs.server.OfflineServer;
import stubs.server.StubServer;

/** Init, a native ad with its show and click reports, and the load error codes, as a host calls them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSDKNativeAdTest {

    @BeforeClass
    public static void startServer() {
        // Started once for the class; later tests in the run share this server.
        AdServer.start();
        // The SDK's trace log uploads to the offline stand-in.
        System.setProperty("trace.upload.url", OfflineServer.start() + "xrc/open/v1");
    }

    /**
     * A device's network state: a connected wifi network (Robolectric's default one has no type
     * name) and the system HTTP agent that every device sets.
     */
    public static void deviceNetwork(Application app) {
        // Set only when missing, so an agent set earlier is kept.
        if (System.getProperty("http.agent") == null) {
            System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15)");
        }
        WebTestSupport.useWifi(app);
    }

    /** Sets the SDK up as a host does (app 3001, the test environment) on a device's network; returns once its slots are in. */
    static Application initSdk() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        deviceNetwork(app);
        SDKConfig.environmentId = 1;
        AdSDK.getInstance().init(app, new SDKConfig.Builder("3001").isDebug(true).build());
        // loadedAdIds stays null until the slot list has arrived.
        await(() -> XmAdSdk.getInstance().loadedAdIds != null);
        return app;
    }

    static void await(BooleanSupplier condition) throws InterruptedException {
        await(condition, 30000);
    }

    static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        // Polls every 25 ms, so 30000 ms allows at most 1200 checks; each round idles the main
        // looper to run the callbacks the condition depends on.
        for (int i = 0; i < millis / 25 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // One last idle and check after the loop, so a condition met during the final sleep still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }

    static final class Result implements INativeAdLoadListener<INativeAd> {
        /**
         * AtomicReference and volatile because the callbacks may run on another thread than the
         * polling one.
         */
        final AtomicReference<List<INativeAd>> ads = new AtomicReference<>();
        /**
         * -1 means no error yet; any code from onLoadError marks the load as done.
         */
        volatile int code = -1;

        @Override
        public void onNativeAdLoad(List<INativeAd> list) {
            // A null list is stored as empty, so done() turns true even when the SDK passes null.
            ads.set(list == null ? Collections.<INativeAd>emptyList() : list);
        }

        @Override
        public void onLoadError(int code, String message) {
            this.code = code;
        }

        boolean done() {
            return ads.get() != null || code != -1;
        }
    }

    static Result load(Application app, String slotId) throws InterruptedException {
        return load(AdSDK.getInstance(), app, slotId);
    }

    static Result load(AdSDK sdk, Application app, String slotId) throws InterruptedException {
        Result result = new Result();
        sdk.loadNativeAd(app, new XmLoadAdParams(slotId), result);
        await(result::done);
        return result;
    }

    /** How many reports of the ad the server has had on the path (other tests share the server). */
    static long count(StubServer server, String path, String adid) {
        return server.received(path).stream().filter(r -> adid.equals(r.query.get("adid"))).count();
    }

    @Test
    public void nativeAdLoadsShowsAndReports() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        deviceNetwork(app);
        StubServer server = StubServer.get();

        // an SDK that was not initialised (the shared one may have been, by an earlier test)
        java.lang.reflect.Constructor<AdSDK> fresh = AdSDK.class.getDeclaredConstructor();
        fresh.setAccessible(true);
        Result beforeInit = load(fresh.newInstance(), app, "300101");
        // An SDK that was never initialised answers with 10003.
        assertEquals(10003, beforeInit.code);

        SDKConfig.environmentId = 1;
        AdSDK.getInstance().init(app, new SDKConfig.Builder("3001").isDebug(true).build());
        await(() -> !server.received("/xmad/adse/adx/init").isEmpty() && XmAdSdk.getInstance().loadedAdIds != null);
        assertTrue(XmAdSdk.getInstance().loadedAdIds.contains(300101L));

        // Slot 999999 is not among the loaded ids and gets 10002.
        assertEquals(10002, load(app, "999999").code);
        assertEquals(10000, load(app, "300104").code);

        Result result = load(app, "300101");
        assertEquals(2, result.ads.get().size());
        INativeAd ad = result.ads.get().get(0);
        assertEquals("Sleep Stories Weekly", ad.getTitle());
        assertEquals("Listen", ad.getButtonText());
        assertTrue(ad.getCover().endsWith("xmad/cover/3001011.png"));

        // Baselines are filtered by adid because the shared server also holds reports from other
        // tests.
        final long showsBefore = count(server, "/xmad/report/show", "3001011");
        final long clicksBefore = count(server, "/xmad/report/click", "3001011");
        final boolean[] events = new boolean[2];
        TextView title = showInHostItem(ad, events);
        await(() -> events[0]);
        await(() -> count(server, "/xmad/report/show", "3001011") > showsBefore);

        // The title is a registered click view, so clicking it should give both the click callback
        // and the click report.
        title.performClick();
        await(() -> events[1] && count(server, "/xmad/report/click", "3001011") > clicksBefore);
        assertFalse(server.received("/xmad/behavior/").isEmpty());
        assertNotNull(AdServer.bodyText(server.received("/xmad/behavior/").get(0)));
    }

    /**
     * Binds the ad to a host item that shows its title, then attaches the item, as a list does;
     * events[0] is set when the ad reports its show, events[1] when it reports a click.
     */
    static TextView showInHostItem(INativeAd ad, final boolean[] events) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XmNativeAdContainer container = new XmNativeAdContainer(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        // A fixed size gives the item a real area on screen.
        container.addView(title, new FrameLayout.LayoutParams(300, 100));
        List<View> clickViews = new ArrayList<>();
        clickViews.add(title);
        ad.bindAdToView(container, clickViews, null, new INativeAd.IAdInteractionListener() {
            @Override
            public void onAdShow(INativeAd nativeAd) {
                events[0] = true;
            }

            @Override
            public void onAdClicked(View view, INativeAd nativeAd, boolean isCreative) {
                events[1] = true;
            }

            @Override
            public void onADStatusChanged(INativeAd nativeAd) {
            }
        });
        // The 600x400 container has room for the 300x100 title, so the item has visible area once
        // attached.
        activity.setContentView(container, new FrameLayout.LayoutParams(600, 400));
        return title;
    }
}
