/*
 * Declares two int getters, getBgColor and getVisable, for implementers to supply.
 */
package com.ximalaya.ting.android.miyataopensdk.framework.view.refreshload;

public interface IViewGetColor {
    int getBgColor();
    int getVisable();
}
