package com.smart.system.advertisement.task;

import com.smart.system.advertisement.config.AdConfigData;

import java.util.Collections;
import java.util.List;

/** The serial strategy's order: highest weight first; equal weights keep the priority order. */
final class WeightOrder {
    private WeightOrder() {
    }

    static void sort(List<AdConfigData> sources) {
        // Descending, because b is compared with a. The sort is stable, so ties keep priority
        // order. The list must be mutable.
        Collections.sort(sources, (a, b) -> Integer.compare(b.getmAdWeight(), a.getmAdWeight()));
    }
}
