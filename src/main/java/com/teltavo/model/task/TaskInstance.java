package com.teltavo.model.task;

import org.joda.time.DateTime;

/**
 * This class defines an instance of {@code Task}.
 * <p>
 * This task extends from {@link Task} and represents a unique execution of a scheduled task. These instances
 * are used to keep track on scheduled task executions.
 * </p>
 */
public class TaskInstance extends Task {

    private static final long serialVersionUID = 1L;

    private DateTime startDateTime;
    private DateTime finishDateTime;
    private TaskInstanceStatus status;

    /**
     * Constructs a new task instance from the passed scheduled task and start date time.
     * 
     * @param task
     * @param startDateTime the date time this task started at
     */
    public TaskInstance(Task task, DateTime startDateTime) {
        // The super constructor takes name, description and type; the data entries are copied
        // below, and the archive flag is not copied.
        super(task.getName(), task.getDescription(), task.getType());

        this.startDateTime = startDateTime;
        this.finishDateTime = null;
        this.status = TaskInstanceStatus.RUNNING;

        // Add all data elements from the passed scheduled task
        if (task.getAll() != null && task.size() > 0) {
            // getAll returns a snapshot, so later changes to task do not reach this instance.
            this.putAll(task.getAll());
        }
    }

    /**
     * Constructs a new task instance.
     * 
     * @param name the name of the task
     * @param description the description of the task
     * @param type the type of the task
     * @param startDateTime the date time this task started at
     */
    public TaskInstance(String name, String description, ITaskType type, DateTime startDateTime) {
        super(name, description, type);

        this.startDateTime = startDateTime;
        this.finishDateTime = null;
        this.status = TaskInstanceStatus.RUNNING;
    }

    /**
     * Constructs a new task instance with no description.
     * 
     * @param name the name of the task
     * @param type the type of the task
     * @param startDateTime the date time this task started at
     */
    public TaskInstance(String name, ITaskType type, DateTime startDateTime) {
        super(name, type);

        this.startDateTime = startDateTime;
        this.finishDateTime = null;
        this.status = TaskInstanceStatus.RUNNING;
    }

    /**
     * Gets the start date/time of this task instance
     * 
     * @return the start date time
     */
    public DateTime getStartDateTime() {
        return startDateTime;
    }

    /**
     * Gets the finish date of this task instance.
     * 
     * @return
     */
    public DateTime getFinishDateTime() {
        return finishDateTime;
    }

    /**
     * Gets the {@link TaskInstanceStatus} of this task instance.
     * 
     * @return
     */
    public TaskInstanceStatus getStatus() {
        return status;
    }

    /**
     * Updates the start date/time of this task instance.
     * 
     * @param startDateTime the start date time
     */
    public void setStartDateTime(DateTime startDateTime) {
        this.startDateTime = startDateTime;
    }

    /**
     * Updates the finish date/time of this task instance.
     * 
     * @param finishDateTime
     */
    public void setFinishDateTime(DateTime finishDateTime) {
        this.finishDateTime = finishDateTime;
    }

    /**
     * Updates the task instance status.
     * 
     * @param status
     */
    public void setStatus(TaskInstanceStatus status) {
        this.status = status;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        boolean equals = super.equals(obj);
        // Super's exact class check ensures obj is a TaskInstance here, so the cast below cannot
        // fail.
        if (!equals) return equals;

        TaskInstance rhs = (TaskInstance) obj;
        // Start times must both be null or be equal; finish time and status play no part in
        // equality.
        if (equals && startDateTime != null) {
            equals = startDateTime.equals(rhs.startDateTime);
        }
        else {
            if (equals && startDateTime == null && rhs.startDateTime != null) {
                equals = false;
            }
        }

        return equals;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();

        if (startDateTime != null) {
            // A null start time adds nothing to the hash, which matches equals treating two null
            // start times as equal.
            hashCode += 37 * startDateTime.hashCode();
        }

        return hashCode;
    }

    @Override
    public int compareTo(Task rightHandSide) {
        int returnVal = super.compareTo(rightHandSide);

        // Against a plain Task, only name and type decide the order.
        if (!(rightHandSide instanceof TaskInstance)) {
            return returnVal;
        }

        TaskInstance rhs = (TaskInstance) rightHandSide;

        if (returnVal == 0) {
            // Ties are broken by start time, with null sorting first.
            if (this.startDateTime != null && rhs.startDateTime != null) {
                returnVal = this.startDateTime.compareTo(rhs.startDateTime);
            }
            else if (this.startDateTime != null && rhs.startDateTime == null) {
                returnVal = 1;
            }
            else if (this.startDateTime == null && rhs.startDateTime != null) {
                returnVal = -1;
            }
        }

        return returnVal;
    }

    /**
     * Update this task with the data from the passed task.
     * 
     * @param source source of the updated information
     */
    @Override
    public void fillFrom(Task source) {
        super.fillFrom(source);

        // Start time, finish time and status are copied only from another TaskInstance; from a
        // plain Task they stay unchanged.
        if (source instanceof TaskInstance) {
            setStartDateTime(((TaskInstance) source).getStartDateTime());
            setFinishDateTime(((TaskInstance) source).getFinishDateTime());
            setStatus(((TaskInstance) source).getStatus());
        }
    }
}
