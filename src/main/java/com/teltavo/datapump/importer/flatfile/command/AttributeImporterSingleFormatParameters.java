/*
 * Holds the settings for importing one attribute from a flat file: its name and description, a
 * base currency code, a reference value file with its currency code and type, a portfolio import
 * format, and a cash balance currency code. The file path, unit type, date, tags and resolution
 * flags that the parser also reads are inherited from the base parameters class. getInstance fills
 * a new instance from a string multimap through the inherited fromStringMultimap. Every field is a
 * plain mutable property; no validation happens here.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.model.account.ReferenceValueType;
import com.google.common.collect.Multimap;

public class AttributeImporterSingleFormatParameters extends AttributeImporterBaseParameters
{
    /**
     * The parse command rejects a null or empty value, and uses this value unprefixed as the new
     * attribute's name.
     */
    private String dataName;
    /**
     * Passed straight into Attribute.getInstance as the attribute's description.
     */
    private String dataDescription;
    private String baseCurrencyCode;
    private String referenceValueFilePath;
    private String referenceValueCurrencyCode;
    private ReferenceValueType referenceValueType;
    private PortfolioImporterParameters.PortfolioImportFormat fileType;
    private String cashBalanceCurrencyCode;
    
    /**
     * The inherited fromStringMultimap fills the instance passed to it, and its result is cast
     * back to this class.
     */
    public static AttributeImporterSingleFormatParameters getInstance(Multimap<String, String> map)
    {
        AttributeImporterSingleFormatParameters params = new AttributeImporterSingleFormatParameters();
        return (AttributeImporterSingleFormatParameters) params.fromStringMultimap(map, params);
    }

    public String getDataName()
    {
        return dataName;
    }

    public void setDataName(String name)
    {
        this.dataName = name;
    }

    public String getDataDescription()
    {
        return dataDescription;
    }

    public void setDataDescription(String dataDescription)
    {
        this.dataDescription = dataDescription;
    }

    public String getBaseCurrencyCode()
    {
        return baseCurrencyCode;
    }

    public void setBaseCurrencyCode(String baseCurrencyCode)
    {
        this.baseCurrencyCode = baseCurrencyCode;
    }

    public String getReferenceValueFilePath()
    {
        return referenceValueFilePath;
    }

    public void setReferenceValueFilePath(String referenceValueFilePath)
    {
        this.referenceValueFilePath = referenceValueFilePath;
    }

    public String getReferenceValueCurrencyCode()
    {
        return referenceValueCurrencyCode;
    }

    public void setReferenceValueCurrencyCode(String referenceValueCurrencyCode)
    {
        this.referenceValueCurrencyCode = referenceValueCurrencyCode;
    }

    public ReferenceValueType getReferenceValueType()
    {
        return referenceValueType;
    }

    public void setReferenceValueType(ReferenceValueType referenceValueType)
    {
        this.referenceValueType = referenceValueType;
    }

    public PortfolioImporterParameters.PortfolioImportFormat getFileType()
    {
        return fileType;
    }
    
    public void setFileType(PortfolioImporterParameters.PortfolioImportFormat fileType)
    {
        this.fileType = fileType;
    }

    public String getCashBalanceCurrencyCode()
    {
        return cashBalanceCurrencyCode;
    } 
    
    public void setCashBalanceCurrencyCode(String cashBalanceCurrencyCode)
    {
        this.cashBalanceCurrencyCode = cashBalanceCurrencyCode;
    }  
   
}
