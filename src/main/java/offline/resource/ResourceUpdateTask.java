/*
 * Runnable that records the current time for a resource file in the database. For a diff file it
 * stamps updateTime on the parent and saves the parent, but only when the parent is an
 * ExpirableResource. Any other file gets its own timestamp stamped and is saved itself.
 */
package offline.resource;

import com.ximalaya.h5cache.db.ResourceDao;
import resource.model.ExpirableResource;
import resource.model.Resource;
import resource.model.ResourceFile;

public final class ResourceUpdateTask implements Runnable {
    final ResourceCleaner cleaner;
    final ResourceFile resource;

    public ResourceUpdateTask(ResourceCleaner cleaner, ResourceFile resource) {
        this.cleaner = cleaner;
        this.resource = resource;
    }

    @Override
    public final void run() {
        ResourceFile target = this.resource;
        ResourceDao resourceStore = this.cleaner.resourceStore;

        // A null resource does nothing.
        if (target != null) {
            boolean diffFile = target.diffFile;
            if (diffFile) {
                if (target != null && diffFile) {
                    Resource parent = target.parent;
                    if (parent != null && ExpirableResource.class.isInstance(parent)) {
                        ExpirableResource expirable = (ExpirableResource) parent;
                        expirable.updateTime = System.currentTimeMillis();
                        resourceStore.update(expirable);
                    }
                }
                // Diff files return here even when the parent is missing or not expirable, so
                // their own timestamp is never changed.
                return;
            }
            target.timestamp = System.currentTimeMillis();
            resourceStore.update(target);
        }
    }
}
