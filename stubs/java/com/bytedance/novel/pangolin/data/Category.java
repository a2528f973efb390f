/* Stand-in for the closed novel SDK: a book category as the SDK hands it to the app. */
package com.bytedance.novel.pangolin.data;

public class Category {
    private String id = "";
    private String name = "";

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
}
