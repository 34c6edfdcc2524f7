/*
 * Identifies a task by name, type name, owner username and archive flag. Three constructors fill
 * progressively more of these fields, and a setter can change the flag later. All four fields,
 * nulls included, take part in equals and hashCode, so keys built with different constructors only
 * match when the unset fields agree.
 */
package com.teltavo.dataaccess.key;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Key of a task: name, task type name and owner username, with the archive flag where a caller
 * narrows by it.
 */
public class TaskKey extends BaseKey
{
    private String name;
    private String typeName;
    private String username;
    private Boolean archiveFlag;
    
    /**
     * Username and archive flag stay null. This key equals new TaskKey(name, typeName, null,
     * null), but not one with a false flag.
     */
    public TaskKey(String name, String typeName)
    {
        this.name = name;
        this.typeName = typeName;
    }
    
    /**
     * The archive flag stays null, which does not match either Boolean value in equals.
     */
    public TaskKey(String name, String typeName, String username)
    {
        this.name = name;
        this.typeName = typeName;
        this.username = username;
    }
    
    public TaskKey(String name, String typeName, String username, Boolean archiveFlag)
    {
        this.name = name;
        this.typeName = typeName;
        this.username = username;
        this.archiveFlag = archiveFlag;
    }
    
    public String getName()
    {
        return name;
    }
    
    public String getTypeName()
    {
        return typeName;
    }
    
    public String getUsername()
    {
        return username;
    }
    
    public Boolean getArchiveFlag()
    {
        return archiveFlag;
    }
    
    /**
     * Changing the flag changes both equals and hashCode. Do not call this on a key held in a hash
     * set or map, or its entry can no longer be found.
     */
    public void setArchiveFlag(Boolean archiveFlag)
    {
        this.archiveFlag = archiveFlag;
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
        if (obj.getClass() != getClass())
        {
            return false;
        }
        TaskKey rhs = (TaskKey) obj;
        // The Boolean flag is compared with equals, so null, TRUE and FALSE are three distinct
        // values. All four fields must match.
        return new EqualsBuilder()
            .append(this.name, rhs.name)
            .append(this.typeName, rhs.typeName)
            .append(this.username, rhs.username)
            .append(this.archiveFlag, rhs.archiveFlag)
            .isEquals();
    }
    
    @Override
    public int hashCode()
    {
        // The hash is (((S*T + h(name))*T + h(type))*T + h(user))*T + h(flag) for the builder
        // constants S and T, and each null field adds zero.
        return new HashCodeBuilder(SEVENTEEN, THIRTYSEVEN).
            append(name).
            append(typeName).
            append(username).
            append(archiveFlag).
            toHashCode();
    }
}
