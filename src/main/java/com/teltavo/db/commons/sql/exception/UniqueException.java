package com.teltavo.db.commons.sql.exception;

import java.sql.SQLException;

/**
 * Exception which is thrown when an insert/update violates a unique constraint (or primary key).
 */
public class UniqueException extends SQLException {

    private static final long serialVersionUID = 1L;

    public UniqueException(final Throwable cause) {
        super(cause);
    }
}
