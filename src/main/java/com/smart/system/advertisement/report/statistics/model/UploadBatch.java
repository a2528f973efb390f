package com.smart.system.advertisement.report.statistics.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One upload: its JSON, the ids of the rows it holds, and the ids of rows that could not be
 * turned into JSON.
 */
public class UploadBatch {
    /**
     * null when no row could be converted or the root could not be built.
     */
    public String json;
    /**
     * Rows in json, in the order they were given.
     */
    public List<Integer> ids = new ArrayList<>();
    public List<Integer> removeIds = new ArrayList<>();
}
