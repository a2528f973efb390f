/*
 * One statistics row, built either from a database row or from a new event. It keeps its values
 * and attributes as JSON text, which BatchFactory parses back when it builds an upload.
 */
package com.smart.system.advertisement.report.statistics.model;

import org.json.JSONArray;
import org.json.JSONObject;

public class StatisticsEvent implements EventRecord {
    private final int id;
    private final int eventId;
    private final String time;
    private final String value;
    private final String attr;

    /** A row read back from the database. */
    public StatisticsEvent(int id, int eventId, String time, String value, String attr) {
        this.id = id;
        this.eventId = eventId;
        this.time = time;
        this.value = value;
        this.attr = attr;
    }

    /** A new event, not yet stored. */
    public StatisticsEvent(int eventId, String time, JSONObject value, JSONArray attr) {
        // The id -1 marks an event not yet stored. The JSON value and attributes are turned into
        // strings at once, so later changes to the objects passed in are not seen. Null JSON
        // arguments throw here.
        this(-1, eventId, time, value.toString(), attr.toString());
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public int getEventId() {
        return eventId;
    }

    @Override
    public String getTime() {
        return time;
    }

    @Override
    public String getValue() {
        return value;
    }

    @Override
    public String getAttr() {
        return attr;
    }
}
