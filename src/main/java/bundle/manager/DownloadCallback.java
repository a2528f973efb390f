package bundle.manager;

import com.ximalaya.offline.download.RewardDialog;

public interface DownloadCallback {
    /**
     * Receives the download outcome for a bundle id; isNew and the result status decide whether
     * follow-up work runs.
     */
    void onDownloadResult(String bundle, boolean isNew, RewardDialog result);
}
