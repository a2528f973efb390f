// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

import java.util.ArrayList;
import java.util.List;

/** The reasons offered when the user closes an ad. */
public class DislikeInfo {
    private final List<FilterWord> filterWords = new ArrayList<>();
    private final PersonalizationPrompt personalizationPrompt = new PersonalizationPrompt("Ad settings");

    /**
     * Fixed here; Pangle sends them per ad.
     */
    DislikeInfo() {
        filterWords.add(new FilterWord("1", "Not interested"));
        filterWords.add(new FilterWord("2", "Seen too often"));
    }

    public List<FilterWord> getFilterWords() {
        return filterWords;
    }

    public PersonalizationPrompt getPersonalizationPrompt() {
        return personalizationPrompt;
    }
}
