package app.trace.config;

import app.trace.TraceSink;

/**
 * TraceManager's settings: the sink that uploads events (null: events stay in the database).
 */
public class ResponseMeta {
    /**
     * Read through getSink; null leaves events in the database.
     */
    public TraceSink sink;

    public ResponseMeta() {
    }

    public ResponseMeta(TraceSink sink) {
        this.sink = sink;
    }

    public TraceSink getSink() {
        return sink;
    }
}
