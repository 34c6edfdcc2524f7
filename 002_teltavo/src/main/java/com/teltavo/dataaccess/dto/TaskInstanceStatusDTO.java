/*
 * Adds a numeric status id to the name and description inherited from BaseNameDescDTO.
 */
package com.teltavo.dataaccess.dto;

/**
 *
 * Data transfer object for Task Instance Status 
 *
 */
public class TaskInstanceStatusDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;

    private Integer taskInstanceStatusId;

    public Integer getTaskInstanceStatusId() {

        return taskInstanceStatusId;
    }

    /**
     * Writes the same field that getTaskInstanceStatusId reads, even though the names differ.
     */
    public void setTaskStatusId(Integer taskStatusId) {

        this.taskInstanceStatusId = taskStatusId;
    }
    
}
