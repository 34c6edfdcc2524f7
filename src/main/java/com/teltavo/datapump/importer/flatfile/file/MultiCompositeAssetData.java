/*
 * Holds one asset row's value, which is null when the row had no parseable number, together with
 * that row's original line number; the iterator creates one per row and keys it by asset name.
 */
package com.teltavo.datapump.importer.flatfile.file;

public class MultiCompositeAssetData {
    private Double assetValue;
    private Integer lineNumber;

    public MultiCompositeAssetData(Double value, Integer lineNumber) {
        this.assetValue = value;
        this.lineNumber = lineNumber;
    }

    public Double getAssetValue() {
        return assetValue;
    }
    public void setAssetValue(Double value) {
        this.assetValue = value;
    }

    public Integer getLineNumber() {
        return lineNumber;
    }

    public void setLineNumber(Integer lineNumber) {
        this.lineNumber = lineNumber;
    }


}
