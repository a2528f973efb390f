/*
 * Checks the rules the ad SDK's jobs rest on, each test setting the XmAdSdk singleton's context,
 * and where needed its config, by direct field writes. Slot blocking is read through loadCode,
 * which returns the failure code the callback gave before loadAd returned. Parsing runs
 * AdResponse.fromJSON on a literal, and report URLs go through AdReportUrlBuilder with a template
 * of macros. Other tests cover the stored location string, CountdownTimer under the simulated
 * main-looper clock, the host OkHttpClient wrapped by createHttpClient against routes on the
 * shared server, and the per-position cap of AdCacheManager.
 */
package com.ximalaya.ting.android.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ximalaya.ting.android.adsdk.adapter.base.BaseAd;
import com.ximalaya.ting.android.adsdk.aggregationsdk.AdCacheManager;
import com.ximalaya.ting.android.adsdk.base.http.ResponseCallback;
import com.ximalaya.ting.android.adsdk.base.util.CountdownTimer;
import com.ximalaya.ting.android.adsdk.config.JsonConfigStore;
import com.ximalaya.ting.android.adsdk.bridge.inner.model.SDKAdReportModel;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.IXmHttpClientService;
import com.ximalaya.ting.android.adsdk.bridge.httpclient.XmHttpRequest;
import com.ximalaya.ting.android.adsdk.bridge.util.AdSharedPreferencesUtil;
import com.ximalaya.ting.android.adsdk.click.AdReportUrlBuilder;
import com.ximalaya.ting.android.adsdk.external.SDKConfig;
import com.ximalaya.ting.android.adsdk.helper.AdModelConverter;
import com.ximalaya.ting.android.adsdk.helper.LocationHelper;
import com.ximalaya.ting.android.adsdk.model.AdResponse;
import com.ximalaya.ting.android.adsdk.model.FeedAd;
import com.ximalaya.ting.android.adsdk.net.AdRequestManager;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.OkHttpClient;
import stubs.server.AdServer;
import stubs.server.StubServer;

/** The rules the ad jobs rest on: slot blocking, response parsing, report URL macros, the stored location, the countdown, the host's http client. */
@RunWith(RobolectricTestRunner.class)
public class AdSdkRulesTest {

    @BeforeClass
    public static void startServer() {
        // the unblocked loads below go on to the network: to the stand-in
        AdServer.start();
    }

    /**
     * Returns the failure code the callback got, or 0 if none came by the time loadAd returned. A
     * refusal has to fail the callback inside loadAd to be seen; a network result that comes later
     * is ignored, so 0 means only "not refused at once".
     */
    static int loadCode(String slots) {
        // A one-slot array because the anonymous callback can only write to an effectively final
        // variable.
        final int[] code = {0};
        AdRequestManager.loadAd(slots, null, new ResponseCallback<AdResponse>() {
            @Override
            public void onSuccess(AdResponse response) {
            }

            @Override
            public void onFailure(int failCode, String message) {
                code[0] = failCode;
            }
        });
        return code[0];
    }

    @Test
    public void slotsOutsideTheConfiguredListAreBlocked() {
        XmAdSdk sdk = XmAdSdk.getInstance();
        sdk.context = RuntimeEnvironment.getApplication();
        // A config with app key 3001 is in place, so the only thing refusing the load is the slot
        // check.
        sdk.config = new SDKConfig.Builder("3001").build();
        // The slot ids the server listed; a request naming none of them is refused.
        sdk.loadedAdIds = new HashSet<>(Arrays.asList(1L, 2L));
        // Slot 3 is not in {1, 2}, so the load fails at once with 10002.
        assertEquals(10002, loadCode("3"));
        // any listed id in a comma list lets the request through (it goes on to the network)
        assertEquals(0, loadCode("3,2"));
        // without a list from the server nothing is blocked
        sdk.loadedAdIds = null;
        assertEquals(0, loadCode("3"));
    }

    @Test
    public void responseParsingFillsEachAdFromItsSlotAndFallbacks() throws Exception {
        XmAdSdk.getInstance().context = RuntimeEnvironment.getApplication();
        // The first ad has only adId and content, with image, show style, report URLs and times.
        // The second has both adid and adId, its own name, cover, imageUrl and positionName, to
        // show which key wins when both are present.
        JSONObject json = new JSONObject("{\"ret\":0,\"responseId\":77,\"clientIp\":\"10.0.0.9\",\"slotAds\":[{"
                + "\"positionId\":4,\"slotId\":\"300101\",\"positionName\":\"home_list\",\"ads\":["
                + "{\"adId\":501,\"content\":\"Only content\",\"image\":\"http://c/1.png\",\"showstyle\":16,"
                + "\"showUrls\":[\"http://r/s1\",\"http://r/s2\"],\"startAt\":5,\"endAt\":9},"
                + "{\"adid\":502,\"adId\":999,\"name\":\"Named\",\"content\":\"ignored\",\"cover\":\"http://c/2.png\","
                + "\"imageUrl\":\"http://c/x.png\",\"positionName\":\"own\"}]}]}");
        AdResponse response = new AdResponse();
        response.fromJSON(json);
        List<FeedAd> ads = response.slotAds.get(0).ads;
        FeedAd first = ads.get(0);
        // For the first ad, adid is taken from adId when adid is absent, name from content and
        // cover from image.
        assertEquals(501, first.getAdid());
        assertEquals("Only content", first.name);
        assertEquals("http://c/1.png", first.cover);
        assertEquals(16, first.showStyle);
        assertEquals(Arrays.asList("http://r/s1", "http://r/s2"), first.showUrls);
        assertEquals(5, first.startAt);
        // the response and slot fields are stamped on every ad; the slot's name fills a missing one
        assertEquals(77, first.responseId);
        assertEquals("10.0.0.9", first.clientIp);
        assertEquals(4, first.positionId);
        assertEquals("home_list", first.positionName);
        FeedAd second = ads.get(1);
        // For the second ad, adid 502 wins over adId 999, name over content, cover over imageUrl,
        // and its own positionName is kept over the slot's.
        assertEquals(502, second.getAdid());
        assertEquals("Named", second.name);
        assertEquals("http://c/2.png", second.cover);
        assertEquals("own", second.positionName);
    }

    @Test
    public void reportUrlMacrosAreFilled() throws Exception {
        XmAdSdk sdk = XmAdSdk.getInstance();
        sdk.context = RuntimeEnvironment.getApplication();
        sdk.config = new SDKConfig.Builder("3001").build();
        // a device's user agent (the report parameters take it)
        AdSDKNativeAdTest.deviceNetwork(RuntimeEnvironment.getApplication());
        // An ad holding only its adid, with the client IP set directly so the {IP} macro has a
        // value.
        FeedAd ad = new FeedAd();
        ad.fromJSON(new JSONObject("{\"adid\":501}"));
        ad.clientIp = "10.1.2.3";
        // The template holds three known macros (__TS__, {IP} and [IMEI]) plus an unknown and an
        // empty brace pair, to show that only known macros are replaced.
        String url = AdReportUrlBuilder.getInstance(sdk.context).prepareUrl(AdModelConverter.toAdModel(ad),
                SDKAdReportModel.newBuilder("tingShow", "home_list").build(),
                "http://r/s?ts=__TS__&ip={IP}&imei=[IMEI]&other={UNKNOWN}&empty={}");
        long before = System.currentTimeMillis();
        // The timestamp is what lies between "ts=" and the first "&", and it must be within a
        // minute of now.
        String ts = url.substring(url.indexOf("ts=") + 3, url.indexOf('&'));
        assertTrue(Math.abs(before - Long.parseLong(ts)) < 60_000);
        assertTrue(url, url.contains("&ip=10.1.2.3&"));
        // No IMEI is available in this run, so that macro becomes an empty value instead of
        // staying in place.
        assertTrue(url, url.contains("&imei=&"));
        // Unknown and empty braces pass through unchanged.
        assertTrue(url, url.contains("&other={UNKNOWN}&empty={}"));
    }

    @Test
    public void aHostsOkHttpClientSendsHeadAsHeadAndKeepsItsTimeoutsForLaterRequests() throws Exception {
        XmAdSdk sdk = XmAdSdk.getInstance();
        sdk.context = RuntimeEnvironment.getApplication();
        sdk.config = new SDKConfig.Builder("3001").build();
        StubServer server = StubServer.get();
        server.route("/rules/http/quick", r -> new StubServer.Response(200, "text/plain", "quick".getBytes()));
        // The slow route sleeps 1.5 s, longer than the 1 s read timeout the second request below
        // sets.
        server.route("/rules/http/slow", r -> {
            Thread.sleep(1500);
            return new StubServer.Response(200, "text/plain", "slow".getBytes());
        });
        // The base URL already ends with "/", so the route paths are appended without one.
        String base = server.baseUrl() + "rules/http/";
        // the host's own client, wrapped as init and updateOKHttp wrap it
        IXmHttpClientService client = sdk.createHttpClient(new OkHttpClient());

        // A HEAD request reaches the server as HEAD, checked on the last request recorded for the
        // path, which is the one just sent.
        assertEquals(200, client.requestSync(new XmHttpRequest(base + "quick").method(XmHttpRequest.METHOD.HEAD)).getCode());
        List<StubServer.Request> received = server.received("/rules/http/quick");
        assertEquals("HEAD", received.get(received.size() - 1).method);

        // a request with a 1 s read timeout, then one with the defaults that takes 1.5 s
        assertEquals("quick", client.requestStringResult(new XmHttpRequest(base + "quick").readTimeout(1)));
        // A request with default timeouts waits out the 1.5 s reply, so the 1 s read timeout set
        // on the earlier request did not stay on the shared client.
        assertEquals("slow", client.requestStringResult(new XmHttpRequest(base + "slow")));
    }

    @Test
    public void aStoredLocationWestAndSouthOfZeroIsReadBack() throws Exception {
        XmAdSdk.getInstance().context = RuntimeEnvironment.getApplication();
        // a fix in Buenos Aires, stored as the helper stores one: the float bits in hex
        String lat = Integer.toHexString(Float.floatToIntBits(-34.6f));
        String lgt = Integer.toHexString(Float.floatToIntBits(-58.4f));
        long time = System.currentTimeMillis();
        // Written under the key "sdk_ad_local" as a JSON object with lat, lgt and lbstime, the
        // form the helper reads back.
        AdSharedPreferencesUtil.getInstance(RuntimeEnvironment.getApplication()).saveString("sdk_ad_local",
                new JSONObject().put("lat", lat).put("lgt", lgt).put("lbstime", time).toString());
        // The helper returns the stored hex strings and the time joined by commas, unchanged for
        // the negative values.
        assertEquals(lat + "," + lgt + "," + time, LocationHelper.getLocationString(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void countdownTicksPausesResumesAndFinishes() {
        final List<Long> ticks = new ArrayList<>();
        final boolean[] finished = {false};
        CountdownTimer timer = new CountdownTimer(3000) {
            @Override
            public void onFinish() {
                finished[0] = true;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                ticks.add(millisUntilFinished);
            }
        };
        timer.start();
        // The first drain runs the tick posted by start(); the next simulated second gives the
        // second tick, with 2000 ms left.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(2, ticks.size());
        assertEquals(2000, (long) ticks.get(1));

        // While paused, five simulated seconds pass with no new tick and no finish, and the paused
        // field reads true.
        timer.pause();
        assertTrue(timer.paused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(finished[0]);
        assertEquals(2, ticks.size());

        // Resuming with 2000 ms left, 2.5 simulated seconds are enough to reach onFinish.
        timer.resume();
        assertFalse(timer.paused);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(finished[0]);

        // a cancelled timer starts again from the full time
        finished[0] = false;
        ticks.clear();
        // Cancel before start, so the restart begins from the full 3000 ms as the first tick
        // shows.
        timer.cancel();
        timer.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3000, (long) ticks.get(0));
        // Cancelling the running timer keeps onFinish from being called even after five simulated
        // seconds.
        timer.cancel();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertFalse(finished[0]);
    }

    @Test
    public void adCacheDropsTheOldestWhenASixthAdOfAPositionComes() {
        XmAdSdk.getInstance().context = RuntimeEnvironment.getApplication();
        // the cache time comes from the config, here the default
        JsonConfigStore.getInstance().setConfig(new JSONObject());
        List<BaseAd<Object>> ads = new ArrayList<>();
        for (int i = 0; i < 6; i++) {
            // A minimal concrete BaseAd with a null payload: not direct, no custom click views,
            // mediation type 0.
            BaseAd<Object> ad = new BaseAd<Object>(null) {
                @Override
                protected boolean isDirectAd() {
                    return false;
                }

                @Override
                public boolean hasCustomClickViews() {
                    return false;
                }

                @Override
                public int getMediationType() {
                    return 0;
                }
            };
            ad.adModel = new FeedAd();
            // All six ads share one dspPositionId, so they fill one position's slots in the cache.
            ad.adModel.dspPositionId = "rules-cache";
            AdCacheManager.Holder.getInstance().cacheAd(ad);
            ads.add(ad);
        }
        FeedAd request = new FeedAd();
        request.dspPositionId = "rules-cache";
        // A lookup by the same dspPositionId returns the newest ad, the sixth.
        assertSame(ads.get(5), AdCacheManager.Holder.getInstance().getCachedAd(request));
        // The first ad's cached flag is cleared, so it was dropped when the sixth came.
        assertFalse(ads.get(0).cached);
    }
}
