package com.teltavo.datacontroller;

/**
 * Interface definition of a DataController object which controls database transactions.
 * 
 */
public interface IDataControllerTransaction {
	/**
	 * Starts a database transaction.
	 */
	void startTransaction();
	
	/**
	 * Commits an open database transaction.
	 */
	void commitTransaction();
	
	/**
	 * Ends a database transaction.
	 */
	void endTransaction();
}
