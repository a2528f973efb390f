/*
 * Stand-in for the open SDK's list of sound-patch ads; the stand-in player plays no ads.
 */
package com.ximalaya.ting.android.opensdk.model.advertis;

import java.util.List;

public class AdvertisList {
    private List<Advertis> advertisList;

    public List<Advertis> getAdvertisList() {
        return advertisList;
    }
}
