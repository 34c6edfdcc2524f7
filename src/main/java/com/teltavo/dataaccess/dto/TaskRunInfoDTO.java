/*
 * Bundles four strings about a task: its name, its type name, a schedule, and the name of a
 * preferred node, all set and read through plain accessors.
 */
package com.teltavo.dataaccess.dto;

/*
 * Data transfer object for Task Run Information 
 */
public class TaskRunInfoDTO extends BaseDTO {

	private static final long serialVersionUID = 9162580200139137457L;

	private String preferredNodeName;
	/**
	 * Kept as raw text; this class neither parses nor checks the schedule.
	 */
	private String schedule;
	private String typeName;
    private String taskName;

	public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getPreferredNodeName() {
		return preferredNodeName;
	}

	public void setPreferredNodeName(String preferredNodeName) {
		this.preferredNodeName = preferredNodeName;
	}

	public String getSchedule() {
		return schedule;
	}

	public void setSchedule(String schedule) {
		this.schedule = schedule;
	}

	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

}
