/*
 * Receives a bundle load's outcome: an error with its id, or the loaded resource.
 */
package offline.bundle;

import resource.model.Resource;

public interface BundleStateListener {
    void onError(long bundleId, int errorCode, String msg);

    void onSuccess(Resource bundle);
}
