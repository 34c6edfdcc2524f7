/*
 * Configures the data-column-metadata table with the username as suffix, giving names of the form
 * prefix, username, underscore, index.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;

public class DataColumnMetadataDataTableConfiguration extends DataTableConfiguration {

    public DataColumnMetadataDataTableConfiguration(String username) {
        super(DataTableType.DATA_COLUMN_METADATA, username);
    }
    
}
