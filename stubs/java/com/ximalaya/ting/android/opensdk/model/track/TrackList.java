/*
 * Stand-in for the open SDK's page of an album's tracks, filled by Gson.
 */
package com.ximalaya.ting.android.opensdk.model.track;

public class TrackList extends CommonTrackList<Track> {
    private int currentPage;

    public int getCurrentPage() {
        return currentPage;
    }
}
