package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataColumnAliasKey;

import org.joda.time.LocalDate;

public class DataColumnAliasDTO extends BaseDTO {
    private static final long serialVersionUID = 1L;

    /**
     * The column display name and date live only in this key, which is created once and never
     * replaced. The alias name and alias date are not part of it.
     */
    private final DataColumnAliasKey key = new DataColumnAliasKey();
    private String aliasColumnDisplayName;
    private LocalDate aliasDate;

    /**
     * @return the columnDisplayName
     */
    public String getColumnDisplayName() {
        return key.getColumnDisplayName();
    }

    /**
     * @param columnDisplayName
     *            the non-aliased column display name to set
     */
    public void setColumnDisplayName(String columnDisplayName) {
        key.setColumnDisplayName(columnDisplayName);
    }

    /**
     * @return the date
     */
    public LocalDate getDate() {
        return key.getDate();
    }

    /**
     * @param date
     *            the non-aliased date to set
     */
    public void setDate(LocalDate date) {
        key.setDate(date);
    }

    /**
     * @return the aliasColumnDisplayName
     */
    public String getAliasColumnDisplayName() {
        return aliasColumnDisplayName;
    }

    /**
     * @param aliasColumnDisplayName
     *            the aliasColumnDisplayName to set
     */
    public void setAliasColumnDisplayName(String aliasColumnDisplayName) {
        this.aliasColumnDisplayName = aliasColumnDisplayName;
    }

    /**
     * @return the aliasDate
     */
    public LocalDate getAliasDate() {
        return aliasDate;
    }

    /**
     * @param aliasDate
     *            the aliasDate to set
     */
    public void setAliasDate(LocalDate aliasDate) {
        this.aliasDate = aliasDate;
    }

    public DataColumnAliasKey getKey() {
        // Returns the live key, so changing it changes what getColumnDisplayName and getDate
        // return here. Likewise, later setter calls change a key the caller already holds.
        return key;
    }

}
