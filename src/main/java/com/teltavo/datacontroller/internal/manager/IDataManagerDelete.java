package com.teltavo.datacontroller.internal.manager;

import org.joda.time.LocalDate;

/**
 * Canonical delete signature for the IDataManagers.
 */
public interface IDataManagerDelete {

    /**
     * Removes the data stored for one name on one date.
     */
    void delete(String name, LocalDate date, String username, boolean activeTransaction);
}
