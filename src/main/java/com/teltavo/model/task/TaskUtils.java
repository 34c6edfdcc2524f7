/*
 * Compares tasks for equality, including the order of their data keys. areEqual first requires
 * Task.equals, which checks the name and type (and the start time for instances), then compares
 * the data. areEqualsTaskData skips that check and can drop the given keys before comparing. Both
 * end in areEqualsMultimaps, which needs the maps to be equal and to list their keys in the same
 * order.
 */
package com.teltavo.model.task;

import com.google.common.base.Preconditions;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Set;

public final class TaskUtils {
    private TaskUtils() {

    }

    public static boolean areEqual(Task left, Task right) {

        // There is no null precondition here, so a null left throws NullPointerException.
        if (!left.equals(right)) return false;

        return areEqualsMultimaps(left.getAll(), right.getAll());

    }

    public static boolean areEqualsTaskData(Task left, Task right, Set<String> dataKeysToIgnore) {
        Preconditions.checkNotNull(left, "Task (left) for comparison cannot be null");
        Preconditions.checkNotNull(right, "Task (right) for comparison cannot be null");

        Multimap<String, String> leftDataMap = left.getAll();
        Multimap<String, String> rightDataMap = right.getAll();

        // A null or empty ignore set compares all the data.
        if (dataKeysToIgnore != null && !dataKeysToIgnore.isEmpty()) {
            // A LinkedListMultimap keeps the keys in their original order, which the later order
            // check relies on.
            Multimap<String, String> filteredLeftDataMap = LinkedListMultimap.create();
            for (String key : leftDataMap.keySet()) {
                if (!dataKeysToIgnore.contains(key)) filteredLeftDataMap.putAll(key, leftDataMap.get(key));
            }

            Multimap<String, String> filteredRightDataMap = LinkedListMultimap.create();
            for (String key : rightDataMap.keySet()) {
                if (!dataKeysToIgnore.contains(key)) filteredRightDataMap.putAll(key, rightDataMap.get(key));
            }

            leftDataMap = filteredLeftDataMap;
            rightDataMap = filteredRightDataMap;
        }

        return areEqualsMultimaps(leftDataMap, rightDataMap);
    }

    private static boolean areEqualsMultimaps(Multimap<String, String> left, Multimap<String, String> right) {
        if (!left.equals(right)) return false;

        // Multimap equality ignores key order, so the order of the keys is checked as well.
        List<String> leftKeys = ImmutableList.copyOf(left.keySet());
        List<String> rightKeys = ImmutableList.copyOf(right.keySet());

        // Data {a=[1], b=[2]} and {b=[2], a=[1]} are equal as multimaps but give key lists [a, b]
        // and [b, a], so the result is false.
        if (!leftKeys.equals(rightKeys)) return false;

        for (int i = 0; i < leftKeys.size(); i++) {
            if (!left.get(leftKeys.get(i)).equals(right.get(rightKeys.get(i)))) return false;
        }

        return true;
    }

}
