/*
 * Drives one bundle through fetch and download and passes the outcome to every listener registered
 * on it. The state field tracks progress: 0 at first, 1 while loading, 2 after success and -1
 * after failure; nothing starts until addListener is called. A session built from an id first
 * fetches the bundle info, then downloads it in onLoaded; one built from a Resource downloads
 * straight away.
 */
package offline.bundle;

import com.ximalaya.offline.download.DownloadExecutor;
import com.ximalaya.offline.download.RewardDialog;

import offline.resource.callbacks.ResourceListCallback;
import bundle.manager.DownloadCallback;
import resource.model.Resource;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class BundleLoadSession implements DownloadCallback, ResourceListCallback {
    public BundleLoadSession(long bundleId, BundleStateListener listener) {
        this.bundleId = bundleId;
        listeners.add(listener);
    }

    public BundleLoadSession(Resource bundle, BundleStateListener listener) {
        this.bundle = bundle;
        listeners.add(listener);
    }

    /**
     * A set, so adding the same listener twice notifies it once.
     */
    private Set<BundleStateListener> listeners = new HashSet<>();
    private long bundleId;
    private Resource bundle;

    /**
     * 非线程安全
     */
    private volatile int state;

    @Override
    public void onError(int code, String msg) {
        for (BundleStateListener listener : listeners) {
            if (listener != null) {
                listener.onError(bundleId, code, msg);
            }
        }

        listeners.clear();

        state = -1;
    }

    public void addListener(BundleStateListener listener) {
        // While loading (1), a new listener is kept and notified along with the others.
        if (state == 1) {
            if (listener != null) {
                listeners.add(listener);
            }
        } else if (state == -1 || state == 0) {
            if (listener != null) {
                listeners.add(listener);
            }

            if (bundle == null) {
                new BundleInfoFetcher().fetchBundle(bundleId, this);
            } else {
                DownloadExecutor.getInstance().execute(bundle, this);
            }

            state = 1;
        } else if (state == 2) {
            if (listener != null) {
                listener.onSuccess(bundle);
            }
        }
    }

    @Override
    public void onDownloadResult(String downloadKey, boolean success, RewardDialog result) {
        // Result codes 0 and 1 count as success; on failure, 2, 4 and 5 map to -5, -6 and -7, and
        // anything else, including a null result, maps to -1.
        if (success && result != null && (result.code == 1 || result.code == 0)) {
            for (BundleStateListener listener : listeners) {
                listener.onSuccess(bundle);
            }

            state = 2;
            listeners.clear();
        } else {
            int code = -1;

            if (result != null && result.code == 2) {
                code = -5;
            } else if (result != null && result.code == 4) {
                code = -6;
            } else if (result != null && result.code == 5) {
                code = -7;
            }

            onError(code, "");
            state = -1;
            listeners.clear();
        }
    }

    @Override
    public void onLoaded(List<Resource> list) {
        // The first entry must carry the requested id; an empty or mismatched list fails with -1.
        if (list != null && !list.isEmpty() && list.get(0).getId() == bundleId) {
            bundle = list.get(0);
            DownloadExecutor.getInstance().execute(bundle, this);
        } else {
            onError(-1, "bundle not found");
        }
    }
}
