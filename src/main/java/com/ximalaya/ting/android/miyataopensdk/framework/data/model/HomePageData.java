/*
 * Home-page response extending the SDK's common response type. It holds app and site identity, the
 * ordered module list and the page configuration. It has only getters and setters, and every
 * reference field is null until set.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

import com.ximalaya.ting.android.opensdk.datatrasfer.XimalayaResponse;

import java.util.List;

public class HomePageData extends XimalayaResponse {

    private String appName;
    private String description;
    private long siteId;
    private String siteName;
    /**
     * The list type produced by HomePageModel.parseHomePageItemList, in which modules that failed
     * to parse are already skipped.
     */
    private List<HomePageModel> modules;

    /**
     * Login and feature switches; its hasPm and hasNoPm read shared preferences each time they are
     * called.
     */
    private HomePageConfigModel homePageConfigModel;

    public HomePageConfigModel getHomePageConfigModel() {
        return homePageConfigModel;
    }

    public void setHomePageConfigModel(HomePageConfigModel homePageConfigModel) {
        this.homePageConfigModel = homePageConfigModel;
    }

    public String getAppName() {
        return appName;
    }

    public String getDescription() {
        return description;
    }

    public long getSiteId() {
        return siteId;
    }

    public String getSiteName() {
        return siteName;
    }

    public List<HomePageModel> getModules() {
        return modules;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setSiteId(long siteId) {
        this.siteId = siteId;
    }

    public void setSiteName(String siteName) {
        this.siteName = siteName;
    }

    public void setModules(List<HomePageModel> modules) {
        this.modules = modules;
    }

}
