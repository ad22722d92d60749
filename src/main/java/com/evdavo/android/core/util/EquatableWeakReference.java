package com.evdavo.android.core.util;

import java.lang.ref.WeakReference;

/**
 * A weak reference that equals any other weak reference to an equal, still live referent, so a
 * fresh reference can find and remove a stored one. The hash is fixed when it is made.
 */
public class EquatableWeakReference<T> extends WeakReference<T> {

    private final int hash;

    public EquatableWeakReference(T referent) {
        super(referent);
        this.hash = referent != null ? referent.hashCode() : 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        final T referent = get();
        return referent != null && o instanceof WeakReference && referent.equals(((WeakReference<?>) o).get());
    }

    @Override
    public int hashCode() {
        return hash;
    }
}
