/*
 * Mutable holder bundling splash material. It keeps a ready-made video view, drawable images and a
 * button drawable alongside string fields for covers, the dazzle type and the click title, plus
 * click settings. Fields are independent and unvalidated, so anything not set stays null, false or
 * 0.
 */
package com.ximalaya.ting.android.adsdk.external;

import android.graphics.drawable.Drawable;
import android.view.View;

public class SplashUnitContent{
    /**
     * A View can have only one parent, so whoever shows this view must detach it from any earlier
     * parent first.
     */
    private View videoView;
    /**
     * Despite its name it holds Drawables. The array is stored and returned as the same reference,
     * so edits through either side are shared.
     */
    private Drawable[] bitmaps;
    private String giantCover;
    private Drawable buttonCover; //按钮的图
    private String dazzleType;
    private String boxCover;
    private boolean box;
    /**
     * An unset int reads as 0, so a click type of 0 cannot be told apart from one that was never
     * set.
     */
    private int clickType;

    private  int chainTouchId;
    private String clickTitle;

    public Drawable[] getBitmaps() {
        return bitmaps;
    }

    public String getBoxCover() {
        return boxCover;
    }

    public Drawable getButtonCover() {
        return buttonCover;
    }

    public int getChainTouchId() {
        return chainTouchId;
    }

    public String getClickTitle() {
        return clickTitle;
    }

    public int getClickType() {
        return clickType;
    }

    public String getDazzleType() {
        return dazzleType;
    }

    public String getGiantCover() {
        return giantCover;
    }

    public View getVideoView() {
        return videoView;
    }

    public boolean isBox() {
        return box;
    }

    public void setBitmaps(Drawable[] bitmaps) {
        this.bitmaps = bitmaps;
    }

    public void setBox(boolean box) {
        this.box = box;
    }

    public void setBoxCover(String boxCover) {
        this.boxCover = boxCover;
    }

    public void setButtonCover(Drawable buttonCover) {
        this.buttonCover = buttonCover;
    }

    public void setChainTouchId(int chainTouchId) {
        this.chainTouchId = chainTouchId;
    }

    public void setClickTitle(String clickTitle) {
        this.clickTitle = clickTitle;
    }

    public void setClickType(int clickType) {
        this.clickType = clickType;
    }

    public void setDazzleType(String dazzleType) {
        this.dazzleType = dazzleType;
    }

    public void setGiantCover(String giantCover) {
        this.giantCover = giantCover;
    }

    public void setVideoView(View videoView) {
        this.videoView = videoView;
    }
}
