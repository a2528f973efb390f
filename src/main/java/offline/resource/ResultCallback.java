/*
 * Callback that hands a single result string back to the caller.
 */
package offline.resource;

public interface ResultCallback {
    void onResult(String result);
}
