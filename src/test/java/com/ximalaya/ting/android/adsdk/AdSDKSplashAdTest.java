/*
 * Drives a splash ad end to end under Robolectric with native graphics. The SDK is initialised and
 * a splash for slot 300201 is loaded from the ad server. Its full-screen view is set as an
 * activity's content, and the test checks the show, click and skip callbacks alongside the report
 * requests the server records. A shared helper rewrites the slot's first ad from the stub data
 * file with chosen fields and points loading at the rewritten copy through a system property, so
 * single display styles can be tested. Asynchronous steps are waited on through flags set by
 * listeners, except where the main looper is advanced by hand.
 */
package com.ximalaya.ting.android.adsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.ximalaya.ting.android.adsdk.base.util.ResourceHelper;
import com.ximalaya.ting.android.adsdk.click.WebTestSupport;
import com.ximalaya.ting.android.adsdk.external.ISplashAd;
import com.ximalaya.ting.android.adsdk.external.ISplashAdLoadListener;
import com.ximalaya.ting.android.adsdk.external.XmSplashAdParams;
import com.ximalaya.ting.android.adsdk.external.fragment.IFragmentManager;
import com.ximalaya.ting.android.adsdk.splash.AdSplashView;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicReference;

import stubs.server.AdServer;
import stubs.server.OfflineServer;
import stubs.server.StubServer;

/** A splash ad as a host's launch screen shows it: load, the countdown with its skip button, a click. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdSDKSplashAdTest {
    /**
     * Gives each test a fresh directory; showSplash writes its edited ads.json there, and JUnit
     * deletes it after the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Runs once before any test, so the servers are up before the first load. The system property
     * trace.upload.url is set to the base address the offline server's start call returns, with
     * xrc/open/v1 appended.
     */
    @BeforeClass
    public static void startServer() {
        AdServer.start();
        System.setProperty("trace.upload.url", OfflineServer.start() + "xrc/open/v1");
    }

    /**
     * Depth-first search of the view tree for the first TextView whose text starts with prefix and
     * that is shown. isShown needs the view and every ancestor to be visible, so a hidden label
     * does not count. Children are visited in index order, so the first match in that order wins;
     * null is returned when nothing matches.
     */
    static TextView findText(View view, String prefix) {
        if (view instanceof TextView && ((TextView) view).getText().toString().startsWith(prefix) && view.isShown()) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void splashShowsCountsDownSkipsAndReports() throws Exception {
        Application app = AdSDKNativeAdTest.initSdk();
        StubServer server = StubServer.get();

        // setup() takes the activity through create, start and resume, so it can host the splash's
        // fragments.
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final AtomicReference<ISplashAd> loaded = new AtomicReference<>();
        // The one-element array lets the anonymous listener write the error code. 0 means no error
        // has arrived, so the wait below ends on either outcome.
        final int[] error = {0};
        AdSDK.getInstance().loadSplashAd(activity, new XmSplashAdParams("300201"), new ISplashAdLoadListener<ISplashAd>() {
            @Override
            public void onSplashAdLoad(ISplashAd ad) {
                loaded.set(ad);
            }

            @Override
            public void onLoadError(int code, String message) {
                error[0] = code;
            }
        });
        AdSDKNativeAdTest.await(() -> loaded.get() != null || error[0] != 0, 60000);
        assertEquals(0, error[0]);
        ISplashAd ad = loaded.get();
        // The ad request the server logged must carry the slot id as its slotId query parameter.
        assertTrue(server.received("/xmad/adse/adx/ad").stream().anyMatch(r -> "300201".equals(r.query.get("slotId"))));

        // Flags written by the interaction listener: index 0 show, 1 click, 2 skip. The time-over
        // callback records nothing.
        final boolean[] events = new boolean[3];
        ad.setSplashInteractionListener(new ISplashAd.IAdInteractionListener() {
            @Override
            public void onAdShow() {
                events[0] = true;
            }

            @Override
            public void onAdClicked() {
                events[1] = true;
            }

            @Override
            public void onAdSkip() {
                events[2] = true;
            }

            @Override
            public void onAdTimeOver() {
            }
        });
        final FragmentManager fm = activity.getSupportFragmentManager();
        // The hosting activity's support fragment manager is handed to the splash through
        // IFragmentManager.
        View splash = ad.getFullScreenView(null, null, new IFragmentManager() {
            @Override
            public FragmentManager getFragmentManager() {
                return fm;
            }
        });
        assertNotNull(splash);
        activity.setContentView(splash);
        AdSDKNativeAdTest.await(() -> events[0]);

        // The show report must name the loaded ad through its adid query parameter.
        assertTrue(server.received("/xmad/report/show").stream().anyMatch(r -> "3002011".equals(r.query.get("adid"))));

        // a click on the ad is reported
        View adView = WebTestSupport.find(splash, AdSplashView.class);
        assertNotNull(adView);
        // performClick runs the view's click listener as a tap would, without any touch events.
        adView.performClick();
        AdSDKNativeAdTest.await(() -> events[1]);
        // The listener callback and the click report are awaited separately, since each arrives on
        // its own.
        AdSDKNativeAdTest.await(() -> server.received("/xmad/report/click").stream().anyMatch(r -> "3002011".equals(r.query.get("adid"))));

        // the skip button shows once the countdown has started, and skipping ends the ad
        AdSDKNativeAdTest.await(() -> findText(splash, "跳过") != null);
        // The click goes to the label's parent, not the label: the test relies on the skip handler
        // sitting on the container that holds the text.
        TextView skip = findText(splash, "跳过");
        ((View) skip.getParent()).performClick();
        AdSDKNativeAdTest.await(() -> events[2]);
    }

    /** Shows the splash of slot 300201, its ad given these fields, from ad data of one's own. */
    private View showSplash(JSONObject fields, ISplashAd.IAdInteractionListener listener) throws Exception {
        // Reads the stub data relative to the working directory and takes the first ad of slot
        // 300201. It then puts each given field on that ad; JSONObject.put replaces a key that
        // already exists and adds a new one otherwise.
        JSONObject data = new JSONObject(new String(Files.readAllBytes(new File("stubs/data/core/ads.json").toPath()), StandardCharsets.UTF_8));
        JSONObject ad = data.getJSONObject("ads").getJSONArray("300201").getJSONObject(0);
        for (Iterator<String> keys = fields.keys(); keys.hasNext(); ) {
            String key = keys.next();
            ad.put(key, fields.get(key));
        }
        // The edited copy goes into the temporary folder, and adsdk.data.dir is pointed at that
        // folder for the load below.
        Files.write(new File(folder.getRoot(), "ads.json").toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
        System.setProperty("adsdk.data.dir", folder.getRoot().getPath());
        // The property is cleared in finally even if loading fails or the wait runs out, so tests
        // after this one read the default data again.
        try {
            AdSDKNativeAdTest.initSdk();
            FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            AtomicReference<ISplashAd> loaded = new AtomicReference<>();
            AdSDK.getInstance().loadSplashAd(activity, new XmSplashAdParams("300201"), new ISplashAdLoadListener<ISplashAd>() {
                @Override
                public void onSplashAdLoad(ISplashAd ad) {
                    loaded.set(ad);
                }

                @Override
                public void onLoadError(int code, String message) {
                }
            });
            // onLoadError records nothing here, so a failed load only ends at the wait's limit. In
            // that case loaded.get() would be null in the lines below.
            AdSDKNativeAdTest.await(() -> loaded.get() != null, 60000);
            if (listener != null) {
                loaded.get().setSplashInteractionListener(listener);
            }
            FragmentManager fm = activity.getSupportFragmentManager();
            // The lambda compiles because IFragmentManager has the single method the first test
            // overrides.
            View splash = loaded.get().getFullScreenView(null, null, () -> fm);
            activity.setContentView(splash);
            return splash;
        } finally {
            System.clearProperty("adsdk.data.dir");
        }
    }

    @Test
    public void jumpModeThreeSplashWithoutLightColourShowsItsGuide() throws Exception {
        // Sets showstyle 25, jumpModeType 3 and a guide copy. No light colour field is set, which
        // is the case the test name covers.
        View splash = showSplash(new JSONObject().put("showstyle", 25).put("jumpModeType", 3)
                .put("floatingLayerGuideCopy", "Tap to jump"), null);
        // The guide slides in after 300 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // One second of main-looper time covers the 300 ms delay with room to spare, so the guide
        // text must be shown by now.
        assertNotNull(findText(splash, "Tap to jump"));
    }

    @Test
    public void tapOnTheFlipAreaOfAFlipSplashIsAClick() throws Exception {
        final boolean[] clicked = {false};
        // jumpModeType 14 makes this a flip splash, which the lookup below expects to contain the
        // flip area view.
        View splash = showSplash(new JSONObject().put("jumpModeType", 14), new ISplashAd.IAdInteractionListener() {
            @Override
            public void onAdShow() {
            }

            @Override
            public void onAdClicked() {
                clicked[0] = true;
            }

            @Override
            public void onAdSkip() {
            }

            @Override
            public void onAdTimeOver() {
            }
        });
        // The flip area's id is resolved by resource name through ResourceHelper instead of a
        // generated R constant.
        View flip = splash.findViewById(ResourceHelper.getId(splash.getContext(), "xm_ad_flip_area_view_id"));
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point (100, 300), 50 ms apart, form a tap rather than a
        // drag. Dispatching them straight to the flip view bypasses any interception by its
        // parents.
        flip.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 300, 0));
        flip.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        AdSDKNativeAdTest.await(() -> clicked[0]);
    }
}
