/*
 * Contract for bundle stores: whole-list read and replace, lookup by id, single save and reset.
 */
package bundle.manager;

import resource.model.Resource;

import java.util.List;

public interface BundleStore {

    void reset();

    List<Resource> getBundles();

    void setBundles(List<Resource> resources);

    Resource getBundleById(String bundleId);

    boolean save(Resource resource);
}
