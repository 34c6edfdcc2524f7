/*
 * Describes one parent-to-child edge between two tasks, each named by task name and type name, and
 * converts that edge to TaskKey and TaskDependenciesKey objects. Values come in through the
 * four-string constructor, the two-key constructor or the setters. Equality and hashing look only
 * at those four strings, so two DTOs for the same edge match in hash-based collections.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.TaskDependenciesKey;
import com.teltavo.dataaccess.key.TaskKey;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/*
 * 
 * Data tranfer object for Task Dependencies 
 */
public class TaskDependenciesDTO extends BaseDTO {

    private static final long serialVersionUID = 4936983144066191100L;

    private String childName;
    private String childTypeName;
    private String parentName;
    private String parentTypeName;

    public TaskDependenciesDTO() {

    }

    /**
     * Takes the parent pair first and the child pair second, although the fields are assigned
     * child first; the assignment order has no effect.
     */
    public TaskDependenciesDTO(String parentName, String parentTypeName, String childName, String childTypeName) {

        this.childName = childName;
        this.childTypeName = childTypeName;
        this.parentName = parentName;
        this.parentTypeName = parentTypeName;
    }

    /**
     * A null key throws NullPointerException, and no object is returned.
     */
    public TaskDependenciesDTO(TaskKey parentKey, TaskKey childKey) {
        this.childName = childKey.getName();
        this.childTypeName = childKey.getTypeName();
        this.parentName = parentKey.getName();
        this.parentTypeName = parentKey.getTypeName();
    }

    /**
     * @return the childName
     */
    public String getChildName() {

        return childName;
    }

    /**
     * @return the childTypeName
     */
    public String getChildTypeName() {

        return childTypeName;
    }

    /**
     * @return the parentName
     */
    public String getParentName() {

        return parentName;
    }

    /**
     * @return the parentTypeName
     */
    public String getParentTypeName() {

        return parentTypeName;
    }

    /**
     * @param childName
     *            the childName to set
     */
    public void setChildName(String childName) {

        this.childName = childName;
    }

    /**
     * @param childTypeName
     *            the childTypeName to set
     */
    public void setChildTypeName(String childTypeName) {

        this.childTypeName = childTypeName;
    }

    /**
     * @param parentName
     *            the parentName to set
     */
    public void setParentName(String parentName) {

        this.parentName = parentName;
    }

    /**
     * @param parentTypeName
     *            the parentTypeName to set
     */
    public void setParentTypeName(String parentTypeName) {

        this.parentTypeName = parentTypeName;
    }

    /**
     * Builds a new TaskKey on each call from the current fields, so later setter calls show up in
     * later keys.
     */
    public TaskKey getParentKey() {
        return new TaskKey(parentName, parentTypeName);
    }

    public TaskKey getChildKey() {
        return new TaskKey(childName, childTypeName);
    }

    public TaskDependenciesKey toKey() {
        return new TaskDependenciesKey(parentName, parentTypeName, childName, childTypeName);
    }

    @Override
    public boolean equals(final Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // TaskDependenciesDTO.
        if (obj.getClass() != getClass()) {
            return false;
        }
        TaskDependenciesDTO rhs = (TaskDependenciesDTO) obj;
        // EqualsBuilder compares each pair with null-safe equality; fields inherited from BaseDTO
        // are not compared. For example, two objects built from ("p", "T", "c", "T") are equal,
        // while one built from ("c", "T", "p", "T") is not, because parent and child are swapped.
        return new EqualsBuilder().append(childName, rhs.childName).append(childTypeName, rhs.childTypeName)
                .append(parentName, rhs.parentName).append(parentTypeName, rhs.parentTypeName).isEquals();
    }

    @Override
    public int hashCode() {
        // Hashes the same four fields as equals, so equal objects hash alike; HashCodeBuilder
        // needs odd seeds, and 13 and 499 both are. Every setter changes a hashed field, so
        // changing one while the object is held in a HashSet or used as a HashMap key leaves it in
        // the wrong bucket.
        return new HashCodeBuilder(13, 499).append(childName).append(childTypeName).append(parentName)
                .append(parentTypeName).toHashCode();
    }

}
