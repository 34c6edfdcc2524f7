package com.teltavo.datapump.importer.derby.command;

import com.teltavo.datacontroller.enums.EncryptionType;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

/**
 * Parameter object for Importer commands that import factor risk model data.
 */
public class FactorRiskModelImporterParameters extends AbstractTeltavoDataImporterParameters
{

    private List<String> factorRiskmodels;
    /**
     * Defaults to HIDE_VALUE. The command substitutes HIDE_VALUE only if this has been set to
     * null.
     */
    private String encryptionTypeName = EncryptionType.HIDE_VALUE.getName();

    /**Generates {@link FactorRiskModelImporterParameters} object from the multimap
     * 
     * @param map
     * @return
     */
    public static FactorRiskModelImporterParameters getInstance(Multimap<String, String> map)
    {
        FactorRiskModelImporterParameters params = new FactorRiskModelImporterParameters();
        // A new instance is populated from the map, so each call yields independent parameters.
        return (FactorRiskModelImporterParameters) params.fromStringMultimap(map, params);
    }

    public List<String> getFactorRiskModels()
    {
        // Never returns null, so callers can iterate without a null check. When the list has not
        // been set, an empty list is returned.
        if (factorRiskmodels == null)
        {
            return Collections.emptyList();
        }

        return factorRiskmodels;
    }

    public void setFactorRiskModels(List<String> factorRiskmodels)
    {
        this.factorRiskmodels = factorRiskmodels;
    }

    /**
     * @return the name of the encryption type
     */
    public String getEncryptionTypeName()
    {
        return encryptionTypeName;
    }

    /**
     * sets the name of the encryption type, which will be converted into an EncryptionType object when
     * it is used.
     */
    public void setEncryptionTypeName(String name)
    {
        this.encryptionTypeName = name;

    }

}
