/*
 * Mutable model for one recommended novel: display text and URLs, SDK identifiers, two category
 * levels and a type recording which slot loaded it. Every string starts as an empty string, though
 * the setters store whatever they are given. NovelManager fills it from a NovelInfo when loading
 * and turns it back into one when opening or exposing.
 */
package com.smart.app.jijia.novel.model;

import java.util.ArrayList;

public class NovelItem {

    /**
     * Defaults to 2, so an item whose type is never set is reported with position youxuan by
     * NovelManager.
     */
    private int type = 2;

    /**
     * No setter exists here, so getScore returns the field default of 0.0.
     */
    private float score;

    // 名称
    private String name = "";

    // 封面图片地址
    private String coverUrl = "";

    // 阅读链接
    private String readerUrl = "";

    /**
     * Sent back as the NovelInfo id and as novelId in analytics events.
     */
    private String novelId = "";

    private String logId = "";

    private String channelId = "";

    private String recommendText = "";

    /**
     * Filled from index 0 of the SDK's category list; the second-category fields come from index
     * 1.
     */
    private String firstCategoryId = "";

    private String firstCategoryName = "";

    private String secondCategoryId = "";

    private String secondCategoryName = "";

    public NovelItem() {
        new ArrayList<>();
    }


    public void setNovelId(String novelId) { this.novelId = novelId; }

    public void setCoverUrl(String coverUrl) { this.coverUrl = coverUrl; }

    public void setName(String name) {
        this.name = name;
    }

    public void setReaderUrl(String readerUrl) {
        this.readerUrl = readerUrl;
    }

    public void setFirstCategoryId(String firstCategoryId) {
        this.firstCategoryId = firstCategoryId;
    }

    public void setFirstCategoryName(String firstCategoryName) {
        this.firstCategoryName = firstCategoryName;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public void setSecondCategoryId(String secondCategoryId) {
        this.secondCategoryId = secondCategoryId;
    }

    public void setSecondCategoryName(String secondCategoryName) {
        this.secondCategoryName = secondCategoryName;
    }

    public void setLogId(String logId) {
        this.logId = logId;
    }

    public void setRecommendText(String recommendText) {
        this.recommendText = recommendText;
    }

    public String getRecommendText() {
        return this.recommendText;
    }

    public int getType() {
        return this.type;
    }

    public String getNovelId() {
        return this.novelId;
    }

    public String getCoverUrl() {
        return this.coverUrl;
    }

    public String getName() {
        return name;
    }

    public String getReaderUrl() {
        return readerUrl;
    }

    public String getFirstCategoryId() {
        return firstCategoryId;
    }

    public String getFirstCategoryName() {
        return firstCategoryName;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getSecondCategoryId() {
        return secondCategoryId;
    }

    public String getSecondCategoryName() {
        return secondCategoryName;
    }

    public String getLogId() {
        return logId;
    }

    @SuppressWarnings("unused")
    public void setPlaceholder(int placeholder) {

    }

    @SuppressWarnings("unused")
    public float getScore() {
        return this.score;
    }

    /**
     * Set by NovelManager to the type given to loadRecommendNovels; 3 and 2 select their own event
     * positions, and any other value selects key_point.
     */
    public void setType(int type) {
        this.type = type;
    }
}
