package com.teltavo.model.task;

/**
 * The type of a {@link Task} or {@link TaskInstance}; {@link TaskType} lists the basic ones.
 */
public interface ITaskType {

    /**
     * Returns the name of the type.
     * 
     * @return the name
     */
    String getName();

    /**
     * Returns the short name of the type.
     * 
     * @return the short name
     */
    String getShortName();

    /**
     * Returns the description of the type.
     * 
     * @return the description
     */
    String getDescription();
}
