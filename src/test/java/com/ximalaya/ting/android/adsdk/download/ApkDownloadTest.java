/*
 * Follows a download ad from click to install under Robolectric, with the SDK set up by
 * WebTestSupport against the shared server that serves generated apk bytes. downloadAd builds ads
 * whose link points at an apk path, and AdClickHandler.handleClick starts the download that
 * XmDownloadTaskManager tracks. Tests poll its state or the files on disk, then read
 * notifications, started activities and broadcasts through shadows. installInstaller registers an
 * activity that opens apk content, so the install intent has a target. Other tests cover resuming
 * from a partial temp file, opening an app that is already installed, and how popups and the
 * landing progress bar join and leave the manager's task listeners, read by reflection.
 */
package com.ximalaya.ting.android.adsdk.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.ADActivity;
import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.bridge.IActivity;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.download.dialog.DownloadDialogManager;
import com.ximalaya.ting.android.adsdk.download.receiver.ReceiverConstants;
import com.ximalaya.ting.android.adsdk.helper.AdBroadcastLauncher;
import com.ximalaya.ting.android.adsdk.click.AdClickHandler;
import com.ximalaya.ting.android.adsdk.click.WebTestSupport;
import com.ximalaya.ting.android.adsdk.download.task.XmDownloadTaskManager;
import com.ximalaya.ting.android.adsdk.external.bean.XmDownloadInfo;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.view.XmAdWebBottomProgressView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import stubs.server.StubServer;
import stubs.server.WebServer;

/** Job 4: a download ad's click downloads the apk from the stand-in, notifies, and installs it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ApkDownloadTest {

    /**
     * The MIME type of an apk, matched against the install intent's type.
     */
    static final String APK_TYPE = "application/vnd.android.package-archive";

    /** The device's package installer, which opens apks. */
    public static void installInstaller(Application app) throws Exception {
        // Maps the .apk extension to the apk type, so a saved file's type can be found from its
        // name.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("apk", APK_TYPE);
        ComponentName installer = new ComponentName("com.android.packageinstaller", "com.android.packageinstaller.InstallStart");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        // The filter accepts ACTION_VIEW on content URIs of the apk type, the form an install
        // through a FileProvider takes.
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataType(APK_TYPE);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
    }

    static FeedAd downloadAd(String base, long adid) throws Exception {
        // The apk path carries the ad id, so each test downloads its own file and counts its own
        // requests.
        String apk = base + "web/apk/app-" + adid + ".apk";
        // link and realLink both point at the apk. The app name feeds the notification and the
        // saved file name, the package name is what the installed check looks for, and the
        // download popup flag is off.
        return WebTestSupport.homeListAd(base, adid, "{\"clickType\":1,\"linkType\":2,\"link\":\"" + apk
                + "\",\"realLink\":\"" + apk + "\",\"downloadAppName\":\"Audio App " + adid
                + "\",\"appPackageName\":\"com.example.audio" + adid + "\",\"enableDownloadPopUp\":false}");
    }

    /** The broadcast that a tap on a button of the download's notification sends. */
    static Intent notificationTap(Context context, String onlyKey, int actionType) {
        // Built by the SDK's own launcher, aimed at its notification receiver, so the test sends
        // what a tap on a notification button would.
        Intent tap = AdBroadcastLauncher.createBroadcastIntent(context,
                "com.ximalaya.ting.android.adsdk.download.receiver.XmDownloadNotificationBroadcast");
        tap.setAction(ReceiverConstants.DOWNLOAD_ACTION_TYPE);
        // The download's only key tells the receiver which task the tap is for; the action type
        // picks install or opening the download center.
        tap.putExtra(ReceiverConstants.KEY_ONLY_KEY, onlyKey);
        tap.putExtra(ReceiverConstants.KEY_ACTION_TYPE, actionType);
        return tap;
    }

    /** Who the download manager tells of task events; it has no public view of them. */
    static List<?> taskListeners() throws Exception {
        // Reflection on the private taskListeners field of the manager singleton; renaming that
        // field breaks these tests.
        Field listeners = XmDownloadTaskManager.class.getDeclaredField("taskListeners");
        listeners.setAccessible(true);
        return (List<?>) listeners.get(XmDownloadTaskManager.getInstance());
    }

    @Test
    public void clickDownloadsNotifiesAndInstalls() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        installInstaller(app);
        // Ad id 3001015 is used only by this test, so the file, the request count and the
        // notification title are its own.
        FeedAd ad = downloadAd(base, 3001015);

        AdClickHandler.handleClick(AdModelConverter.toAdModel(ad), null,
                new SDKAdReportModel.Builder("tingClick", ad.positionName).build(), 0);
        XmDownloadInfo[] done = new XmDownloadInfo[1];
        // Polls for up to 60 s until a task for this ad id reaches FINISHED, keeping its info for
        // the checks below.
        assertTrue(WebTestSupport.waitFor(() -> {
            for (XmDownloadInfo info : XmDownloadTaskManager.getInstance().getInfoMap().values()) {
                if (info.adId == 3001015 && info.status == XmDownloadInfo.Status.FINISHED) {
                    done[0] = info;
                }
            }
            return done[0] != null;
        }, 60000));
        File apk = new File(done[0].getSavePath());
        // The file on disk has the full size the server serves, and it was fetched in a single
        // request.
        assertEquals(WebServer.APK_SIZE, apk.length());
        assertEquals(1, StubServer.get().received("/web/apk/app-3001015.apk").size());

        // The finished download's notification names the app.
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        StringBuilder titles = new StringBuilder();
        // Gathers every posted notification title, so the message on failure lists what was there.
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            titles.append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(';');
        }
        assertTrue(titles.toString(), titles.toString().contains("Audio App 3001015"));

        // The finished apk goes to the installer through the SDK's FileProvider.
        Intent install = null;
        // Drains the queue of started activities and keeps the last apk view intent, skipping any
        // other activity the click started.
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(i.getAction()) && APK_TYPE.equals(i.getType())) {
                install = i;
            }
        }
        assertNotNull(install);
        // The URI comes from the provider named after the app's package plus
        // ".adsdk.fileProvider", with read permission granted so the installer can open it.
        assertEquals(app.getPackageName() + ".adsdk.fileProvider", install.getData().getAuthority());
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // A tap on the notification's install button starts the installer once.
        app.sendBroadcast(notificationTap(app, done[0].onlyKey(), ReceiverConstants.ActionType.ACTION_INSTALL));
        // Running the main looper lets the notification receiver handle the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        // Counts apk intents across the whole queue, so a second start of the installer would fail
        // the check.
        int installs = 0;
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            installs += APK_TYPE.equals(i.getType()) ? 1 : 0;
        }
        assertEquals(1, installs);

        // A tap on the progress notification opens the download center, which lists the download.
        app.sendBroadcast(notificationTap(app, done[0].onlyKey(), ReceiverConstants.ActionType.ACTION_OPEN_DOWNLOAD_CENTER));
        Intent[] center = new Intent[1];
        // The center is started from a receiver, so the test polls the queue for up to 10 s.
        WebTestSupport.waitFor(() -> (center[0] = shadowOf(app).getNextStartedActivity()) != null, 10000);
        // The center runs inside the SDK's ADActivity, chosen by the delegate name extra.
        assertEquals("XmAdDownloadListActivity", center[0].getStringExtra(IActivity.DELEGATE_NAME_KEY));
        ADActivity list = Robolectric.buildActivity(ADActivity.class, center[0]).setup().get();
        // The list reads the downloads off the main thread.
        int titleId = ResourceHelper.getId(list, "xm_ad_rv_item_tv_title");
        // Waits for the first row's title to fill, since the list loads off the main thread.
        WebTestSupport.waitFor(() -> list.findViewById(titleId) != null
                && ((TextView) list.findViewById(titleId)).getText().length() > 0, 10000);
        TextView title = list.findViewById(titleId);
        // The row shows the saved file's name: the app name plus ".apk".
        assertEquals("Audio App 3001015.apk", title.getText().toString());
    }

    @Test
    public void aPartDownloadedBeforeResumesWithARange() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        installInstaller(app);
        FeedAd ad = downloadAd(base, 3001016);
        // Half of the apk is on disk from an earlier, interrupted download.
        byte[] all = WebServer.generated("/web/apk/app-3001016.apk", WebServer.APK_SIZE);
        File dir = new File(app.getCacheDir(), "xm_ad_download");
        dir.mkdirs();
        // The partial file sits in xm_ad_download under the cache dir, named after the app with a
        // ".temp" suffix; the download uses it as its starting point.
        try (FileOutputStream out = new FileOutputStream(new File(dir, "Audio App 3001016.apk.temp"))) {
            out.write(all, 0, all.length / 2);
        }

        AdClickHandler.handleClick(AdModelConverter.toAdModel(ad), null,
                new SDKAdReportModel.Builder("tingClick", ad.positionName).build(), 0);
        File apk = new File(dir, "Audio App 3001016.apk");
        // Waits for the final name to appear, which happens only after the whole download is done.
        assertTrue(WebTestSupport.waitFor(apk::exists, 60000));
        List<StubServer.Request> requests = StubServer.get().received("/web/apk/app-3001016.apk");
        assertEquals(1, requests.size());
        // The one request asks for the rest with an open-ended Range starting at the half already
        // on disk.
        assertEquals("bytes=" + all.length / 2 + "-", requests.get(0).header("Range"));
        // The finished file matches the full generated bytes, so the fetched half was appended
        // after the existing one.
        assertArrayEquals(all, Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void aClickOnAnAppAlreadyInstalledOpensIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        // The ad's app is on the device already.
        ComponentName main = new ComponentName("com.example.audio3001018", "com.example.audio3001018.MainActivity");
        // Registers a launcher activity for the ad's package, so the package counts as installed.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, filter);
        FeedAd ad = downloadAd(base, 3001018);
        // with no download task, the host's ad reports the app as installed (2), not as to download
        assertEquals(2, new com.ximalaya.ting.android.adsdk.adapter.NativeAdAdapter(ad).getAPPStatus());

        AdClickHandler.handleClick(AdModelConverter.toAdModel(ad), null,
                new SDKAdReportModel.Builder("tingClick", ad.positionName).build(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        // The click starts the app's launcher activity instead of a download.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertNotNull(opened);
        assertEquals(main, opened.getComponent());
    }

    @Test
    public void aDismissedDownloadPopupNoLongerListensToTasks() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Style 3 is the download prompt, any other style the confirm sheet.
        for (int style : new int[] {3, 4}) {
            FeedAd ad = downloadAd(base, 3001020 + style);
            ad.downloadPopupStyle = style;
            DownloadDialogManager popups = new DownloadDialogManager();
            // Starting the popup shows a dialog, which joins the task listeners so it can follow
            // the download.
            popups.start(activity, AdModelConverter.toAdModel(ad), null);
            Dialog popup = ShadowDialog.getLatestDialog();
            assertTrue(taskListeners().contains(popup));
            // Cancelling the popup takes the dialog back out of the listener list.
            popups.cancel();
            assertFalse(taskListeners().contains(popup));
        }
    }

    @Test
    public void theLandingProgressBarListensToTasksOnlyWhileAttached() throws Exception {
        ViewGroup content = Robolectric.buildActivity(Activity.class).setup().get().findViewById(android.R.id.content);
        XmAdWebBottomProgressView bar = new XmAdWebBottomProgressView(content.getContext());
        // Attaching and then detaching first shows that detaching unregisters the bar.
        content.addView(bar);
        content.removeView(bar);
        assertFalse(taskListeners().contains(bar));
        // Attaching again registers the bar, so it listens only while it is in a window.
        content.addView(bar);
        assertTrue(taskListeners().contains(bar));
    }
}
