/*
 * Parses a hand-built config of four banner slots, then requests a banner for each slot through
 * JJAdManager in a fresh activity. The listener records what it hears: the "GDT ad" title of the
 * loaded view, or "error". Each request runs the main looper before the next one starts, and the
 * list is cleared between requests, so each assertion sees only that slot's events.
 */
package com.smart.system.advertisement.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;

import com.smart.system.advertisement.AdBaseView;
import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.JJAdManager;
import com.smart.system.advertisement.config.AdConfigParser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import start.ScreenDump;

/**
 * Strategy and fall-through of the banner task: a source without a manager (XX) or one that
 * cannot serve the ad (VIVO) hands on to the next; strategy 1 follows priority, 2 the highest
 * weight, 3 asks every source and uses only the first ad; with every source failed the app hears
 * onError.
 */
@RunWith(RobolectricTestRunner.class)
public class AdTaskStrategyTest {
    /**
     * Filled by the listener in banner, in the order its callbacks run.
     */
    private final List<String> events = new ArrayList<>();

    /**
     * Builds JSON for one source entry with app id, slot id, partner, type 4, priority and weight.
     * The slot id ends up in the loaded title, which shows which source served the ad.
     */
    private static String source(String partner, String slot, int priority, int weight) {
        return "{\"ai\":\"1110001\",\"si\":\"" + slot + "\",\"i\":\"" + partner + "\",\"t\":4,\"priority\":" + priority + ",\"weight\":" + weight + "}";
    }

    /**
     * Returns the first visible text starting with "GDT ad", or null, which shows up as "null" in
     * the event list.
     */
    private static String titleOf(View view) {
        return ScreenDump.visibleTexts(view).stream().filter(t -> t.startsWith("GDT ad")).findFirst().orElse(null);
    }

    private void banner(String posId) {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        JJAdManager.getInstance().getBannerAdView(activity, "11", posId, new JJAdManager.AdEventListener() {
            @Override public void onAdLoaded(AdBaseView view) { events.add(titleOf(view)); }
            @Override public void onAdClick() { }
            @Override public void onADExposure() { }
            @Override public void onAdClose() { }
            @Override public void onADDismissed() { }
            @Override public void onError() { events.add("error"); }
        }, new AdPosition.Builder().setWidth(320).setHeight(50).build());
        // Several idle passes let callbacks that were posted by earlier callbacks run as well,
        // since one pass only runs what is already queued.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void strategiesPickTheirSourceAndFallThroughFailures() throws Exception {
        com.smart.system.advertisement.AdTestSupport.settle();
        AdConfigParser.parseConfig("{\"data\":["
                + "{\"i\":\"T1\",\"ploy\":1,\"sourceArr\":[" + source("XX", "x", 1, 10) + "," + source("VIVO", "v", 2, 10) + "," + source("TC", "p3", 3, 10) + "," + source("TC", "p4", 4, 10) + "]},"
                + "{\"i\":\"T2\",\"ploy\":2,\"sourceArr\":[" + source("TC", "light", 1, 5) + "," + source("TC", "heavy", 2, 20) + "]},"
                + "{\"i\":\"T3\",\"ploy\":3,\"sourceArr\":[" + source("VIVO", "v", 1, 10) + "," + source("TC", "par1", 2, 10) + "," + source("TC", "par2", 3, 10) + "]},"
                + "{\"i\":\"T4\",\"ploy\":1,\"sourceArr\":[" + source("XX", "x", 1, 10) + "," + source("VIVO", "v", 2, 10) + "]}],"
                + "\"conf\":{\"ri\":600000,\"li\":600000,\"lm\":5}}");
        // no config fetch replaces this one while the test runs
        com.smart.system.advertisement.core.store.ConfigTimeStore.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .setLastRequestTime(System.currentTimeMillis());

        banner("T1");
        // T1 uses strategy 1: XX and VIVO fail, so the request falls through to TC p3, the next by
        // priority, and p4 is never reached.
        assertEquals("[GDT ad p3]", events.toString());
        events.clear();
        banner("T2");
        // T2 uses strategy 2: "heavy" (weight 20) beats "light" (weight 5), even though light
        // comes first by priority.
        assertEquals("[GDT ad heavy]", events.toString());
        events.clear();
        banner("T3");
        // T3 uses strategy 3: VIVO fails and both TC sources answer, but only par1's ad is
        // delivered, and only once.
        assertEquals("[GDT ad par1]", events.toString());
        events.clear();
        banner("T4");
        // T4 has only failing sources, so the listener gets onError and no loaded view.
        assertEquals("[error]", events.toString());
    }
}
