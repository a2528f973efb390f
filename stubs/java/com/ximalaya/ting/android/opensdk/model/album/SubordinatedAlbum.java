/*
 * Stand-in for the open SDK's album summary carried by a track.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import android.text.TextUtils;

public class SubordinatedAlbum {
    private long albumId;
    private String albumTitle;
    private String coverUrlSmall;
    private String coverUrlMiddle;
    private String coverUrlLarge;
    private int categoryId;

    public long getAlbumId() { return albumId; }
    public void setAlbumId(long albumId) { this.albumId = albumId; }
    public String getAlbumTitle() { return albumTitle; }
    public void setAlbumTitle(String albumTitle) { this.albumTitle = albumTitle; }
    public String getCoverUrlSmall() { return coverUrlSmall; }
    public void setCoverUrlSmall(String url) { this.coverUrlSmall = url; }
    public void setCoverUrlMiddle(String url) { this.coverUrlMiddle = url; }
    public void setCoverUrlLarge(String url) { this.coverUrlLarge = url; }
    public int getCategoryId() { return categoryId; }

    public String getValidCover() {
        if (!TextUtils.isEmpty(coverUrlLarge)) return coverUrlLarge;
        if (!TextUtils.isEmpty(coverUrlMiddle)) return coverUrlMiddle;
        return coverUrlSmall != null ? coverUrlSmall : "";
    }

    public Album toAlbum() {
        Album album = new Album();
        album.setId(albumId);
        album.setAlbumTitle(albumTitle);
        album.setCoverUrlMiddle(coverUrlMiddle);
        album.setCoverUrlLarge(coverUrlLarge != null ? coverUrlLarge : coverUrlSmall);
        return album;
    }
}
