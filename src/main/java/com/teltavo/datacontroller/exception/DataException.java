package com.teltavo.datacontroller.exception;

import com.teltavo.db.commons.mybatis.DataTooLargeForColumnException;

/**
 * Exception denotes an error dealing with the data within the controller.
 */
public class DataException extends RuntimeException {

	public static final long serialVersionUID = 1L;

	private static final String DATA_TOO_LARGE_FOR_COLUMN_MSG = "Attempting to insert data that is too large for column definitions in db."; // $NON-NLS-1$ $NLS-Attempting to insert data that is too large for column definitions in db.$

	public DataException(String message) {
		super(message);
	}

	public DataException(Throwable cause) {
		// A column-size failure gets a fixed readable message. Any other cause uses its toString()
		// as the message, and a null cause gives a null message.
		this((cause instanceof DataTooLargeForColumnException) ? DATA_TOO_LARGE_FOR_COLUMN_MSG
				: (cause == null ? null : cause.toString()), cause);
	}

	public DataException(String message, Throwable cause) {
		super(message, cause);
	}
}
