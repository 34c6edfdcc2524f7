/*
 * Describes one asset by numeric id, primary symbol, type and a start and end date, kept as plain
 * fields with getters and setters.
 */
package com.teltavo.dataaccess.dto;

import org.joda.time.LocalDate;

public class AssetDTO extends BaseDTO {
    private static final long serialVersionUID = 1L;
    private Integer assetId;
    private String primarySymbol;
    private String assetType;
    /**
     * The setters accept any pair of dates, including nulls, and nothing here checks that
     * startDate falls on or before endDate.
     */
    private LocalDate startDate;
    private LocalDate endDate;

    /**
     * @return the assetId
     */
    public Integer getAssetId() {
        return assetId;
    }

    /**
     * @param assetId the assetId to set
     */
    public void setAssetId(Integer assetId) {
        this.assetId = assetId;
    }

    public String getPrimarySymbol() {
        return primarySymbol;
    }

    public void setPrimarySymbol(String symbol) {
        this.primarySymbol = symbol;
    }

    public LocalDate getStartDate() {
        return startDate;
    }

    public void setStartDate(LocalDate startDate) {
        this.startDate = startDate;
    }

    public LocalDate getEndDate() {
        return endDate;
    }

    public void setEndDate(LocalDate endDate) {
        this.endDate = endDate;
    }

    public String getAssetType() {
        return assetType;
    }

    public void setAssetType(String assetType) {
        this.assetType = assetType;
    }

}
