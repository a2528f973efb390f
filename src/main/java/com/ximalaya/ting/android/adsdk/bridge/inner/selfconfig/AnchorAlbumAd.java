/*
 * Immutable holder for a position name and a track id; both fields are final and set once by the
 * constructor, and the class offers getters only.
 */
package com.ximalaya.ting.android.adsdk.bridge.inner.selfconfig;

public class AnchorAlbumAd {
    private final String positionName;
    private final long promoteTrackId;

    public AnchorAlbumAd(String positionName, long promoteTrackId) {
        this.positionName = positionName;
        this.promoteTrackId = promoteTrackId;
    }

    public String getPositionName() {
        return positionName;
    }

    public long getPromoteTrackId() {
        return promoteTrackId;
    }
}
