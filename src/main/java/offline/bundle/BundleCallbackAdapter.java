/*
 * Forwards bundle state events to a LoadCallback, passing only the id on success; with a null
 * callback both events are ignored.
 */
package offline.bundle;

import offline.resource.LoadCallback;
import resource.model.Resource;

public final class BundleCallbackAdapter implements BundleStateListener {
    public BundleCallbackAdapter(LoadCallback listener) {
        this.listener = listener;
    }

    private LoadCallback listener;

    @Override
    public void onError(long bundleId, int code, String msg) {
        if (listener != null) {
            listener.onError(bundleId, code, msg);
        }
    }

    @Override
    public void onSuccess(Resource bundle) {
        if (listener != null) {
            listener.onSuccess(bundle.getId());
        }
    }
}
