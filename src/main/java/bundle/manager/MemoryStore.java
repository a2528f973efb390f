/*
 * Keeps the list reference handed to setBundles as is, without copying, so later changes to that
 * list show through.
 */
package bundle.manager;

import android.text.TextUtils;
import resource.model.Resource;

import java.util.List;

/**
 * Holds only the last queried list. reset does nothing and save stores nothing (it returns false).
 */
public final class MemoryStore implements BundleStore {
    @Override
    public final void reset() {
    }

    @Override
    public final List<Resource> getBundles() {
        return bundles;
    }

    @Override
    public final void setBundles(List<Resource> resources) {
        bundles = resources;
    }

    /**
     * Linear scan comparing the id with each bundle's key; an empty id or unset list returns null,
     * and the first match wins.
     */
    @Override
    public final Resource getBundleById(String bundleId) {
        Resource ret = null;
        if (!TextUtils.isEmpty(bundleId) && bundles != null) {
            for (Resource bundle : bundles) {
                if (bundleId.equals(bundle.getKey())) {
                    ret = bundle;
                    break;
                }
            }
        }
        return ret;
    }

    @Override
    public final boolean save(Resource bundle) {
        return false;
    }

    private List<Resource> bundles;
}
