// Stand-in for the GDT (com.qq.e) ad SDK: no ad network; see stubs.ads.StandInAd.
package com.qq.e.ads.nativ;

public class ADSize {
    /** As ViewGroup.LayoutParams.MATCH_PARENT. */
    public static final int FULL_WIDTH = -1;
    /** As ViewGroup.LayoutParams.WRAP_CONTENT. */
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public ADSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
