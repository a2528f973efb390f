package com.ximalaya.ting.android.adsdk.landingpage;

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
        SDKConfig hostConfig = XmAdSdk.getInstance().config;
        XmAdSdk.getInstance().config = new SDKConfig.Builder("0").isDebug(true).build();
        try {

        // The fetch works in the background, and its effects are polled below.
        PreloadAdManager.fetchPreloadConfig();
        PreloadAdManager manager = PreloadAdManager.getInstance();
        StubServer server = StubServer.get();
        // A material is fetched into the disk cache, and the landing page's component is downloaded
        // and usable. (The cache keys come from HashUtils, whose digest name is blank, so all
        // materials share one cache entry, and once it is filled the others count as cached.)
        assertTrue(WebTestSupport.waitFor(() -> server.received("/web/").size() > 0
                && new File(manager.getCachedPath(base + "web/img/5101-cover.png")).isFile()
                && ImportSDKHelper.isCompUsable(1001), 60000));
        // The request told the server the cache's state.
        assertTrue(server.received("/xmad/adse/ting/preload").get(0).bodyText().contains("cacheCapacity"));
        } finally {
            XmAdSdk.getInstance().config = hostConfig;
        }
    }
}
