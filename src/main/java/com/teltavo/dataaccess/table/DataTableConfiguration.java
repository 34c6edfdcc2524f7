package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;
import com.google.common.base.Preconditions;

/**
 * A container for storing data table related configurations.
 */
public class DataTableConfiguration {
    /** The type of the table. */
    private final DataTableType tableType;

    /** Suffix added to the table name in order to identify the table uniquely. */
    private final String suffix;

    /**
     * Constructor
     * @param tableType the type of the table
     */
    public DataTableConfiguration(DataTableType tableType) {
        // No suffix, so table names are the prefix followed directly by the index.
        this(tableType, null);
    }

    /**
     * Constructor
     * @param tableType the type of the table
     * @param suffix the suffix
     */
    public DataTableConfiguration(DataTableType tableType, String suffix) {
        // The suffix may be null, but the table type may not. Later code relies on this.
        Preconditions.checkNotNull(tableType, "TableType can not be null!");

        this.tableType = tableType;
        this.suffix = suffix;
    }

    /** 
     * Get the full table name. 
     * @param index the index of the table
     * @return the table name including the prefix, suffix and index
     */
    public String getTableNameForIndex(int index) {
        // For suffix "x" and index 3 the name is prefix + "x_3". With no suffix it is prefix +
        // "3".
        String tableDisplayName = tableType.getTableNameRequiredPrefix();

        if (suffix != null) {
            tableDisplayName += suffix + '_';
        }
        tableDisplayName += index;

        return tableDisplayName;
    }

    /**
     * @return the suffix
     */
    public String getSuffix() {
        return suffix;
    }

    /**
     * @return the tableType
     */
    public DataTableType getTableType() {
        return tableType;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((suffix == null) ? 0 : suffix.hashCode());
        // tableType is never null here, because both constructors reject null.
        result = prime * result + ((tableType == null) ? 0 : tableType.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        DataTableConfiguration other = (DataTableConfiguration) obj;
        if (suffix == null) {
            if (other.suffix != null)
                return false;
        } else if (!suffix.equals(other.suffix))
            return false;
        // Table types are compared by reference, not with equals.
        if (tableType != other.tableType)
            return false;
        return true;
    }

    @Override
    public String toString() {
        return "[suffix:" + getSuffix() + " | table_type:" + tableType + "]";
    }
}
