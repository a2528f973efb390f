package com.ximalaya.ting.android.adsdk.hybridview;

import android.text.TextUtils;

/**
 * a JSON Object Builder
 */
public final class JsonBuilder implements ResponseMarker {

    /**
     * Make a new JSON Object from an existing JSON object string.
     *
     * @param json the JSON object string to continue with
     */
    private static JsonObject builderFrom(String json) {
        return new JsonObject(json);
    }

    /**
     * Make a new JSON Object from builder
     *
     * @return return a  json Parser that could make new Json String fast
     */
    private static JsonObject builder() {
        return new JsonObject();
    }

    /**
     * JSON Object, use StringBuilder for performance simple and quick,
     * only for key/value pearls.
     */
    public final static class JsonObject implements ResponseMarker {
        /**
         * Holds an unfinished object: an opening brace followed by "key":value, entries, each
         * ending with a comma.
         */
        StringBuilder builder;

        /**
         * make a new object with a implicit builder
         */
        public JsonObject() {
            builder = new StringBuilder();
            appendOpenBrace();
        }

        /**
         * make a new object with a implicit builder
         */
        public JsonObject(int capacity) {
            builder = new StringBuilder(capacity);
            appendOpenBrace();
        }

        public JsonObject(String json) {
            builder = new StringBuilder(json);
            // An empty string throws StringIndexOutOfBoundsException here, before the brace check
            // runs.
            char start = json.charAt(0), end = json.charAt(json.length() - 1);
            if (start != '{' || end != '}') {
                throw new IllegalArgumentException();
            }
            // The closing brace is replaced by a comma (or just dropped for {}) so further puts
            // append to it. For example, {"a":1} becomes {"a":1, and the next entry follows.
            builder.delete(builder.length() - 1, builder.length());
            if (builder.length() > 1) {
                builder.append(",");
            }
        }

        /**
         * Join the extras together
         *
         * @param extras the extras param is a view of key/value pairs in which
         *               any pair is a pair of key/value
         * @return the JSON string
         */
        private static String fromPairs(Object... extras) {

            // An odd number of arguments throws. An empty array is accepted and yields {}.
            if (null == extras || extras.length < 0 || extras.length % 2 > 0) {
                throw new IllegalArgumentException();
            }
            final int count = extras.length / 2;
            StringBuilder builder = new StringBuilder();
            builder.append("{");
            String v = null;
            for (int i = 0; i < count; i++) {
                // A pair whose key is null or empty is dropped without error.
                if (null == extras[i * 2] || TextUtils.isEmpty(extras[i * 2].toString())) {
                    continue;
                }
                // A pair with a null value is dropped too.
                if (null != extras[i * 2 + 1]) {
                    v = String.valueOf(extras[i * 2 + 1]);
                    builder.append("\"").append(extras[i * 2]).append("\"").append(":");
                    // valid json
                    if (Integer.class.isInstance(extras[i * 2 + 1])
                            || Long.class.isInstance(extras[i * 2 + 1])
                            || v.startsWith("{") || v.startsWith("[")) {
                        builder.append(v);
                    } else {
                        builder.append("\"").append(v).append("\"");
                    }
                    builder.append(",");
                }
            }
            // drop the trailing comma, keeping the opening brace when nothing was added
            if (builder.length() > 1) {
                builder.delete(builder.length() - 1, builder.length());
            }
            return builder.append("}").toString();
        }

        /**
         * append a key/value mapping
         *
         * @param key   key
         * @param value value
         */
        public final void putString(String key, Object value) {
            String v;
            // Neither key nor value is escaped, so any quote inside them ends up in the output
            // unchanged.
            builder.append("\"").append(key).append("\":");
            {
                v = String.valueOf(value);
                builder.append("\"").append(v).append("\"");
            }

            builder.append(",");
        }

        /**
         * append a key/value mapping, quoting the value unless it is a number,
         * a boolean or a JSON object/array string
         *
         * @param key        key
         * @param valueValue value
         */
        public final void putValue(String key, Object valueValue) {
            String v;
            builder.append("\"").append(key).append("\":");
            {
                v = String.valueOf(valueValue);
                // The empty branches fall through to an unquoted append. For example,
                // putValue("n", 3) gives "n":3, and putValue("s", "x") gives "s":"x",.
                if (Integer.class.isInstance(valueValue) || Long.class.isInstance(valueValue)) {
                } else if (v.startsWith("{") || v.startsWith("[")) {
                } else if (Float.class.isInstance(valueValue) || Double.class.isInstance(valueValue) || Boolean.class.isInstance(valueValue)) {
                } else {
                    builder.append("\"").append(valueValue).append("\"");
                    builder.append(",");
                    return;
                }
            }
            builder.append(valueValue);
            builder.append(",");
        }

        /**
         * append a key/value mapping with the value as it is, unquoted
         */
        public final void putRaw(String key, String value) {
            builder.append("\"").append(key).append("\":").append(value).append(",");
        }

        /**
         * {} string
         */
        private void appendOpenBrace() {
            builder.append("{");
        }

        /**
         * append a ending string {@code }}
         *
         * @return the JSON string
         */
        private String build() {
            // A length of 1 means only the opening brace is present, so the result is {}.
            if (builder.length() == 1) {
                builder.append("}");
            } else {
                builder.delete(builder.length() - 1, builder.length()).append("}");
            }
            String result = builder.toString();
            // clear payload
            builder.delete(0, builder.length());
            return result;
        }
    }
}
