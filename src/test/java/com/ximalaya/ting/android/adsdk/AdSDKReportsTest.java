/*
 * Initializes the SDK through AdSDKNativeAdTest, loads slot 300103, and binds its single ad to a
 * container with no interaction listener. The test waits first for a nonce request. It then waits
 * for an adRealTime batch whose event for ad 3001031 carries a show token equal to AdSign.nonce of
 * an issued nonce. Finally, it checks that the plain show report was sent too.
 */
package com.ximalaya.ting.android.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.ximalaya.ting.android.adsdk.external.INativeAd;
import com.ximalaya.ting.android.adsdk.external.XmNativeAdContainer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Collections;

import stubs.server.AdServer;
import stubs.server.AdSign;
import stubs.server.OfflineServer;
import stubs.server.StubServer;

/**
 * The report batches: a show sends its adRealTime event, whose show token is a nonce fetched from
 * the server and transformed by the native library the way the server checks it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSDKReportsTest {

    /**
     * Starts the ad server before any test and sets trace.upload.url to the offline server's base
     * address plus "xrc/open/v1".
     */
    @BeforeClass
    public static void startServer() {
        AdServer.start();
        System.setProperty("trace.upload.url", OfflineServer.start() + "xrc/open/v1");
    }

    /**
     * Returns true when any adRealTime request body holds an event whose props name adid as
     * adItemId and carry a non-empty showToken that matches a transformed issued nonce.
     */
    static boolean hasShowEvent(StubServer server, String adid) {
        for (StubServer.Request request : server.received("/xmad/behavior/api/v1/adRealTime")) {
            try {
                // Each body is a JSON object with an "events" array, and each event's "props"
                // object holds the ids and the token.
                JSONArray events = new JSONObject(AdServer.bodyText(request)).getJSONArray("events");
                for (int i = 0; i < events.length(); i++) {
                    JSONObject props = events.getJSONObject(i).getJSONObject("props");
                    String token = props.optString("showToken");
                    if (adid.equals(props.optString("adItemId")) && !token.isEmpty()) {
                        // The token is compared against every nonce the server has issued, because
                        // the test does not know which one the SDK used.
                        for (String nonce : AdServer.issuedNonces) {
                            if (AdSign.nonce(nonce).equals(token)) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A body that is not the expected JSON ends this pass with false rather than
                // moving on to the next request; the polling await calls the method again.
                return false;
            }
        }
        return false;
    }

    @Test
    public void showSendsAnEventWithAServerNonce() throws Exception {
        Application app = AdSDKNativeAdTest.initSdk();
        StubServer server = StubServer.get();

        AdSDKNativeAdTest.Result result = AdSDKNativeAdTest.load(app, "300103");
        assertEquals(1, result.ads.get().size());
        INativeAd ad = result.ads.get().get(0);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        XmNativeAdContainer container = new XmNativeAdContainer(activity);
        TextView title = new TextView(activity);
        title.setText(ad.getTitle());
        container.addView(title, new FrameLayout.LayoutParams(300, 100));
        // With a null listener, the show must be reported without any host callbacks; the title is
        // the only click view.
        ad.bindAdToView(container, Collections.<View>singletonList(title), null, null);
        // The container goes into the activity only after binding, the way a host list attaches an
        // item.
        activity.setContentView(container, new FrameLayout.LayoutParams(600, 400));

        AdSDKNativeAdTest.await(() -> !server.received("/xmad/adse/nonce").isEmpty(), 30000);
        // The show event gets a longer limit than the nonce wait, because the batch can only be
        // checked after a nonce has been issued.
        AdSDKNativeAdTest.await(() -> hasShowEvent(server, "3001031"), 60000);
        assertTrue(server.received("/xmad/report/show").stream().anyMatch(r -> "3001031".equals(r.query.get("adid"))));
    }
}
