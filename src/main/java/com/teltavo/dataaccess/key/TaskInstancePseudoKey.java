/*
 * Extends TaskKey, which holds the name and task type, with an optional start time and lifecycle
 * id. The three constructors set either extra field or both, and leave the other null. Equality
 * first defers to TaskKey's equals, then requires both extra fields to match, with null matching
 * only null. The hash is built on top of TaskKey's hash.
 */
package com.teltavo.dataaccess.key;

import org.joda.time.DateTime;

public class TaskInstancePseudoKey extends TaskKey
{
    protected DateTime startDateTime;
    protected String lifecycleId;
    
    public TaskInstancePseudoKey(String name, String taskTypeName, DateTime startDate, String lifecycleId)
    {
        super(name, taskTypeName);
        this.startDateTime = startDate;
        this.lifecycleId=lifecycleId;
    }
    
    /**
     * The lifecycle id stays null, so this key only matches others that also have no lifecycle id.
     */
    public TaskInstancePseudoKey(String name, String taskTypeName, DateTime startDate)
    {
        super(name, taskTypeName);
        this.startDateTime = startDate;
    }
    
    /**
     * The start time stays null, so this key only matches others that also have no start time.
     */
    public TaskInstancePseudoKey(String name, String taskTypeName, String lifecycleId)
    {
        super(name, taskTypeName);
        this.lifecycleId = lifecycleId;
    }
    
    /**
     * @return the startDateTime
     */
    public DateTime getStartDateTime()
    {
        return startDateTime;
    }
    /**
     * @param startDate the startDateTime to set
     */
    public void setStartDateTime(DateTime startDate)
    {
        this.startDateTime = startDate;
    }

    /**
     * @return the lifecycleId
     */
    public String getLifecycleId()
    {
        return lifecycleId;
    }

    /**
     * @param lifecycleId the lifecycleId to set
     */
    public void setLifecycleId(String lifecycleId)
    {
        this.lifecycleId = lifecycleId;
    }
    @Override
	public int hashCode()
	{
        final int PRIME = 31;
        int result = super.hashCode();
        // Multiplies the parent hash by 31, then adds both field hashes, with null adding 0. For
        // example, with both fields null the result is just 31 times the parent hash.
        result = PRIME * result + ((startDateTime == null) ? 0 : startDateTime.hashCode())
                + ((lifecycleId == null) ? 0 : lifecycleId.hashCode());
        return result;
	}

    @Override
    public boolean equals(Object obj)
    {

        if (this == obj)
            return true;
        // The parent comparison runs first, so a name or type mismatch exits before the extra
        // fields are read.
        if (!super.equals(obj))
            return false;
        // Guards the cast below: an object the parent check accepted still returns false here if
        // it is not a pseudo key.
        if (!(obj instanceof TaskInstancePseudoKey))
            return false;
        final TaskInstancePseudoKey other = (TaskInstancePseudoKey) obj;
        // Joda DateTime equality also compares chronology and zone, so the same instant expressed
        // in two zones is unequal.
        if (startDateTime == null)
        {
            if (other.startDateTime != null)
                return false;
        }
        else if (!startDateTime.equals(other.startDateTime))
            return false;
        if (lifecycleId == null)
        {
            if (other.lifecycleId != null)
                return false;
        }
        else if (!lifecycleId.equals(other.lifecycleId))
            return false;
        return true;
    }
}
