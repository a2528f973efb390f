/*
 * Creates a splash task for slot S9 with a null listener and two sources, and sorts them in place
 * with sortAdsByWeight. It then records one load of each source in the shared AdExposureStats and
 * sorts again to see the order flip.
 */
package com.smart.system.advertisement.task;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.smart.system.advertisement.AdPosition;
import com.smart.system.advertisement.config.AdConfigData;
import com.smart.system.advertisement.stats.exposure.AdExposureStats;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Sorted splash: sources ordered by weight * mod^loads, so each load lowers a source's rank. */
@RunWith(RobolectricTestRunner.class)
public class SortedGroupSplashTaskTest {

    /**
     * Returns a source for slot S9 with the given id, weight and mod, the two factors of its
     * score.
     */
    private static AdConfigData source(String slot, int weight, double mod) {
        AdConfigData config = new AdConfigData("1110001", slot, "S9", 1);
        config.setmAdWeight(weight);
        config.setmAdMod(mod);
        return config;
    }

    @Test
    public void loadsLowerTheRankOfASource() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SortedGroupSplashTask task = new SortedGroupSplashTask(activity, "11", null, "S9", null, false,
                new AdPosition.Builder().build());
        AdConfigData gdt = source("gdt", 10, 0.5);
        AdConfigData tt = source("tt", 8, 0.9);
        List<AdConfigData> sources = new ArrayList<>(Arrays.asList(tt, gdt));

        // With no loads recorded, the factor is mod^0 = 1, so the scores equal the weights and gdt
        // (10) ranks above tt (8).
        task.sortAdsByWeight(sources);
        assertEquals(Arrays.asList(gdt, tt), sources);

        AdExposureStats stats = AdExposureStats.getInstance(activity.getApplicationContext());
        // Loads are recorded per slot and source id, matching the "gdt" and "tt" ids given to
        // source, so each source's score is scaled once by its own mod.
        stats.recordLoad("S9", "gdt");
        stats.recordLoad("S9", "tt");
        task.sortAdsByWeight(sources);
        assertEquals("10*0.5 = 5 now ranks below 8*0.9 = 7.2", Arrays.asList(tt, gdt), sources);
    }
}
