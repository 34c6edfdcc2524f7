/*
 * Produces the lookup rows of ra_factor_types: one row per key of the inherited factorTypes map,
 * with ids counted up from a caller-supplied start. It marks itself static and returns false for
 * all three report-family flags. Its rows carry no report_data_id.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

public class RaFactorTypesDataGenerator extends AbstractTableDataGenerator
{

    /**
     * Constructor.
     * 
     * @param dbTable
     */
    public RaFactorTypesDataGenerator(DatabaseTableDescription dbTable)
    {
        super(dbTable);
    }

    @Override
    public boolean isStatic()
    {
        return true;
    }
    
    @Override
    public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters)
    {
        Integer startingOffset = ( Integer ) parameters.getRequired("factorTypesStartingId");
        
        // Ids rise by one per key from this offset; a start of 100 with three types gives 100, 101
        // and 102.
        int index = startingOffset.intValue();
        
        List<ReportTableData> data = new ArrayList<ReportTableData>();

        for(String key : factorTypes.keySet())
        {
            ReportTableData factorType = new ReportTableData();

            factorType.setFieldValue("factor_type_id", index++);
            factorType.setFieldValue("name", key);
            // The type key is stored as both the name and the description.
            factorType.setFieldValue("description", key);

            data.add(factorType);
        }

        return data;
    }

    @Override
    public boolean isRaGenerator()
    {
        return false;
    }

    @Override
    public boolean isFactorPaGenerator()
    {
        return false;
    }

    @Override
    public boolean isReturnsPaGenerator()
    {
        return false;
    }

}
