/*
 * Provides a Set whose elements are the keys of a ConcurrentHashMap, each mapped to the shared
 * PRESENT marker. Single operations are thread-safe and iteration is weakly consistent, and like
 * ConcurrentHashMap keys, null elements throw NullPointerException.
 */
package com.ximalaya.ting.httpclient;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class ConcurrentHashSet<E> extends AbstractSet<E>
        implements Set<E> {

    public static final Object PRESENT = new Object();

    public Object clone() {
        return new ConcurrentHashSet(this);
    }

    public ConcurrentHashMap<E, Object> map;

    public ConcurrentHashSet() {
        map = new ConcurrentHashMap<E, Object>();
    }

    public ConcurrentHashSet(Collection<? extends E> c) {
        // Sizes the map so c fits under the 0.75 load factor, with a minimum of 16. For example,
        // 30 elements give 30/0.75+1 = 41.
        map = new ConcurrentHashMap<E, Object>(Math.max((int) (c.size() / .75f) + 1, 16));
        addAll(c);
    }

    public boolean add(E e) {
        // Returns true only if the element was absent; otherwise put returns the earlier PRESENT.
        return map.put(e, PRESENT) == null;
    }

    public void clear() {
        map.clear();
    }

    public boolean contains(Object o) {
        return map.containsKey(o);
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }

    public boolean remove(Object o) {
        return map.remove(o) != null;
    }

    public int size() {
        return map.size();
    }
}
