/*
 * Models the direct-customer ad section and decides which of its five placements may show right
 * now. Each public placement getter returns its object only when three checks pass in order: the
 * object is non-null, its location code is in adLocations, and timeCanShow finds the current time
 * inside its layoutStart/layoutEnd window. Otherwise it returns null. Nothing is cached, so the
 * same instance can yield an object on one call and null on a later one once the clock passes a
 * bound. adOpen is exposed, but none of the getters consult it.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class DirectCustomerAd {

    private int adOpen;
    /**
     * Location codes that are switched on. A null list disables every placement, and duplicates
     * make no difference since only contains is used.
     */
    private List<Integer> adLocations;
    private MainBanner mainBanner;
    private MainHighLight mainHighLight;
    private PlayNotifyCard playNotifyCard;
    private ChannelUseName channelUseName;
    private SearchBanner searchBanner;

    // True when now lies inside the layout window; a missing bound counts as open.
    private boolean timeCanShow(String layoutStart, String layoutEnd) {
        // Parsed in the device's default time zone because no zone is set. A new formatter per
        // call means no SimpleDateFormat instance is shared between calls.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        // TextUtils.isEmpty treats null and "" alike, so the four branches cover both bounds set,
        // only start, only end, and neither.
        if (!TextUtils.isEmpty(layoutStart) && !TextUtils.isEmpty(layoutEnd)) {
            try {
                Date dateStart = simpleDateFormat.parse(layoutStart);
                Date dateEnd = simpleDateFormat.parse(layoutEnd);
                if (dateStart != null && dateEnd != null) {
                    long start = dateStart.getTime();
                    long end = dateEnd.getTime();
                    // Both comparisons are strict: a bound equal to the current millisecond does
                    // not count as inside.
                    if (start < System.currentTimeMillis() && end > System.currentTimeMillis()) {
                        return true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (!TextUtils.isEmpty(layoutStart) && TextUtils.isEmpty(layoutEnd)) {
            try {
                Date dateStart = simpleDateFormat.parse(layoutStart);
                if (dateStart != null) {
                    long start = dateStart.getTime();
                    if (start < System.currentTimeMillis()) {
                        return true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else if (TextUtils.isEmpty(layoutStart) && !TextUtils.isEmpty(layoutEnd)) {
            try {
                Date dateEnd = simpleDateFormat.parse(layoutEnd);
                if (dateEnd != null) {
                    long end = dateEnd.getTime();
                    if (end > System.currentTimeMillis()) {
                        return true;
                    }
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            return true;
        }
        return false;
    }

    /**
     * Shared membership test for the placement getters; a null list yields false for every code.
     */
    private boolean hasAdByLocation(int location) {
        if (adLocations != null) {
            return adLocations.contains(location);
        }
        return false;
    }

    /**
     * Returns the stored list itself, possibly null.
     */
    public List<Integer> getAdLocations() {
        return adLocations;
    }

    public int getAdOpen() {
        return adOpen;
    }

    /**
     * Uses location code 4. With adLocations [1, 4] and both bounds empty it returns
     * channelUseName, while [1] returns null even if the object is set.
     */
    public ChannelUseName getChannelUseName() {
        if (channelUseName != null && hasAdByLocation(4)) {
            if (timeCanShow(channelUseName.getLayoutStart(), channelUseName.getLayoutEnd())) {
                return channelUseName;
            }
        }
        return null;
    }

    /**
     * Uses location code 1, then the same null, membership and time-window order as the other
     * placement getters.
     */
    public MainBanner getMainBanner() {
        if (mainBanner != null && hasAdByLocation(1)) {
            if (timeCanShow(mainBanner.getLayoutStart(), mainBanner.getLayoutEnd())) {
                return mainBanner;
            }
        }
        return null;
    }

    /**
     * Uses location code 2.
     */
    public MainHighLight getMainHighLight() {
        if (mainHighLight != null && hasAdByLocation(2)) {
            if (timeCanShow(mainHighLight.getLayoutStart(), mainHighLight.getLayoutEnd())) {
                return mainHighLight;
            }
        }
        return null;
    }

    /**
     * Uses location code 3.
     */
    public PlayNotifyCard getPlayNotifyCard() {
        if (playNotifyCard != null && hasAdByLocation(3)) {
            if (timeCanShow(playNotifyCard.getLayoutStart(), playNotifyCard.getLayoutEnd())) {
                return playNotifyCard;
            }
        }
        return null;
    }

    /**
     * Uses location code 5.
     */
    public SearchBanner getSearchBanner() {
        if (searchBanner != null && hasAdByLocation(5)) {
            if (timeCanShow(searchBanner.getLayoutStart(), searchBanner.getLayoutEnd())) {
                return searchBanner;
            }
        }
        return null;
    }

    /**
     * The placement classes below carry their own layoutStart and layoutEnd strings in yyyy-MM-dd
     * HH:mm form for timeCanShow. Their other fields are returned as stored.
     */
    public static class SearchBanner {

        private String layoutStart;
        private String layoutEnd;
        private String picUrl;
        private String directUrl;

        public String getDirectUrl() {
            return directUrl;
        }

        public String getLayoutEnd() {
            return layoutEnd;
        }

        public String getLayoutStart() {
            return layoutStart;
        }

        public String getPicUrl() {
            return picUrl;
        }
    }

    public static class ChannelUseName {

        private int showType;
        private int showIndex;
        private String layoutStart;
        private String layoutEnd;
        private String picUrl;

        public String getLayoutEnd() {
            return layoutEnd;
        }

        public String getLayoutStart() {
            return layoutStart;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getShowIndex() {
            return showIndex;
        }

        public int getShowType() {
            return showType;
        }
    }

    /**
     * albumIds is returned as stored and may be null.
     */
    public static class PlayNotifyCard {

        private String layoutStart;
        private String layoutEnd;
        private String picUrl;
        private int playSec;
        private List<Long> albumIds;

        public List<Long> getAlbumIds() {
            return albumIds;
        }

        public String getLayoutEnd() {
            return layoutEnd;
        }

        public String getLayoutStart() {
            return layoutStart;
        }

        public String getPicUrl() {
            return picUrl;
        }

        public int getPlaySec() {
            return playSec;
        }

    }

    public static class MainHighLight {

        private String layoutStart;
        private String layoutEnd;
        private String floatPicUrl;
        private String highLightUrl;
        private String directUrl;

        public String getDirectUrl() {
            return directUrl;
        }

        public String getFloatPicUrl() {
            return floatPicUrl;
        }

        public String getHighLightUrl() {
            return highLightUrl;
        }


        public String getLayoutEnd() {
            return layoutEnd;
        }

        public String getLayoutStart() {
            return layoutStart;
        }

    }

    /**
     * Not the same type as SdkAudioAd.MainBanner, which holds show counts and effect types instead
     * of picture, url and frame.
     */
    public static class MainBanner {

        private String layoutStart;
        private String layoutEnd;
        private String picture;
        private String url;
        private int frame;

        public int getFrame() {
            return frame;
        }

        public String getLayoutEnd() {
            return layoutEnd;
        }

        public String getLayoutStart() {
            return layoutStart;
        }

        public String getPicture() {
            return picture;
        }

        public String getUrl() {
            return url;
        }
    }
}
