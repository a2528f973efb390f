package app.trace;

/**
 * Options of a trace event; the constructor that takes them ignores them.
 */
public class TraceOptions {
}
