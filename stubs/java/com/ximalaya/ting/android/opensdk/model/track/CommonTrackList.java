/*
 * Stand-in for the open SDK's play list: tracks plus the paging parameters (track_base_url, page,
 * count, total_page, local_is_asc...) that the stand-in player pages with.
 */
package com.ximalaya.ting.android.opensdk.model.track;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommonTrackList<T> extends XimalayaResponse {
    private List<T> tracks;
    private Map<String, String> params;
    private int totalPage;
    private int totalCount;

    public static <T> CommonTrackList<T> newInstance() {
        return new CommonTrackList<>();
    }

    public List<T> getTracks() { return tracks; }
    public void setTracks(List<T> tracks) { this.tracks = tracks; }
    public Map<String, String> getParams() { return params; }

    public void setParams(Map<String, String> params) {
        this.params = params == null ? null : new HashMap<>(params);
    }

    public int getTotalPage() { return totalPage; }
    public void setTotalPage(int totalPage) { this.totalPage = totalPage; }
    public int getTotalCount() { return totalCount; }
    public void setTotalCount(int totalCount) { this.totalCount = totalCount; }
}
