/*
 * Models a third-party section whose only location-gated getter is getUrgeAd, returned when code 1
 * is in adLocations. sceneAd and the untyped infoAd come back as stored.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

import java.util.List;

public class SigmobAd {

    private int adOpen;
    private List<Integer> adLocations;
    private UrgeAd urgeAd;
    private SceneAd sceneAd;
    private Object infoAd;

    private boolean hasAdByLocation(int location) {
        if (adLocations != null) {
            return adLocations.contains(location);
        }
        return false;
    }

    public List<Integer> getAdLocations() {
        return adLocations;
    }

    public int getAdOpen() {
        return adOpen;
    }

    public Object getInfoAd() {
        return infoAd;
    }

    public SceneAd getSceneAd() {
        return sceneAd;
    }

    /**
     * No null check: a listed code with no urgeAd still returns null.
     */
    public UrgeAd getUrgeAd() {
        if (hasAdByLocation(1)) {
            return urgeAd;
        }
        return null;
    }

}
