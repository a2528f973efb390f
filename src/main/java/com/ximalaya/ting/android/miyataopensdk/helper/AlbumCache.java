/*
 * Keeps the related-album list for one album id in a process-wide singleton, so repeated requests
 * for the same id are answered from memory. getAlbums serves the cache when the id matches.
 * Otherwise it asks ApiRequests.getRelativeAlbums for three albums and replaces the cache when the
 * reply is non-empty. getCachedAlbums trims every result to count. The cached id and list are
 * shared state, written from the request callback.
 */
package com.ximalaya.ting.android.miyataopensdk.helper;

import androidx.annotation.Nullable;

import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.request.ApiRequests;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AlbumCache {

    /**
     * Starts at 0, so a first call with albumId 0 still goes to the network, because the size
     * check on the empty list fails.
     */
    private long cachedAlbumId = 0;
    private List<Album> cachedAlbums = new ArrayList<>(3);

    /**
     * The holder class is initialized only on the first getInstance call, and JVM class
     * initialization creates exactly one instance.
     */
    private static class SingletonHolder {
        private static final AlbumCache instance = new AlbumCache();
    }

    public static AlbumCache getInstance() {
        return SingletonHolder.instance;
    }

    private AlbumCache() {

    }

    public void getAlbums(final int count, final long albumId, final IDataCallBack<List<Album>> callback) {
        if (albumId == cachedAlbumId && cachedAlbums != null && cachedAlbums.size() > 0) {
            callback.onSuccess(getCachedAlbums(count));
            return;
        }

        Map<String, String> params = new HashMap<>();
        // The server is always asked for three albums, whatever count is; count only trims what is
        // returned.
        params.put("page_size", "3");
        params.put("album_id", albumId + "");
        ApiRequests.getRelativeAlbums(params, new IDataCallBack<ResponseData<List<Album>>>() {

            @Override
            public void onSuccess(@Nullable ResponseData<List<Album>> response) {
                // The cache is replaced only on a non-empty reply. A null or empty reply leaves
                // the old id and entries untouched and gives the caller an empty list.
                if (response != null && response.getData() != null && response.getData().size() != 0) {
                    cachedAlbumId = albumId;
                    cachedAlbums.clear();
                    cachedAlbums.addAll(response.getData());
                    callback.onSuccess(getCachedAlbums(count));
                } else {
                    callback.onSuccess(new ArrayList<>());
                }
            }

            @Override
            public void onError(int code, String message) {
                // On failure, any cached entries are returned as a success without comparing
                // cachedAlbumId to albumId. Only an empty cache passes the error on.
                if (cachedAlbums != null && cachedAlbums.size() > 0) {
                    callback.onSuccess(getCachedAlbums(count));
                } else {
                    callback.onError(code, message);
                }
            }
        });
    }

    /**
     * Returns the whole list when it holds no more than count items, otherwise a subList view of
     * the first count. For example, three cached with count 2 gives items 0 and 1, and count 0
     * gives an empty view. An empty cache gives null, which getAlbums avoids by checking size
     * first.
     */
    private List<Album> getCachedAlbums(int count) {
        if (cachedAlbums == null || cachedAlbums.size() == 0) {
            return null;
        }
        if (cachedAlbums.size() <= count) {
            return cachedAlbums;
        } else {
            return cachedAlbums.subList(0, count);
        }
    }

    public long getCachedAlbumId() {
        return cachedAlbumId;
    }
}
