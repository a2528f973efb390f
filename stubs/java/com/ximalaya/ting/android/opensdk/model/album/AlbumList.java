/*
 * Stand-in for the open SDK's page of albums, filled by Gson.
 */
package com.ximalaya.ting.android.opensdk.model.album;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class AlbumList extends XimalayaResponse {
    private List<Album> albums;
    private int totalPage;
    private int totalCount;

    public List<Album> getAlbums() { return albums; }
    public int getTotalPage() { return totalPage; }
    public int getTotalCount() { return totalCount; }
}
