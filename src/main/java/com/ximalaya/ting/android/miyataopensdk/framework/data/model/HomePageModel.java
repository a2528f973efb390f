/*
 * Describes one home-page module and turns the server's JSON module array into these objects.
 * parseHomePageItemList walks the array and keeps each element for which parseJson returns
 * non-null. parseJson copies id, name, type and order, maps configuration through Gson, then picks
 * the Gson target type for data from moduleType and stores the result in the untyped item field.
 * Readers must cast item by moduleType: a single object for search, type 21 and private FM, and a
 * List for banner, window and content list.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ximalaya.ting.android.opensdk.model.album.Album;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Desc: 首页模块数据类
 */
public class HomePageModel {

    //标题
    public final static int MODULE_TYPE_TITLE = 99;
    //搜索栏
    public final static int MODULE_TYPE_SEARCH = 20;
    // 葫芦区域
    public final static int MODULE_TYPE_CALABASH = 21;
    //轮播区域
    public final static int MODULE_TYPE_BANNER = 22;
    //固定窗口区域
    public final static int MODULE_TYPE_WINDOW = 23;
    //内容列表
    public static final int MODULE_TYPE_CONTENT_LIST = 24;
    // 私人fm
    public static final int MODULE_TYPE_PRIVATE_FM = 25;
    //底部提示栏
    public static final int MODULE_TYPE_BOTTOM_PROMPT = 26;

    /**
     * 模块id
     */
    private long id;
    /**
     * 模块名称
     */
    private String name;
    /**
     * 模块类型
     */
    private int moduleType;
    /**
     * 模块排序
     */
    private int orderNum;

    /**
     * 模块中的内容
     */
    private Object item;

    /**
     * Parsing never fills this, so it stays null unless setAudioAdData or a caller sets it.
     */
    private AudioAdData audioAdData;

    /**
     * Null when the configuration key is missing or empty, because optString yields "" and Gson
     * returns null for empty input.
     */
    private HomePageSubItemConfig config;

    public AudioAdData getAudioAdData() {
        return audioAdData;
    }

    public HomePageSubItemConfig getConfig() {
        return config;
    }

    public void setConfig(HomePageSubItemConfig config) {
        this.config = config;
    }

    public void setAudioAdData(AudioAdData audioAdData) {
        this.audioAdData = audioAdData;
    }

    public static class AudioAdData {
        public int showIndex;
        public int showCount;

        public List<Integer> effectTypes;
        public List<Integer> effectCategoryIds;
        public List<Album> exAlbums;

        /**
         * Stores the arguments unchanged; the lists are kept by reference.
         */
        public AudioAdData(int showIndex, int showCount, List<Integer> effectTypes, List<Integer> effectCategoryIds, List<Album> exAlbums) {
            this.showIndex = showIndex;
            this.showCount = showCount;
            this.effectTypes = effectTypes;
            this.effectCategoryIds = effectCategoryIds;
            this.exAlbums = exAlbums;
        }
    }

    public HomePageModel() {
    }

    /**
     * orderNum stays 0 with this constructor.
     */
    public HomePageModel(int moduleType, Object item) {
        this.moduleType = moduleType;
        this.item = item;
    }

    public HomePageModel(int moduleType, Object item, int orderNum) {
        this.moduleType = moduleType;
        this.item = item;
        this.orderNum = orderNum;
    }

    /**
     * Never returns null: a null or empty array gives an empty list. All elements share one Gson
     * instance. Elements that are not objects reach parseJson as null and are dropped, like
     * unknown types and parse failures. The result can therefore be shorter than the input, but
     * keeps the input order.
     */
    public static List<HomePageModel> parseHomePageItemList(JSONArray jsonArray) {
        Gson gson = new Gson();
        List<HomePageModel> itemList = new ArrayList<HomePageModel>();
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject itemJson = jsonArray.optJSONObject(i);
                HomePageModel servicesInterface = parseJson(itemJson, gson);
                if (servicesInterface != null) {
                    itemList.add(servicesInterface);
                }
            }
        }
        return itemList;
    }

    /**
     * Returns null for a null object, for a type outside the six handled ones when data is
     * non-empty, or when Gson throws; otherwise it returns the filled model.
     */
    @Nullable
    public static HomePageModel parseJson(JSONObject itemJson, Gson gson) {
        try {
            HomePageModel servicesInterface = new HomePageModel();
            if (null != itemJson) {
                servicesInterface.setId(itemJson.optLong("id"));
                servicesInterface.setName(itemJson.optString("name"));
                servicesInterface.setModuleType(itemJson.optInt("moduleType"));
                servicesInterface.setOrderNum(itemJson.optInt("orderNum"));
                // Runs before data is read, so malformed configuration throws into the catch and
                // drops the whole module.
                servicesInterface.setConfig(gson.fromJson(itemJson.optString("configuration"), HomePageSubItemConfig.class));
                //data的类型转换
                String data = itemJson.optString("data");
                // With empty or missing data the type is never checked, so any moduleType,
                // including title (99) or bottom prompt (26), is kept with a null item.
                if (!TextUtils.isEmpty(data)) {
                    // For example, type 22 with a JSON array yields a List of HomePageBannerItem
                    // in item, while type 26 with non-empty data reaches default and the module is
                    // dropped.
                    switch (servicesInterface.getModuleType()) {
                        case MODULE_TYPE_SEARCH:
                            HomePageSearchItem homePageSearchItem = gson.fromJson(data, HomePageSearchItem.class);
                            servicesInterface.setItem(homePageSearchItem);
                            break;
                        case MODULE_TYPE_CALABASH:
                            // A TypeToken for a non-generic class gives the same result as passing
                            // the class itself.
                            HomePageCategoryInfo homePageCategoryItem = gson.fromJson(data, new TypeToken<HomePageCategoryInfo>() {
                            }.getType());
                            servicesInterface.setItem(homePageCategoryItem);
                            break;
                        case MODULE_TYPE_BANNER:
                            // The anonymous TypeToken subclass keeps the element type, so Gson
                            // builds HomePageBannerItem objects rather than maps.
                            List<HomePageBannerItem> homePageBannerItemList = gson.fromJson(data, new TypeToken<List<HomePageBannerItem>>() {
                            }.getType());
                            servicesInterface.setItem(homePageBannerItemList);
                            break;
                        case MODULE_TYPE_WINDOW:
                            List<HomePageWindowItem> homePageWindowItemList = gson.fromJson(data, new TypeToken<List<HomePageWindowItem>>() {
                            }.getType());
                            servicesInterface.setItem(homePageWindowItemList);
                            break;
                        case MODULE_TYPE_CONTENT_LIST:
                            List<HomePageContentListItem> homePageContentListItems = gson.fromJson(data, new TypeToken<List<HomePageContentListItem>>() {
                            }.getType());
                            servicesInterface.setItem(homePageContentListItems);
                            break;
                        case MODULE_TYPE_PRIVATE_FM:
                            HomePagePrivateFMItem fmItem = gson.fromJson(data, HomePagePrivateFMItem.class);
                            servicesInterface.setItem(fmItem);
                            break;
                        default:
                            // Unknown types that carry data are discarded rather than kept with a
                            // null item.
                            return null;
                    }
                }
                return servicesInterface;
            }

        } catch (Exception e) {
            // Any exception, including Gson syntax errors, is printed and yields null, which
            // parseHomePageItemList skips.
            e.printStackTrace();
        }
        return null;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getModuleType() {
        return moduleType;
    }

    public void setModuleType(int moduleType) {
        this.moduleType = moduleType;
    }

    public int getOrderNum() {
        return orderNum;
    }

    public void setOrderNum(int orderNum) {
        this.orderNum = orderNum;
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

}
