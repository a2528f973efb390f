// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk): no ad network; see stubs.ads.StandInAd.
package com.bytedance.sdk.openadsdk;

/** A reason the user may give for not wanting an ad. */
public class FilterWord {
    private final String id;
    private final String name;

    public FilterWord(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
