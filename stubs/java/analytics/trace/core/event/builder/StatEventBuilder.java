// Stand-in for the tracking SDK's event builder (analytics only). The listening SDK built its
// click, page-view, exposure and custom events with it; here the event is put together and
// written to the debug log on send(), and goes nowhere else.
package analytics.trace.core.event.builder;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Logger;

public class StatEventBuilder {
    private static final Logger LOG = Logger.getLogger("StatEvent");

    private int eventId;
    private int metaId;
    private String eventType;
    private String serviceId;
    private String serviceType;
    private String action;
    private final Map<String, String> params = new LinkedHashMap<>();

    public StatEventBuilder click(int id) {
        return event(id, "click");
    }

    public StatEventBuilder exposure(int id) {
        return event(id, "exposure");
    }

    public StatEventBuilder pageView(int id, String page) {
        return event(id, "pageView").put("currPage", page);
    }

    public StatEventBuilder pageExit(int id, String page) {
        return event(id, "pageExit").put("currPage", page);
    }

    public StatEventBuilder pageEvent(int id, String page) {
        return event(id, "pageEvent").put("currPage", page);
    }

    public StatEventBuilder startEvent(int id, String page) {
        return event(id, "start").put("currPage", page);
    }

    public StatEventBuilder endEvent(int id, String page) {
        return event(id, "end").put("currPage", page);
    }

    private StatEventBuilder event(int id, String type) {
        eventId = id;
        eventType = type;
        return this;
    }

    public StatEventBuilder eventId(int id) {
        eventId = id;
        return this;
    }

    public StatEventBuilder setEventId(int id) {
        return eventId(id);
    }

    public StatEventBuilder setEventCode(int id) {
        return eventId(id);
    }

    public StatEventBuilder setClickId(int id) {
        return click(id);
    }

    public StatEventBuilder setClickCode(int id) {
        return click(id);
    }

    public StatEventBuilder setClickEventId(int id) {
        return click(id);
    }

    public StatEventBuilder setClickMetaId(int id) {
        metaId = id;
        eventType = "click";
        return this;
    }

    public StatEventBuilder setMetaId(int id) {
        metaId = id;
        return this;
    }

    public StatEventBuilder eventType(String type) {
        eventType = type;
        return this;
    }

    public StatEventBuilder setEventType(String type) {
        return eventType(type);
    }

    public StatEventBuilder setEventType(int type) {
        return eventType(String.valueOf(type));
    }

    public StatEventBuilder setServiceId(String id) {
        serviceId = id;
        return this;
    }

    public StatEventBuilder setServiceType(String type) {
        serviceType = type;
        return this;
    }

    public StatEventBuilder setAction(String value) {
        action = value;
        return this;
    }

    public StatEventBuilder addFlag(String flag) {
        return put(flag, "true");
    }

    public StatEventBuilder put(String key, String value) {
        params.put(key, value);
        return this;
    }

    public StatEventBuilder addParam(String key, String value) {
        return put(key, value);
    }

    public StatEventBuilder createTrace() {
        return this;
    }

    public void send() {
        LOG.fine(() -> "event " + eventId + "/" + metaId + " " + eventType + " " + serviceId + " "
                + serviceType + " " + action + " " + params);
    }

    public void submit() {
        send();
    }
}
