package com.teltavo.model.task;

import com.google.common.base.Preconditions;

/**
 * This class specifies the status for task instances.
 */
public enum TaskInstanceStatus {

    /**
     * Task is running
     */
    RUNNING("Running"),

    /**
     * Task is paused
     */
    PAUSED("Paused"),

    /**
     * Task succeeded
     */
    SUCCEEDED("Succeeded"),

    /**
     * Task failed
     */
    FAILED("Failed"),

    /**
     * Task cancelled
     */
    CANCELLED("Cancelled");

    /**
     * Display text. fromDescription matches it ignoring case.
     */
    private String description;

    private TaskInstanceStatus(String description) {
        this.description = description;
    }

    /**
     * Returns a description for this enum.
     * 
     * @return a description for this enum
     */
    public String getDescription() {
        return description;
    }

    /**
     * Returns an instance of this object from a description (if available).
     * 
     * @param description
     * @return an instance of this object from a description (if available)
     * @throws NullPointerException if the description is null
     */
    public static TaskInstanceStatus fromDescription(String description) {
        Preconditions.checkNotNull(description, "description cannot be null");

        for (TaskInstanceStatus t : TaskInstanceStatus.values()) {
            // The match ignores case, so "running" gives RUNNING. An unknown description returns
            // null instead of throwing.
            if (t.getDescription().equalsIgnoreCase(description)) return t;
        }
        return null;
    }
}
