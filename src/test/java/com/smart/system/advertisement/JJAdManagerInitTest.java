package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.config.AdConfigParser;
import com.smart.system.advertisement.config.AdConfigRequester;
import com.smart.system.advertisement.core.store.ConfigTimeStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.server.StubServer;

/** Job 1: init fetches the config from the host, stores it, and refetches no sooner than "ri". */
@RunWith(RobolectricTestRunner.class)
public class JJAdManagerInitTest {

    @Test
    public void initFetchesStoresAndThrottlesTheConfig() throws Exception {
        AdTestSupport.useStandInServer();
        AdTestSupport.clearConfig();
        StubServer.get().clearReceived();
        Context context = RuntimeEnvironment.getApplication();

        JJAdManager.getInstance().init(context, false);
        AdTestSupport.await(() -> AdConfigParser.getConfigMap().containsKey("F434")
                && !ConfigTimeStore.getInstance(context).getConfigJson().isEmpty());

        List<AdConfigData> banner = AdConfigParser.getConfigMap().get("F434");
        assertEquals("TC", banner.get(0).partnerName);
        assertEquals("JJ", banner.get(1).partnerName);
        assertEquals(600000L, AdConfigParser.requestInterval);
        assertEquals(1, StubServer.get().received("/adagg/config").size());

        // within "ri" of the last fetch a new ad call does not fetch again
        AdConfigRequester.getInstance().requestConfig(context);
        Thread.sleep(300);
        assertEquals(1, StubServer.get().received("/adagg/config").size());
        JJAdManager.getInstance().deinit(context);
    }

    @Test
    public void initConfigDataParsesTheBundledConfigOnlyWhenNoneIsStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ConfigTimeStore.getInstance(context).setConfigJson("");
        AdTestSupport.clearConfig();
        JJAdManager.getInstance().initConfigData(context, AdTestSupport.bundledConfig());
        assertTrue(AdConfigParser.getConfigMap().containsKey("E432"));

        ConfigTimeStore.getInstance(context).setConfigJson("{\"data\":[]}");
        AdTestSupport.clearConfig();
        JJAdManager.getInstance().initConfigData(context, AdTestSupport.bundledConfig());
        assertFalse(AdConfigParser.getConfigMap().containsKey("E432"));
    }
}
