/*
 * Holds one row of a bottom dialog: icon resource, title, position, an optional extra object and
 * runnable, and the checked-state icon and title. All fields are public and mutable. The fluent
 * setters return this so calls can be chained. Constructors that take a color also set
 * hasColorFilter, which makes the adapter tint the icon with that color.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.dialog;

public class BaseDialogModel {
    public static final int INVALID_COLOR = 1;
    public boolean hasColorFilter = false;
    public boolean checked;// 是否选中
    public int resId;// 图标资源id
    /**
     * Also the key addItem compares to skip duplicate rows, so rows in one dialog need distinct
     * titles.
     */
    public String title;// 标题
    public int position;// 索引
    public int color;// 图标filter颜色
    /**
     * Starts at INVALID_COLOR and changes only through setTextColor or direct assignment.
     */
    public int textColor = INVALID_COLOR;
    public Object extra;// 额外对象
    public Runnable runnable;
    /**
     * checked为true后，icon选中图标
     */
    public int checkedResId;
    /**
     * checked为true后，标题替换
     */
    public String checkedTitle = "";
    public boolean showArrow;
    public boolean isDashDivider;

    public BaseDialogModel setDashDivider(boolean isAddDivider) {
        isDashDivider = isAddDivider;
        return this;
    }

    public BaseDialogModel setShowArrow(boolean showArrow) {
        this.showArrow = showArrow;
        return this;
    }

    public BaseDialogModel setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public BaseDialogModel() {
    }

    public BaseDialogModel(int resId, String title, int position) {
        this.resId = resId;
        this.title = title;
        this.position = position;
    }

    public BaseDialogModel(int resId, String title, int position, Object extra) {
        this.resId = resId;
        this.title = title;
        this.extra = extra;
        this.position = position;
    }

    public BaseDialogModel(int resId, String title, int position, Object extra, Runnable r) {
        this.resId = resId;
        this.title = title;
        this.extra = extra;
        this.position = position;
        this.runnable = r;
    }

    public BaseDialogModel(int resId, int color, String title, int position) {
        // Delegates with an empty string as extra, so this constructor also sets hasColorFilter.
        this(resId, color, title, position, "");
    }

    public BaseDialogModel(int resId, int color, String title, int position, Object extra) {
        this.resId = resId;
        this.color = color;
        this.hasColorFilter = true;
        this.title = title;
        this.extra = extra;
        this.position = position;
    }
}
