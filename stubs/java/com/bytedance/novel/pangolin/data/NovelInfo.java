/* Stand-in for the closed novel SDK: one recommended book as the SDK hands it to the app. */
package com.bytedance.novel.pangolin.data;

import java.util.ArrayList;
import java.util.List;

public class NovelInfo {
    private String id = "";
    private String name = "";
    private String imageUrl = "";
    private String readerUrl = "";
    private String channelID = "";
    private String logID = "";
    private String recommendTxt = "";
    private List<Category> categoryList = new ArrayList<>();

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getReaderUrl() { return readerUrl; }
    public void setReaderUrl(String readerUrl) { this.readerUrl = readerUrl; }
    public String getChannelID() { return channelID; }
    public void setChannelID(String channelID) { this.channelID = channelID; }
    public String getLogID() { return logID; }
    public void setLogID(String logID) { this.logID = logID; }
    public String getRecommendTxt() { return recommendTxt; }
    public void setRecommendTxt(String recommendTxt) { this.recommendTxt = recommendTxt; }
    public List<Category> getCategoryList() { return categoryList; }
    public void setCategoryList(List<Category> categoryList) { this.categoryList = categoryList; }

    @Override
    public String toString() {
        return "NovelInfo{" + id + ", " + name + "}";
    }
}
