package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.dataaccess.dto.DataTableDirectoryDTO;
import com.teltavo.dataaccess.table.DataTableConfiguration;
import com.teltavo.datacontroller.entity.IDataControllerTask.TypeOfData;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.UnitType;
import com.teltavo.model.task.TaskInstance;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Template for results that belong to a task instance. It wraps delete and save in a transaction
 * when the caller has none open. Column names carry a prefix made of the task type short name,
 * this manager's type and, when given, the type of data.
 */
public abstract class AbstractTaskInstanceResultDataManagerTxTemplate<T> extends AbstractDataManagerTxTemplate<T> {

    /******************************************************************************/
    /* Constant Error Messages */
    /******************************************************************************/
    public final static String INSTANCE_NULL_MSG  = "taskInstance cannot be null";
    public final static String USERNAME_NULL_MSG  = "username can not be null";
    public final static String COLUMN_DISPLAY_NAME_NULL_MSG  = "column display name cannot be null";
    public final static String ENTITY_NAME_NULL_MSG  = "entity name cannot be null";
    
	/** Transaction Committed String */
	public static final String STRING_TRANSACTION_COMMITTED = "Transaction committed";

	/** Transaction ended String */
	public static final String STRING_TRANSACTION_ENDED = "Transaction ended";

	/***************************** Logging Info *********************************/
	private static final Logger LOG = Logger.getLogger(AbstractTaskInstanceResultDataManagerTxTemplate.class);
	
	/***************************** Miscellaneous Fields *********************************/	
	/** Dot separator **/
	private static final char DOT = '.';

	/*** Final Variables **/

	/** Used to manage DataColumnDirectory information */
	private final DataColumnDirectoryManager dataColDirMgr;

	/** Used to manage DataTableDirectory information */
	private final DataTableDirectoryManager dataTableDirMgr;

	/** Type of Data */
	private final String type;

	@Inject
	public AbstractTaskInstanceResultDataManagerTxTemplate(SqlMapClientProvider provider, DataTableDirectoryManager dataTableDirMgr,
			DataColumnDirectoryManager dataColDirMgr, String type) {
		super(provider);
		// The type is part of every column prefix, so null is rejected. Empty or all-whitespace
		// values are rejected by the next check.
		Preconditions.checkArgument(type != null, "type cannot be null");
		Preconditions.checkArgument(!StringUtils.isWhitespace(type), "type cannot be blank");

		this.dataColDirMgr = dataColDirMgr;
		this.type = type;
		this.dataTableDirMgr = dataTableDirMgr;
	}

	/**
	 * Creates the column only if no column with this display name exists yet. An existing column
	 * is left unchanged even if its description or unit differ. New columns are always created
	 * with EncryptionType.NONE.
	 */
	protected void createColumn(final DataTableConfiguration tableConfig, final String columnDisplayName, final String colDescription, final UnitType unitType)
			throws SQLException {
		/** See if DataColumn already exists. */
		DataColumnDirectoryDTO dto = dataColDirMgr.getDataColumnByName(columnDisplayName);

		if (dto == null) {
			LOG.debug("creating column " + columnDisplayName);
			dataColDirMgr.createDataColumn(tableConfig, columnDisplayName, colDescription, unitType, EncryptionType.NONE);
		}
	}

	/**
	 * Deletes <code>T</code> objects for the given <code>taskInstance</code>.
	 */
	public void delete(TaskInstance taskInstance, LocalDate fromDate, LocalDate toDate, String userId, boolean activeTransaction) {
		// Passes null as the type of data.
		delete(taskInstance, fromDate, toDate, userId, activeTransaction, null);
	}

	/**
	 * Deletes <code>T</code> objects for the given <code>taskInstance</code> and
	 * <code>typeOfData</code> only.
	 * 
	 * Use typeOfData in order to distinguish the type of data to delete, i.e., deleting out of the box
	 * results included data. Applies only to classes that distinguish between developer and user
	 * created data.
	 */
	public void delete(TaskInstance taskInstance, LocalDate fromDate, LocalDate toDate, String userId, boolean activeTransaction, TypeOfData typeOfData) {
		try {
			if (!activeTransaction) {
				LOG.debug("Transaction started for delete method (implicit transaction begun, no explicit transaction present)");

				try {
					client.startTransaction();
					executeDelete(taskInstance, fromDate, toDate, userId, activeTransaction, typeOfData);
					client.commitTransaction();
					LOG.debug(STRING_TRANSACTION_COMMITTED);
				} catch (BatchUpdateException bue) {
					logBatchUpdateException(bue);
					throw bue;
				} finally {
					// Ends the implicit transaction even when the delete fails before the commit.
					client.endTransaction();
					LOG.debug(STRING_TRANSACTION_ENDED);
				}
			} else {
				LOG.debug("Transaction present for delete method (performing no implicit transaction operations)");
				executeDelete(taskInstance, fromDate, toDate, userId, activeTransaction, typeOfData);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete delete method", sqle);
			throw new DataException(sqle);
		}
	}

	/**
	 * Delete the object for the given <code>taskInstance</code>, without a type of data.
	 */
	public void delete(TaskInstance taskInstance, T t, String userId, boolean activeTransaction) {
		// Passes null as the type of data.
		delete(taskInstance, t, userId, activeTransaction, null);
	}

	/**
	 * Delete the object for the given <code>taskInstance</code> and given
	 * <code>typeOfData</code> only.
	 * 
	 * Use typeOfData in order to distinguish the type of data to delete, i.e., deleting out of the box
	 * results included data. Applies only to classes that distinguish between developer and user
	 * created data.
	 */
	public void delete(TaskInstance taskInstance, T t, String userId, boolean activeTransaction, TypeOfData typeOfData) {
		try {
			if (!activeTransaction) {
				LOG.debug("Transaction started for delete method (implicit transaction begun, no explicit transaction present)");

				try {
					client.startTransaction();
					executeDelete(taskInstance, t, userId, activeTransaction, typeOfData);
					client.commitTransaction();
					LOG.debug(STRING_TRANSACTION_COMMITTED);
				} catch (BatchUpdateException bue) {
					logBatchUpdateException(bue);
					throw bue;
				} finally {
					client.endTransaction();
					LOG.debug(STRING_TRANSACTION_ENDED);
				}
			} else {
				LOG.debug("Transaction present for delete method (performing no implicit transaction operations)");
				executeDelete(taskInstance, t, userId, activeTransaction, typeOfData);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete delete method", sqle);
			throw new DataException(sqle);
		}
	}

	/**
	 * Deletes <code>T</code> objects for the given <code>taskInstance</code> and <code>date</code> range.
	 */
	protected abstract void executeDelete(TaskInstance taskInstance, LocalDate fromDate, LocalDate toDate, String userId, boolean activeTransaction);

	/**
	 * Deletes <code>T</code> objects for the given <code>taskInstance</code>, <code>typeOfData</code>, and <code>date</code> range,
	 * 
	 */
	protected abstract void executeDelete(TaskInstance taskInstance, LocalDate fromDate, LocalDate toDate, String userId, boolean activeTransaction,
			TypeOfData typeOfData);

	protected abstract void executeDelete(TaskInstance taskInstance, T object, String userId, boolean activeTransaction, TypeOfData typeOfData);
	
	protected abstract void executeSave(TaskInstance taskInstance, T t, String username, boolean externalTransactionActive);

	protected abstract void executeSaveSet(TaskInstance taskInstance, Set<? extends T> objects, String username, boolean externalTransactionActive, TypeOfData typeOfData);
	
	/**
	 * Save the given <code>object</code> for the given <code>taskInstance</code>.
	 * 
	 * @param taskInstance
	 *            <code>TaskInstance</code> used for which this object must be associated.
	 * @param t
	 *            object to save
	 * @param username
	 *            current user of system
	 * @param externalTransactionActive
	 *            flag indicating if this call should be performed within the scope of an external transaction or not
	 */
	public void save(TaskInstance taskInstance, T t, String username, boolean externalTransactionActive) {

		try {
			if (!externalTransactionActive) {
				LOG.debug("Transaction started for save method (implicit transaction begun, no explicit transaction present)");

				try {
					client.startTransaction();
					// Passes true because the transaction opened just above is now active.
					executeSave(taskInstance, t, username, true);
					client.commitTransaction();
					LOG.debug(STRING_TRANSACTION_COMMITTED);
				} catch (BatchUpdateException bue) {
					logBatchUpdateException(bue);
					throw bue;
				} finally {
					client.endTransaction();
					LOG.debug(STRING_TRANSACTION_ENDED);
				}
			} else {
				LOG.debug("Transaction present for save method (performing no implicit transaction operations)");
				executeSave(taskInstance, t, username, externalTransactionActive);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete save method", sqle);
			throw new DataException(sqle);
		}
	}

	/**
	 * Saves a set of objects without a type of data.
	 */
	public void saveSet(TaskInstance taskInstance, Set<? extends T> objects, String username, boolean externalTransactionActive) {
		// Passes null as the type of data.
		saveSet(taskInstance, objects, username, externalTransactionActive, null);
	}

	/**
	 * Save a set of objects
	 * 
	 * @param taskInstance
	 *            <code>TaskInstance</code> used for which this object must be associated.
	 * @param objects
	 *            <code>Set</code> of objects to save.
	 * @param username
	 *            current user in system.
	 * @param externalTransactionActive
	 *            flag indicating if this call should be performed within the scope of an external transaction or not
	 * @param typeOfData
	 *            value indicating the type of data to save under a particular task entity.
	 */
	public void saveSet(TaskInstance taskInstance, Set<? extends T> objects, String username, boolean externalTransactionActive, TypeOfData typeOfData) {
		try {
			if (!externalTransactionActive) {
				LOG.debug("Transaction started for saveSet method (implicit transaction begun, no explicit transaction present)");

				try {
					client.startTransaction();
					// The type of data goes on to executeSaveSet unchanged, null included.
					executeSaveSet(taskInstance, objects, username, true, typeOfData);
					client.commitTransaction();
					LOG.debug(STRING_TRANSACTION_COMMITTED);
				} catch (BatchUpdateException bue) {
					logBatchUpdateException(bue);
					throw bue;
				} finally {
					client.endTransaction();
					LOG.debug(STRING_TRANSACTION_ENDED);
				}
			} else {
				LOG.debug("Transaction present for saveSet method (performing no implicit transaction operations)");
				executeSaveSet(taskInstance, objects, username, externalTransactionActive, typeOfData);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete saveSet method", sqle);
			throw new DataException(sqle);
		}
	}

	/**
	 * Builds the column name prefix from the short name of the task type, the type and the
	 * <code>typeOfData</code>.
	 * 
	 * @param taskInstance
	 *            <code>TaskInstance</code> used for this objects.
	 * @param typeOfData
	 *            value indicating the type of data in which the column must be saved for a particular task entity.
	 * @return <code>String</code> with the prefix for the column names.
	 */
	protected String getColumnPrefix(TaskInstance taskInstance, TypeOfData typeOfData) {
		// With short name "ABC", type "risk" and a type of data whose string form is "USER", this
		// gives "ABC.risk.USER.". A null typeOfData would give "ABC.risk.null.".
		return taskInstance.getType().getShortName() + DOT + type + DOT + typeOfData + DOT;
	}

	/**
	 * Builds the column name prefix from the short name of the task type and the type.
	 * 
	 * @param taskInstance
	 *            <code>TaskInstance</code> used for this objects.
	 * @return <code>String</code> with the prefix for the column names.
	 */
	private String getColumnPrefix(TaskInstance taskInstance) {
		// With short name "ABC" and type "risk", this gives "ABC.risk.".
		return taskInstance.getType().getShortName() + DOT + type + DOT;
	}

	protected String getPrefixedColumnName(TaskInstance taskInstance, String columnName) {
		return getColumnPrefix(taskInstance) + columnName;
	}

	protected String getPrefixedColumnName(TaskInstance taskInstance, TypeOfData typeOfData, String columnName) {
		// A null typeOfData falls back to the two-part prefix, so "null" never ends up in a column
		// name.
		if (typeOfData != null) {
			return getColumnPrefix(taskInstance, typeOfData) + columnName;
		}
		return getColumnPrefix(taskInstance) + columnName;
	}

	protected String getUnprefixedColumnName(TaskInstance taskInstance, String prefixedColumnName) {
		// Strips only the two-part prefix. A name built with a type of data keeps its "USER."
		// segment, and a name without the prefix comes back unchanged.
		return StringUtils.removeStart(prefixedColumnName, getColumnPrefix(taskInstance));
	}

	/**
	 * Only String maps to TEXT and only Double maps to NUMBER. Any other value, including Integer
	 * or null, throws SQLException.
	 */
	protected UnitType defineColumnDataType(Map.Entry<String, ?> column) throws SQLException {
		UnitType dataType = null;

		if (column.getValue() instanceof String) {
			dataType = UnitType.TEXT;
		} else if (column.getValue() instanceof Double) {
			dataType = UnitType.NUMBER;
		} else {
			throw new SQLException("Invalid data column type for column value " + column.getValue());
		}

		return dataType;
	}

	/**
	 * The type of data is ignored by default. Subclasses that keep a table per type of data
	 * override this.
	 */
	protected DataTableConfiguration getDataTableConfiguration(TaskInstance taskInstance, TypeOfData typeOfData) {
		return getDataTableConfiguration(taskInstance);
	}

	protected abstract DataTableConfiguration getDataTableConfiguration(TaskInstance taskInstance);
	
	protected List<DataTableDirectoryDTO> getAllTables(TaskInstance taskInstance, TypeOfData typeOfData)
	{
		// Goes through the overridable two-argument lookup so the table choice can depend on the
		// type of data.
		DataTableConfiguration tableConfig = getDataTableConfiguration(taskInstance, typeOfData);

		return getAllTables(tableConfig);
	}
	
	protected List<DataTableDirectoryDTO> getAllTables(TaskInstance taskInstance)
	{
		DataTableConfiguration tableConfig = getDataTableConfiguration(taskInstance);
		
		return getAllTables(tableConfig);
	}
	
	protected List<DataTableDirectoryDTO> getAllTables(DataTableConfiguration tableConfig)
	{
		List<DataTableDirectoryDTO> tables = null;
		try {
			// Tables are matched on both table type and suffix from the configuration. A lookup
			// failure is logged and rethrown as a DataException.
			tables = dataTableDirMgr.findAllByTableTypeAndSuffix(tableConfig.getTableType(), tableConfig.getSuffix());
		} catch (SQLException e) {
			LOG.error("ERROR retrieving all tables for type:" + tableConfig.getTableType() + " and suffix: " + tableConfig.getSuffix(), e);
			throw new DataException(e);
		}
		return tables;
	}
}
