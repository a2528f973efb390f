/*
 * Single-method sink that accepts one log message string per call.
 */
package offline.resource;

public interface LogWriter {
    void write(String msg);
}
