package com.teltavo.datacontroller.internal.cache;

import com.teltavo.datacontroller.cache.CacheKey;

import org.apache.commons.collections.Predicate;

/**
 * It's like Apache's "Predicate" but using a specialized method and avoiding casting, while still keeping all
 * functionalities that org.apache.commons.collections.Predicate has by implementing it.
 */
public abstract class CacheKeyPredicate implements Predicate {
    /**
     *
     * @param wantedKey is the object being tested.
     * @return true for objects that match the predicate, false otherwise.
     */
    public abstract boolean evaluate(CacheKey wantedKey);

    /**
     * Allows comparison using Apache Collections. Casts the object to a <code>CacheKey</code> and delegates to
     * {@link #evaluate(CacheKey)}.
     * @param object the object being tested, expected to be a <code>CacheKey</code>.
     * @return the result of {@link #evaluate(CacheKey)}.
     */
    @Override
    public boolean evaluate(Object object) {
        // Any argument that is not a CacheKey makes the cast throw ClassCastException; null passes
        // through as a null key.
        return evaluate((CacheKey) object);
    }
}
