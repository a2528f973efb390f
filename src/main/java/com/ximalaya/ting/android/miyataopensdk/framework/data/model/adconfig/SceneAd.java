/*
 * Carries a show-rate count and type plus a list of show types. SigmobAd returns it without any
 * location check.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

import java.util.List;

public class SceneAd {
    private int showRateCount;
    private int showRateType;
    private List<Integer> showTypes;

    public int getShowRateCount() {
        return showRateCount;
    }

    public int getShowRateType() {
        return showRateType;
    }

    public List<Integer> getShowTypes() {
        return showTypes;
    }
}
