package bundle.manager;

import com.ximalaya.offline.download.RewardDialog;

public interface DownloadCallback {
    /**
     * Receives the download outcome for a bundle id; success and the result status decide whether
     * follow-up work runs.
     */
    void onDownloadResult(String bundle, boolean success, RewardDialog result);
}
