/*
 * Checks that the ad manager's lifecycle calls move AppLifecycle's recorded phase and reach the
 * sources of a position. A GDT banner for F434 is loaded first, so the destroy call can be seen
 * removing its view. Deinit is then shown to drop a banner request until init runs again. A second
 * test sends pause, resume and destroy for an unconfigured position to each source manager and
 * passes if none of them throws.
 */
package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import com.smart.system.advertisement.task.AppLifecycle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

/**
 * Job 6: onPause, onResume, onWindowFocusChanged and onDestroy reach the managers of a position's
 * sources (the GDT banner is torn down on destroy); after deinit every ad call is dropped until
 * init runs again.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleJobTest {

    @Test
    public void lifecycleCallsReachTheSourcesAndDeinitStopsAdCalls() throws Exception {
        // Loads the shared config that position F434 comes from.
        AdTestSupport.ensureConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-slot array the listener from BannerJobTest.keepLoaded fills. The test reads slot 0
        // to see whether a load arrived.
        final AdBaseView[] loaded = new AdBaseView[1];
        JJAdManager.AdEventListener listener = BannerJobTest.keepLoaded(loaded);
        JJAdManager.getInstance().getBannerAdView(activity, "11", "F434", listener);
        // One drain of the main looper is enough for the banner load to deliver its view.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(BannerJobTest.findText(loaded[0], "GDT ad gdt_banner_434") != null);

        List<String> ids = Collections.singletonList("F434");
        // After each call, the AppLifecycle singleton's phase must match it: PAUSE, then RESUME,
        // then DESTROY. Window focus changes no phase that is checked here.
        JJAdManager.getInstance().onPause(ids);
        assertEquals(AppLifecycle.LifecyclePhase.PAUSE, AppLifecycle.getInstance().getState());
        JJAdManager.getInstance().onResume(ids);
        assertEquals(AppLifecycle.LifecyclePhase.RESUME, AppLifecycle.getInstance().getState());
        JJAdManager.getInstance().onWindowFocusChanged(true, ids);
        JJAdManager.getInstance().onDestroy(ids);
        assertEquals(AppLifecycle.LifecyclePhase.DESTROY, AppLifecycle.getInstance().getState());
        // The destroy reached the GDT source: its text is gone from the banner view loaded before.
        assertNull("the GDT banner view was destroyed", BannerJobTest.findText(loaded[0], "GDT ad gdt_banner_434"));

        Context context = RuntimeEnvironment.getApplication();
        JJAdManager.getInstance().deinit(context);
        // Clearing the slot first means a null after the request can only come from the request
        // being dropped.
        loaded[0] = null;
        JJAdManager.getInstance().getBannerAdView(activity, "11", "F434", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull("no ad after deinit", loaded[0]);

        // Init runs again on the same singleton, and the same request now gets a view.
        JJAdManager.getInstance().init(context, false, false, "");
        JJAdManager.getInstance().getBannerAdView(activity, "11", "F434", listener);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(loaded[0] != null);
    }

    /** pause, resume and destroy for a position the config does not list leave each manager as it is. */
    @Test
    public void managersPassOverAPositionWithoutConfig() throws Exception {
        AdTestSupport.ensureConfig();
        // One instance of each source manager, held as the shared AdManagerBase type so each gets
        // the same three calls.
        com.smart.system.advertisement.manager.AdManagerBase[] managers = {
                com.smart.system.advertisement.gdt.GdtAdManager.getInstance(),
                com.smart.system.advertisement.bmob.BmobAdManager.getInstance(),
                com.smart.system.advertisement.express2.TTAdManagerAdapter.getInstance(),
                com.smart.system.advertisement.express3.TtMoreAdManager.getInstance(),
                com.smart.system.advertisement.oppo.OppoAdManager.getInstance(),
                com.smart.system.advertisement.sigmob.SigmobAdManager.getInstance(),
                com.smart.system.advertisement.feed2.UmengAdManager.getInstance(),
                com.smart.system.advertisement.express.ExpressAdManager.getInstance(),
                com.smart.system.advertisement.jd.JdAdProvider.getInstance(),
                com.smart.system.advertisement.vivo.VivoAdManager.getInstance(),
                com.smart.system.advertisement.vivodraw.VivoDrawAdManager.getInstance()};
        // X999 is in no config, so each manager must pass over the id; the test fails only on an
        // exception.
        for (com.smart.system.advertisement.manager.AdManagerBase manager : managers) {
            manager.pause("X999");
            manager.resume("X999");
            manager.destroy("X999");
        }
    }
}
