/*
 * Holds a task instance id, a date, an entity name and a column display name, fixed at
 * construction. No getters are exposed, so these fields exist only to decide equality and hashing
 * through the Commons Lang builders.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of one task instance result entity cell: task instance, date, entity name and column display
 * name.
 */
public class TaskInstanceResultEntityDataColumnKey extends BaseKey
{
    private Integer taskInstanceId;
    private LocalDate date;
    private String entityName;
    private String entityDataColumnDisplayName;
    
    /**
     * The entity name comes before the column name. Both are Strings, so the compiler cannot catch
     * them swapped.
     */
    public TaskInstanceResultEntityDataColumnKey(Integer taskInstanceId, LocalDate date, String entityName, String entityDataColumnDisplayName)
    {
        this.taskInstanceId = taskInstanceId;
        this.date = date;
        this.entityName = entityName;
        this.entityDataColumnDisplayName = entityDataColumnDisplayName;
    }
    
    @Override
    public boolean equals(Object obj)
    {
        if (obj == null)
        {
            return false;
        }
        if (obj == this)
        {
            return true;
        }
        // The exact class check means subclass instances never compare equal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        TaskInstanceResultEntityDataColumnKey rhs = (TaskInstanceResultEntityDataColumnKey) obj;
        // The Integer id is compared by value through equals, not by reference. All four fields
        // must match, and two nulls count as equal.
        return new EqualsBuilder()
            .append(this.taskInstanceId, rhs.taskInstanceId)
            .append(this.date, rhs.date)
            .append(this.entityName, rhs.entityName)
            .append(this.entityDataColumnDisplayName, rhs.entityDataColumnDisplayName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is (((S*T + h(id))*T + h(date))*T + h(entity))*T + h(column) for the builder
        // constants S and T, and a null field adds zero.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(taskInstanceId).
            append(date).
            append(entityName).
            append(entityDataColumnDisplayName).
            toHashCode();
    }
}
