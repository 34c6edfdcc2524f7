package com.teltavo.dataaccess.dto;

/**
 * Represents a pair of columnDisplayName and value where value is of type Object.
 */
public class ColumnDisplayNameValuePairDTO {
    /**
     * Unlike most classes in this package, this one extends nothing and declares no
     * serialVersionUID.
     */
    private String columnDisplayName;
    /**
     * Declared as Object, so callers must cast to the type they expect. A wrong cast fails at
     * runtime with ClassCastException.
     */
    private Object value;
    private String currencyValue;
    private String currencyColumnName;

    public ColumnDisplayNameValuePairDTO() {
    }

    /**
     * Leaves currencyValue and currencyColumnName null.
     */
    public ColumnDisplayNameValuePairDTO(String columnDisplayName, Object value) {
        this.columnDisplayName = columnDisplayName;
        this.value = value;
    }

    /**
     * No constructor sets currencyColumnName; only its setter does.
     */
    public ColumnDisplayNameValuePairDTO(String columnDisplayName, Object value, String currencyValue) {
        this.columnDisplayName = columnDisplayName;
        this.value = value;
        this.currencyValue = currencyValue;
    }

    /**
     * @return the columnDisplayName
     */
    public String getColumnDisplayName() {
        return columnDisplayName;
    }

    /**
     * @param the
     *            columnDisplayName to set
     */
    public void setColumnDisplayName(String columnDisplayName) {
        this.columnDisplayName = columnDisplayName;
    }

    /**
     * @return the value
     */
    public Object getValue() {
        return value;
    }

    /**
     * @param value
     *            the value to set
     */
    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * @return the currencyValue
     */
    public String getCurrencyValue() {
        return currencyValue;
    }

    /**
     * @param currencyValue
     *            the currencyValue to set
     */
    public void setCurrencyValue(String currencyValue) {
        this.currencyValue = currencyValue;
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
        this.currencyColumnName = currencyColumnName;
    }

}
