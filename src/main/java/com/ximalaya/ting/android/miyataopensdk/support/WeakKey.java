package com.ximalaya.ting.android.miyataopensdk.support;

import java.lang.ref.WeakReference;

/**
 * A weak reference that can be kept in a set: two keys are equal while they hold the same object.
 */
public class WeakKey<T> extends WeakReference<T> {
    private final int hash;

    public WeakKey(T referent) {
        super(referent);
        // The hash is fixed from the referent's identity at construction. It stays the same after
        // the referent is cleared, so a set can still find the key.
        hash = System.identityHashCode(referent);
    }

    @Override
    public int hashCode() {
        return hash;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof WeakKey)) {
            return false;
        }
        Object mine = get();
        // Compares by identity, not equals(). A cleared key equals only itself, and two cleared
        // keys are never equal.
        return mine != null && mine == ((WeakKey<?>) o).get();
    }
}
