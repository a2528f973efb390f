/*
 * Carries the albums of one audio category with that category's id; albums is null and categoryId
 * is -1 until set.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.List;

/**
 * 音频分类下的专辑
 */
public class AudioAlbumResp {

    private List<Album> albums;

    private int categoryId = -1;

    public AudioAlbumResp() {
    }


    public List<Album> getAlbums() {
        return albums;
    }

    public int getCategoryId() {
        return categoryId;
    }

    public void setAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }
}
