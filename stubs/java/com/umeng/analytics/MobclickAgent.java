/* Stand-in for Umeng analytics (closed): records every event it receives, in order, instead of sending it. */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {
    /** One received event: id, label (or null) and map (or null). */
    public static final class Event {
        public final String id;
        public final String label;
        public final Map<String, String> map;

        Event(String id, String label, Map<String, String> map) {
            this.id = id;
            this.label = label;
            this.map = map == null ? null : new HashMap<>(map);
        }

        @Override
        public String toString() {
            return id + (label == null ? "" : " " + label) + (map == null ? "" : " " + map);
        }
    }

    public static final List<Event> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(new Event(eventId, null, null));
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(new Event(eventId, label, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        EVENTS.add(new Event(eventId, null, map));
    }
}
