/*
 * Loads banners through JJAdManager.getBannerAdView and through two loader classes called
 * directly, driving each load by idling the main looper. Listeners record each event as a string
 * in order, so a test can compare the whole sequence. findText searches the view tree for an exact
 * text, either to click it or to climb from it to the loaded view. Position F435 is added through
 * AdTestSupport.parseConfigWith, and the GroMore test starts its SDK with AdSdkInitializer first.
 */
package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * Job 2: a banner for the novel app's position F434 comes from its first configured source (GDT),
 * shows that source's ad in the container and passes loaded, exposure, click and close on; F433's
 * first source is Baidu mobads.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerJobTest {

    /** A listener that keeps the loaded ad view in loaded[0] and ignores the other events. */
    static JJAdManager.AdEventListener keepLoaded(final AdBaseView[] loaded) {
        // Used where only the loaded view matters: the events are ignored, so nothing about them
        // is asserted.
        return new JJAdManager.AdEventListener() {
            @Override public void onAdLoaded(AdBaseView view) { loaded[0] = view; }
            @Override public void onAdClick() { }
            @Override public void onADExposure() { }
            @Override public void onAdClose() { }
            @Override public void onADDismissed() { }
            @Override public void onError() { }
        };
    }

    /** A listener that adds each event it is told of to events, with the message of a finish or failure. */
    static JJAdManager.AdDisplayListener recordEvents(final List<String> events) {
        // Each callback appends one word, so the list records the number and order of calls.
        return new JJAdManager.AdDisplayListener() {
            @Override public void onAdClick() { events.add("click"); }
            @Override public void onAdLoaded(AdBaseView view) { events.add("loaded"); }
            @Override public void onAdFinished(boolean ok, com.smart.system.advertisement.config.AdConfigData c, String code, String msg) { events.add("finished " + msg); }
            @Override public void onAdFailed(com.smart.system.advertisement.config.AdConfigData c, String code, String msg) { events.add("failed " + msg); }
            @Override public void onAdExposure() { events.add("exposure"); }
            @Override public void onAdExpired() { events.add("expired"); }
            @Override public void onAdDismissed() { events.add("dismissed"); }
        };
    }

    /**
     * A depth-first search, in child order, for the first TextView whose whole text equals the
     * argument. Partial matches don't count, and a tree without a match returns null.
     */
    static TextView findText(View view, String text) {
        if (view instanceof TextView && text.equals(String.valueOf(((TextView) view).getText()))) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void f434ShowsTheGdtBannerAndPassesItsEventsOn() throws Exception {
        AdTestSupport.ensureConfig();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        activity.setContentView(container);
        final List<String> events = new ArrayList<>();
        final AdBaseView[] loaded = new AdBaseView[1];

        // Records every event in the order it arrives and keeps the loaded view, so that the view
        // can be attached and clicked below.
        JJAdManager.AdEventListener listener = new JJAdManager.AdEventListener() {
            @Override
            public void onAdLoaded(AdBaseView view) {
                events.add("loaded");
                loaded[0] = view;
            }

            @Override
            public void onAdClick() {
                events.add("click");
            }

            @Override
            public void onADExposure() {
                events.add("exposure");
            }

            @Override
            public void onAdClose() {
                events.add("close");
            }

            @Override
            public void onADDismissed() {
                events.add("dismissed");
            }

            @Override
            public void onError() {
                events.add("error");
            }
        };
        // Asks for a banner 360 by 60 on position F434. The load completes only after the main
        // looper is idled.
        JJAdManager.getInstance().getBannerAdView(activity, "11", "F434", listener, new AdPosition.Builder().setWidth(360).setHeight(60).build());
        shadowOf(Looper.getMainLooper()).idle();

        assertNotNull("the banner loaded", loaded[0]);
        // The loaded view is added to the activity's content before its title and close text are
        // tapped.
        container.addView(loaded[0]);
        shadowOf(Looper.getMainLooper()).idle();
        TextView title = findText(loaded[0], "GDT ad gdt_banner_434");
        assertNotNull("the GDT stand-in ad of slot gdt_banner_434 shows", title);
        title.performClick();
        // Tapping the × text closes the banner. The expected list shows this as close followed by
        // dismissed.
        findText(loaded[0], "\u00D7").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("[loaded, exposure, click, close, dismissed]", events.toString());
        // The closed banner's view still has its children.
        assertTrue(loaded[0].getChildCount() > 0);

        // F433's first source is Baidu mobads
        loaded[0] = null;
        // The same listener is reused, so the list and the view slot are reset first. With no
        // interaction, loaded must be the only event.
        events.clear();
        JJAdManager.getInstance().getBannerAdView(activity, "11", "F433", listener, new AdPosition.Builder().setWidth(360).setHeight(60).build());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", events.toString());
        assertNotNull(findText(loaded[0], "Baidu ad bmob_banner_433"));
    }

    /** A TT express banner whose position gives no width is asked for the screen's width, not a multiple of it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "xxhdpi")
    public void aTtBannerWithoutAWidthFitsTheScreen() throws Exception {
        AdTestSupport.ensureConfig();
        // Adds position F435, whose only source is TT.
        AdTestSupport.parseConfigWith("{\"i\":\"F435\",\"t\":4,\"ploy\":1,\"sourceArr\":"
                + "[{\"ai\":\"5019001\",\"si\":\"tt_banner_435\",\"i\":\"TT\",\"t\":2}]}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AdBaseView[] loaded = new AdBaseView[1];
        // A width of 0 is how the position gives no width.
        JJAdManager.getInstance().getBannerAdView(activity, "11", "F435", keepLoaded(loaded), new AdPosition.Builder().setWidth(0).setHeight(60).build());
        shadowOf(Looper.getMainLooper()).idle();

        View ad = findText(loaded[0], "TT ad tt_banner_435");
        // Climbs from the ad's text to the direct child of the loaded view. Each ancestor's layout
        // width must stay within the display's pixel width, at xxhdpi density.
        while (ad.getParent() != loaded[0]) {
            ad = (View) ad.getParent();
            assertTrue(ad.getLayoutParams().width <= activity.getResources().getDisplayMetrics().widthPixels);
        }
    }

    /** A JJ banner load for an activity already destroyed fails once and goes no further. */
    @Test
    public void aJjBannerLoadForADestroyedActivityFailsOnce() throws Exception {
        AdTestSupport.ensureConfig();
        // The activity is destroyed before the load starts.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().destroy().get();
        final List<String> events = new ArrayList<>();
        // The loader is called directly, without JJAdManager, on a JJ config for F434.
        new com.smart.system.advertisement.express.ExpressBannerLoader().loadBannerAd(activity, "F434", 1,
                new com.smart.system.advertisement.config.AdConfigData("jj001", "jj_banner_434", "F434", 4), true, recordEvents(events), new AdPosition.Builder().setWidth(360).setHeight(60).build());
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one event: a failure whose message is isDestory, and no loaded event after it.
        assertEquals("[failed isDestory]", events.toString());
    }

    /** A GroMore feed-style banner loaded again before its first load returns is rendered once: the new load releases the earlier loader. */
    @Test
    public void aGroMoreBannerLoadedAgainReleasesTheEarlierLoader() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The SDK is initialized, and the main looper idled, before any load uses it.
        com.smart.system.advertisement.express3.AdSdkInitializer.initialize(activity, "5019001", "novel");
        shadowOf(Looper.getMainLooper()).idle();
        final List<String> events = new ArrayList<>();
        JJAdManager.AdDisplayListener listener = recordEvents(events);
        com.smart.system.advertisement.config.AdConfigData config = new com.smart.system.advertisement.config.AdConfigData("5019001", "ttgm_banner_436", "F436", 4);
        AdPosition position = new AdPosition.Builder().setWidth(360).setHeight(60).build();
        com.smart.system.advertisement.express3.ExpressFeedAd ad = new com.smart.system.advertisement.express3.ExpressFeedAd(activity);
        // Both loads start before the looper is idled, so the first load's result is still pending
        // when the second begins. Only one loaded event may follow.
        ad.loadAd(activity, "F436", config, listener, position);
        ad.loadAd(activity, "F436", config, listener, position);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[loaded]", events.toString());
    }
}
