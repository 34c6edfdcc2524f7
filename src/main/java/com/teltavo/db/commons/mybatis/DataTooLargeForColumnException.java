package com.teltavo.db.commons.mybatis;

import java.sql.SQLException;

/**
 * Exception which is thrown when you try to insert/update value which is larger than the underlying column size.
 * 
 */
public class DataTooLargeForColumnException extends SQLException {

    private static final long serialVersionUID = 1L;

    public DataTooLargeForColumnException(final Throwable cause) {
        super(cause);
    }
}
