package com.teltavo.utils;

import com.google.common.collect.Lists;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Helpers for collections.
 */
public final class CollectionHelper {

    private CollectionHelper() {
    }

    /**
     * @return a new list of the elements of the collection, in their natural order
     */
    public static <T extends Comparable<? super T>> List<T> asSortedList(Collection<T> collection) {
        List<T> list = Lists.newArrayList(collection);
        Collections.sort(list);
        return list;
    }

    /**
     * @return a new list of the elements of the collection, sorted by the comparator
     */
    public static <T> List<T> asSortedList(Collection<T> collection, Comparator<? super T> comparator) {
        List<T> list = Lists.newArrayList(collection);
        Collections.sort(list, comparator);
        return list;
    }

}
