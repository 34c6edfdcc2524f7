package com.teltavo.datacontroller;

/**
 * Parameters of {@link SingleFileDataLoader}: where the flat file is, the base currency, and the
 * name under which the file's factor risk model is kept.
 */
public class SingleFlatFileImportParameters {
    private String baseCurrency;
    private String basepath;
    private String singleFileName;
    private String riskModelId;

    public String getBaseCurrency() {
        return baseCurrency;
    }

    /**
     * ISO code of the currency the risk model is in.
     */
    public void setBaseCurrency(String baseCurrency) {
        this.baseCurrency = baseCurrency;
    }

    public String getBasepath() {
        return basepath;
    }

    /**
     * Folder of the file; a relative path is resolved against the working directory.
     */
    public void setBasepath(String basepath) {
        this.basepath = basepath;
    }

    public String getSingleFileName() {
        return singleFileName;
    }

    public void setSingleFileName(String singleFileName) {
        this.singleFileName = singleFileName;
    }

    public String getRiskModelId() {
        return riskModelId;
    }

    public void setRiskModelId(String riskModelId) {
        this.riskModelId = riskModelId;
    }
}
