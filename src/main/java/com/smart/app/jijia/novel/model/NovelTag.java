/*
 * Mutable label and value pair with an integer type; the strings default to empty and the type to
 * 1, and the setters accept any value.
 */
package com.smart.app.jijia.novel.model;

public class NovelTag {

    // 标签名称
    private String label = "";

    // 标签对应值
    private String value = "";

    // 标签类型
    private int type = 1;


    public void setLabel(String label) {
        this.label = label;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getValue() {
        return this.value;
    }

    public String getLabel() {
        return this.label;
    }

    public int getType() {
        return this.type;
    }

    public void setType(int type) {
        this.type = type;
    }

}
