/*
 * Keeps resources in a public concurrent map keyed by each resource's getKey(), for subclasses
 * implementing BundleStore. The map stays null until the first non-null resource is put, so
 * lookups and listings before that return null.
 */
package bundle.manager;

import resource.model.Resource;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class BaseStore implements BundleStore {

    protected final Resource getBundle(String key) {
        if (bundles == null)
            return null;
        return bundles.get(key);
    }

    /**
     * Returns a new list copied from the map values, or null when the map is missing or empty.
     */
    protected final List<Resource> getAllBundles() {
        if (bundles != null && !bundles.isEmpty()) {
            try {
                return new ArrayList<Resource>(bundles.values());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    protected final void putAll(List<Resource> bundles) {
        if (bundles != null && !bundles.isEmpty()) {
            for (Resource bundle : bundles) {
                put(bundle);
            }
        }
    }

    protected final void put(Resource bundle) {
        if (bundle == null)
            return;
        if (bundles == null) {
            bundles = new ConcurrentHashMap<>();
        }
        bundles.put(bundle.getKey(), bundle);
    }

    protected final void remove(String id) {
        bundles.remove(id);
    }

    public Map<String, Resource> bundles;
}
