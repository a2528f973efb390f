/*
 * Runs the offline resource cache end to end against local stub servers. setUp starts those
 * servers, points the SDK's endpoints at them through system properties and initializes the ad
 * SDK, which starts the cache. It then waits for both initialization and the ad config before
 * capturing cache logs. The helpers preload, awaitSaved and drain are meant to be called in that
 * order, so assertions run only after the callback, the download tasks and the queued database
 * writes have all finished. The tests cover download and interception, restart refresh, file-list
 * row updates, resumed and restarted zip downloads, reuse of an existing folder, the database
 * upgrade, concurrent preloads and the error codes.
 */
package offline.resource;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.ximalaya.ting.android.adsdk.AdSDK;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.IOfflineResourceApi;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.helper.OfflineResources;

import android.os.Looper;

import resource.model.ResourceFile;
import stubs.server.AdServer;
import stubs.server.OfflineServer;
import stubs.server.StubServer;

/**
 * The offline cache from the ad SDK's start (AdSDK.init → XmAdSdk → ImportSDKHelper): init,
 * downloadComp (checkById, zip with MD5 check, unzip, fileList.json rows) and interception, and the
 * rules those rest on.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OfflineResourceManagerTest {
    /**
     * Shared by every test and never cleared, so entries pile up across tests in the same JVM. A
     * copy-on-write list lets the reporter thread append while the test reads.
     */
    static final List<String> logs = new java.util.concurrent.CopyOnWriteArrayList<>();
    /**
     * Prefix that URLs are appended to without a separator, so it is expected to end with "/".
     */
    String base;

    @Before
    public void setUp() throws Exception {
        AdServer.start();
        base = OfflineServer.start();
        // Set before init so the offline, new-offline and trace endpoints all resolve to the stub
        // server when init runs.
        System.setProperty("offline.server.url", base);
        System.setProperty("offline.server.new.url", base);
        System.setProperty("trace.upload.url", base + "xrc/open/v1?v=v3");
        Application app = RuntimeEnvironment.getApplication();
        SDKConfig.environmentId = 1;
        AdSDK.getInstance().init(app, new SDKConfig.Builder("3001").isDebug(true).build());
        awaitInitialized();
        // the ad config (with the APM sample rate) has arrived
        long end = System.currentTimeMillis() + 20000;
        // Under Robolectric, posted main-looper tasks run only when the test idles the looper.
        // This loop idles it every 20 ms until the APM sample rate appears in the config or 20 s
        // pass.
        while (JsonConfigStore.getInstance().getString("apmSampleRate") == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Installed after init, so only entries logged from here on reach the list, formatted as
        // "tag/sub content".
        offline.resource.log.Logger2.Holder.getInstance().logSink = (tag, sub, content) -> logs.add(tag + "/" + sub + " " + content);
    }

    /**
     * Polls like setUp's config wait. The final assert turns a 20 s timeout into a test failure
     * rather than a silent return.
     */
    static void awaitInitialized() throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!OfflineResourceManager.isInitialized() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue(OfflineResourceManager.isInitialized());
    }

    /** The result of a preload: the error code, or 1 for success. */
    static int preload(long id) throws Exception {
        // Written from the callback thread. A value of 0 means no callback ran, 1 means success
        // and anything else is the error code.
        final int[] code = {0};
        final CountDownLatch done = new CountDownLatch(1);
        OfflineResourceManager.preload(id, new LoadCallback() {
            @Override
            public void onError(long resourceId, int errorCode, String errorMessage) {
                code[0] = errorCode;
                done.countDown();
            }

            @Override
            public void onSuccess(long resourceId) {
                code[0] = 1;
                done.countDown();
            }
        });
        assertTrue("preload " + id + " answered", done.await(30, TimeUnit.SECONDS));
        // The callback can arrive before the package's rows are written, so the caller must wait
        // for those writes too.
        awaitSaved();
        return code[0];
    }

    /** The package's rows are saved on the task thread once the download task has finished. */
    static void awaitSaved() throws InterruptedException {
        // Busy-waits with no time limit until the download pool has no running task.
        while (com.ximalaya.offline.download.DownloadExecutor.getInstance().getActiveCount() > 0) {
            Thread.sleep(10);
        }
        drain();
    }

    /** Waits until the cache's task thread has run what is queued on it. */
    static void drain() throws InterruptedException {
        CountDownLatch idle = new CountDownLatch(1);
        // The latch task is queued behind everything already on the task thread, so once it counts
        // down, the earlier queued work has run.
        executor.TaskExecutor.Holder.getInstance().execute(idle::countDown);
        assertTrue(idle.await(20, TimeUnit.SECONDS));
    }

    static String read(InputStream in) throws Exception {
        try (InputStream s = in) {
            return new String(StubServer.readAll(s), StandardCharsets.UTF_8);
        }
    }

    @Test
    public void preloadThenServesListedUrlsFromDisk() throws Exception {
        final int[] code = {0};
        final CountDownLatch done = new CountDownLatch(1);
        // Downloads through the SDK bridge, the same path the SDK uses, rather than calling the
        // manager directly.
        ImportSDKHelper.downloadComp(1001, new IOfflineResourceApi.ISyncListener() {
            @Override
            public void onSuccess(long version) {
                code[0] = 1;
                done.countDown();
            }

            @Override
            public void onError(long compId, int errorCode, String msg) {
                code[0] = errorCode;
                done.countDown();
            }
        });
        assertTrue(done.await(30, TimeUnit.SECONDS));
        assertEquals(1, code[0]);
        awaitSaved();
        assertTrue(OfflineResourceManager.hasResource(1001));
        assertTrue(OfflineResourceManager.listResourceIds().contains(1001L));

        // a fresh reporter, which samples with the config now loaded (the process-wide one may
        // have been made by an earlier test)
        java.lang.reflect.Field reporter = apm.resource.ApmResourceReporter.class.getDeclaredField("instance");
        reporter.setAccessible(true);
        // Clears the static singleton so the next lookup builds a reporter that reads the sample
        // rate now in the config.
        reporter.set(null, null);
        String url = base + "offline/site/1001/index.html";
        assertTrue(ResourceCleaner.InstanceHolder.getInstance().hasResource(url));
        IOfflineResourceApi.InterceptResponse handle = ImportSDKHelper.interceptRequest(url);
        assertNotNull(handle);
        assertEquals("text/html", handle.getMimeType());
        assertEquals("UTF-8", handle.getEncoding());
        assertTrue(read(handle.getInputStream()).contains("Offline landing page"));
        File unpacked = new File(resource.env.ResourceEnv.getFilesDir(), "off_comp/1001");
        assertTrue(unpacked.isDirectory());

        // a URL the package does not list is left to the network
        assertNull(ImportSDKHelper.interceptRequest(base + "offline/site/1001/missing.js"));
        // the reports are written on the reporter's own thread
        long until = System.currentTimeMillis() + 20000;
        // The reporter writes asynchronously, so this waits up to 20 s for both the hit entry and
        // the reason entry.
        while (!(logs.toString().contains("\"hit\"") && logs.toString().contains("\"reason\":1")) && System.currentTimeMillis() < until) {
            Thread.sleep(50);
        }
        assertTrue(logs.toString(), logs.toString().contains("\"hit\":{\"line\":\"landing\"}"));
        assertTrue(logs.toString(), logs.toString().contains("\"reason\":1"));
        // checkById went out once, the zip came with a Range request
        assertFalse(StubServer.get().received("/dog-portal/checkById/1001").isEmpty());
        // Even this first download of the zip carries a Range header starting "bytes=".
        assertTrue(StubServer.get().received("/offline/zip/1001.zip").get(0).header("Range").startsWith("bytes="));

        // a restart refreshes the installed components through checkStatusByIds
        java.lang.reflect.Field flag = OfflineResourceManager.class.getDeclaredField("initialized");
        flag.setAccessible(true);
        // Clearing the private flag lets initOfflineResource run its start-up again, as after a
        // process restart.
        flag.setBoolean(null, false);
        Application app = RuntimeEnvironment.getApplication();
        ImportSDKHelper.initOfflineResource(app, "device-1", new OfflineResources.ContextSignatureCreator(app),
                new OfflineResources.OfflineConfigCenterData(), new OfflineResources.OfflineHttpProvider(),
                new OfflineResources.OfflineWebInterceptProvider());
        awaitInitialized();
        drain();
        StubServer.Request status = null;
        // Keeps the last matching request among all those received, since earlier tests may have
        // sent some as well.
        for (StubServer.Request r : StubServer.get().received("/")) {
            if (r.path.endsWith("/dog-portal/checkStatusByIds")) status = r;
        }
        assertNotNull(status);
        assertTrue(status.bodyText(), status.bodyText().contains("1001"));
        // After the refresh, the installed package still intercepts the same URL.
        assertNotNull(ImportSDKHelper.interceptRequest(url));
    }

    @Test
    public void fileListOpsMarkDeleteInsertAndUpdate() throws Exception {
        // Package 1002's file list marks gone.js as deleted and lists a.js and b.js.
        assertEquals(1, preload(1002));
        com.ximalaya.h5cache.db.ResourceDao dao = ResourceCleaner.InstanceHolder.getInstance().resourceStore;
        List<String> deleted = new ArrayList<>();
        for (ResourceFile f : dao.queryDeleted()) deleted.add(f.filePath);
        List<String> cached = new ArrayList<>();
        // Only rows of resource 1002 whose state is 0 are collected.
        for (ResourceFile f : dao.query("1002")) if (f.state == 0) cached.add(f.filePath);
        assertEquals("[gone.js]", deleted.toString());
        assertTrue(cached.toString(), cached.contains("a.js") && cached.contains("b.js"));

        // The deleted row still points at a file on disk until clearDeleted runs.
        String gone = dao.queryDeleted().get(0).getCachedPath();
        assertTrue(new File(gone).exists());
        ResourceCleaner.InstanceHolder.getInstance().clearDeleted();
        assertFalse(new File(gone).exists());
        assertTrue(dao.queryDeleted().isEmpty());
    }

    @Test
    public void zipDownloadResumesFromThePartOnDisk() throws Exception {
        String url = base + "offline/zip/1007.zip";
        byte[] zip = StubServer.readAll(new java.net.URL(url).openStream());
        // The partial file lives under off_tmp, named by the MD5 of the URL's bytes, so the
        // downloader finds it for this exact URL.
        File part = new File(resource.env.ResourceEnv.getFilesDir(), "off_tmp/" + com.ximalaya.h5cache.util.Md5Utils.computeMd5(url.getBytes()));
        part.getParentFile().mkdirs();
        java.nio.file.Files.write(part.toPath(), java.util.Arrays.copyOf(zip, 100));
        // Clears earlier requests so the counts below cover only this preload.
        StubServer.get().clearReceived();
        assertEquals(1, preload(1007));
        List<StubServer.Request> zipRequests = StubServer.get().received("/offline/zip/1007.zip");
        assertEquals(1, zipRequests.size());
        // With 100 bytes already on disk, the single request asks only for the rest of the file.
        assertEquals("bytes=100-", zipRequests.get(0).header("Range"));
        assertNotNull(OfflineResourceManager.getResource(base + "offline/site/1007/a.js"));
    }

    @Test
    public void aPackageWhoseFolderAlreadyHoldsFilesIsStillInstalled() throws Exception {
        byte[] zip = StubServer.readAll(new java.net.URL(base + "offline/zip/1009.zip").openStream());
        // the package's folder holds a.js from an earlier unpack, but not the rest nor the list
        File dir = new File(resource.env.ResourceEnv.getFilesDir(), resource.env.ResourceEnv.getOfflineCompDir()
                + "/1009/" + com.ximalaya.h5cache.util.Md5Utils.computeMd5(zip));
        dir.mkdirs();
        java.nio.file.Files.write(new File(dir, "a.js").toPath(),
                StubServer.readAll(new java.net.URL(base + "offline/site/1009/a.js").openStream()));
        assertEquals(1, preload(1009));
        assertTrue(new File(dir, "fileList.json").exists());
        assertTrue(new File(dir, "b.js").exists());
        assertNotNull(OfflineResourceManager.getResource(base + "offline/site/1009/b.js"));
    }

    @Test
    public void fullAnswerToARangeRequestReplacesThePartOnDisk() throws Exception {
        byte[] zip = StubServer.readAll(new java.net.URL(base + "offline/zip/1007.zip").openStream());
        // a server that ignores Range and answers the whole file
        StubServer.get().route("/offline/norange/", r -> new StubServer.Response(200, "application/zip", zip));
        String url = base + "offline/norange/1007.zip";
        File part = new File(resource.env.ResourceEnv.getFilesDir(), "off_tmp/" + com.ximalaya.h5cache.util.Md5Utils.computeMd5(url.getBytes()));
        part.getParentFile().mkdirs();
        java.nio.file.Files.write(part.toPath(), java.util.Arrays.copyOf(zip, 100));
        File file = new com.ximalaya.offline.download.FileDownloader().download(url, false);
        assertNotNull(file);
        // The file must equal the zip exactly. Appending the full answer to the 100-byte part
        // would give a file 100 bytes too long.
        assertArrayEquals(zip, java.nio.file.Files.readAllBytes(file.toPath()));
    }

    @Test
    public void cacheDatabaseOfVersionOneUpgrades() {
        // Passing null creates an in-memory database.
        android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
        new com.ximalaya.h5cache.db.CacheDbHelper(RuntimeEnvironment.getApplication()).onUpgrade(db, 1, 4);
        // The insert succeeds only if the upgrade from 1 to 4 created h5_local_resource_new with a
        // fromComp column. No exception means the test passes.
        db.execSQL("INSERT INTO h5_local_resource_new (url, path, fromComp) VALUES ('u', 'p', 1)");
        db.close();
    }

    @Test
    public void aSecondPreloadWhileThePackageLoadsIsAnsweredToo() throws Exception {
        final List<Integer> codes = new java.util.concurrent.CopyOnWriteArrayList<>();
        final CountDownLatch done = new CountDownLatch(2);
        LoadCallback callback = new LoadCallback() {
            @Override
            public void onError(long resourceId, int errorCode, String errorMessage) {
                codes.add(errorCode);
                done.countDown();
            }

            @Override
            public void onSuccess(long resourceId) {
                codes.add(1);
                done.countDown();
            }
        };
        // the second call finds the first one's load under way (1003's zip fails its MD5 check)
        OfflineResourceManager.preload(1003, callback);
        // Issued at once, before the first preload can have finished.
        OfflineResourceManager.preload(1003, callback);
        // The result of await is ignored. The assert below still fails if fewer than two answers
        // arrived.
        done.await(30, TimeUnit.SECONDS);
        // Both callers receive the MD5 failure, -7.
        assertEquals(java.util.Arrays.asList(-7, -7), codes);
    }

    @Test
    public void checkCodesRejectMd5MismatchExpiredMobileInvalidAndBadSignature() throws Exception {
        assertEquals(-7, preload(1003));
        // A package that fails its check leaves no unpacked folder behind.
        assertFalse(new File(resource.env.ResourceEnv.getFilesDir(), "off_comp/1003").exists());
        assertEquals(-2, preload(1004));
        assertEquals(-4, preload(1005));
        assertEquals(-3, preload(1006));
        assertEquals(-8, preload(4242));
        assertEquals(-1, preload(1008));
        // Package 1008 fails with -1 before its zip is ever requested.
        assertTrue(StubServer.get().received("/offline/zip/1008.zip").isEmpty());
    }
}
