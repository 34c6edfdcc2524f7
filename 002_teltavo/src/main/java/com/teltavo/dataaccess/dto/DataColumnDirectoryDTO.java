package com.teltavo.dataaccess.dto;

/**
 * currencyColumnName is derived from columnName while currencyAware is set. The other fields are
 * plain values.
 */
public class DataColumnDirectoryDTO extends DataColumnDirectorySummaryDTO implements IEntityGenerationalDTO {
    private static final long serialVersionUID = 1L;

    private Integer dataColumnId;
    private Integer dataTableId;
    private String dataTableDisplayName;
    private String dataTableTypeName;
    private String dataTableName;
    private String columnName;
    private String columnDescription;
    private boolean currencyAware;
    private String currencyColumnName;
    private String unitTypeName;
    private String encryptionTypeName;
    private boolean sparse;
    private String lastModifiedByUsername;

    public String getColumnName() {
        return columnName;
    }

    public void setColumnName(String columnName) {
        this.columnName = columnName;

        // keep the derived currency column name in step with the new column name
        if (currencyAware) {
            // The order of setColumnName and setCurrencyAware(true) does not matter, because
            // whichever runs last derives the name from the current columnName.
            setCurrencyAware(true);
        }
    }

    /**
     * @return the dataColumnId
     */
    public Integer getDataColumnId() {
        return dataColumnId;
    }

    /**
     * @param dataColumnId
     *            the dataColumnId to set
     */
    public void setDataColumnId(Integer dataColumnId) {
        this.dataColumnId = dataColumnId;
    }

    /**
     * @return the dataTableId
     */
    public Integer getDataTableId() {
        return dataTableId;
    }

    /**
     * @param dataTableId
     *            the dataTableId to set
     */
    public void setDataTableId(Integer dataTableId) {
        this.dataTableId = dataTableId;
    }

    /**
     * @return the dataTableDisplayName
     */
    public String getDataTableDisplayName() {
        return dataTableDisplayName;
    }

    /**
     * @param dataTableDisplayName
     *            the dataTableDisplayName to set
     */
    public void setDataTableDisplayName(String dataTableDisplayName) {
        this.dataTableDisplayName = dataTableDisplayName;
    }

    /**
     * @return the dataTableTypeName
     */
    public String getDataTableTypeName() {
        return dataTableTypeName;
    }

    /**
     * @param dataTableTypeName
     *            the dataTableTypeName to set
     */
    public void setDataTableTypeName(String dataTableTypeName) {
        this.dataTableTypeName = dataTableTypeName;
    }

    /**
     * @return the dataTableName
     */
    public String getDataTableName() {
        return dataTableName;
    }

    /**
     * @param dataTableName
     *            the dataTableName to set
     */
    public void setDataTableName(String dataTableName) {
        this.dataTableName = dataTableName;
    }

    /**
     * @return the columnDescription
     */
    public String getColumnDescription() {
        return columnDescription;
    }

    /**
     * @param columnDescription
     *            the columnDescription to set
     */
    public void setColumnDescription(String columnDescription) {
        this.columnDescription = columnDescription;
    }

    /**
     * @return the currencyAware
     */
    public boolean isCurrencyAware() {
        return currencyAware;
    }

    /**
     * @param currencyAware
     *            the currencyAware to set
     */
    public void setCurrencyAware(boolean currencyAware) {
        if (currencyAware) {
            // For column "price" this yields "price_crnc". While columnName is still null, string
            // concatenation yields "null_crnc" until setColumnName runs.
            currencyColumnName = columnName + "_crnc";
        }

        // Clearing the flag leaves currencyColumnName as it was.
        this.currencyAware = currencyAware;
    }

    /**
     * @return the unitTypeName
     */
    public String getUnitTypeName() {
        return unitTypeName;
    }

    /**
     * @param unitTypeName
     *            the unitTypeName to set
     */
    public void setUnitTypeName(String unitTypeName) {
        this.unitTypeName = unitTypeName;
    }

    /**
     * @return the currencyColumnName
     */
    public String getCurrencyColumnName() {
        return currencyColumnName;
    }

    /**
     * @param currencyColumnName
     *            the currencyColumnName to set
     */
    public void setCurrencyColumnName(String currencyColumnName) {
        // A value set here lasts only until the next setColumnName or setCurrencyAware(true) call
        // while the flag is on.
        this.currencyColumnName = currencyColumnName;
    }

    /**
     * @return the encryptionTypeName or "NONE" if the encryptionTypeName is NULL
     */
    public String getEncryptionTypeName() {
        // The getter never returns null. Copying this value back through setEncryptionTypeName
        // therefore stores "NONE" instead of null.
        if (encryptionTypeName == null) {
            return "NONE";
        }
        return encryptionTypeName;
    }

    /**
     * This will be null if the DataColumn has no encryptionType assigned
     * 
     * @param encryptionTypeName
     *            the encryptionTypeName to set
     */
    public void setEncryptionTypeName(String encryptionTypeName) {
        this.encryptionTypeName = encryptionTypeName;
    }

    /**
     * @return the sparse
     */
    public boolean isSparse() {
        return sparse;
    }

    /**
     * Named setIsSparse, so JavaBeans introspection does not pair it with isSparse as a writable
     * sparse property.
     */
    public void setIsSparse(boolean sparseClause) {
        this.sparse = sparseClause;
    }

    @Override
    public String getLastModifiedByUser() {
        return lastModifiedByUsername;
    }

    @Override
    public void setLastModifiedByUser(String username) {
        this.lastModifiedByUsername = username;
    }

    @Override
    public String getCacheKey() {
        // The cache key is the inherited display name alone. Two instances with the same display
        // name share a key, and an unset name gives null.
        return getColumnDisplayName();
    }
}
