/*
 * Adds only a column display name to BaseAuthorizationDTO. DataColumnDirectoryDTO extends this
 * class and returns that name as its cache key.
 */
package com.teltavo.dataaccess.dto;

public class DataColumnDirectorySummaryDTO extends BaseAuthorizationDTO {
    private static final long serialVersionUID = 1L;

    private String columnDisplayName;

    /**
     * @return the columnDisplayName
     */
    public String getColumnDisplayName() {
        return columnDisplayName;
    }

    /**
     * @param columnDisplayName
     *            the columnDisplayName to set
     */
    public void setColumnDisplayName(String columnDisplayName) {
        this.columnDisplayName = columnDisplayName;
    }

}
