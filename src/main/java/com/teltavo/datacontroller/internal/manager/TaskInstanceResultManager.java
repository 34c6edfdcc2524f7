package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.TaskInstanceResultDAO;
import com.teltavo.dataaccess.dto.TaskInstanceResultDTO;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceResult;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Class that contacts the Data Access Layer and saves the task instance result
 */
public final class TaskInstanceResultManager extends AbstractDataManagerTxTemplate<TaskInstanceResult>
{
	/**
	 * Saves and reads the result payload of a task instance that already exists, and can also
	 * write that payload to a file on disk.
	 */
	private static final Logger LOG = Logger.getLogger(TaskInstanceResultManager.class);
	
    private final TaskInstanceManager taskInstanceManager;
    private final TaskInstanceResultDAO taskInstanceResultDAO;
    private boolean saveXmlAsFile = false;
    private String saveXmlFileLocation = ".";
    
    
    /**
     * Guice can call this constructor even though it is private.
     */
    @Inject
    private TaskInstanceResultManager(SqlMapClientProvider provider, TaskInstanceManager taskInstanceManager,
            TaskInstanceResultDAO taskInstanceResultDAO)
    {
        super(provider);
        this.taskInstanceManager = taskInstanceManager;
        this.taskInstanceResultDAO = taskInstanceResultDAO;
        
        String saveXmlAsFileProp = System.getProperty("saveTaskInstanceXmlResultAsFile", "false");
        // Boolean.valueOf accepts "true" in any case; every other value, the default included,
        // leaves file output off.
        if (Boolean.valueOf(saveXmlAsFileProp))
        {
            // save the xml result to disk if that's enabled by property
            this.saveXmlAsFile = true;
            // When unset, the file goes to output.xml in the working directory.
            this.saveXmlFileLocation = System.getProperty("saveTaskInstanceXmlResultFileLocation", "."+File.separator+"output.xml");
            LOG.info("Save XML as file enabled - XML result will be written to "+this.saveXmlFileLocation);
        }
    }
    
    public TaskInstance save(TaskInstance taskInstance, TaskInstanceResult result, String username)
    {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(result, "result cannot be null");
        
        // getting the existing TaskInstance to update
        TaskInstance taskInstanceExisting = taskInstanceManager.getFromHeader(taskInstance, username);
        if (taskInstanceExisting == null)
        {
            throw new DataException("Error saving result, TaskInstance must already exist in database");
        }
        
        // updating finish time and status
        taskInstanceExisting.setFinishDateTime(taskInstance.getFinishDateTime());
        taskInstanceExisting.setStatus(taskInstance.getStatus());
        
        // saving the task instance with the new data
        taskInstanceManager.save(taskInstanceExisting, username, false);
        
        TaskInstanceResultDTO taskInstanceResultDTO = new TaskInstanceResultDTO();
        // The id is resolved from the stored instance, not from the caller's copy.
        taskInstanceResultDTO.setTaskInstanceId(taskInstanceManager.getTaskInstanceId(taskInstanceExisting, username));
        taskInstanceResultDTO.setResultData(result.getResult());

        try
        {
            this.taskInstanceResultDAO.save(taskInstanceResultDTO);
            // The file is written only after the database save succeeds, and each save overwrites
            // the same path.
            optionallyWriteXmlToFile(result.getResult());
            
            // the task instance with values from DB and new status
            return taskInstanceExisting;
        }
        catch (SQLException e)
        {
            throw new DataException("Error saving taskInstanceResult", e);
        }
    }

    /**
     *  Retrieves the task instance result from database
     * 
     * @param taskInstance to get the result
     * @param username
     * @return the saved result
     */
    public TaskInstanceResult get(TaskInstance taskInstance, String username)
    {
    	TaskInstanceResult result = null;
    	
        // getting the TaskInstance from database, TaskInstance must already exist 
        TaskInstance taskInstanceExisting = taskInstanceManager.getFromHeader(taskInstance, username);
        if (taskInstanceExisting == null)
        {
            throw new DataException("Error saving result, TaskInstance must exist");
        }
        
        try
        {
			TaskInstanceResultDTO taskInstanceResultDTO = taskInstanceResultDAO.findByTaskInstanceId(taskInstanceManager.getTaskInstanceId(taskInstanceExisting, username));
			result = new TaskInstanceResult(taskInstanceResultDTO.getResultData());
        } 
        catch (SQLException e)
        {
            throw new DataException("Error retrieving taskInstanceResult", e);
        }
        
        return result;
    }
    
    // writes the result to a file when enabled by system property
    private void optionallyWriteXmlToFile(String taskInstanceResult) 
    {
        if (this.saveXmlAsFile) 
        {
            try
            {
                // Without an explicit charset, commons-io uses the platform default encoding.
                FileUtils.writeStringToFile(new File(this.saveXmlFileLocation), taskInstanceResult);
            }
            catch (IOException e)
            {
                // don't throw, just log an error
                LOG.error("Unable to store XML result to file - non critical error - " + e.getMessage());
            }
        }
    }
}
