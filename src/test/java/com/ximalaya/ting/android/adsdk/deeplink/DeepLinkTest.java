/*
 * Checks that a deep link, on a device whose ROM version property is set, is opened through the
 * translucent shell activity and not started directly, and that the SDK reports the open. The test
 * registers an activity that resolves tingapp: links and installs the report recorder. It then
 * calls AdClickHandler.openDeepLink, builds the shell from the intent that call started, and reads
 * the intent the shell starts in turn. Driving the shell through pause, stop and destroy acts as
 * the target app coming to the front, and the recorded reports are then checked in order.
 */
package com.ximalaya.ting.android.adsdk.deeplink;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.ximalaya.ting.android.adsdk.TranslucentThemeAdActivity;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.click.WebTestSupport;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;

/** Job 3: a deep link opens through InterceptOpenAppActivity in the translucent shell. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeepLinkTest {

    @Test
    public void deepLinkOpensTheAppThroughTheTranslucentActivity() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        // An app on the device that opens the ad's links, and a ROM that intercepts app starts.
        ComponentName target = new ComponentName("com.example.audio", "com.example.audio.OpenActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(target);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tingapp");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(target, filter);
        // With this ROM version property set, the test expects the shell to be started with the
        // intercept delegate asserted below, not the link itself.
        ShadowSystemProperties.override("ro.miui.ui.version.name", "V14");

        // Installed before the link is opened, so the first recorded call is the started report
        // checked at the end.
        List<String> reports = WebTestSupport.recordReports();
        FeedAd ad = WebTestSupport.homeListAd(base, 3001013, "{}");
        // The test requires openDeepLink to answer true for a link that resolves to the registered
        // activity.
        assertTrue(AdClickHandler.openDeepLink("tingapp://open/3001013", ad.realLink, AdModelConverter.toAdModel(ad),
                new SDKAdReportModel.Builder("tingClick", ad.positionName).build(), false));
        Intent shell = shadowOf(app).getNextStartedActivity();
        assertEquals(TranslucentThemeAdActivity.class.getName(), shell.getComponent().getClassName());
        assertEquals("FixXiaomiInterceptOpenAppActivity", shell.getStringExtra(IActivity.DELEGATE_NAME_KEY));

        // setup runs create, start and resume, and the delegate starts the deep link during these,
        // so the next started intent carries the tingapp URL.
        ActivityController<TranslucentThemeAdActivity> controller =
                Robolectric.buildActivity(TranslucentThemeAdActivity.class, shell).setup();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("tingapp://open/3001013", opened.getDataString());

        // The app comes to the front: the shell stops, finishes and reports the open (99 = started,
        // 201 = opened, with the app's package).
        controller.pause().stop().destroy();
        // reports.get(0) is the first call recorded since the proxy was installed, so the started
        // report must come before any other.
        assertTrue(reports.toString(), reports.get(0).startsWith("notifyDpCallState") && reports.get(0).contains(", 99,"));
        // The package named here is the one of the activity that the filter resolved.
        assertTrue(reports.toString(), reports.toString().contains(", 201, com.example.audio,"));
    }
}
