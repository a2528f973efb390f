/*
 * A HashMap of string event parameters whose put methods return the map for chaining and store
 * every value as a string.
 */
package com.smart.app.jijia.novel.analysis;

import java.util.HashMap;

public class DataMap extends HashMap<String,String> {

    public static DataMap create() {
        return new DataMap();
    }

    /**
     * A null value is stored as the literal text "null" rather than as a null entry.
     */
    public DataMap putString(String key, String value) {
        this.put(key, value == null? "null" : value);
        return this;
    }

    public DataMap putInt(String key, int value) {
        this.put(key, String.valueOf(value));
        return this;
    }
}
