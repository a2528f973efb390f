// Stand-in for the JJ ad SDK (com.smart.jjadsdk): no ad server is reached; see stubs.ads.StandInAd.
package com.smart.jjadsdk;

/** What a load asks for: the slot, its style and the size in dp (0: the width of the screen, the height of the content). */
public class JJAdSlot {
    private final String slotSid;
    private final int adStyle;
    private final int width;
    private final int height;

    private JJAdSlot(Builder b) {
        slotSid = b.slotSid;
        adStyle = b.adStyle;
        width = b.width;
        height = b.height;
    }

    public String getSlotSid() {
        return slotSid;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public static class Builder {
        private String slotSid;
        private int adStyle;
        private int width;
        private int height;

        public Builder setSlotSid(String slotSid) {
            this.slotSid = slotSid;
            return this;
        }

        public Builder setAdStyle(int adStyle) {
            this.adStyle = adStyle;
            return this;
        }

        public Builder setWidth(int widthDp) {
            this.width = widthDp;
            return this;
        }

        public Builder setHeight(int heightDp) {
            this.height = heightDp;
            return this;
        }

        public JJAdSlot build() {
            return new JJAdSlot(this);
        }
    }
}
