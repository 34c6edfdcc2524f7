/*
 * Holds a table type and an optional suffix, and builds numbered table names from them.
 * getTableNameForIndex starts from the type's required prefix. It adds the suffix and an
 * underscore only when a suffix is set, then appends the index. The subclasses in this package
 * each fix the type and decide what the suffix is. equals and hashCode both use the type and the
 * suffix, so two configurations with the same pair are interchangeable as map keys.
 */
package com.teltavo.dataaccess.table;

import com.teltavo.db.commons.type.DataTableType;
import com.google.common.base.Preconditions;

/**
 * Configuration of a data table
 */
public class DataTableConfiguration {
    
    private final DataTableType tableType;
    private final String suffix;

    public DataTableConfiguration(DataTableType tableType) {
        this(tableType, null);
    }
    
    public DataTableConfiguration(DataTableType tableType, String suffix) {
        // Only the table type is required; a null suffix is allowed and means table names carry no
        // suffix part.
        Preconditions.checkNotNull(tableType, "TableType can not be null!");
        this.tableType = tableType;
        this.suffix = suffix;
    }
    
    /**
     * Example: with prefix "P" and suffix "s", index 3 gives "Ps_3"; with no suffix the same index
     * gives "P3".
     */
    public String getTableNameForIndex(int index) {
        String tableDisplayName = tableType.getTableNameRequiredPrefix();
        if (suffix != null) {
            tableDisplayName = new StringBuilder(String.valueOf(tableDisplayName)).append(suffix).append('_').toString();
        }
        tableDisplayName = new StringBuilder(String.valueOf(tableDisplayName)).append(index).toString();
        return tableDisplayName;
    }

    public String getSuffix() {
        return suffix;
    }
    
    public DataTableType getTableType() {
        return tableType;
    }
    
    @Override
    public int hashCode() {
        int result = 1;
        // Suffix is mixed in before the type, and a null suffix counts as 0, which keeps the hash
        // consistent with equals.
        result = 31 * result + ((suffix == null) ? 0 : suffix.hashCode());
        result = 31 * result + ((tableType == null) ? 0 : tableType.hashCode());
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
	public String toString()
	{
		return new StringBuilder().append("[suffix:")
							   .append(getSuffix())
							   .append(" | ")
							   .append("table_type:")
							   .append(tableType)
							   .append("]").toString();
	}
	
}
