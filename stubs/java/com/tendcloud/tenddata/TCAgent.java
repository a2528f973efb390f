/* Stand-in for TalkingData analytics (closed): records init and every event it receives, in order, instead of sending them. */
package com.tendcloud.tenddata;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TCAgent {
    /** One received event: id, label (or null) and map (or null). */
    public static final class Event {
        public final String id;
        public final String label;
        public final Map<?, ?> map;

        Event(String id, String label, Map<?, ?> map) {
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
    public static String appId;
    public static String channel;

    /**
     * Only stores appId and channel in the static fields and never uses the context, whereas
     * TalkingData's own init starts its agent with it.
     */
    public static void init(Context context, String appId, String channel) {
        TCAgent.appId = appId;
        TCAgent.channel = channel;
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(new Event(eventId, null, null));
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(new Event(eventId, label, null));
    }

    public static void onEvent(Context context, String eventId, String label, Map map) {
        EVENTS.add(new Event(eventId, label, map));
    }
}
