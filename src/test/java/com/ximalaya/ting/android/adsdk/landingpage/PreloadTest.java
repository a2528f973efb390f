package com.ximalaya.ting.android.adsdk.landingpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ximalaya.ting.android.adsdk.XmAdSdk;
import com.ximalaya.ting.android.adsdk.bridge.importsdk.ImportSDKHelper;
import com.ximalaya.ting.android.adsdk.click.WebTestSupport;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import stubs.server.StubServer;

/** Job 5: the preload config from ting/preload fills the material cache and the landing pages. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PreloadTest {

    @Test
    public void preloadCachesMaterialsAndLandingPages() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        String base = WebTestSupport.initSdk(app);
        // The preload runs for the host whose app id is "0".
        XmAdSdk.getInstance().config = new SDKConfig.Builder("0").isDebug(true).build();

        try { com.ximalaya.ting.android.adsdk.net.AdRequestManager.requestPreload(PreloadAdManager.getInstance().buildStatsJson(), new com.ximalaya.ting.android.adsdk.base.http.ResponseCallback<com.ximalaya.ting.android.adsdk.preload.model.PreloadMaterialResponse>() {
            public void onSuccess(com.ximalaya.ting.android.adsdk.preload.model.PreloadMaterialResponse r) { System.out.println("DBG ok " + r.ret + " " + r.data); }
            public void onFailure(int c, String m) { System.out.println("DBG fail " + c + " " + m); }
        }); } catch (Throwable t) { t.printStackTrace(System.out); }
        PreloadAdManager.fetchPreloadConfig();
        PreloadAdManager manager = PreloadAdManager.getInstance();
        String img = base + "web/img/5101-cover.png";
        String video = base + "web/video/5101.mp4";
        String zip = base + "web/zip/5101.zip";
        boolean ok = WebTestSupport.waitFor(() -> new File(manager.getCachedPath(img)).isFile()
                && new File(manager.getCachedPath(video)).isFile()
                && new File(LandingPageFileHelper.resolveLocalPath(manager.getCachedPath(zip)), "index.html").isFile()
                && ImportSDKHelper.isCompUsable(1001), 15000);
        StringBuilder threads = new StringBuilder();
        for (java.util.Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
            threads.append(e.getKey().getName()).append(":").append(e.getKey().getState());
            for (int i = 0; i < Math.min(6, e.getValue().length); i++) threads.append(" < ").append(e.getValue()[i]);
            threads.append("\n");
        }
        System.out.println("DBG threads\n" + threads);
        assertTrue(manager.getCachedPath(img) + " " + new File(manager.getCachedPath(img)).isFile() + " " + new File(manager.getCachedPath(video)).isFile() + " " + ImportSDKHelper.isCompUsable(1001) + " " + StubServer.get().received("/").size() + StubServer.get().received("/xmad/adse/ting/preload").size() + StubServer.get().received("/web/").size(), ok);
        assertEquals(64 * 1024, new File(manager.getCachedPath(video)).length());
        assertTrue(new String(Files.readAllBytes(new File(LandingPageFileHelper.resolveLocalPath(manager.getCachedPath(zip)),
                "index.html").toPath()), StandardCharsets.UTF_8).contains("material 5101"));
        // The request told the server the cache's state.
        assertTrue(StubServer.get().received("/xmad/adse/ting/preload").get(0).bodyText().contains("cacheCapacity"));
    }
}
