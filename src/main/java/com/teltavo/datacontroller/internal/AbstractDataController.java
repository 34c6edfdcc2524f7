/*
 * Gives data controllers a write-once context and explicit transaction control over an injected
 * SqlMapClient. The transaction-active flag lives in the shared context, while the commit state is
 * kept per controller. Callers set the context first, then call startTransaction, optionally
 * commitTransaction, and endTransaction. Ending without a commit flushes the client's data cache,
 * the static asset and entity caches and the subclass caches before the client ends the
 * transaction.
 */
package com.teltavo.datacontroller.internal;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContext;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.datacontroller.IDataControllerTransaction;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.manager.AssetManager;
import com.teltavo.datacontroller.internal.manager.TaskInstanceResultEntityDataManager;
import com.teltavo.db.commons.mybatis.SqlMapClient;
import com.google.inject.Inject;

import java.sql.SQLException;

import org.apache.log4j.Logger;

/**
 * {@link AbstractDataController} is an abstract class to handle the generic handling of the IDataController as well as the
 * dependency object DataControllerContext (it can only be set once).
 */
public abstract class AbstractDataController implements IDataControllerTransaction, IDataControllerContextPass, IDataControllerCacheAware {
	private static final Logger LOG = Logger.getLogger(AbstractDataController.class);

	private IDataControllerContext context;
	/**
	 * Reset to false by each start and set to true by commit; endTransaction reads it to decide
	 * whether caches must be cleared, so a commit has to come before the end to keep them.
	 */
	private boolean transCommitted;

	@Inject
	private SqlMapClient client;

	@Override
	public void setContext(IDataControllerContext context) {
		if (this.context == null) {
			this.context = context;
		} else {
			throw new IllegalStateException("Error, cannot set context more than once.");
		}
	}

	@Override
	public IDataControllerContext getContext() {
		if (context == null) {
			throw new UnsupportedOperationException("Error, DataController context is null - you must set the context before using the controller.");
		}

		return context;
	}

	@Override
	public void startTransaction() {
		LOG.info("Explicit transaction started");

		// Goes through getContext, so calling this before setContext throws
		// UnsupportedOperationException rather than a NullPointerException.
		if (getContext().isActiveTransaction()) {
			throw new DataException("Error, cannot start a transaction when another is still active (nested transactions are not supported).");
		} else {
			try {
				client.startTransaction();
				// Marked active only once the client has started, so a failed start leaves the
				// context free for the next one.
				context.setActiveTransaction(true);
				transCommitted = false;
			} catch (SQLException exc) {
				throw new DataException(exc);
			}
		}
	}

	@Override
	public void commitTransaction() {
		LOG.info("Explicit transaction committed");

		if (getContext().isActiveTransaction()) {
			try {
				client.commitTransaction();
				// The context stays marked active after a commit; only endTransaction clears it,
				// so a new transaction cannot start until end is called.
				transCommitted = true;
			} catch (SQLException exc) {
				throw new DataException(exc);
			}
		} else {
			throw new DataException("Error, cannot commit when a transaction is not active.");
		}
	}

	@Override
	public void endTransaction() {
		LOG.info("Explicit transaction ended");

		if (getContext().isActiveTransaction()) {
			try {
				if (!transCommitted) {
					// log it
					LOG.warn("Transaction ended but NOT committed, clearing caches and rolling back.");
					// clear the cache
					client.flushDataCache();
					AssetManager.clearAssetCache();
					TaskInstanceResultEntityDataManager.clearEntityCache();
					clearCaches();
				}

				// If the client throws here, the context stays marked active, so a later start
				// fails until an end succeeds.
				client.endTransaction();
				context.setActiveTransaction(false);
			} catch (SQLException exc) {
				throw new DataException(exc);
			}
		} else {
			throw new DataException("Error, cannot end when a transaction is not active.");
		}

	}

	@Override
	public abstract void clearCaches();

}
