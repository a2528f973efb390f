/*
 * Process-wide map of in-flight bundle load sessions keyed by bundle id, which also listens for
 * their outcome. Either outcome removes the entry for that id. A success also queues a
 * BundleRecordSaveTask on the resource cleaner, which hands the bundle's files to the cleaner and
 * saves the bundle.
 */
package offline.bundle;

import offline.resource.ResourceCleaner;
import bundle.manager.BundleStore;
import resource.model.Resource;

import java.util.concurrent.ConcurrentHashMap;

public final class BundleTaskRegistry implements BundleStateListener {

    public static final class InstanceHolder {
        private static final BundleTaskRegistry INSTANCE = new BundleTaskRegistry();

        public static BundleTaskRegistry getInstance() {
            return INSTANCE;
        }
    }

    private BundleTaskRegistry() {
    }

    public ConcurrentHashMap<Long, BundleLoadSession> tasks = new ConcurrentHashMap<>();

    public BundleStore store;

    @Override
    public void onError(long bundleId, int code, String msg) {
        tasks.remove(bundleId);
    }

    @Override
    public void onSuccess(Resource bundle) {
        tasks.remove(bundle.getId());
        ResourceCleaner.InstanceHolder.getInstance();
        ResourceCleaner.post(new BundleRecordSaveTask(this, bundle));
    }
}
