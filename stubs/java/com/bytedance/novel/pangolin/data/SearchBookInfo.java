/* Stand-in for the closed novel SDK: one search hit (the app's search adapter reads it; no screen searches). */
package com.bytedance.novel.pangolin.data;

public class SearchBookInfo {
    private String bookName = "";
    private String creationStatus = "0";
    private String category = "";
    private String readCount = "0";
    private String abstractText = "";
    private String thumbUrl = "";

    public String getBookName() { return bookName; }
    public String getCreationStatus() { return creationStatus; }
    public String getCategory() { return category; }
    public String getReadCount() { return readCount; }
    public String getAbstract() { return abstractText; }
    public String getThumbUrl() { return thumbUrl; }
}
