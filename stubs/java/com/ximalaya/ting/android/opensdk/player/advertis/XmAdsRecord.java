/*
 * Stand-in for the open SDK's ad report record, with the setters AdReportModel calls.
 */
package com.ximalaya.ting.android.opensdk.player.advertis;

public class XmAdsRecord {
    private String logType;
    private String positionName;
    private int showType;
    private int categoryId;
    private int frames;
    private int subcategoryId;
    private int keywordId;
    private int showPlace;

    public void setLogType(String logType) { this.logType = logType; }
    public void setPositionName(String positionName) { this.positionName = positionName; }
    public void setShowType(int showType) { this.showType = showType; }
    public void setCategoryId(int categoryId) { this.categoryId = categoryId; }
    public void setFrames(int frames) { this.frames = frames; }
    public void setSubcategoryId(int subcategoryId) { this.subcategoryId = subcategoryId; }
    public void setKeywordId(int keywordId) { this.keywordId = keywordId; }
    public void setShowPlace(int showPlace) { this.showPlace = showPlace; }
}
