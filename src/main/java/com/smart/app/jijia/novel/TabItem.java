/*
 * Plain data holder for one tab: its name, its normal and selected icon ids (both default to -1)
 * and a type id string.
 */
package com.smart.app.jijia.novel;

public class TabItem {
    public String name;
    public int iconNormal = -1;
    public int iconSelected = -1;
    public String typeId;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return "TabItem{" +
                "name='" + name + '\'' +
                ", iconNormal='" + iconNormal + '\'' +
                ", iconSelected='" + iconSelected + '\'' +
                ", typeId=" + typeId +
                '}';
    }
}
