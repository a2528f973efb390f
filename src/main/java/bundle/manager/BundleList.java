/*
 * Wraps a copy-on-write list of resources behind the List interface; BundleManager uses it as its
 * download queue. Most methods delegate to items unchanged, but contains, indexOf, lastIndexOf and
 * remove(Object) also accept a String and compare it with each resource's key, so a queued bundle
 * can be found or dropped by id alone. A resource with an empty key never matches a key lookup.
 */
package bundle.manager;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.concurrent.CopyOnWriteArrayList;

import resource.model.Resource;

public final class BundleList implements List<Resource> {

    /**
     * Each mutation copies the backing array and iterators walk a snapshot, so iteration never
     * throws ConcurrentModificationException while another thread adds or removes.
     */
    public final List<Resource> items = new CopyOnWriteArrayList<Resource>();

    @Override
    public void add(int location, Resource object) {
        items.add(location, object);
    }

    @Override
    public boolean add(Resource object) {
        return items.add(object);
    }

    @Override
    public boolean addAll(int location, Collection<? extends Resource> collection) {
        return items.addAll(location, collection);
    }

    @Override
    public boolean addAll(Collection<? extends Resource> collection) {
        return items.addAll(collection);
    }

    @Override
    public void clear() {
        items.clear();
    }

    /**
     * A Resource argument is matched by key, not equals: a different instance with key "a" is
     * found if any item has key "a". A Resource with an empty key gives false, as does any
     * argument that is neither Resource nor String.
     */
    @Override
    public boolean contains(Object object) {
        if (isEmpty()) {
            return false;
        }
        if (object instanceof Resource) {
            Resource resource = (Resource) object;
            String key = resource.getKey();
            if (TextUtils.isEmpty(key)) {
                return false;
            }

            for (Resource item : items) {
                if (!TextUtils.isEmpty(item.getKey()) && item.getKey().equals(key)) {
                    return true;
                }
            }

        } else if (object instanceof String){
            for (Resource item : items) {
                if (!TextUtils.isEmpty(item.getKey()) && item.getKey().equals(object)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean containsAll(Collection<?> collection) {
        // Delegates to the list's own equals-based check, so String elements are not matched
        // against keys as they are in contains.
        return items.containsAll(collection);
    }

    @Override
    public Resource get(int location) {
        return items.get(location);
    }

    /**
     * A String gives the first index whose key equals it, or -1; anything else, including a
     * Resource, is located with equals.
     */
    @Override
    public int indexOf(Object object) {
        int ret = -1;
        if (object instanceof String) {
            for (int i = 0; i < items.size(); i ++) {
                Resource resource = items.get(i);
                if (!TextUtils.isEmpty(resource.getKey())
                        && resource.getKey().equals(object)) {
                    ret = i;
                    break;
                }
            }
        } else {
            ret = items.indexOf(object);
        }
        return ret;
    }

    @Override
    public boolean isEmpty() {
        return items.isEmpty();
    }

    @Override
    public Iterator<Resource> iterator() {
        return items.iterator();
    }

    /**
     * Same key rule as indexOf but scanning from the end, so with keys [a, b, a] the String "a"
     * gives 2.
     */
    @Override
    public int lastIndexOf(Object object) {
        if (object instanceof String) {
            for (int i = items.size() - 1; i >= 0; i --) {
                Resource bundle = items.get(i);
                if (!TextUtils.isEmpty(bundle.getKey())
                        && bundle.getKey().equals(object)) {
                    return i;
                }
            }
            return -1;
        }
        return items.lastIndexOf(object);
    }

    @Override
    public ListIterator<Resource> listIterator() {
        return items.listIterator();
    }

    @Override
    public ListIterator<Resource> listIterator(int location) {
        return items.listIterator(location);
    }

    @Override
    public Resource remove(int location) {
        return items.remove(location);
    }

    /**
     * A String removes only the first item with that key; onDownloadResult relies on this to drop
     * a finished download by bundle id. Other arguments are removed by equals.
     */
    @Override
    public boolean remove(Object object) {
        boolean ret = false;

        if (object instanceof String) {
            for (Resource bundle : items) {
                if (!TextUtils.isEmpty(bundle.getKey())
                        && bundle.getKey().equals(object)) {
                    ret = items.remove(bundle);
                    break;
                }
            }
        } else {
            ret = items.remove(object);
        }
        return ret;
    }

    /**
     * Bulk removal and retention compare by equals only, never by key.
     */
    @Override
    public boolean removeAll(Collection<?> collection) {
        return items.removeAll(collection);
    }

    @Override
    public boolean retainAll(Collection<?> collection) {
        return items.retainAll(collection);
    }

    @Override
    public Resource set(int location, Resource object) {
        return items.set(location, object);
    }

    @Override
    public int size() {
        return items.size();
    }

    @Override
    public List<Resource> subList(int start, int end) {
        return items.subList(start, end);
    }

    @Override
    public Object[] toArray() {
        return items.toArray();
    }

    @Override
    public <T> T[] toArray(T[] array) {
        return items.toArray(array);
    }
}
