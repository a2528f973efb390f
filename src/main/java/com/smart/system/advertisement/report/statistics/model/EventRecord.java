package com.smart.system.advertisement.report.statistics.model;

/**
 * One stored statistics row: its row id, event id, time in ms, values and extra attributes.
 */
public interface EventRecord {
    /**
     * -1 for an event not yet stored.
     */
    int getId();

    int getEventId();

    String getTime();

    String getValue();

    String getAttr();
}
