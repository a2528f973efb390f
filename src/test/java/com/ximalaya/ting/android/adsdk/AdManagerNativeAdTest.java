/*
 * Two end-to-end runs of the listening SDK against the stub server on a tall Robolectric screen
 * with native graphics. The first waits for AdManager to fetch its config and slot map and for
 * XmAdSdk to report its loaded ad ids. It then loads the home page's list, window and second-index
 * ads in turn and shows one in a host item. The second serves a download ad from a rewritten
 * ads.json and a local HTTP server that holds its answer until a pause broadcast has gone out,
 * then resumes through the notification and compares the saved apk.
 */
package com.ximalaya.ting.android.adsdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.download.ApkDownloadTest;
import com.ximalaya.ting.android.adsdk.download.receiver.ReceiverConstants;
import com.ximalaya.ting.android.adsdk.download.receiver.XmDownloadNotificationBroadcast;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.helper.AdBroadcastLauncher;
import com.ximalaya.ting.android.miyataopensdk.AdManager;
import com.ximalaya.ting.android.miyataopensdk.ListenJobsTest;
import com.ximalaya.ting.android.miyataopensdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import start.ListenStart;
import start.ScreenDump;
import stubs.server.StubServer;
import stubs.server.WebServer;

/**
 * The native-ad job as the listening SDK runs it: its AdManager reads the ad config and the slots
 * from the listening service, starts the ad SDK (AdSDK.init) and loads the home page's native ads
 * (AdSDK.loadNativeAd); a loaded ad shown in the host's list reports its show.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = Application.class, qualifiers = "w400dp-h1600dp")
public class AdManagerNativeAdTest {

    @Test
    public void adManagerStartsTheSdkAndLoadsTheHomePageAds() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSDKNativeAdTest.deviceNetwork(app);
        Context host = ListenStart.setUpHost();
        StubServer server = StubServer.get();

        AdManager manager = AdManager.getInstance(host);
        // config (listening service) -> slots (listening service) -> AdSDK.init (ad service)
        AdSDKNativeAdTest.await(() -> manager.getMainInfoAd() != null
                && ReflectionHelpers.getField(manager, "slotIdsMap") != null
                && XmAdSdk.getInstance().loadedAdIds != null, 30000);
        assertTrue(XmAdSdk.getInstance().loadedAdIds.contains(300101L));
        assertTrue(!server.received("/xmad/adse/adx/init").isEmpty());

        // the home page's list and window ads (slots "1" and "2"), then the second index ("3")
        final boolean[] done = new boolean[2];
        // The loads run one after another, each awaited through its callback flag before the next
        // starts.
        manager.loadMainListAd(() -> done[0] = true);
        AdSDKNativeAdTest.await(() -> done[0], 30000);
        manager.loadSecondIndexAd(() -> done[1] = true);
        AdSDKNativeAdTest.await(() -> done[1], 30000);
        assertNotNull(manager.mainListAds);
        assertEquals(2, manager.mainListAds.size());
        assertEquals("Sleep Stories Weekly", manager.mainListAds.get(0).getTitle());
        assertEquals("Audiobook Festival", manager.mainWinAds.get(0).getTitle());
        assertEquals("Podcast Picks", manager.secondIndexAds.get(0).getTitle());
        assertEquals(3, manager.mainListShowIndex);

        // shown in the host's list: the show callback and the show report
        INativeAd ad = manager.mainListAds.get(1);
        // Counts the show reports carrying "3001012" before the show, so the later wait sees only
        // new ones.
        long showsBefore = AdSDKNativeAdTest.count(server, "/xmad/report/show", "3001012");
        final boolean[] events = new boolean[2];
        AdSDKNativeAdTest.showInHostItem(ad, events);
        // events[0] is the show callback; the report to the server is awaited separately.
        AdSDKNativeAdTest.await(() -> events[0]);
        AdSDKNativeAdTest.await(() -> AdSDKNativeAdTest.count(server, "/xmad/report/show", "3001012") > showsBefore);
    }

    /**
     * A download ad of the ad data, tapped in the listening home list, downloads its apk. Paused by
     * its notification's pause action before any progress, then resumed from its notification, it
     * keeps the app's name.
     */
    @Test
    public void aDownloadAdTappedInTheHomeListDownloadsItsApk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AdSDKNativeAdTest.deviceNetwork(app);
        // The apk's server answers once the download is paused (the stand-in's answers at once).
        byte[] apk = WebServer.generated("/harbour-player.apk", WebServer.APK_SIZE);
        CountDownLatch paused = new CountDownLatch(1);
        HttpServer apkServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool keeps a handler blocked on the latch from holding up other requests.
        apkServer.setExecutor(Executors.newCachedThreadPool());
        apkServer.createContext("/", exchange -> {
            try (OutputStream out = exchange.getResponseBody()) {
                // Waits for the pause before sending headers, so no bytes and no progress reach
                // the client first; after 30 seconds it answers anyway.
                paused.await(30, TimeUnit.SECONDS);
                exchange.sendResponseHeaders(200, apk.length);
                out.write(apk);
            } catch (IOException | InterruptedException e) {
                // a paused download stops reading
            }
        });
        apkServer.start();
        // Port 0 above let the system pick a free port, read back here for the ad's link.
        String link = "http://127.0.0.1:" + apkServer.getAddress().getPort() + "/harbour-player.apk";
        // The ad data's home list holds one download ad.
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/data/core/ads.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject ad = JsonParser.parseString("{\"name\":\"Harbour Player\",\"description\":\"Play it\",\"buttonText\":\"Get\","
                + "\"showstyle\":16,\"color\":\"#3F7FBF\",\"clickType\":1,\"linkType\":2,\"downloadAppName\":\"Harbour Player\","
                + "\"appPackageName\":\"com.example.harbour\",\"downloadProgressBarClickType\":1,\"enableDownloadPopUp\":false}").getAsJsonObject();
        ad.addProperty("link", link);
        ad.addProperty("realLink", link);
        JsonArray homeList = new JsonArray();
        homeList.add(ad);
        // Replaces the ads under "300101" with a list holding only this ad, whose link and
        // realLink point at the local server.
        data.getAsJsonObject("ads").add("300101", homeList);
        File dir = new File(app.getCacheDir(), "ads");
        dir.mkdirs();
        Files.write(new File(dir, "ads.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        // The property names the directory of the rewritten ads.json; the finally block clears it
        // and stops the server.
        System.setProperty("adsdk.data.dir", dir.getPath());
        try {
            ApkDownloadTest.installInstaller(app);
            Context host = ListenStart.setUpHost();
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, new Intent(host, MainActivity.class)).setup().get();
            // Waits until the home list shows the ad's name, then taps that text.
            ListenStart.waitFor(() -> ScreenDump.visibleTexts(activity.getWindow().getDecorView()).contains("Harbour Player"));
            ListenJobsTest.tap(activity, "Harbour Player");
            // A download entry appearing in XmDownloadTaskManager's map shows the tap started it.
            ListenStart.waitFor(() -> download() != null);

            // The notification's pause action, before the first progress.
            Intent pause = AdBroadcastLauncher.createBroadcastIntent(app, XmDownloadNotificationBroadcast.class.getName());
            pause.setAction(ReceiverConstants.DOWNLOAD_ACTION_TYPE);
            pause.putExtra(ReceiverConstants.KEY_ONLY_KEY, download().onlyKey());
            pause.putExtra(ReceiverConstants.KEY_ACTION_TYPE, ReceiverConstants.ActionType.ACTION_PAUSE);
            // Sent to the receiver by class name with the download's onlyKey and the pause action
            // type; idling the looper delivers it before the latch releases the server's answer.
            app.sendBroadcast(pause);
            shadowOf(Looper.getMainLooper()).idle();
            paused.countDown();
            ListenStart.waitFor(() -> download().status == XmDownloadInfo.Status.STOPPED);
            assertEquals(XmDownloadInfo.Status.STOPPED, download().status);
            // The paused download's notification has the resume button.
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The first notification with a content view is inflated into a throwaway parent so
            // its controls can be clicked; get() throws if there is none.
            View shown = shadowOf(nm).getAllNotifications().stream().filter(n -> n.contentView != null).findFirst().get()
                    .contentView.apply(app, new FrameLayout(app));
            // On the paused download this same control id acts as resume.
            shown.findViewById(ResourceHelper.getId(app, "xm_ad_notice_pause")).performClick();
            ListenStart.waitFor(() -> download().status == XmDownloadInfo.Status.FINISHED);
            // The saved file is named after the ad's app name plus .apk, and its bytes must equal
            // what the server sent.
            assertEquals("Harbour Player.apk", new File(download().getSavePath()).getName());
            assertArrayEquals(apk, Files.readAllBytes(Paths.get(download().getSavePath())));
        } finally {
            System.clearProperty("adsdk.data.dir");
            apkServer.stop(0);
        }
    }

    private static XmDownloadInfo download() {
        // Returns the first tracked download or null; the tests here expect a single entry, and
        // with more the choice follows the map's iteration order.
        Collection<XmDownloadInfo> all = XmDownloadTaskManager.getInstance().getInfoMap().values();
        return all.isEmpty() ? null : all.iterator().next();
    }
}
