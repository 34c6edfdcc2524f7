/*
 * Holds a task instance id, a date, a primary symbol and a column display name, all set by the
 * constructor. The class has no getters, so its fields serve only equality and hashing through the
 * Commons Lang builders.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Key of one task instance result asset cell: task instance, date, symbol and column display name.
 */
public class TaskInstanceResultAssetDataColumnKey extends BaseKey
{
    private Integer taskInstanceId;
    private LocalDate date;
    private String primarySymbol;
    private String assetDataColumnDisplayName;
    
    /**
     * The two Strings come last and can be swapped unnoticed. The symbol comes before the column
     * name.
     */
    public TaskInstanceResultAssetDataColumnKey(Integer taskInstanceId, LocalDate date, String primarySymbol, String assetDataColumnDisplayName)
    {
        this.taskInstanceId = taskInstanceId;
        this.date = date;
        this.primarySymbol = primarySymbol;
        this.assetDataColumnDisplayName = assetDataColumnDisplayName;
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
        // The class must match exactly, so a subclass never equals this key.
        if (obj.getClass() != getClass())
        {
            return false;
        }
        TaskInstanceResultAssetDataColumnKey rhs = (TaskInstanceResultAssetDataColumnKey) obj;
        // The Integer id is compared with equals, so two boxed ids with the same value match even
        // when they are distinct objects. All four fields must match.
        return new EqualsBuilder()
            .append(this.taskInstanceId, rhs.taskInstanceId)
            .append(this.date, rhs.date)
            .append(this.primarySymbol, rhs.primarySymbol)
            .append(this.assetDataColumnDisplayName, rhs.assetDataColumnDisplayName)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is (((S*T + h(id))*T + h(date))*T + h(symbol))*T + h(column) for the builder
        // constants S and T, and a null field adds zero.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(taskInstanceId).
            append(date).
            append(primarySymbol).
            append(assetDataColumnDisplayName).
            toHashCode();
    }
}
