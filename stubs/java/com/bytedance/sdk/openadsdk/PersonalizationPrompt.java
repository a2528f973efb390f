// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

/** The prompt that leads to the ad personalization setting. */
public class PersonalizationPrompt {
    private final String name;

    public PersonalizationPrompt(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
