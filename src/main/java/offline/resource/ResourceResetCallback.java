/*
 * Download callback that sets the held ResourceFile's priority to 0 once the download reports
 * success; a failure leaves the priority unchanged.
 */
package offline.resource;

import bundle.manager.DownloadCallback;
import com.ximalaya.offline.download.RewardDialog;
import resource.model.ResourceFile;

public final class ResourceResetCallback implements DownloadCallback {
    final ResourceFile resource;

    public ResourceResetCallback(ResourceCleaner cleaner, ResourceFile resource) {
        this.resource = resource;
    }

    @Override
    public final void onDownloadResult(String bundleIdentifier, boolean success, RewardDialog result) {
        if (success) {
            this.resource.priority = 0;
        }
    }
}
