/*
 * Models the SDK audio ad section with four placements gated by location codes in adLocations.
 * Each getter returns its placement only when the object is set and its code is present, else
 * null. There is no time window here, and adOpen is exposed but not consulted by the getters.
 * Every nested class holds a show count and show index; MainBanner, MainList and PicDic add effect
 * type lists, and PicDic also adds category ids.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

import java.util.List;

public class SdkAudioAd {

    private int adOpen;
    /**
     * A null list makes every getter return null. The codes checked are 1 for mainBanner, 2 for
     * mainList, 3 for relativeAudio and 5 for picDic.
     */
    private List<Integer> adLocations;
    private MainBanner mainBanner;
    private MainList mainList;
    private RelativeAudio relativeAudio;
    private PicDic picDic;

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

    public MainBanner getMainBanner() {
        if (mainBanner != null && hasAdByLocation(1)) {
            return mainBanner;
        }
        return null;
    }

    public MainList getMainList() {
        if (mainList != null && hasAdByLocation(2)) {
            return mainList;
        }
        return null;
    }

    /**
     * Uses code 5, so a list [1, 2, 3] leaves picDic hidden even when it is set.
     */
    public PicDic getPicDic() {
        if (picDic != null && hasAdByLocation(5)) {
            return picDic;
        }
        return null;
    }

    public RelativeAudio getRelativeAudio() {
        if (relativeAudio != null && hasAdByLocation(3)) {
            return relativeAudio;
        }
        return null;
    }

    public static class PicDic {

        private int showCount;
        private int showIndex;
        private List<Integer> effectTypes;
        private List<Integer> effectCategoryIds;

        public List<Integer> getEffectCategoryIds() {
            return effectCategoryIds;
        }

        public List<Integer> getEffectTypes() {
            return effectTypes;
        }

        public int getShowCount() {
            return showCount;
        }

        public int getShowIndex() {
            return showIndex;
        }
    }

    public static class RelativeAudio {

        private int showCount;
        private int showIndex;

        public int getShowCount() {
            return showCount;
        }

        public int getShowIndex() {
            return showIndex;
        }
    }

    public static class MainList {

        private int showCount;
        private int showIndex;
        private List<Integer> effectTypes;

        public List<Integer> getEffectTypes() {
            return effectTypes;
        }

        public int getShowCount() {
            return showCount;
        }

        public int getShowIndex() {
            return showIndex;
        }
    }

    /**
     * Distinct from DirectCustomerAd.MainBanner despite the shared simple name, so imports must
     * pick the right one.
     */
    public static class MainBanner {

        private int showCount;
        private int showIndex;
        private List<Integer> effectTypes;

        public List<Integer> getEffectTypes() {
            return effectTypes;
        }

        public int getShowCount() {
            return showCount;
        }

        public int getShowIndex() {
            return showIndex;
        }
    }

}
