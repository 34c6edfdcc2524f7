package com.teltavo.taskcommander.component;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.Task;
import com.teltavo.taskcommander.TaskInfo;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;

import javax.annotation.Nullable;

import org.apache.log4j.Logger;

/**
 * Looks up task headers through the data controller and formats them for command-line listing.
 */
public class TaskFinder {
    private static final Logger LOG = Logger.getLogger(TaskFinder.class);
    private final IDataController dataController;

    public TaskFinder(IDataController dataController)
    {
        this.dataController = dataController;
    }

    /**
     * Get Unique Task based on name and taskType
     */
    public Task getTaskHeader(String name, @Nullable ITaskType taskType)
    {
        Preconditions.checkNotNull(name, "name cannot be null");
        Task taskHeader = null;

        // Only a result of exactly one header is returned; the other two outcomes are logged.
        SortedSet<Task> taskHeaders = dataController.getTaskHeaders(name, taskType, false);
        if(taskHeaders.size() == 1) {
            taskHeader = taskHeaders.first();
        }
        else if( taskHeaders.isEmpty() ) {
            String msg = "Error, no task found with name " + name;
            LOG.warn( msg );
        }
        else {
            String msg = "Error, more than one task with name " + name + ", TaskType is required to disambiguate";
            LOG.error( msg );
        }

        // Null is returned both when nothing matches and when the name is ambiguous, so callers
        // can only tell these apart from the log.
        return taskHeader;
    }

    /**
     * Gets numbered list of {@link TaskType} and returns {@link TaskInfo} objects
     *
     * @param taskType one of {@link TaskType}, this should be null if you don't want to filter on task type
     * @return List of {@link TaskInfo} for {@link TaskType}
     */
    public List<TaskInfo> getNumberedTaskInfoList(@Nullable ITaskType taskType)
    {
        List<TaskInfo> taskInfoList = Lists.newArrayList();
        // A null name lists every task, narrowed by type only when taskType is non-null.
        SortedSet<Task> tasks = dataController.getTaskHeaders(null, taskType, false);

        // Numbering starts at 1 and follows the sorted order of the set, so the third header gets
        // number 3.
        int count = 1;
        for(Task task : tasks) {
            // Every entry carries the current user's name from the controller context rather than
            // anything stored on the task.
            taskInfoList.add(new TaskInfo(task.getName(), dataController.getContext().getUserCredentials().getUsername(), task.getType(), count));
            count++;
        }

        return taskInfoList;
    }

    /**
     * Returns a list of tasks with name and type, prepared for printing to stdout.
     * 
     * @param taskType One of {@link TaskType}, this should be null if you don't want to filter on task type
     * @return String representing tasks found with the given taskType
     */
    public String getNumberedTaskInfo(@Nullable ITaskType taskType)
    {
        StringBuilder sb = new StringBuilder();
        SortedSet<Task> tasks = dataController.getTaskHeaders(null, taskType, false);
        
        if(!tasks.isEmpty()) {
            
            int count = 1;
            for (Iterator<Task> it = tasks.iterator(); it.hasNext();) {
                Task task = it.next();
                // Names are left-aligned and padded to at least 30 characters, so a 5-character
                // name gets 25 spaces before the tab and type; longer names are not cut.
                sb.append(String.format("%-30s\t, %s%s", task.getName(), task.getType().toString(), System.getProperty("line.separator")));
                count++;
            }
            
        } else {
            if(taskType != null) {
                sb.append("No tasks found in database for taskType: " + taskType.toString() + ".");
            } else {
                sb.append("No tasks found in database.");                
            }
        }

        return sb.toString();
    }

}
