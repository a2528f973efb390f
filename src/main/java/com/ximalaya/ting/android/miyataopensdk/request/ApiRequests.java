/*
 * Wraps the site's HTTP endpoints as static calls. Each method fixes an endpoint and builds or
 * forwards a parameter map. It then hands both, with the caller's callback, to the inherited
 * baseGetRequest or basePostRequest, along with an IRequestCallBack whose success method turns the
 * raw response body into the typed result. Most parsers are a single Gson conversion through a
 * TypeToken; the home page, content-by-type and track-list parsers do more. getSiteHome stores the
 * raw home body in SharedPreferences under home_data, and getCachedSiteHome rebuilds a
 * HomePageData from that string with an identical parse, so the two parsers must change together.
 * getTrackList rewrites the caller's own parameter map once the response is parsed and attaches it
 * to the result.
 */
package com.ximalaya.ting.android.miyataopensdk.request;

import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.miyataopensdk.XmUISdk;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.AudioAlbumResp;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.BindRespData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageConfigModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.HomePageModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.LoginInfoModelNew;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.OneKeyChannelModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.PlayingSoundInfo;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.ResponseData;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.AdConfigModel;
import com.ximalaya.ting.android.miyataopensdk.framework.data.model.adconfig.AdSlotResp;
import com.ximalaya.ting.android.miyataopensdk.support.CommonUtil;
import com.ximalaya.ting.android.opensdk.datatrasfer.BaseRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.CommonRequest;
import com.ximalaya.ting.android.opensdk.datatrasfer.IDataCallBack;
import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;
import com.ximalaya.ting.android.opensdk.httputil.BaseResponse;
import com.ximalaya.ting.android.opensdk.model.album.Album;
import com.ximalaya.ting.android.opensdk.model.album.AlbumList;
import com.ximalaya.ting.android.opensdk.model.track.Track;
import com.ximalaya.ting.android.opensdk.model.track.TrackList;
import com.ximalaya.ting.android.opensdk.util.SharedPreferencesUtil;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Static endpoint wrappers on top of CommonRequest, whose baseGetRequest and basePostRequest carry
 * the transport; the class declares no fields, so every call is independent apart from the shared
 * home_data cache entry.
 */
public class ApiRequests extends CommonRequest {

    /**
     * 获取相关专辑
     *
     * @param params
     * @param callBack
     */
    public static void getRelativeAlbums(Map<String, String> params, IDataCallBack<ResponseData<List<Album>>> callBack) {
        // The caller's params map is passed through unchanged as the query; nothing is added or
        // checked here.
        String baseUrl = "https://open.sdk-host.example/h5-site/album/relative";
        // The anonymous IRequestCallBack does only the parsing: success receives the raw body
        // string and returns an object whose type matches callBack's type argument.
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<List<Album>> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<List<Album>> parseResponse(String result) throws Exception {
                // The anonymous TypeToken subclass keeps the full generic type
                // ResponseData<List<Album>>, which a plain class literal would lose to erasure, so
                // the list elements are built as Album objects rather than generic maps.
                Type type = new TypeToken<ResponseData<List<Album>>>() {
                }.getType();
                // Any exception from the conversion propagates out of success, as its throws
                // clause allows.
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 获取已订阅专辑
     *
     * @param params
     * @param callBack
     */
    public static void getSubscribedAlbums(Map<String, String> params, IDataCallBack<ResponseData<AlbumList>> callBack) {
        // Same pattern as the relative-albums call, but the body is parsed as an AlbumList object
        // rather than a bare List<Album>.
        String baseUrl = "https://open.sdk-host.example/h5-site/album/subscribed";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<AlbumList> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<AlbumList> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<AlbumList>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 专辑搜索
     *
     * @param params
     * @param callBack
     */
    public static void searchAlbums(Map<String, String> params, IDataCallBack<ResponseData<AlbumList>> callBack) {
        // Search terms and paging come entirely from the caller's params; the response shares the
        // AlbumList shape used for subscribed albums.
        String baseUrl = "https://open.sdk-host.example/h5-site/content/search";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<AlbumList> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<AlbumList> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<AlbumList>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 获取已购买专辑
     *
     * @param params
     * @param callBack
     */
    public static void getPurchasedAlbums(Map<String, String> params, IDataCallBack<ResponseData<List<Album>>> callBack) {
        // Purchased albums arrive as a bare list, like the relative albums, not wrapped in an
        // AlbumList.
        String baseUrl = "https://open.sdk-host.example/h5-site/album/purchased";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<List<Album>> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<List<Album>> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<List<Album>>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 获取用户信息
     *
     * @param params
     * @param callBack
     */
    public static void getUserInfo(Map<String, String> params, IDataCallBack<ResponseData<LoginInfoModelNew>> callBack) {
        // Parsed into LoginInfoModelNew inside the same ResponseData wrapper the other calls use.
        String baseUrl = "https://open.sdk-host.example/h5-site/user_info";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<LoginInfoModelNew> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<LoginInfoModelNew> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<LoginInfoModelNew>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 获取首页数据
     *
     * @param params
     * @param callBack
     */
    public static void getSiteHome(Map<String, String> params, IDataCallBack<HomePageData> callBack) {
        String baseUrl = "https://open.sdk-host.example/h5-site/site";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public HomePageData success(String result) throws Exception {
                return parseResponse(result);
            }

            private HomePageData parseResponse(String result) throws Exception {
                // The raw body is saved before any parsing or code check. A response with a
                // non-zero code, or one that later throws while parsing, still replaces the cached
                // copy that getCachedSiteHome reads.
                SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).saveString("home_data", result);
                // An empty HomePageData is returned rather than null when code is missing or
                // non-zero or data is absent, so callers get default fields instead of an error.
                HomePageData homePageData = new HomePageData();
                JSONObject jsonObject = new JSONObject(result);
                // Example: a body starting {"code":0,"data":{...}} is parsed field by field, while
                // {"code":1,...} or a body with no code key skips straight to returning the empty
                // object.
                if (jsonObject.has("code") && jsonObject.optInt("code") == 0 && jsonObject.has("data")) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {

                        //siteId
                        if (dataObj.has("siteId")) {
                            // Each field is set only when its key exists, so absent keys leave
                            // HomePageData's own defaults in place.
                            homePageData.setSiteId(dataObj.optInt("siteId"));
                        }

                        //siteName
                        if (dataObj.has("siteName")) {
                            homePageData.setSiteName(dataObj.optString("siteName"));
                        }

                        //appName
                        if (dataObj.has("appName")) {
                            homePageData.setAppName(dataObj.optString("appName"));
                        }

                        //description
                        if (dataObj.has("description")) {
                            homePageData.setDescription(dataObj.optString("description"));
                        }

                        //configJson
                        if (dataObj.has("configJson")) {
                            Type type = new TypeToken<HomePageConfigModel>() {
                            }.getType();
                            // configJson is read with optString and converted on its own into
                            // HomePageConfigModel; optString also returns a nested object's JSON
                            // text, so a string value and an object value both reach the converter
                            // as JSON.
                            HomePageConfigModel homePageConfigModel = BaseResponse.getResponseBodyStringToObject(type, dataObj.optString("configJson"));
                            homePageData.setHomePageConfigModel(homePageConfigModel);
                        }
                        //modules
                        if (dataObj.has("modules")) {
                            // Module items are built by HomePageModel.parseHomePageItemList from
                            // the raw array; optJSONArray yields null when modules is not an
                            // array.
                            homePageData.setModules(HomePageModel.parseHomePageItemList(dataObj.optJSONArray("modules")));
                        }
                        //更多（本地添加）
                        if (!CommonUtil.isEmpty(homePageData.getModules())) {
                            // A locally built module, with the constants shown, is appended after
                            // the server's modules, and only when at least one server module was
                            // parsed. The cached body holds no such entry, so getCachedSiteHome
                            // appends it on its own parse and the item appears once either way.
                            homePageData.getModules().add(new HomePageModel(26, new Object(), 99));
                        }
                    }
                }

                return homePageData;
            }
        });
    }

    /**
     * 获取栏目声音列表
     *
     * @param params
     * @param callBack
     */
    public static void getColumnTracks(Map<String, String> params, IDataCallBack<ResponseData<TrackList>> callBack) {
        // Column tracks come back as a TrackList wrapped in ResponseData.
        String baseUrl = "https://open.sdk-host.example/h5-site/content/column";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<TrackList> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<TrackList> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<TrackList>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 获取一键听频道列表
     *
     * @param params
     * @param callBack
     */
    public static void getOneKeyChannels(Map<String, String> params, IDataCallBack<ResponseData<List<OneKeyChannelModel>>> callBack) {
        // Channels are parsed into a bare list of OneKeyChannelModel.
        String baseUrl = "https://open.sdk-host.example/h5-site/one_click_listen/channels";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<List<OneKeyChannelModel>> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<List<OneKeyChannelModel>> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<List<OneKeyChannelModel>>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 一键听获取声音列表
     *
     * @param params
     * @param callBack
     */
    public static void getOneKeyTracks(Map<String, String> params, IDataCallBack<ResponseData<List<Track>>> callBack) {
        // Tracks here are a bare List<Track>, not the TrackList shape used by the column and paged
        // track calls.
        String baseUrl = "https://open.sdk-host.example/h5-site/one_click_listen/tracks";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<List<Track>> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<List<Track>> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<List<Track>>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 按类型获取内容（分类、猜你喜欢或栏目），结果含声音列表或专辑列表
     *
     * @param params
     * @param callBack
     */
    public static void getContentByType(int itemType, Map<String, String> params, IDataCallBack<ResponseData<XimalayaResponse>> callBack) {
        String baseUrl = "";
        // itemType picks the endpoint: 0 for category content, 3 for guess-you-like albums, and
        // every other value, negatives included, for column content. Example: itemType 5 goes to
        // the same column endpoint as getColumnTracks.
        if (itemType == 0) {
            baseUrl = "https://open.sdk-host.example/h5-site/content/category";
        } else if (itemType == 3) {
            baseUrl = "https://open.sdk-host.example/h5-site/album/guessyoulike";
        } else {
            baseUrl = "https://open.sdk-host.example/h5-site/content/column";
        }


        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<XimalayaResponse> success(String result) throws Exception {
                return parseResponse(result);
            }

            // The result type is chosen from the body itself, not from itemType, so the same
            // parser serves all three endpoints.
            private ResponseData<XimalayaResponse> parseResponse(String result) throws Exception {
                if (!TextUtils.isEmpty(result)) {
                    JSONObject jsonObject = new JSONObject(result);
                    if (jsonObject.has("data")) {
                        JSONObject dataObj = jsonObject.optJSONObject("data");
                        if (dataObj != null) {
                            // Only a data object whose tracks value is a JSON array selects
                            // TrackList, and an empty array counts. Example:
                            // {"data":{"tracks":[]}} parses as ResponseData<TrackList>, while
                            // {"data":{"albums":[...]}} or a data value that is not an object
                            // falls through to AlbumList.
                            if (dataObj.optJSONArray("tracks") != null) {
                                return BaseResponse.getResponseBodyStringToObject(new TypeToken<ResponseData<TrackList>>() {
                                }.getType(), result);
                            }
                        }

                    }
                }
                // This is the fallback for everything else, including an empty body and a body
                // with no data key; a non-empty body that is not valid JSON throws from the
                // JSONObject constructor before reaching here.
                return BaseResponse.getResponseBodyStringToObject(new TypeToken<ResponseData<AlbumList>>() {
                }.getType(), result);
            }

        });
    }

    /**
     * 获取专辑详情
     *
     * @param albumId
     * @param callBack
     */
    public static void getAlbumDetail(long albumId, IDataCallBack<ResponseData<Album>> callBack) {
        // A fresh map is built per call, so album_id, written as a decimal string, is the only
        // query parameter.
        Map<String, String> params = new HashMap<>();
        params.put("album_id", albumId + "");
        String baseUrl = "https://open.sdk-host.example/h5-site/album/detail";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<Album> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<Album> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<Album>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * POSTs bind_uid to the bind endpoint and parses the reply as a raw ResponseData with no type
     * argument, so any data payload is left to Gson's default object handling.
     */
    public static void bindThirdUid(String bindUid, IDataCallBack<ResponseData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("bind_uid", bindUid);
        String baseUrl = "https://open.sdk-host.example/h5-site/open_pay/third_uid_bind";
        basePostRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * Mirror of bindThirdUid: the same single bind_uid parameter and raw ResponseData parse, only
     * the endpoint differs.
     */
    public static void unbindThirdUid(String bindUid, IDataCallBack<ResponseData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("bind_uid", bindUid);
        String baseUrl = "https://open.sdk-host.example/h5-site/open_pay/third_uid_unbind";
        basePostRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 获取声音详情
     *
     * @param trackId
     * @param callBack
     */
    public static void getTrackDetail(long trackId, IDataCallBack<ResponseData<PlayingSoundInfo>> callBack) {
        Map<String, String> params = new HashMap<>();
        // track_id, written as a decimal string, is the only parameter; the detail is parsed into
        // PlayingSoundInfo.
        params.put("track_id", trackId + "");
        String baseUrl = "https://open.sdk-host.example/h5-site/track/detail";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<PlayingSoundInfo> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<PlayingSoundInfo> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<PlayingSoundInfo>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    /**
     * 获取广告位配置
     *
     * @param callBack
     */
    public static void getAdSlot(IDataCallBack<ResponseData<AdSlotResp>> callBack) {
        String baseUrl = "https://open.sdk-host.example/h5-site/ad/slot";
        // A new empty map is passed each time, so the request carries no query parameters of its
        // own.
        baseGetRequest(baseUrl, new HashMap<>(), callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<AdSlotResp> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<AdSlotResp> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<AdSlotResp>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }


    /**
     * 订阅或取消订阅专辑
     *
     * @param isSubscribe
     * @param albumId
     * @param callBack
     */
    public static void subscribeAlbum(boolean isSubscribe, long albumId, IDataCallBack<ResponseData<Boolean>> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("album_id", albumId + "");
        // isSubscribe selects between the subscribe and unsubscribe endpoints; both take the same
        // album_id parameter and parse a Boolean result.
        String baseUrl = isSubscribe ? "https://open.sdk-host.example/h5-site/album/subscribe" : "https://open.sdk-host.example/h5-site/album/unsubscribe";
        basePostRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<Boolean> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<Boolean> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<Boolean>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }


    /**
     * 获取绑定状态
     *
     * @param bindUid
     */
    public static void getThirdUidBindStatus(String bindUid, IDataCallBack<BindRespData> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("bind_uid", bindUid);
        // This is a POST like bind and unbind, and it sends the same single bind_uid parameter.
        String baseUrl = "https://open.sdk-host.example/h5-site/open_pay/third_uid_bind_status";
        basePostRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public BindRespData success(String result) throws Exception {
                return parseResponse(result);
            }

            private BindRespData parseResponse(String result) throws Exception {
                // BindRespData is parsed from the whole body, not inside the ResponseData wrapper
                // used by the other calls.
                Type type = new TypeToken<BindRespData>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }


    /**
     * Rebuilds home data synchronously from the body last saved by getSiteHome, using the same
     * parse steps. Returns null when nothing is stored or parsing throws, and an empty
     * HomePageData when the saved body's code is not 0.
     */
    public static HomePageData getCachedSiteHome() {
        // Reads the same home_data key that getSiteHome writes; it runs on the calling thread and
        // makes no request.
        String result = SharedPreferencesUtil.getInstance(XmUISdk.getInstance().getAppContext()).getString("home_data");
        if (!TextUtils.isEmpty(result)) {
            // Unlike the network parser, failures are caught here and turned into a null return
            // instead of propagating.
            try {
                HomePageData homePageData = new HomePageData();
                JSONObject jsonObject = new JSONObject(result);
                if (jsonObject.has("code") && jsonObject.optInt("code") == 0 && jsonObject.has("data")) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null) {

                        //siteId
                        if (dataObj.has("siteId")) {
                            homePageData.setSiteId(dataObj.optInt("siteId"));
                        }

                        //siteName
                        if (dataObj.has("siteName")) {
                            homePageData.setSiteName(dataObj.optString("siteName"));
                        }

                        //appName
                        if (dataObj.has("appName")) {
                            homePageData.setAppName(dataObj.optString("appName"));
                        }

                        //description
                        if (dataObj.has("description")) {
                            homePageData.setDescription(dataObj.optString("description"));
                        }

                        //configJson
                        if (dataObj.has("configJson")) {
                            Type type = new TypeToken<HomePageConfigModel>() {
                            }.getType();
                            HomePageConfigModel homePageConfigModel = BaseResponse.getResponseBodyStringToObject(type, dataObj.optString("configJson"));
                            homePageData.setHomePageConfigModel(homePageConfigModel);
                        }
                        //modules
                        if (dataObj.has("modules")) {
                            homePageData.setModules(HomePageModel.parseHomePageItemList(dataObj.optJSONArray("modules")));
                        }
                        //更多（本地添加）
                        if (!CommonUtil.isEmpty(homePageData.getModules())) {
                            homePageData.getModules().add(new HomePageModel(26, new Object(), 99));
                        }
                    }
                }

                return homePageData;

            } catch (Exception e) {
                // A malformed stored body only prints a stack trace; the null return below then
                // tells the caller there is no usable cache.
                e.printStackTrace();
            }
        }
        return null;
    }



    /**
     * Writes into the caller's params map before the request, so the map must be mutable and the
     * changes are visible to the caller. The same map object is captured by the parser and changed
     * again once the response is parsed.
     */
    public static void getTrackList(int page, int count, Map<String, String> params, IDataCallBack<ResponseData<TrackList>> iDataCallBack) {
        String baseUrl = "https://open.sdk-host.example/h5-site/track/list";
        // track_base_url stays in the map, so it is sent with the query and is still present in
        // the params attached to the result.
        params.put("track_base_url", baseUrl);
        // page and count are sent under the server names page_no and page_size. Example: page 2,
        // count 20 sends page_no=2 and page_size=20.
        params.put("page_no", String.valueOf(page));
        params.put("page_size", String.valueOf(count));

        baseGetRequest(baseUrl, params, iDataCallBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<TrackList> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<TrackList> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<TrackList>>() {
                }.getType();
                ResponseData<TrackList> resp = BaseResponse.getResponseBodyStringToObject(type, result);
                // A null parse result returns before any map changes, leaving page_no and
                // page_size in the caller's map.
                if (resp == null) {
                    return null;
                }
                // 将请求分页参数换成本地分页参数，并附到结果上
                params.remove("page_no");
                params.remove("page_size");

                if(null!= params.get("desc")){
                    // desc is inverted into local_is_asc. equals is case-sensitive, so only the
                    // exact string true counts as descending. Example: desc=true gives
                    // local_is_asc=false, while desc=TRUE or desc=false gives true.
                    boolean desc = params.get("desc").equals("true");
                    params.put("local_is_asc", "" + !desc);
                }

                // Continuing the example, page 2, count 20 leaves page=2 and count=20 in the map.
                params.put("page", String.valueOf(page));
                params.put("count", String.valueOf(count));
                if (null!= resp.getData()) {
                    // total_page is set, and the map attached, only when data is present; with no
                    // data the map is still rewritten but not attached to anything.
                    params.put("total_page", String.valueOf(resp.getData().getTotalPage()));
                    resp.getData().setParams(params);
                }
                return resp;
            }

        });
    }


    /**
     *获取广告配置
     * @param callBack
     */
    public static void getAdConfig(IDataCallBack<ResponseData<AdConfigModel>> callBack) {
        Map<String, String> params = new HashMap<>();
        // index_id is read from the shared CommonRequest instance's site id when getAdConfig runs,
        // so it reflects whatever site id is set at that moment.
        params.put("index_id", CommonRequest.getInstanse().getSiteId());
        String baseUrl = "https://open.sdk-host.example/h5-site/ad/config";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<AdConfigModel> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<AdConfigModel> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<AdConfigModel>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }

    public static void getCashier(boolean isBind, String bindResult, IDataCallBack<ResponseData> callBack) {
        Map<String, String> params = new HashMap<>();
        // isBind maps to distribute_item_type 1, otherwise 2; bindResult is forwarded unchanged as
        // pay_content.
        params.put("distribute_item_type", isBind ? "1" : "2");
        params.put("pay_content", bindResult);
        // return_url is a fixed custom-scheme address, the same on every call.
        params.put("return_url", "http://open_ui_sdk_scheme/open_sdk/com.example.miyataopensdkdemo/pay_success");
        String baseUrl = "https://open.sdk-host.example/h5-site/open_pay/cashier";
        baseGetRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData parseResponse(String result) throws Exception {
                // The cashier reply is parsed as a raw ResponseData with no type argument, like
                // bind and unbind.
                Type type = new TypeToken<ResponseData>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }
    /**
     * POSTs the adParams string as a single value and parses the reply as a list of AudioAlbumResp
     * inside ResponseData.
     */
    public static void getBatchAudioAlbums(String adParams, IDataCallBack<ResponseData<List<AudioAlbumResp>>> callBack) {
        Map<String, String> params = new HashMap<>();
        params.put("adParams", adParams);
        String baseUrl = "https://open.sdk-host.example/h5-site/blessing/batch_audio_album";
        basePostRequest(baseUrl, params, callBack, new BaseRequest.IRequestCallBack() {

            @Override
            public ResponseData<List<AudioAlbumResp>> success(String result) throws Exception {
                return parseResponse(result);
            }

            private ResponseData<List<AudioAlbumResp>> parseResponse(String result) throws Exception {
                Type type = new TypeToken<ResponseData<List<AudioAlbumResp>>>() {
                }.getType();
                return BaseResponse.getResponseBodyStringToObject(type, result);
            }

        });
    }
}
