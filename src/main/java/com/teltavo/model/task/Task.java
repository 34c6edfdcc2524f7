package com.teltavo.model.task;

import com.teltavo.model.ModelBeanBase;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.LinkedListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;

import java.util.List;
import java.util.Map;

/**
 * This class defines the basic representation of a {@code Task}.
 * <p>
 * Tasks have a string name and an {@link ITaskType}, plus a multimap of string data keyed by name.
 * </p>
 */
public class Task extends ModelBeanBase implements Comparable<Task> {

    private static final long serialVersionUID = 1L;
    private static final String PARAM_NAME_NOT_NULL = "key cannot be null";
    private static final String PARAM_VALUE_NOT_NULL = "value cannot be null";

    /**
     * Used by putAllMap so that no null key or value reaches dataMap, in line with the checks in
     * put and the filter in putAll.
     */
    private static final Predicate<Map.Entry<String, String>> NON_NULL_MAP_ENTRY_PREDICATE = new Predicate<Map.Entry<String, String>>() {
        @Override
        public boolean apply(Map.Entry<String, String> e) {
            return e.getKey() != null && e.getValue() != null;
        }
    };

    private String name;
    private String description;
    private ITaskType type;
    private boolean archiveFlag;

    /**
     * LinkedListMultimap keeps insertion order and allows the same key-value pair more than once.
     * TaskUtils compares tasks by this order.
     */
    private final Multimap<String, String> dataMap;

    /**
     * Constructs a new {@code Task}.
     * 
     * @param name the name of the task
     * @param description the description of the task
     * @param type the type of the task
     * @throws NullPointerException if {@code name} or {@code type} is {@code null}
     * @throws IllegalArgumentException if {@code name} is a blank string
     */
    public Task(String name, String description, ITaskType type) {
        Preconditions.checkNotNull(name, "Task must have a name");
        Preconditions.checkNotNull(type, "task must have a type");

        // Blank names are rejected only here; setName stores any value, including null, which is
        // why compareTo, equals and hashCode handle a null name.
        if (name.trim().isEmpty()) {
            throw new IllegalArgumentException("Task must have a non-blank name.");
        }

        this.name = name;
        this.description = description;
        this.type = type;

        dataMap = LinkedListMultimap.create();
    }

    /**
     * Constructs a new {@code Task} with no description.
     * 
     * @param name the name of the task
     * @param type the type of the task
     * @throws NullPointerException if {@code name} or {@code type} is {@code null}
     * @throws IllegalArgumentException if {@code name} is a blank string
     */
    public Task(String name, ITaskType type) {
        this(name, null, type);
    }

    /**
     * Returns the key names in this task.
     * 
     * @return an immutable list with the key names in this task
     */
    public List<String> getKeyNames() {
        // Keys appear in the order in which each was first added.
        return ImmutableList.copyOf(dataMap.keySet());
    }

    /**
     * Returns a value of the passed key.
     * 
     * @param key key to ask for
     * @return a value of that key
     * @throws NullPointerException if key is null
     */
    public String get(String key) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);

        if (dataMap.containsKey(key)) {
            // Returns the earliest added value for the key, or null when the key is absent.
            return Iterables.get(dataMap.get(key), 0);
        }
        return null;
    }

    /**
     * Returns a list of values for the passed key.
     * 
     * @param key key to ask for
     * @return a list of values of that key
     * @throws NullPointerException if key is null
     */
    public List<String> getList(String key) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);

        // Returns a fresh list, so changes to it leave the task untouched; an absent key gives an
        // empty list.
        return Lists.newArrayList(dataMap.get(key));
    }

    /**
     * Returns all data (key, value) in this task.
     * 
     * @return an immutable multimap with all data of this task
     */
    public Multimap<String, String> getAll() {
        // Returns an unmodifiable snapshot; later changes to the task do not show in it.
        return ImmutableMultimap.copyOf(dataMap);
    }

    /**
     * Adds the passed key-value pair.
     * 
     * @param key key to add
     * @param value value to add
     * @throws NullPointerException if key or value is null
     */
    public void put(String key, String value) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);
        Preconditions.checkNotNull(value, PARAM_VALUE_NOT_NULL);

        // Duplicates are kept: putting the same pair twice stores it twice.
        dataMap.put(key, value);
    }

    /**
     * Adds the passed list of values under the same key.
     * 
     * @param key key of the list to add
     * @param values values to add
     * @throws NullPointerException if key or values is null
     */
    public void putList(String key, List<String> values) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);
        Preconditions.checkNotNull(values, PARAM_VALUE_NOT_NULL);

        // Values are appended after any already held under the key; an empty list adds nothing.
        dataMap.putAll(key, values);
    }

    /**
     * Adds all data of the passed multimap.
     * 
     * <p>
     * Only non-null keys and values are added to the current task.
     * </p>
     * 
     * @param map source of the added data
     * @throws NullPointerException if map is null
     */
    public void putAll(Multimap<String, String> map) {
        Preconditions.checkNotNull(map, "map cannot be null");
        
        for (Map.Entry<String, String> entry : map.entries()) {
            // Pairs with a null key or value are skipped silently, whereas put would throw for
            // them.
            if ((entry.getKey() != null) && (entry.getValue() != null)) {
                dataMap.put(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Adds all keys and values from the passed map.
     * 
     * <p>
     * Only non-null keys and values are added to the current task.
     * </p>
     * 
     * @param map source of the added data
     * @throws NullPointerException if map is null
     */
    public void putAllMap(Map<String, String> map) {
        Preconditions.checkNotNull(map, "map cannot be null");

        // Multimaps.forMap gives one value per map key; the filter drops entries with a null key
        // or value before they are added.
        dataMap.putAll(Multimaps.forMap(Maps.filterEntries(map, NON_NULL_MAP_ENTRY_PREDICATE)));
    }

    /**
     * Replaces a value to the passed key. This removes all former values of the key and put the new one.
     * 
     * @param key key to replace
     * @param value new value to use
     * @throws NullPointerException if key or value is null
     */
    public void replace(String key, String value) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);
        Preconditions.checkNotNull(value, PARAM_VALUE_NOT_NULL);

        // Removing first leaves exactly one value under the key.
        dataMap.removeAll(key);
        dataMap.put(key, value);
    }

    /**
     * Replaces a old value with a new value for the passed key.
     * 
     * @param key key to replace
     * @param oldValue value to replace
     * @param value new value to use
     * @throws NullPointerException if key, value or oldValue is null
     */
    public void replace(String key, String oldValue, String value) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);
        Preconditions.checkNotNull(value, PARAM_VALUE_NOT_NULL);
        Preconditions.checkNotNull(oldValue, "oldValue cannot be null");

        // Removes only one occurrence of oldValue. If oldValue is absent, nothing is removed but
        // the new value is still added.
        dataMap.remove(key, oldValue);
        dataMap.put(key, value);
    }

    /**
     * Replaces a list of values for the passed key.
     * 
     * @param key key to replace
     * @param values new values to use
     * @throws NullPointerException if key or values is null
     */
    public void replaceList(String key, List<String> values) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);
        Preconditions.checkNotNull(values, "values cannot be null");

        // Replaces all values held under the key; an empty list leaves the key absent.
        dataMap.replaceValues(key, values);
    }

    /**
     * Removes the passed key and value from this task.
     * 
     * @param key
     * @param value
     * @return true if entry removed; false otherwise
     */
    public boolean remove(String key, String value) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);
        Preconditions.checkNotNull(value, PARAM_VALUE_NOT_NULL);
        return dataMap.remove(key, value);
    }

    /**
     * Removes the passed key and values from this task.
     * 
     * @param key
     * @param values a list of values to remove
     */
    public void removeList(String key, List<String> values) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);
        Preconditions.checkNotNull(values, "values cannot be null");

        // Each call removes a single occurrence, so a value listed twice removes two stored
        // duplicates.
        for (String value : values) {
            remove(key, value);
        }
    }

    /**
     * Removes the passed key and all its values from this task.
     * 
     * @param key
     * @return the removed values
     */
    public List<String> removeAll(String key) {
        Preconditions.checkNotNull(key, PARAM_NAME_NOT_NULL);
        // Returns the removed values in insertion order, or an empty list if the key was absent.
        return Lists.newArrayList(dataMap.removeAll(key));
    }

    /**
     * Returns true if the passed key exists in this task.
     * 
     * @param key
     * @return true if the passed key exists in this task
     */
    public boolean containsKey(String key) {
        return dataMap.containsKey(key);
    }

    /**
     * Returns true if the passed value exists in this task.
     * 
     * @param value
     * @return true if the passed value exists in this task
     */
    public boolean containsValue(String value) {
        return dataMap.containsValue(value);
    }

    /**
     * Clears the data map of this task.
     * 
     */
    public void clear() {
        dataMap.clear();
    }

    /**
     * Returns the number of key-value pairs in this task.
     * 
     * @return the number of key-value pairs in this task
     */
    public int size() {
        return dataMap.size();
    }

    /**
     * Returns the name of this task.
     * 
     * @return the name of this task
     */
    public String getName() {
        return name;
    }

    /**
     * Sets the name of this task.
     * 
     * @param name
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the description of this task.
     * 
     * @return the description of this task
     */
    public String getDescription() {
        return description;
    }

    /**
     * Sets the description for this task.
     * 
     * @param description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the type of this task.
     * 
     * @return the type of this task
     */
    public ITaskType getType() {
        return type;
    }

    /**
     * Sets the type of this task.
     * 
     * @param type
     */
    public void setType(ITaskType type) {
        this.type = type;
    }

    /**
     * Returns whether this task was archived or not.
     * 
     * @return whether this task was archived or not
     */
    public boolean isArchiveFlag() {
        return archiveFlag;
    }

    /**
     * Sets whether this task should be archived or not.
     * 
     * @param archiveFlag
     */
    public void setArchiveFlag(boolean archiveFlag) {
        this.archiveFlag = archiveFlag;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int compareTo(Task rhs) {

        int returnVal = 0;

        if (rhs == null) {
            // Comparing with null throws rather than ordering null first.
            throw new UnsupportedOperationException("Cannot compare to null");
        }

        // Sorts by name, then by type name. A null sorts before any non-null value, and two nulls
        // compare as equal.
        if (this.name != null && rhs.name != null) {
            returnVal = this.name.compareTo(rhs.name);
        }
        else if (this.name != null && rhs.name == null) {
            returnVal = 1;
        }
        else if (this.name == null && rhs.name != null) {
            returnVal = -1;
        }

        if (returnVal == 0) {
            if (this.type != null && rhs.type != null) {
                // Type names are compared ignoring case, whereas equals uses ITaskType.equals.
                returnVal = this.type.getName().compareToIgnoreCase(rhs.type.getName());
            }
            else if (this.type != null && rhs.type == null) {
                returnVal = 1;
            }
            else if (this.type == null && rhs.type != null) {
                returnVal = -1;
            }
        }

        return returnVal;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Only name and type feed the hash, the same fields that equals checks; data, description
        // and the archive flag are ignored.
        result = prime * result + ((name == null) ? 0 : name.hashCode());
        result = prime * result + ((type == null) ? 0 : type.hashCode());
        return result;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;

        if (obj == null) return false;

        // Classes must match exactly, so a Task never equals a TaskInstance with the same name and
        // type.
        if (obj.getClass() != getClass()) return false;

        Task other = (Task) obj;
        if (name == null) {
            if (other.name != null) return false;
        }
        else if (!name.equals(other.name)) return false;

        if (type == null) {
            if (other.type != null) return false;
        }
        else if (!type.equals(other.type)) return false;

        return true;
    }

    /**
     * Fills this task with the data of the passed task.
     * 
     * @param source from which we fill the task
     */
    public void fillFrom(Task source) {
        // Copies the scalar fields first, then clears and refills the data, so no old entries
        // survive.
        setArchiveFlag(source.isArchiveFlag());
        setDescription(source.getDescription());
        setName(source.getName());
        setType(source.getType());

        clear();
        putAll(source.getAll());
    }
}
