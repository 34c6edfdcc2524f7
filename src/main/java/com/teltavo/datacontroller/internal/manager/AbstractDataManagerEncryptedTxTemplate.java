/*
 * Wraps the encrypted save operations of a data manager in a transaction. Each public save method
 * checks the caller's transaction flag. When it is false, the method starts a transaction on the
 * shared client, calls the subclass's executeSave or executeSaveSet, then commits and ends the
 * transaction. When it is true, the method calls the subclass directly and leaves transaction
 * control to the caller. Any SQLException, batch failures included, is logged and rethrown as an
 * unchecked DataException.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractDataManagerEncryptedTxTemplate<T> extends AbstractDataManagerTxTemplate<T>
		implements IDataManagerSaveEncrypted<T> {

	/***************************** Loging Info *********************************/
	private static final Logger LOG = Logger.getLogger(AbstractDataManagerEncryptedTxTemplate.class);

	protected AbstractDataManagerEncryptedTxTemplate(SqlMapClientProvider provider) {
		super(provider);
	}

	@Override
	public void save(T object, String userID, boolean activeTransaction, EncryptionType columnEncryptionType) {
		// A plain save is treated as an insert, since isUpdate is fixed to false.
		save(object, false, userID, activeTransaction, columnEncryptionType);
	}

	public void save(T object, boolean isUpdate, String userID, boolean activeTransaction, EncryptionType columnEncryptionType) {
		try {
			if (!activeTransaction) {
				LOG.debug("Transaction started for save method (implicit transaction begun, no explicit transaction present) with update - " + isUpdate);

				try {
					client.startTransaction();

					// Passes true rather than activeTransaction because the transaction opened
					// just above is now active; in the other branch the flag is already true, so
					// executeSave always receives true.
					executeSave(object, isUpdate, userID, true, columnEncryptionType);

					client.commitTransaction();
					LOG.debug("Transaction committed");

				} catch (BatchUpdateException bue) {
					// Logs only the chained next exceptions; the batch exception itself is
					// rethrown, then caught by the outer SQLException handler, logged there and
					// wrapped.
					logBatchUpdateException(bue);
					throw bue;
				} finally {
					// Runs after a commit and also when any exception leaves the block, so the
					// transaction is ended whether or not the commit was reached.
					client.endTransaction();
					LOG.debug("Transaction ended");
				}

			} else {
				LOG.debug("Transaction present for saveSet method (performing no implicit transaction operations) with update - " + isUpdate);
				executeSave(object, isUpdate, userID, activeTransaction, columnEncryptionType);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete save method with update - " + isUpdate, sqle);
			throw new DataException(sqle);
		}
	}

	@Override
	public void saveSet(Set<? extends T> objects, String userID, boolean activeTransaction, EncryptionType columnEncryptionType, Set<String> sparseAttributes) {

		try {
			if (!activeTransaction) {
				LOG.debug("Transaction started for saveSet method (implicit transaction begun, no explicit transaction present)");

				try {
					client.startTransaction();

					// sparseAttributes is passed through unchanged; only the subclass decides what
					// it means.
					executeSaveSet(objects, userID, true, columnEncryptionType, sparseAttributes);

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
				LOG.debug("Transaction present for saveSet method (performing no implicit transaction operations)");
				executeSaveSet(objects, userID, activeTransaction, columnEncryptionType, sparseAttributes);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete saveSet method", sqle);
			throw new DataException(sqle);
		}
	}

	/**
	 * Called with a transaction already open, either the caller's or the one save started; save,
	 * not this hook, does the commit and end.
	 */
	protected abstract void executeSave(T object, boolean isUpdate, final String userID, boolean activeTransaction, EncryptionType columnEncryptionType);

	protected abstract void executeSaveSet(Set<? extends T> objects, String userID, boolean activeTransaction, EncryptionType columnEncryptionType,
			Set<String> sparseAttributes);

	protected abstract void executeSaveSet(Set<? extends T> objects, String userID, boolean activeTransaction, EncryptionType columnEncryptionType);
	

}
