package com.teltavo.datacontroller.internal.cache;

import com.google.common.collect.Sets;

import java.io.Serializable;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import javax.annotation.concurrent.ThreadSafe;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.collections.Predicate;
import org.apache.commons.lang.Validate;

/**
 * The complete flag says the elements are known to be the whole set. Only setCompleteSet sets it;
 * any add or delete clears it.
 */
@ThreadSafe
public final class CachedSet<T> implements Serializable {
    private static final long serialVersionUID = 1L;

    // must not be final for serialization compliance
    private SortedSet<T> elements = new TreeSet<T>();
    // default - false means that the elements may be dirty, i.e. the completeness of the set is unknown.
    private boolean complete = false;

    /**
     * Finds the first match in sort order, or null if none matches.
     */
    public T getFirstMatch(Predicate searchPredicate) {
        synchronized (this) {
            @SuppressWarnings("unchecked")
            T firstElement = (T) CollectionUtils.find(elements, searchPredicate);
            return firstElement;
        }
    }

    /**
     * The result is a new HashSet, so the sort order is not kept.
     */
    public Set<T> getAll(Predicate predicate) {
        Set<T> allElements;

        synchronized (this) {
            @SuppressWarnings("unchecked")
            Set<T> selected = Sets.newHashSet(CollectionUtils.select(elements, predicate));
            allElements = selected;
        }
        return allElements;
    }

    /**
     * Tells whether the cached element set is still complete to the best knowledge of us.
     *
     * @return true if we know element is still complete, false if one or more elements were
     * added or deleted.
     */
    public boolean isComplete() {
        // Any add or delete since the last setCompleteSet makes this false, even one that left the
        // elements unchanged.
        return complete;
    }

    private void setDirty() {
        complete = false;
    }

    private void setComplete() {
        complete = true;
    }

    /**
     * Clears the isComplete-flag and adds the value.
     * @param element the element to add.
     */
    public void add(T element) {
        if (element == null) {
            // Ignoring null also leaves the complete flag as it was.
            return;// null elements are not placed in the set
        }
        else {
            //modifying means that the isComplete-flag must be cleared.
            synchronized (this) {
                setDirty();
                elements.add(element);
            }
        }
    }

    /**
     * The copy keeps the set's ordering; changes to it do not reach this set.
     */
    public SortedSet<T> getCompleteSet() {
        //copy elements
        synchronized (this) {
            return new TreeSet<T>(elements);
        }
    }

    public void setCompleteSet(SortedSet<T> sortedElements) {
        Validate.notNull(sortedElements, "The CompleteSet must not be null!");

        synchronized (this) {
            // The given set is kept, not copied, so later changes by the caller show up here
            // without clearing the complete flag.
            this.elements = sortedElements;
            setComplete();
        }
    }

    /**
     * <p> Deletes the given element and clears the isComplete-flag. If the element is null, then nothing is done.</p>
     * @param element the element to delete.
     */
    public void delete(T element) {
        if (element == null) {
            return; // nothing to do
        }
        else {
            synchronized (this) {
                setDirty();
                elements.remove(element);
            }
        }
    }

    /**
     * <p> Deletes the given elements and clears the isComplete-flag. If the set is null or empty, then nothing is
     * done.</p>
     * @param elements the elements to delete.
     */
    public void delete(Set<? extends T> elements) {
        // Null or empty input leaves the complete flag as it was.
        if ((elements == null) || (elements.isEmpty())) {
            return; // nothing to do
        }
        else {
            synchronized (this) {
                setDirty();

                this.elements.removeAll(elements);
            }
        }
    }
}
