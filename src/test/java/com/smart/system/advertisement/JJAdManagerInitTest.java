package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.config.AdConfigRequester;
import com.smart.system.advertisement.core.store.ConfigTimeStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import stubs.server.StubServer;

/**
 * Job 1: the novel app's MyApplication calls JJAdManager.init, which fetches the config from the
 * host (the stand-in server), stores and parses it; a refetch within "ri" does not reach the
 * server; initConfigData parses a bundled config only when none is stored.
 */
@RunWith(RobolectricTestRunner.class)
public class JJAdManagerInitTest {

    @Test
    public void theAppStartFetchesTheConfigAndRefetchesNoSoonerThanRi() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // the loader parses, then stores the config and its time: wait for the whole load
        AdTestSupport.await(() -> AdConfigParser.getConfigMap().containsKey("F434")
                && ConfigTimeStore.getInstance(context).getLastRequestTime() > 0);

        List<AdConfigData> banner = AdConfigParser.getConfigMap().get("F434");
        assertEquals("TC", banner.get(0).partnerName);
        assertEquals("JJ", banner.get(1).partnerName);
        assertEquals(600000L, AdConfigParser.requestInterval);
        String stored = ConfigTimeStore.getInstance(context).getConfigJson();
        assertTrue(stored.contains("F434"));

        int fetched = StubServer.get().received("/adagg/config").size();
        AdConfigRequester.getInstance().requestConfig(context);
        Thread.sleep(300);
        assertEquals(fetched, StubServer.get().received("/adagg/config").size());

        // a stored config keeps initConfigData from parsing the bundled one
        AdTestSupport.clearConfig();
        JJAdManager.getInstance().initConfigData(context, AdTestSupport.bundledConfig());
        assertFalse(AdConfigParser.getConfigMap().containsKey("E432"));
        ConfigTimeStore.getInstance(context).setConfigJson("");
        JJAdManager.getInstance().initConfigData(context, AdTestSupport.bundledConfig());
        assertTrue(AdConfigParser.getConfigMap().containsKey("E432"));
        ConfigTimeStore.getInstance(context).setConfigJson(stored);
    }
}
