/*
 * Turns stored statistics rows into one upload batch. It rebuilds each row's value and attributes
 * from their stored JSON text. Rows whose JSON does not parse are kept out of the batch, and their
 * ids go into removeIds so the caller can delete them. The batch JSON is built only when at least
 * one row is valid.
 */
package com.smart.system.advertisement.report.statistics.model;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * Builds one upload from stored rows: {"common": {...}, "events": [{"event_id", "time", "value",
 * "attr"}]}.
 */
public final class BatchFactory {
    private BatchFactory() {
    }

    public static UploadBatch create(List<EventRecord> records, JSONObject commonParams) {
        if (records == null || records.isEmpty()) {
            // Null, not an empty batch, when there is nothing to send.
            return null;
        }
        UploadBatch batch = new UploadBatch();
        JSONArray events = new JSONArray();
        for (EventRecord record : records) {
            try {
                JSONObject event = new JSONObject();
                event.put("event_id", record.getEventId());
                event.put("time", record.getTime());
                // The stored value must be a JSON object and the attributes a JSON array; anything
                // else throws and the row goes to removeIds.
                event.put("value", new JSONObject(record.getValue()));
                event.put("attr", new JSONArray(record.getAttr()));
                events.put(event);
                // The id is added only after the event is added to the list, so ids matches the
                // events sent. For example, 3 rows with one bad value give 2 ids and 1 removeId.
                batch.ids.add(record.getId());
            } catch (Exception e) {
                batch.removeIds.add(record.getId());
            }
        }
        if (batch.ids.isEmpty()) {
            // With no valid rows, the batch returns with a null json and only removeIds filled, so
            // the caller can drop the bad rows without uploading.
            return batch;
        }
        try {
            JSONObject root = new JSONObject();
            root.put("common", commonParams);
            root.put("events", events);
            batch.json = root.toString();
        } catch (Exception ignored) {
            // json stays null and the batch is not sent
        }
        return batch;
    }
}
