/*
 * Builds cache entries whose onTimeout records their ad into a list, and puts them into AdCache
 * under one slot with a config capped at two entries. Robolectric's shadow clock ages the entries.
 * The take calls then show which entries are still served.
 */
package com.smart.system.advertisement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.smart.system.advertisement.config.AdConfigData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Cache expiry: expired ads are dropped with onTimeout; the count cap ("mcc") evicts the oldest. */
@RunWith(RobolectricTestRunner.class)
public class AdCacheTest {
    /**
     * Filled by the entries' onTimeout callbacks, so its order shows which ads expired or were
     * evicted, and in what sequence.
     */
    private final List<String> timedOut = new ArrayList<>();

    private AdCache.CacheEntry<String> entry(String ad, long duration) {
        return new AdCache.CacheEntry<String>(ad, "slot", duration) {
            @Override
            public void onTimeout() {
                timedOut.add(getAd());
            }
        };
    }

    @Test
    public void expiredAdsAreDroppedAndTheCapEvictsTheOldest() {
        AdConfigData config = new AdConfigData("1110001", "slot", "E432", 3);
        config.setMaxCahceCount(2);
        AdCache.put(entry("short", 1000), config);
        AdCache.put(entry("long", 60000), config);
        // Two seconds pass: "short" (1000 ms) has expired and "long" (60000 ms) has not. Taking
        // two ads therefore returns only "long" and calls onTimeout on "short".
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        List<String> ads = AdCache.take("slot", 2);
        assertEquals("[long]", ads.toString());
        assertEquals("[short]", timedOut.toString());

        AdCache.put(entry("a", 60000), config);
        AdCache.put(entry("b", 60000), config);
        AdCache.put(entry("c", 60000), config);
        // After take removed "long", "a" and "b" fill the cap of two. Putting "c" evicts the
        // oldest entry, "a", which also goes through onTimeout.
        assertEquals("[short, a]", timedOut.toString());
        assertEquals("[b, c]", AdCache.take("slot", 5).toString());
        // The earlier take of up to five emptied the slot, so nothing is left.
        assertTrue(AdCache.take("slot", 1).isEmpty());
    }
}
