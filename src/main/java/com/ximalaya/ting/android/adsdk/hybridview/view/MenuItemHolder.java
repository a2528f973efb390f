/*
 * Carries the data of one menu item. A standard item has a tag, title, icon string and style; a
 * custom item has a tag and a view supplied by the caller. onMenuItemClicked forwards clicks to an
 * optional listener and does nothing when none is set. Fields are public, and _selfView and
 * _crossFadeIcon are slots for the views that belong to the item.
 */
package com.ximalaya.ting.android.adsdk.hybridview.view;

import android.graphics.Color;
import android.view.View;

import androidx.annotation.Keep;

/**
 * Holds the data of one menu item.
 */
@Keep
public class MenuItemHolder {

    /**
     * Builds a standard item without a click listener; setOnMenuItemClickedListener can add one
     * later.
     */
    public MenuItemHolder(String tag, CharSequence title, String icon, int style) {
        this.itemTag = tag;
        this.title = title;
        this.icon = icon;
        this.style = style;
    }

    public MenuItemHolder(String tag, CharSequence title, String icon, int style, OnMenuItemClickedListener listener) {
        this.itemTag = tag;
        this.title = title;
        this.icon = icon;
        this.style = style;

        this.mOnMenuItemClickedListener = listener;
    }

    /**
     * customized menu item view
     */
    public MenuItemHolder(String tag, View view) {
        // A custom-view item leaves title and icon null, style at 0 and textColor at white.
        this.itemTag = tag;
        this._selfView = view;
    }

    public interface OnMenuItemClickedListener {
        void onClicked();
    }

    public OnMenuItemClickedListener getOnMenuItemClickedListener() {
        return mOnMenuItemClickedListener;
    }

    /* ================================================================================
     * Public Members
     * ================================================================================ */

    public String itemTag;
    public String icon;
    public CharSequence title;
    public int style;

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    /**
     * Text color starts as white.
     */
    public int textColor = Color.WHITE;

    /**
     * 默认item使用，自定义的item，提供该对象返回以便外部配置和操作
     */
    public View _selfView;

    /**
     * Left null by every constructor; it is assigned from outside.
     */
    public CrossFadeIcon _crossFadeIcon;

    /* ================================================================================
     * Internal Members
     * ================================================================================ */

    private OnMenuItemClickedListener mOnMenuItemClickedListener;

    /**
     * With no listener set, a click does nothing.
     */
    public void onMenuItemClicked() {
        if (mOnMenuItemClickedListener != null) {
            mOnMenuItemClickedListener.onClicked();
        }
    }

    public void replaceIcon(String icon) {
        // Only the stored icon string changes; nothing in this class redraws the item.
        this.icon = icon;
    }

    public void setOnMenuItemClickedListener(OnMenuItemClickedListener onMenuItemClickedListener) {
        this.mOnMenuItemClickedListener = onMenuItemClickedListener;
    }

}
