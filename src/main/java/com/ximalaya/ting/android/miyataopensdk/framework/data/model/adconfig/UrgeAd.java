/*
 * Plain holder for a show count and show index plus effect type and category id lists, reached
 * through SigmobAd.getUrgeAd. The list getters may return null.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

import java.util.List;

public class UrgeAd {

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
