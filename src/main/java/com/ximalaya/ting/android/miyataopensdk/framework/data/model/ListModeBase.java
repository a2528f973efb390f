/*
 * Parses a paged list response from JSON into a generic page object and can merge later pages into
 * it. The JSON constructor reads paging and count fields, trying several alternative key names in
 * a fixed priority. It then parses the array stored under a key the caller names, building each
 * element with createInstance. createInstance uses the element class's String constructor or Gson.
 * updateListModeBase appends a following page's items and takes its totals, while
 * updateListModeBaseParams copies only paging metadata. toCommonTrackList hands a page to the
 * track player as a CommonTrackList.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.model.track.CommonTrackList;
import com.ximalaya.ting.android.opensdk.model.track.Track;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListModeBase<T> extends XimalayaResponse {
    private List<T> list;
    private String msg;
    private boolean isDown;
    private int categoryId;
    private boolean hasMore;
    private String title;
    /**
     * Starts at 1 only for the no-argument constructor; the JSON constructor always overwrites it,
     * with -1 when none of its page keys is present.
     */
    private int pageId = 1;
    private int pageSize;
    /**
     * Total number of pages; the JSON constructor sets -1 when none of maxPageId, pages or
     * totalPage is present.
     */
    private int maxPageId;
    /**
     * Stays 0 when the JSON has none of its four count keys; the -1 default only applies when a
     * key exists but its value is not numeric.
     */
    private int totalCount;
    private int userShortContentCount;
    private int ret;
    private int hotCount;
    private int allowCommentType;
    private Map<String, String> params;
    private boolean isShowDubTrack;
    private int dubTrackUploadCount;
    /**
     * The JSON constructor fills this with a boxed Integer from trackTotalCount, and only when the
     * list key held an array.
     */
    private Object extraData;
    private int videoTotalCount;
    private int approvedCount;
    private int approvingCount;
    private int rejectedCount;

    /**
     * Passes a null Gson, so the full overload creates a new Gson for the call.
     */
    public static <T> T createInstance(Class<T> c, String json, boolean invokeConstrictror) {
        return createInstance(c, json, invokeConstrictror, null);
    }

    /**
     * The raw ListModeBase parameter means the list is handed to the playlist as tracks without
     * any element type check. maxPageId becomes the total page count, and params and list are
     * passed as they are.
     */
    public static CommonTrackList toCommonTrackList(ListModeBase listModeBase) {
        CommonTrackList<Track> playlist = CommonTrackList.newInstance();
        playlist.setParams(listModeBase.params);
        playlist.setTracks(listModeBase.list);
        playlist.setTotalPage(listModeBase.maxPageId);
        playlist.setTotalCount(listModeBase.totalCount);
        return playlist;
    }

    public int getAllowCommentType() {
        return this.allowCommentType;
    }

    public int getApprovedCount() {
        return this.approvedCount;
    }

    public int getApprovingCount() {
        return this.approvingCount;
    }

    public int getCategoryId() {
        return this.categoryId;
    }

    public int getDubTrackUploadCount() {
        return this.dubTrackUploadCount;
    }

    public Object getExtraData() {
        return this.extraData;
    }

    public int getHotCount() {
        return this.hotCount;
    }

    public List<T> getList() {
        return this.list;
    }

    public int getMaxPageId() {
        return this.maxPageId;
    }

    public String getMsg() {
        return this.msg;
    }

    public int getPageId() {
        return this.pageId;
    }

    public int getPageSize() {
        return this.pageSize;
    }

    public Map<String, String> getParams() {
        return this.params;
    }

    public int getRejectedCount() {
        return this.rejectedCount;
    }

    public int getRet() {
        return this.ret;
    }

    public String getTitle() {
        return this.title;
    }

    public int getTotalCount() {
        return this.totalCount;
    }

    public int getUserShortContentCount() {
        return this.userShortContentCount;
    }

    public int getVideoTotalCount() {
        return this.videoTotalCount;
    }

    public boolean isDown() {
        return this.isDown;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    public boolean isShowDubTrack() {
        return this.isShowDubTrack;
    }

    public void setAllowCommentType(int allowCommentType) {
        this.allowCommentType = allowCommentType;
    }

    public void setApprovedCount(int approvedCount) {
        this.approvedCount = approvedCount;
    }

    public void setApprovingCount(int approvingCount) {
        this.approvingCount = approvingCount;
    }

    public void setCategoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    public void setDown(boolean isDown) {
        this.isDown = isDown;
    }

    public void setDubTrackUploadCount(int dubTrackUploadCount) {
        this.dubTrackUploadCount = dubTrackUploadCount;
    }

    public void setExtraData(Object extraData) {
        this.extraData = extraData;
    }

    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    public void setHotCount(int hotCount) {
        this.hotCount = hotCount;
    }

    public void setList(List<T> list) {
        this.list = list;
    }

    public void setMaxPageId(int maxPageId) {
        this.maxPageId = maxPageId;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setPageId(int pageId) {
        this.pageId = pageId;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }

    public void setRejectedCount(int rejectedCount) {
        this.rejectedCount = rejectedCount;
    }

    public void setRet(int ret) {
        this.ret = ret;
    }

    public void setShowDubTrack(boolean isShowDubTrack) {
        this.isShowDubTrack = isShowDubTrack;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setUserShortContentCount(int userShortContentCount) {
        this.userShortContentCount = userShortContentCount;
    }

    public void setVideoTotalCount(int videoTotalCount) {
        this.videoTotalCount = videoTotalCount;
    }

    /**
     * Merges a following page into this one by taking its maxPageId, totalCount, params and msg
     * and appending its items. pageId is not copied here, unlike updateListModeBaseParams. When
     * this list is null, the other page's list object itself is adopted, so later appends through
     * this object also change that page's list.
     */
    public void updateListModeBase(ListModeBase listModeBase) {
        this.maxPageId = listModeBase.maxPageId;
        this.totalCount = listModeBase.totalCount;
        this.params = listModeBase.params;
        this.msg = listModeBase.msg;
        if (this.list != null) {
            this.list.addAll(listModeBase.list);
        } else {
            this.list = listModeBase.list;
        }
    }

    /**
     * Copies only paging metadata, including pageId; list and msg are left as they are.
     */
    public void updateListModeBaseParams(ListModeBase listModeBase) {
        this.maxPageId = listModeBase.maxPageId;
        this.totalCount = listModeBase.totalCount;
        this.pageId = listModeBase.pageId;
        this.params = listModeBase.params;
    }

    /**
     * Returns null whenever parsing fails. Failures are printed, not thrown, so callers must check
     * for null.
     */
    public static <T> T createInstance(Class<T> clazz, String jsonData, boolean invokeConstrictror, @Nullable Gson gson) {
        Object result = null;
        try {
            if (invokeConstrictror) {
                // Any exception while finding or running the String constructor goes to the outer
                // catch. This includes a missing or inaccessible constructor and an exception
                // thrown by the constructor itself.
                return clazz.getDeclaredConstructor(String.class).newInstance(jsonData);
            } else {
                try {
                    Gson g1 = gson == null ? new Gson() : gson;
                    result = g1.fromJson(jsonData, clazz);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Null here when Gson threw, since result keeps its initial value.
                return (T) result;
            }
        } catch (Exception e) {
            // No usable String constructor: fall back to Gson parsing
            try {
                result = (gson == null ? new Gson() : gson).fromJson(jsonData, clazz);
            } catch (Exception e2) {
                e2.printStackTrace();
            }

            return (T) result;
        }
    }

    /**
     * Defaults invokeConstructor to true, so each element is first built through its String
     * constructor.
     */
    public ListModeBase(String jsonString, Class<T> clazz, String listName) throws JSONException {
        this(jsonString, clazz, listName, true);
    }

    public ListModeBase(String jsonString, Class<T> clazz, String listName, boolean invokeConstructor) throws JSONException {
        try {
            // Malformed JSON throws JSONException here, which the outer catch prints and rethrows.
            JSONObject json = new JSONObject(jsonString);
            this.ret = json.optInt("ret");
            this.maxPageId = -1;
            // The first key found wins; for example {"pages":5,"totalPage":7} gives maxPageId 5.
            if (json.has("maxPageId")) {
                this.maxPageId = json.optInt("maxPageId", -1);
            } else if (json.has("pages")) {
                this.maxPageId = json.optInt("pages", -1);
            } else if (json.has("totalPage")) {
                this.maxPageId = json.optInt("totalPage", -1);
            }

            // Priority is totalCount, then total, totalSize and count; for example
            // {"total":3,"count":9} gives 3.
            if (json.has("totalCount")) {
                this.totalCount = json.optInt("totalCount", -1);
            } else if (json.has("total")) {
                this.totalCount = json.optInt("total", -1);
            } else if (json.has("totalSize")) {
                this.totalCount = json.optInt("totalSize", -1);
            } else if (json.has("count")) {
                this.totalCount = json.optInt("count", -1);
            }

            if (json.has("dubTrackUploadCount")) {
                this.dubTrackUploadCount = json.optInt("dubTrackUploadCount", 0);
            }

            if (json.has("isShowDubTrack")) {
                this.isShowDubTrack = json.optBoolean("isShowDubTrack", false);
            }

            if (json.has("userShortContentCount")) {
                this.userShortContentCount = json.optInt("userShortContentCount", 0);
            }

            // Priority is page, then pageNum, pageNo and pageId, with -1 when none is present.
            if (json.has("page")) {
                this.pageId = json.optInt("page", -1);
            } else if (json.has("pageNum")) {
                this.pageId = json.optInt("pageNum", -1);
            } else if (json.has("pageNo")) {
                this.pageId = json.optInt("pageNo", -1);
            } else {
                this.pageId = json.optInt("pageId", -1);
            }

            // rows takes precedence over pageSize, and both default to 20.
            if (json.has("rows")) {
                this.pageSize = json.optInt("rows", 20);
            } else {
                this.pageSize = json.optInt("pageSize", 20);
            }

            this.msg = json.optString("msg");
            // Defaults to true when the key is absent.
            this.isDown = json.optBoolean("isDown", true);
            // Uses categoryTitle or a fixed default label. recAlbumsPanelTitle, then albumTitle,
            // override it even when categoryTitle is present.
            this.title = json.optString("categoryTitle", "付费");
            if (json.has("recAlbumsPanelTitle")) {
                this.title = json.optString("recAlbumsPanelTitle");
            } else if (json.has("albumTitle")) {
                this.title = json.optString("albumTitle");
            }

            // Defaults to 33 when categoryId is absent.
            this.categoryId = json.optInt("categoryId", 33);
            // optString returns the array's JSON text, which is parsed again below. When the text
            // is empty or the literal "null", list stays null and hasMore and the counts in this
            // block keep their defaults.
            String jsonArray = json.optString(listName);
            if (!TextUtils.isEmpty(jsonArray) && !"null".equals(jsonArray)) {
                if (json.has("hasMore")) {
                    this.hasMore = json.optBoolean("hasMore");
                }

                // A value that is not array text, such as a plain string, throws JSONException,
                // which is rethrown below.
                JSONArray data = new JSONArray(jsonArray);
                this.list = new ArrayList();

                for(int i = 0; i < data.length(); ++i) {
                    // Each element is passed as its JSON text with a fresh Gson. Elements that
                    // fail to build come back null and are skipped, so the list can be shorter
                    // than the array.
                    Object m = createInstance(clazz, data.optString(i), invokeConstructor, new Gson());
                    if (m != null) {
                        this.list.add((T) m);
                    }
                }

                if (json.has("trackTotalCount")) {
                    this.extraData = json.optInt("trackTotalCount", 0);
                }

                if (json.has("videoTotalCount")) {
                    this.videoTotalCount = json.optInt("videoTotalCount", 0);
                }

                if (json.has("approvedCount")) {
                    this.approvedCount = json.optInt("approvedCount", 0);
                }

                if (json.has("approvingCount")) {
                    this.approvingCount = json.optInt("approvingCount", 0);
                }

                if (json.has("rejectedCount")) {
                    this.rejectedCount = json.optInt("rejectedCount", 0);
                }
            }

        } catch (Exception e) {
            // The exception is printed and rethrown, so construction fails and the caller never
            // gets a half-filled object.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Unlike the JSON constructor, this always starts with an empty, non-null list, so
     * updateListModeBase appends to it.
     */
    public ListModeBase() {
        this.list = new ArrayList();
    }

}
