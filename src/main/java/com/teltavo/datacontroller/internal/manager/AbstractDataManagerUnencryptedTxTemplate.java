/*
 * Wraps the unencrypted save operations of a data manager in a transaction, like the encrypted
 * template but without an encryption type, update flag or sparse attributes. When
 * externalTransactionActive is false, save and saveSet start, run, commit and end a transaction on
 * the shared client. Otherwise they call the subclass hook directly under the caller's
 * transaction. SQLExceptions are logged and rethrown as DataException.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;

import java.sql.BatchUpdateException;
import java.sql.SQLException;
import java.util.Set;

import org.apache.log4j.Logger;

public abstract class AbstractDataManagerUnencryptedTxTemplate<T> extends AbstractDataManagerTxTemplate<T>
		implements IDataManagerSaveUnEncrypted<T> {

	/***************************** Loging Info *********************************/
	private static final Logger LOG = Logger.getLogger(AbstractDataManagerUnencryptedTxTemplate.class);

	protected AbstractDataManagerUnencryptedTxTemplate(SqlMapClientProvider provider) {
		super(provider);
	}

	@Override
	public void save(T object, String username, boolean externalTransactionActive) {
		try {
			if (!externalTransactionActive) {
				LOG.debug("Transaction started for save method (implicit transaction begun, no explicit transaction present)");

				try {
					client.startTransaction();
					// Passes true because the implicit transaction is now open; with an external
					// transaction the flag is also true, so the hook always receives true.
					executeSave(object, username, true);
					client.commitTransaction();
					LOG.debug("Transaction committed");
				} catch (BatchUpdateException bue) {
					// The batch exception is rethrown so the outer catch logs and wraps it in
					// DataException, after the chained causes are logged here.
					logBatchUpdateException(bue);
					throw bue;
				} finally {
					// Ends the transaction whether the commit was reached or an exception escaped,
					// including unchecked ones from the hook, which are not wrapped.
					client.endTransaction();
					LOG.debug("Transaction ended");
				}

			} else {
				LOG.debug("Transaction present for save method (performing no implicit transaction operations)");
				executeSave(object, username, externalTransactionActive);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete save method", sqle);
			throw new DataException(sqle);
		}
	}

	@Override
	public void saveSet(Set<? extends T> objects, String username, boolean externalTransactionActive) {
		try {
			if (!externalTransactionActive) {
				LOG.debug("Transaction started for saveSet method (implicit transaction begun, no explicit transaction present)");

				try {
					client.startTransaction();
					executeSaveSet(objects, username, true);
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
				executeSaveSet(objects, username, externalTransactionActive);
			}
		} catch (SQLException sqle) {
			LOG.error("Unable to complete saveSet method", sqle);
			throw new DataException(sqle);
		}
	}

	/**
	 * Hooks run inside a transaction that the template or the caller controls; save and saveSet do
	 * the commit and end.
	 */
	protected abstract void executeSave(T object, String username, boolean externalTransactionActive);

	protected abstract void executeSaveSet(Set<? extends T> objects, String username, boolean externalTransactionActive);
}
