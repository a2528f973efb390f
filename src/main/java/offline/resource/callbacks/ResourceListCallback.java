/*
 * Receives a loaded resource list, or an error code with its message.
 */
package offline.resource.callbacks;

import resource.model.Resource;

import java.util.List;

public interface ResourceListCallback {

    void onLoaded(List<Resource> resourceList);

    void onError(int errorCode, String message);

}
