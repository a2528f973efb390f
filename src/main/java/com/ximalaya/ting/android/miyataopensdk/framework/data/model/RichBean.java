/*
 * Pairs a title with content text; the constructor sets both public, mutable fields.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.data.model;

public class RichBean {
    public String title;
    public String content;
    public RichBean(String title, String content) {
        this.title = title;
        this.content = content;
    }
}
