/*
 * Holds a task instance id, a date and a summary column display name, all set by the constructor.
 * With no getters, the fields are read only by equals and hashCode, which cover all three.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of one task instance result summary cell: task instance, date and column display name.
 */
public class TaskInstanceResultSummaryDataColumnKey extends BaseKey
{
    private Integer taskInstanceId;
    private LocalDate date;
    private String summaryDataColumnDisplayName;
    
    /**
     * The id is boxed, so a null id is accepted here and takes part in equality like any other
     * value.
     */
    public TaskInstanceResultSummaryDataColumnKey(Integer taskInstanceId, LocalDate date, String summaryDataColumnDisplayName)
    {
        this.taskInstanceId = taskInstanceId;
        this.date = date;
        this.summaryDataColumnDisplayName = summaryDataColumnDisplayName;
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
        // The classes must be identical, so a subclass instance is never equal.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        TaskInstanceResultSummaryDataColumnKey rhs = (TaskInstanceResultSummaryDataColumnKey) obj;
        // The id is compared by value through equals, then the date, then the column name. Two
        // nulls in a field match.
        return new EqualsBuilder()
            .append(this.taskInstanceId, rhs.taskInstanceId)
            .append(this.date, rhs.date)
            .append(this.summaryDataColumnDisplayName, rhs.summaryDataColumnDisplayName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is ((S*T + h(id))*T + h(date))*T + h(column) for the builder constants S and T.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(taskInstanceId).
            append(date).
            append(summaryDataColumnDisplayName).
            toHashCode();
    }
}
