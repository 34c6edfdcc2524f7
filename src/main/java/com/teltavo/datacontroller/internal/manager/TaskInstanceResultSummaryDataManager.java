/*
 * Stores and reads per-period summary statistics for a task instance, where each period is a date
 * key plus a map of named values. Saving prefixes each name for the task instance and calls the
 * inherited createColumn for it. It then builds one DTO per value and hands all periods to the
 * column DAO in a single batch. Reads and deletes first resolve the task instance id through
 * TaskInstanceManager, then visit every table from getAllTables. Any SQLException is logged and
 * rethrown as the unchecked DataException, which stops the loop at the first failing table.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.DataTableDirectoryDAO;
import com.teltavo.dataaccess.dao.TaskInstanceResultSummaryDataColumnDAO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.dto.TaskInstanceResultSummaryDataColumnDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.dataaccess.table.TaskInstanceResultSummaryDataTableConfiguration;
import com.teltavo.datacontroller.entity.IDataControllerTask;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.util.MapUtils;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.task.PeriodSummaryData;
import com.teltavo.model.task.PeriodSummaryDataKey;
import com.teltavo.model.task.TaskInstance;
import com.google.common.base.Preconditions;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Creates the tables / columns / mapping as instance results are
 * saved. This class calls methods that dynamically create columns, and calls
 * the DAO to perform the read/write, and delete operations
 */
public final class TaskInstanceResultSummaryDataManager extends AbstractTaskInstanceResultDataManagerTxTemplate<PeriodSummaryData>
{
    private static final Logger LOG = Logger.getLogger(TaskInstanceResultSummaryDataManager.class);
    /**
     * Turns a TaskInstance plus username into the integer id that every DAO call in this class is
     * keyed by.
     */
    private final TaskInstanceManager taskInstanceManager;
    /**
     * Used for the per-table delete, the multi-column read and the batch save; all three can throw
     * SQLException, which callers here convert to DataException.
     */
    private final TaskInstanceResultSummaryDataColumnDAO taskInstanceResultSummaryDataColumnDAO;

    @Inject
    private TaskInstanceResultSummaryDataManager(SqlMapClientProvider provider, TaskInstanceManager taskInstanceManager,
    		TaskInstanceResultSummaryDataColumnDAO taskInstancSummaryDataColumnDAO,
    		DataTableDirectoryDAO dataTableDirDAO,
    		DataTableDirectoryManager dataTableDirMgr,
    		DataColumnDirectoryManager dataColDirMgr)
    {
        super(provider, dataTableDirMgr, dataColDirMgr, "summary");

        this.taskInstanceManager = taskInstanceManager;
        this.taskInstanceResultSummaryDataColumnDAO = taskInstancSummaryDataColumnDAO;
    }

    /**
	 * Delete any task instance result summary data between the given dates
	 * 
	 * @param taskInstance
	 * @param startDate
	 * @param endDate
	 */
    @Override
	protected void executeDelete( TaskInstance taskInstance, LocalDate startDate,
			LocalDate endDate, String username, boolean activeTransaction) {

        // These checks run before the id lookup, so a null argument fails before any database
        // work; the dates are not checked here and reach the DAO as given.
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
        final int taskInstanceId = taskInstanceManager.getTaskInstanceId( taskInstance, username );
    	
    	LOG.debug("deleting task instance (" + taskInstanceId + ") result summary data for date: "
                + startDate + " to: " + endDate);
		
        // Summary columns may sit in any table listed for the task instance, so the date-range
        // delete is issued against each table by its display name.
        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);
        for (DataTableDirectoryDTO table : tables)
        {
        	try {
        		taskInstanceResultSummaryDataColumnDAO.delete(table.getTableDisplayName(), taskInstanceId, startDate, endDate);  
        	} catch (SQLException e) {
        		LOG.error("ERROR deleting task instance (" + taskInstanceId + ") result summary data for date: "
                        + startDate + " to: " + endDate, e);
	            // Deletes on tables earlier in the list have already been issued when this is
	            // thrown.
	            throw new DataException(e);				
			}
        }		
	}

    /*
     *   Ignores the type of data and deletes all summary data between the given dates.
     */
    @Override
	protected void executeDelete(TaskInstance taskInstance, LocalDate startDate, LocalDate endDate,
            String username, boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData) {
        // typeOfData is dropped, so this behaves exactly like the date-range delete above.
        executeDelete( taskInstance, startDate, endDate, username, activeTransaction );
    }
    
    /*
     *   Deletes all summary data for the period date of the PeriodSummaryData provided.
     */
    @Override
	protected void executeDelete( TaskInstance taskInstance, PeriodSummaryData periodSummaryData, String username, 
    		boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData )
    {
        Preconditions.checkNotNull( taskInstance, "taskInstance cannot be null" );
        Preconditions.checkNotNull(username, "username can not be null");
        Preconditions.checkNotNull( periodSummaryData, "PeriodSummaryData cannot be null");
        
        LOG.debug("Deleting " + periodSummaryData);
        
        final int taskInstanceId = taskInstanceManager.getTaskInstanceId( taskInstance, username );
        // Only the key's period date is used; the values in the summary map are ignored, so every
        // summary column for that date is removed, not just the ones this object holds.
        LocalDate startDate = periodSummaryData.getKey().getPeriodDate();
        
        List<DataTableDirectoryDTO> tables = getAllTables( taskInstance );
        for (DataTableDirectoryDTO table : tables) {
        	try {
        		// Passing the same date as both start and end limits each table's delete to that
        		// single period.
        		taskInstanceResultSummaryDataColumnDAO.delete(table.getTableDisplayName(), taskInstanceId, startDate, startDate);
        	} catch (SQLException e) {
        		LOG.error("ERROR: SQL error deleting:" + table.getTableDisplayName() + ", instance id: " + taskInstanceId + ", date:" + startDate + ". ", e);
            	throw new DataException(e);
        	}
        }
    }
    
 
    @Override
	protected void executeSave(TaskInstance taskInstance, PeriodSummaryData periodSummaryData,
            String username, boolean activeTransaction)
    {
    	// The single item is wrapped in a one-element HashSet and sent down the set path with a
    	// null typeOfData, so single and bulk saves share validation and batching.
    	executeSaveSet(taskInstance, Sets.newHashSet(periodSummaryData), username, activeTransaction, null);
    }

    @Override
	protected void executeSaveSet(TaskInstance taskInstance, Set<? extends PeriodSummaryData> periodSummaryData,
            String username, boolean activeTransaction, IDataControllerTask.TypeOfData typeOfData)
    {
    	// typeOfData is not used by the save.
    	this.saveSummaries( taskInstance, periodSummaryData, username, activeTransaction );
    }


    /**
     * 
     * @param taskInstance
     * @param startDate
     * @param endDate
     * @param rowLimit maximum number of values to return for a summary statistic
     * @return the summary data per period date
     */
    public Collection<PeriodSummaryData> getSummary( TaskInstance taskInstance,
			LocalDate startDate, LocalDate endDate, String username, int rowLimit)
    {
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
		
		final int taskInstanceId = taskInstanceManager.getTaskInstanceId( taskInstance, username );
		// Accumulates rows keyed by stored (prefixed) column name; each table's map is folded in
		// by MapUtils.mergeAssetData.
		Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> result = Maps.newHashMap();
		
		List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);
		for (DataTableDirectoryDTO table : tables) {
			try {
				// null is passed as the column filter here, where the single-column overload
				// passes a one-element list of names.
				Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> columnsPerTable = 
						taskInstanceResultSummaryDataColumnDAO.findMultipleColumnsByKey(
								table.getTableDisplayName(), null, taskInstanceId, startDate, endDate, rowLimit);
				MapUtils.mergeAssetData(result, columnsPerTable);
			} catch (SQLException e) {
				LOG.error("ERROR reading task instance (" + taskInstanceId + ") result summary data ("
	                    + startDate + "," + endDate + ").", e);
				throw new DataException(e);
			}
		}
		
        // Pivots column-keyed rows into one PeriodSummaryData per distinct date. For example,
        // column a with rows on dates d1 and d2 plus column b on d1 yields two objects: d1 holds a
        // and b, d2 holds only a.
        Map<LocalDate, PeriodSummaryData> psds = new HashMap<>();
        for(String column: result.keySet()) {
            List<TaskInstanceResultSummaryDataColumnDTO<?>> dtos = result.get(column);
            for(com.teltavo.dataaccess.dto.TaskInstanceResultSummaryDataColumnDTO<?> dto: dtos) {
                LocalDate d = dto.getDate();
                PeriodSummaryData psd;
                if(psds.containsKey(d)) {
                    psd = psds.get(d);
                } else {
                    psd = new PeriodSummaryData(new PeriodSummaryDataKey(d), new HashMap<String, Object>());
                    psds.put(d, psd);
                }
                // Names are stored without the task-instance prefix; two stored columns that
                // unprefix to the same name would overwrite each other for a date.
                psd.getSummaryData().put(getUnprefixedColumnName(taskInstance, column), dto.getValue());
            }
        }

        // Values of a HashMap, so the periods come back in no defined date order.
        return psds.values();
	}
    
    public Map<LocalDate, ?> getSummary( TaskInstance taskInstance,
			LocalDate startDate, LocalDate endDate, String columnDisplayName, String username, int rowLimit )
	{
        Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
        Preconditions.checkNotNull(columnDisplayName, "column display name cannot be null");

    	final int taskInstanceId = taskInstanceManager.getTaskInstanceId(taskInstance, username);
    	// Callers pass the unprefixed name; it is prefixed here to match the name under which
    	// getDTOListForSummary stored it.
    	final String prefixedColumnDisplayName = getPrefixedColumnName(taskInstance, columnDisplayName); 
        List<String> columnDisplayNameFilter = new ArrayList<>();
        columnDisplayNameFilter.add( prefixedColumnDisplayName );

        Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> dtos = Maps.newHashMap();
    	
        List<DataTableDirectoryDTO> tables = getAllTables(taskInstance);
        for (DataTableDirectoryDTO table : tables) {
        	try {
        		Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> columnsPerTable = 
        				taskInstanceResultSummaryDataColumnDAO.findMultipleColumnsByKey(
        						table.getTableDisplayName(), columnDisplayNameFilter, taskInstanceId, 
        						startDate, endDate, rowLimit);
        		MapUtils.mergeAssetData(dtos, columnsPerTable);
        	} catch (SQLException e) {
        		LOG.error("ERROR reading instance(" + taskInstanceId + ") result summary data for("
                        + startDate + ", " + endDate + ") for statistics: " + prefixedColumnDisplayName + ".", e);
                throw new DataException(e);
			}
        }

        // The merged DAO result is filtered again in memory, returning a date-to-value map for
        // just this column.
        return filterByColumnDisplayName(prefixedColumnDisplayName, dtos);
	}
    
    private Map<LocalDate, Object> filterByColumnDisplayName(final String prefixedColumnDisplayName,
			Map<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> dtos) {
		Map<LocalDate, Object> result = new HashMap<LocalDate, Object>();
		for (Map.Entry<String, List<TaskInstanceResultSummaryDataColumnDTO<?>>> entry : dtos.entrySet()) {
			// Matching ignores case; if more than one key matches, a later entry overwrites
			// earlier values for the same date.
			if (prefixedColumnDisplayName.equalsIgnoreCase(entry.getKey())) {
				List<TaskInstanceResultSummaryDataColumnDTO<?>> dtoList = entry.getValue();
				for (TaskInstanceResultSummaryDataColumnDTO<?> dto : dtoList) {
					result.put(dto.getDate(), dto.getValue());
				}
			}
		}
		return result;
	}
    
    private void saveSummaries(TaskInstance taskInstance, 
    		Set<? extends PeriodSummaryData> results, String username, boolean activeTransaction)
    {
    	Preconditions.checkNotNull(taskInstance, "taskInstance cannot be null");
        Preconditions.checkNotNull(username, "username can not be null");
        Preconditions.checkNotNull(results, "results cannot be null");
        // Sizes the outer list's initial capacity as the number of periods times the entry count
        // of one period, e.g. 10 periods with 4 entries in the first gives 40; an empty set gives
        // 0.
        final int estimatedEntriesPerPSD = estimateEntriesPerPSD(results);
		Collection<List<TaskInstanceResultSummaryDataColumnDTO<?>>> dtos = new ArrayList<>(results.size() * estimatedEntriesPerPSD);
		final int taskInstanceId = taskInstanceManager.getTaskInstanceId( taskInstance, username );
		// Built once and reused for every column creation in the loop below.
		DataTableConfiguration dataTableConfiguration = getDataTableConfiguration(taskInstance);
		for (PeriodSummaryData result : results) {
			List<TaskInstanceResultSummaryDataColumnDTO<?>> dtoList = getDTOListForSummary( result, taskInstance, taskInstanceId, dataTableConfiguration );
	        dtos.add(dtoList);
		}
		
		// The list is empty only when the input set is empty; a period with an empty summary map
		// still contributes an empty inner list.
		if(!dtos.isEmpty()) {
			LOG.debug("Saving summary data for " + results.size() + " PeriodSummaryData elements");
			saveSummaryDataBatch(dtos);
		}
    }

    /*
     *  Estimates how many Summary Data columns per PSD from the first element.
     */
    private int estimateEntriesPerPSD(Set<? extends PeriodSummaryData> periodSummaryDataSet) {
        // Returns 0 when the set is empty.
        int countForTheFirst = 0;
        Iterator iterator = periodSummaryDataSet.iterator();
        // With a hash-based set the element returned first is not defined, so the estimate
        // reflects whichever element the iterator yields.
        if (iterator.hasNext()) {
            PeriodSummaryData psd = (PeriodSummaryData)iterator.next();
            countForTheFirst = psd.getSummaryData().size();
        }
        return countForTheFirst;
    }

    private List<TaskInstanceResultSummaryDataColumnDTO<?>> getDTOListForSummary(PeriodSummaryData periodSummaryData, 
    		TaskInstance taskInstance, final int taskInstanceId, DataTableConfiguration tableConfig) {
		LocalDate taskDate = periodSummaryData.getKey().getPeriodDate();
		List<TaskInstanceResultSummaryDataColumnDTO<?>> dtoList = new ArrayList<>();
        Map<String,?> summaryData = periodSummaryData.getSummaryData();
        for (Map.Entry<String,?> column : summaryData.entrySet()) {
        	// Prefixing keeps the stored column name specific to the task instance; the read path
        	// strips it again with getUnprefixedColumnName.
        	String columnName = getPrefixedColumnName(taskInstance, column.getKey());
        	// Called for every entry of every period before any DTO is saved, so a failing column
        	// creation throws before the batch write and nothing in the set is written.
        	createSummaryDataColumn(tableConfig, column, columnName);
			// One DTO per map entry, all sharing the same task instance id and period date.
			TaskInstanceResultSummaryDataColumnDTO<Object> dto = new TaskInstanceResultSummaryDataColumnDTO<Object>();
			dto.setTaskInstanceId(taskInstanceId);
			dto.setDate(taskDate);
			dto.setSummaryDataColumnDisplayName( columnName );
			dto.setValue(column.getValue());
			dtoList.add( dto );
        }		
		return dtoList;
	}

	protected void createSummaryDataColumn(DataTableConfiguration tableConfig,
			Map.Entry<String,?> column, String columnName) {
		try {
			// The column description is the unprefixed key followed by " - Summary Data", and its
			// SQL type comes from the inherited defineColumnDataType applied to the entry.
			createColumn( tableConfig, columnName, 
					column.getKey() + " - Summary Data", defineColumnDataType( column ) );
		} catch (SQLException sqlex) {
            LOG.error( sqlex );
            // Wrapped so callers of the save methods see the unchecked DataException rather than
            // SQLException.
            throw new DataException( sqlex );
		}
	}	
	
	private void saveSummaryDataBatch(Collection<List<TaskInstanceResultSummaryDataColumnDTO<?>>> dtos) {
        try {
        	// All periods' DTO lists go to the DAO in one call.
        	taskInstanceResultSummaryDataColumnDAO.saveOrReplaceMultipleColumnsBatch( dtos );
        } catch (SQLException ex) {
            LOG.error("ERROR inserting instance result summary data", ex);
            throw new DataException("Error saving taskInstanceResultAssetData", ex);
        }
    }

	@Override
	protected DataTableConfiguration getDataTableConfiguration(
			TaskInstance taskInstance) {
		// A new configuration object per call, built only from the short name of the task
		// instance's type, so instances of the same type get equal configuration input.
		return new TaskInstanceResultSummaryDataTableConfiguration(taskInstance.getType().getShortName());
	}
}
