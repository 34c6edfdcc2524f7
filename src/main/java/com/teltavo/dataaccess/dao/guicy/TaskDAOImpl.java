/*
 * Reads and writes task records keyed by TaskKey, choosing insert or update by whether the task
 * has an id. Searches by parameter name and/or value copy the filter DTO into a map for the mapped
 * statement. Two count queries return totals for a key.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskDAO;
import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskDTO;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskDAOImpl extends BaseDAO implements TaskDAO {
	
	@Inject
	public TaskDAOImpl(SqlMapClientProvider clientProvider) {
		super(clientProvider);
	}
	
	public int delete(TaskKey id) throws SQLException {
		return clientProvider.get().delete("task.delete", id); 
    }   

    @SuppressWarnings("unchecked") 
    public List<TaskDTO> findAll() throws SQLException {
		return (List<TaskDTO>) clientProvider.get().queryForList("task.findAll");
    }
   
    public TaskDTO findById(TaskKey taskKey) throws SQLException {
		return (TaskDTO)clientProvider.get().queryForObject("task.findById", taskKey);
    }

    @SuppressWarnings("unchecked") 
    public List<TaskDTO> findByPartialId(final TaskKey taskKey) throws SQLException {
		return (List<TaskDTO>) clientProvider.get().queryForList("task.findByPartialId", taskKey);
    }

	@Override
	public TaskDTO saveOrUpdate(TaskDTO tempTaskDTO) throws SQLException {
		TaskDTO taskDto = null;
		// A null taskId means insert; otherwise the row is updated. Either way the same DTO is
		// returned.
		if(tempTaskDTO.getTaskId() == null){
	        clientProvider.get(). insert("task.save", tempTaskDTO);
	        taskDto = tempTaskDTO;
		}
		else
		{
			clientProvider.get().update("task.update", tempTaskDTO);
			taskDto = tempTaskDTO;
		}
        return taskDto;
	}

	@Override
	@SuppressWarnings("unchecked")
	public List<TaskDTO> findByParamNameAndOrValue(final ParamNameValueDTO pairsDTO) throws SQLException {
		Map<String, Object> mp = new HashMap<String, Object>();
		mp.put("paramName",pairsDTO.getParamName());
		mp.put("paramValue",pairsDTO.getParamValue());
		mp.put("username",pairsDTO.getUsername());
		// archiveFlag is put only when present, so the statement sees the key missing rather than
		// mapped to null. The other four keys are always put, even when their values are null.
		if(pairsDTO.getArchiveFlag() != null)
			mp.put("archiveFlag",pairsDTO.getArchiveFlag());
		mp.put("typeName", pairsDTO.getTaskTypeName());
		return (List<TaskDTO>) clientProvider.get().queryForList("task.findByParamNameAndOrValue", mp);
	}
	

	public int getTaskInstanceCount(TaskKey aKey) throws SQLException{
		// The Integer result is unboxed to int, so a null from the query throws
		// NullPointerException; the same holds for getTaskCount.
		return (Integer)clientProvider.get().queryForObject("task.count", aKey);
	}
	
	public int getTaskCount(TaskKey aKey) throws SQLException{
		return (Integer)clientProvider.get().queryForObject("task.countTasks", aKey);
	}	
}
