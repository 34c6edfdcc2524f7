package com.teltavo.dataaccess.dao.guicy;

import com.teltavo.dataaccess.dao.TaskInstanceResultDAO;
import com.teltavo.dataaccess.dto.TaskInstanceResultDTO;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.google.inject.Inject;

import java.sql.SQLException;

/**
 * Data Access implementation for TaskInstanceResult entities.
 */
public class TaskInstanceResultDAOImpl extends BaseDAO implements TaskInstanceResultDAO
{
   /**
    * Creates an instance of TaskInstanceResultDAOImpl
    *
    * @param clientProvider allows to get a SqlMapClient instance
    *    connected to the database and ready to be used 
    */
   @Inject
   public TaskInstanceResultDAOImpl(SqlMapClientProvider clientProvider)
   {
      super(clientProvider);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public int delete(Integer id) throws SQLException
   {
      // Returns the number of rows deleted, which is 0 when no row has this id.
      return this.clientProvider.get().delete("task_instance_result.delete", id);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TaskInstanceResultDTO findByTaskInstanceId(Integer id) throws SQLException
   {
      return (TaskInstanceResultDTO) this.clientProvider.get().queryForObject("task_instance_result.findByTaskInstanceId", id);
   }

   /**
    * {@inheritDoc}
    */
   @Override
   public TaskInstanceResultDTO save(TaskInstanceResultDTO dto) throws SQLException
   {
      // The insert result is not used. The same DTO instance passed in is returned, not a reloaded
      // row, so whatever the insert set on it stays visible to the caller.
      TaskInstanceResultDTO result = null;
      this.clientProvider.get().insert("task_instance_result.save", dto);
      result = dto;
      return result;
   }
}
