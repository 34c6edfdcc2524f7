package com.teltavo.utils;

import com.google.common.base.Objects;

/**
 * An immutable pair of values. Two pairs are equal when both their values are equal, so a pair
 * serves as a map or cache key.
 */
public class Pair<A, B> {

    private final A first;
    private final B second;

    public Pair(A first, B second) {
        this.first = first;
        this.second = second;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return Objects.equal(first, other.first) && Objects.equal(second, other.second);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(first, second);
    }

}
