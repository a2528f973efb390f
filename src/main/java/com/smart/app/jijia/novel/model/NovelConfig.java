/*
 * Mutable holder of tuning values with built-in defaults: mode 1, start and end ratios of 0.15,
 * thresholds 3, 6 and 9, limit 5, maxItems 10000, progress 0, and empty position and range lists.
 * The list getters hand out the live lists, so callers add to or change the configuration through
 * them.
 */
package com.smart.app.jijia.novel.model;

import com.smart.app.jijia.novel.util.CollectionUtil;

import java.util.ArrayList;

public class NovelConfig {

    private int mode = 1;

    private float startRatio = 0.15f;
    private float endRatio = 0.15f;

    private ArrayList<Integer> thresholds = new ArrayList<>();

    private ArrayList<Integer> positions = new ArrayList<>();
    private ArrayList<Integer> extraPositions = new ArrayList<>();

    private int limit = 5;
    private int maxItems = 10000;


    private ArrayList<NovelRange> ranges = new ArrayList<>();
    private ArrayList<NovelRange> extraRanges = new ArrayList<>();

    private int progress = 0;

    public NovelConfig() {
        // The list is always empty here because its initializer has just run, so every new config
        // starts with thresholds 3, 6, 9.
        if (CollectionUtil.isEmpty(this.thresholds)) {
            this.thresholds.add(3); this.thresholds.add(6);
            this.thresholds.add(9);
        }
    }

    public void setEndRatio(float endRatio) {
        this.endRatio = endRatio;
    }

    public void setStartRatio(float startRatio) {
        this.startRatio = startRatio;
    }

    public int getMode() {
        // Out-of-range modes are reset to 1 and stored, so setMode(5) followed by getMode()
        // returns 1 and leaves the field at 1; setMode alone accepts any value.
        if (this.mode < 1 || this.mode > 2) {
            this.mode = 1;
        }
        return this.mode;
    }

    public ArrayList<Integer> getThresholds() {
        return this.thresholds;
    }

    public ArrayList<NovelRange> getRanges() {
        return this.ranges;
    }

    public float getStartRatio() {
        return this.startRatio;
    }

    public ArrayList<Integer> getPositions() {
        return this.positions;
    }

    public ArrayList<Integer> getExtraPositions() {
        return extraPositions;
    }

    public int getProgress() {
        return this.progress;
    }

    public int getLimit() {
        return this.limit;
    }

    public int getMaxItems() {
        return this.maxItems;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public float getEndRatio() {
        return this.endRatio;
    }

    public void setMaxItems(int maxItems) {
        this.maxItems = maxItems;
    }

    public ArrayList<NovelRange> getExtraRanges() {
        return extraRanges;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setLimit(int limit) { this.limit = limit; }

    /**
     * Start and end default to 1, and the setters accept any values without comparing them.
     */
    public static class NovelRange {
        @SuppressWarnings("unused")
        public void setStart(int start) {
            this.start = start;
        }

        @SuppressWarnings("unused")
        public void setEnd(int end) {
            this.end = end;
        }

        /**
         * Package-private, so code in this package can read the fields without the getters.
         */
        int start = 1;
        int end = 1;

        public int getStart() {
            return this.start;
        }

        public int getEnd() {
            return this.end;
        }
    }

}
