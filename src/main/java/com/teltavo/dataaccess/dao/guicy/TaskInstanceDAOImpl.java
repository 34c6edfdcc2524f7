/*
 * Manages task-instance rows: lookups by execution id, task key, partial key, pseudo key and
 * parameter filters, plus save-or-update and delete. saveOrUpdate chains into findById, so a save
 * returns the row as read back, not the object passed in. Parameter-based lookups build a map from
 * their inputs because those mapped statements take named keys.
 */
package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskInstanceDAO;
import com.teltavo.dataaccess.dto.ParamNameValueDTO;
import com.teltavo.dataaccess.dto.TaskInstanceDTO;
import com.teltavo.dataaccess.key.TaskInstancePseudoKey;
import com.teltavo.dataaccess.key.TaskKey;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskInstanceDAOImpl extends BaseDAO implements TaskInstanceDAO {

    @Inject
    public TaskInstanceDAOImpl(final SqlMapClientProvider clientProvider) {
        super(clientProvider);
    }

    @Override
    public int delete(final Integer taskExecutionId) throws SQLException {
        return clientProvider.get().delete("task_instance.delete", taskExecutionId);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TaskInstanceDTO> findAll() throws SQLException {
        return (List<TaskInstanceDTO>) clientProvider.get().queryForList("task_instance.findAll");
    }

    public TaskInstanceDTO findById(final Integer taskExecutionId) throws SQLException {
        return (TaskInstanceDTO) clientProvider.get().queryForObject("task_instance.findById", taskExecutionId);
    }

    @Override
    public TaskInstanceDTO saveOrUpdate(final TaskInstanceDTO tempTaskInstanceDTO) throws SQLException {

        int id = 0;
        // A null id means insert. In that case the insert mapping must set taskInstanceId on the
        // DTO, because the next step unboxes it into an int and a null there throws
        // NullPointerException.
        if (tempTaskInstanceDTO.getTaskInstanceId() == null) {
            clientProvider.get().insert("task_instance.save", tempTaskInstanceDTO);
        } else {
            clientProvider.get().update("task_instance.update", tempTaskInstanceDTO);
        }
        id = tempTaskInstanceDTO.getTaskInstanceId();
        // Re-reads the saved row by its id, so the caller gets database values rather than the DTO
        // it passed.
        return findById(id);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TaskInstanceDTO> findByTaskKey(TaskKey taskKey) throws SQLException {
        return (List<TaskInstanceDTO>) clientProvider.get().queryForList("task_instance.findByTaskKey", taskKey);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TaskInstanceDTO> findByPartialTaskKey(TaskKey partialKey) throws SQLException {
        return (List<TaskInstanceDTO>) clientProvider.get().queryForList("task_instance.findByPartialTaskKey", partialKey);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<TaskInstanceDTO> findByParamNameAndOrValue(ParamNameValueDTO pairsDTO) throws SQLException {
        Map<String,Object> mp = new HashMap<String,Object>();
        mp.put("paramName", pairsDTO.getParamName());
        mp.put("paramValue", pairsDTO.getParamValue());
        mp.put("username", pairsDTO.getUsername());
        // Same map layout as the task search: archiveFlag is added only when non-null, while
        // paramName, paramValue, username and typeName are always present, possibly as null.
        if (pairsDTO.getArchiveFlag() != null) {
            mp.put("archiveFlag", pairsDTO.getArchiveFlag());
        }
        mp.put("typeName", pairsDTO.getTaskTypeName());
        return (List<TaskInstanceDTO>) clientProvider.get().queryForList("task_instance.findByParamNameAndOrValue", mp);
    }

	@Override
	public TaskInstanceDTO findByTaskInstancePseudoKey(
			TaskInstancePseudoKey taskInstanceAlternateKey) throws SQLException {
		return (TaskInstanceDTO)clientProvider.get().queryForObject("task_instance.findByTaskInstancePseudoKey", taskInstanceAlternateKey);
	}

	@Override
	public TaskInstanceDTO findLatestByTaskKey(TaskKey key) throws SQLException {
		// Returns a single instance for the key; which one counts as latest is decided by the
		// mapped statement.
		return  (TaskInstanceDTO)clientProvider.get().queryForObject("task_instance.findLatestByTaskKey", key);
	}
	
	
	public TaskInstanceDTO findLatestByTaskKeyAndStatusName(TaskKey key, String statusName) throws SQLException {
		
		// The map holds only Strings, so a non-null archive flag is stored as its toString() text.
		Map<String,String> paramMap = new HashMap<String,String>();
		paramMap.put("statusName", statusName);
		
		// When the flag is null the key is left out entirely; statusName, name, typeName and
		// username are always put, even if null.
		if(key.getArchiveFlag() != null )
			paramMap.put("archiveFlag",key.getArchiveFlag().toString());
		
		paramMap.put("name", key.getName());
		
		paramMap.put("typeName", key.getTypeName());
		
		paramMap.put("username", key.getUsername());
		
		
		return  (TaskInstanceDTO)clientProvider.get().queryForObject("task_instance.findLatestByTaskKeyAndStatusName", paramMap);
	}
	
}
