package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.DataAssetKey;

import org.joda.time.LocalDate;

/**
 * A data asset row is identified by table display name, primary symbol and date. This class checks
 * none of them.
 */
public class DataAssetDTO extends BaseDTO {
    private static final long serialVersionUID = 1L;
    private String tableDisplayName;
    private String primarySymbol;
    private LocalDate date;

    public String getTableDisplayName() {
        return tableDisplayName;
    }

    public void setTableDisplayName(String tableDisplayName) {
        this.tableDisplayName = tableDisplayName;
    }

    /**
     * @return the primarySymbol
     */
    public String getPrimarySymbol() {
        return primarySymbol;
    }

    /**
     * @param primarySymbol
     *            the primarySymbol to set
     */
    public void setPrimarySymbol(String primarySymbol) {
        this.primarySymbol = primarySymbol;
    }

    /**
     * @return the date
     */
    public LocalDate getDate() {
        return date;
    }

    /**
     * @param date
     *            the date to set
     */
    public void setDate(LocalDate date) {
        this.date = date;
    }

    /**
     * Transform this instance of DataAssetDTO into an instance of DataAssetKey.
     * 
     * @return an instance of DataAssetKey
     */
    public DataAssetKey toKey() {
        // Argument order is table, symbol, date. Null fields are passed into the key unchanged.
        return new DataAssetKey(tableDisplayName, primarySymbol, date);
    }
}
