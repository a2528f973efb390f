/*
 * Reports the outcome of loading one resource id: success, or an error code with a message.
 */
package offline.resource;

public interface LoadCallback {
    void onError(long resourceId, int errorCode, String errorMessage);

    void onSuccess(long resourceId);
}
