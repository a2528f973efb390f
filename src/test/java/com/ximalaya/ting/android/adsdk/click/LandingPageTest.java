/*
 * Drives one ad click end to end under Robolectric and checks what the user sees and what the SDK
 * reports. WebTestSupport starts the servers and the SDK, builds a home-list ad whose link points
 * at the server's landing path, clicks it and builds the ADActivity that the click starts. The
 * test then calls the WebView's client callbacks by hand and checks the progress bar, the title,
 * the load report, the handling of an app link and the close button. The report recorder is
 * installed before the click, so calls made while the page loads are captured.
 */
package com.ximalaya.ting.android.adsdk.click;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.ADActivity;
import com.ximalaya.ting.android.adsdk.TranslucentThemeAdActivity;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.model.FeedAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** Job 1: a click on an ad opens its landing page from the stand-in in ADActivity; app links ask first. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LandingPageTest {

    @Test
    public void clickOpensTheLandingPageWithTitleProgressAndClose() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Blocks until the config centre and the offline store are ready, and throws an
        // AssertionError otherwise, so every later step can rely on both.
        String base = WebTestSupport.initSdk(app);
        // With empty extras, homeListAd fills in clickType 1 and points link and realLink at base
        // + "xmad/landing/3001011", which the URL check below expects.
        FeedAd ad = WebTestSupport.homeListAd(base, 3001011, "{}");

        List<String> reports = WebTestSupport.recordReports();
        // Fails with an AssertionError if the click starts nothing within 20 s, or starts
        // something other than ADActivity.
        ADActivity activity = WebTestSupport.clickAndOpen(app, ad);
        WebView webView = WebTestSupport.find(activity.getWindow().getDecorView(), WebView.class);
        String url = shadowOf(webView).getLastLoadedUrl();
        // Only the prefix is checked, so anything appended after the landing path still passes;
        // the URL itself is the message shown on failure.
        assertTrue(url, url.startsWith(base + "xmad/landing/3001011"));

        // The WebView engine's callbacks, as a device gives them while the page loads.
        WebViewClient client = shadowOf(webView).getWebViewClient();
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        client.onPageStarted(webView, url, null);
        chrome.onProgressChanged(webView, 40);
        ProgressBar progress = activity.findViewById(ResourceHelper.getId(activity, "hybrid_loading_progressbar"));
        // The chrome client's progress value reaches the bar unchanged: 40 in, 40 shown.
        assertEquals(40, progress.getProgress());
        client.onPageFinished(webView, url);
        chrome.onReceivedTitle(webView, "Sleep Stories Weekly");
        TextView title = activity.findViewById(ResourceHelper.getId(activity, "comp_actionbar_title"));
        assertEquals("Sleep Stories Weekly", title.getText().toString());

        // The page's load is reported (state 0 = loaded, load type 200 = online) with its URL.
        assertTrue(reports.toString(), WebTestSupport.waitFor(() -> reports.toString().contains("notifyModelDetail"), 20000));
        // recordReports stores each call as the method name plus Arrays.toString of its args, so
        // the arguments appear comma-separated and this substring pins three adjacent arguments
        // followed by the URL.
        assertTrue(reports.toString(), reports.toString().contains(", 0, 0, 200, " + url + ","));

        // A link into another app is not followed at once: a translucent page is started to ask.
        PackageInfo audioApp = new PackageInfo();
        audioApp.packageName = "com.example.audio";
        audioApp.applicationInfo = new ApplicationInfo();
        audioApp.applicationInfo.packageName = "com.example.audio";
        audioApp.applicationInfo.nonLocalizedLabel = "Audio App";
        // Installing the package with a label makes it known to the package manager, and the
        // filter below makes its activity resolve tingapp: links.
        shadowOf(app.getPackageManager()).installPackage(audioApp);
        ComponentName opener = new ComponentName("com.example.audio", "com.example.audio.OpenActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(opener);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("tingapp");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(opener, filter);
        // Draining the queue of started activities drops the ADActivity start and any other
        // earlier starts, so the next read belongs to the link alone.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // earlier starts
        }
        client.shouldOverrideUrlLoading(webView, "tingapp://open/3001011");
        Intent ask = shadowOf(app).getNextStartedActivity();
        assertEquals(TranslucentThemeAdActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("TranslucentActivity", ask.getStringExtra(IActivity.DELEGATE_NAME_KEY));
        // No second start was queued, so the target app was not opened directly.
        assertNull(shadowOf(app).getNextStartedActivity());

        activity.findViewById(ResourceHelper.getId(activity, "comp_actionbar_close")).performClick();
        // The finish may be posted to the main looper, which waitFor runs; its boolean result is
        // ignored here and checked by the assertion that follows.
        WebTestSupport.waitFor(activity::isFinishing, 10000);
        assertTrue(activity.isFinishing());
    }
}
