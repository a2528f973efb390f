/*
 * Models the main-info third-party ad section as three placements, each a show index and show
 * count, gated by location codes in adLocations. Each getter returns its placement only when its
 * code is listed, so a null adLocations hides all three. Unlike the direct-customer getters there
 * is no separate null check or time window, so a listed code with an unset placement still yields
 * null.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

import java.util.List;

public class MainInfoAd {
    private int adOpen;
    private List<Integer> adLocations;
    private MainList mainList;
    private MainWin mainWin;
    private SecondIndex secondIndex;


    /**
     * contains compares the autoboxed Integer by equals, so codes match by value.
     */
    private boolean hasAdByLocation(int location) {
        if (adLocations != null) {
            return adLocations.contains(location);
        }
        return false;
    }

    public int getAdOpen() {
        return adOpen;
    }

    public MainList getMainList() {
        if (hasAdByLocation(2)) {
            return mainList;
        }
        return null;
    }

    public MainWin getMainWin() {
        if (hasAdByLocation(1)) {
            return mainWin;
        }
        return null;
    }

    public SecondIndex getSecondIndex() {
        if (hasAdByLocation(3)) {
            return secondIndex;
        }
        return null;
    }

    public static class SecondIndex {

        private int showIndex;
        private int showCount;

        public int getShowCount() {
            return showCount;
        }

        public int getShowIndex() {
            return showIndex;
        }
    }

    public static class MainWin {

        private int showIndex;
        private int showCount;

        public int getShowCount() {
            return showCount;
        }

        public int getShowIndex() {
            return showIndex;
        }
    }

    public static class MainList {

        private int showIndex;
        private int showCount;

        public int getShowCount() {
            return showCount;
        }

        public int getShowIndex() {
            return showIndex;
        }
    }
}
