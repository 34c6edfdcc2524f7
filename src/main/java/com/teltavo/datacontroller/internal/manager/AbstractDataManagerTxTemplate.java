/*
 * Base for transactional data managers. It holds the single client taken from the provider, runs
 * delete inside a transaction when the caller has none, and offers checks that an attribute name
 * belongs to a given table type. delete follows the same pattern as the subclasses' save methods:
 * start, run the hook, commit and end, or run the hook directly under the caller's transaction,
 * turning SQLException into DataException. The attribute checks look the name up in the column
 * directory and compare its table type name with enum constant names.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dto.DataColumnDirectoryDTO;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.db.commons.type.DataTableType;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public abstract class AbstractDataManagerTxTemplate<T> implements IDataManagerDelete {

	/***************************** Loging Info *********************************/
	private static final Logger LOG = Logger.getLogger(AbstractDataManagerTxTemplate.class);

	/** mybatis client **/
	protected final SqlMapClient client;

	/**
	 * Obtains the mybatis client from the given provider.
	 * 
	 * @param provider
	 */
	protected AbstractDataManagerTxTemplate(SqlMapClientProvider provider) {
		// The client is fetched once here and shared by every method of this instance and its
		// subclasses, so all transactions of one manager go through the same client.
		this.client = provider.get();
	}

	/**
	 * Walks the getNextException chain, which holds the further causes of a batch failure; each
	 * link is logged at error level, and an empty chain logs nothing.
	 */
	protected void logBatchUpdateException(BatchUpdateException bue) {
		SQLException ne = bue.getNextException();
		while (ne != null) {
			LOG.error("SQL getNextException" + ne);
			ne = ne.getNextException();
		}
	}

	@Override
	public void delete(String objectName, LocalDate asOfDate, String accountId,
			boolean activeTransaction) {
		try {
			if (!activeTransaction) {
				LOG.debug("Transaction started for delete method (implicit transaction begun, no explicit transaction present)");

				try {
					client.startTransaction();
					// Unlike the save templates, this passes the caller's flag, so executeDelete
					// sees false here even though a transaction was just started.
					executeDelete(objectName, asOfDate, accountId, activeTransaction);
					client.commitTransaction();
					LOG.debug("Transaction committed");
				} catch (BatchUpdateException bue) {
					logBatchUpdateException(bue);
					throw bue;
				} finally {
					client.endTransaction();
					LOG.debug("Transaction ended");
				}

			} else {
				LOG.debug("Transaction present for delete method (performing no implicit transaction operations)");
				executeDelete(objectName, asOfDate, accountId, activeTransaction);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete delete method", sqle);
			throw new DataException(sqle);
		}
	}

	/**
	 * Throws an unchecked exception by default, so delete fails unless a subclass overrides this;
	 * the exception is not wrapped in DataException, and in the implicit branch the transaction is
	 * ended without a commit.
	 */
	protected void executeDelete(String objectName, LocalDate asOfDate, String accountId,
			boolean activeTransaction) {
		/* this method may not have a default implementation in some cases so throw an UnsupportedOperation exception by default */
		throw new UnsupportedOperationException();
	}

	/**
	 * used with a single table type
	 * @param attributeName
	 * @param type
	 * @param dataColumnDirMgr
	 * @return
	 * @throws SQLException
	 */
	protected boolean validateAttributeName(String attributeName, DataTableType type, DataColumnDirectoryManager dataColumnDirMgr) throws SQLException {

		// If the lookup yields null, validateAttributeNameInternal returns false.
		DataColumnDirectoryDTO dto = dataColumnDirMgr.getDataColumnByName(attributeName);
		boolean result = false;
		result = validateAttributeNameInternal(type, dto);

		return result;
	}

	/**
	 * used with a list of table types
	 * @param attributeName
	 * @param types
	 * @param dataColumnDirMgr
	 * @return
	 * @throws SQLException
	 */
	protected boolean validateAttributeName(String attributeName, List<DataTableType> types, DataColumnDirectoryManager dataColumnDirMgr) throws SQLException {

		DataColumnDirectoryDTO dto = dataColumnDirMgr.getDataColumnByName(attributeName);
		return validateAttributeNameDTOs(types, dto);
	}

	protected boolean validateAttributeNameDTOs(List<DataTableType> types, DataColumnDirectoryDTO dto) {
		boolean result = false;
		// The result is an OR over the types: once one matches, || skips the remaining checks, and
		// an empty list returns false. For types [A, B] and a DTO whose table type name is "b", A
		// fails, B matches, and the result is true.
		for (DataTableType dataTableType : types) {
			result = result || validateAttributeNameInternal(dataTableType, dto);
		}
		return result;
	}

	private boolean validateAttributeNameInternal(DataTableType type, DataColumnDirectoryDTO dto) {
		boolean result = false;
		if (dto != null) {
			// Matching is case-insensitive against the enum constant's name(), so a stored table
			// type name in any letter case matches.
			if (dto.getDataTableTypeName().equalsIgnoreCase(type.name())) {
				result = true;
			}
		}
		return result;
	}

}
