/*
 * Feeds AdConfigParser one JSON document and reads the results from its static map and interval
 * fields, calling settle first so the config fetch begun at start has finished.
 */
package com.smart.system.advertisement.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** Config parsing: sources sorted by priority, entries without sources skipped, "conf" defaults. */
@RunWith(RobolectricTestRunner.class)
public class AdConfigParserTest {

    @Test
    public void sortsSourcesByPrioritySkipsEntriesWithoutSourcesAndZeroesAMissingConf() throws Exception {
        com.smart.system.advertisement.AdTestSupport.settle();
        AdConfigParser.parseConfig("{\"data\":["
                + "{\"i\":\"P1\",\"t\":4,\"ploy\":2,\"sourceArr\":["
                + "{\"ai\":\"a\",\"si\":\"second\",\"i\":\"TC\",\"t\":4,\"priority\":5,\"mod\":50},"
                + "{\"ai\":\"a\",\"si\":\"first\",\"i\":\"TT\",\"t\":4,\"priority\":1,\"cs\":1,\"mcc\":2,\"cv\":9000}]},"
                + "{\"i\":\"P2\",\"t\":4}]}");

        // Sorted by ascending priority, against their order in the array: "first" has priority 1
        // and "second" 5. The position's ploy 2 reaches the source, cs 1 becomes true, and mod 50
        // reads as 0.5. The second source has no weight key yet reports 10.
        List<AdConfigData> p1 = AdConfigParser.getConfigMap().get("P1");
        assertEquals("first", p1.get(0).partnerPosId);
        assertEquals("second", p1.get(1).partnerPosId);
        assertEquals(2, p1.get(0).getAdPloy());
        assertTrue(p1.get(0).cacheSwitch);
        assertEquals(2, p1.get(0).maxCahceCount);
        assertEquals(9000L, p1.get(0).cacheValid);
        assertEquals(0.5, p1.get(1).getmAdMod(), 1e-9);
        assertEquals(10, p1.get(1).getmAdWeight());
        // P2 has no sourceArr and is left out; the missing "conf" zeroes three static fields,
        // including ones other tests set.
        assertFalse(AdConfigParser.getConfigMap().containsKey("P2"));
        assertEquals(0L, AdConfigParser.requestInterval);
        assertEquals(0L, AdConfigParser.logInterval);
        assertEquals(0, AdConfigParser.logCountThreshold);
    }
}
