/*
 * Set built on the keys of a ConcurrentHashMap, each mapped to one shared placeholder, so add,
 * remove and contains are single map operations and iteration follows the map's weakly consistent
 * key view. Null elements are rejected by the map with a NullPointerException.
 */
package com.ximalaya.ting.httpclient;

import java.util.AbstractSet;
import java.util.Collection;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线程安全set
 */
public class ConcurrentSet<E> extends AbstractSet<E> implements Set<E> {

    /**
     * placeholder value stored in the map
     */
    private static final Object PRESENT = new Object();
    /**
     * backing map
     */
    private ConcurrentHashMap<E, Object> map;

    /**
     * Creates a new, empty set, the backing map being a ConcurrentHashMap instance.
     */
    public ConcurrentSet() {
        this.map = new ConcurrentHashMap<E, Object>();
    }


    public ConcurrentSet(Collection<? extends E> collection) {
        // Sizes the map so the elements fit under the 0.75 load factor, never below 16; e.g. 30
        // elements give 30 / 0.75 + 1 = 41.
        this.map = new ConcurrentHashMap<E, Object>(Math.max((int) (collection.size() / .75f) + 1, 16));
        this.addAll(collection);
    }


    public ConcurrentSet<E> copy() {
        return new ConcurrentSet<E>(this);
    }


    @Override
    public boolean add(E e) {
        // put returns the previous value, which is null only when the element was absent, so true
        // means newly added.
        return map.put(e, PRESENT) == null;
    }


    @Override
    public void clear() {
        map.clear();
    }


    @Override
    public Object clone() throws CloneNotSupportedException {
        return this.copy();
    }


    @Override
    public boolean contains(Object object) {
        return map.containsKey(object);
    }


    @Override
    public boolean isEmpty() {
        return map.isEmpty();
    }


    @Override
    public Iterator<E> iterator() {
        return map.keySet().iterator();
    }


    @Override
    public boolean remove(Object object) {
        return map.remove(object) != null;
    }


    @Override
    public int size() {
        return map.size();
    }
}
