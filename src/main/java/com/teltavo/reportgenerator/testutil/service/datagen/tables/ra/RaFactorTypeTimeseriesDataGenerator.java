/*
 * Generates the rows of ra_factor_type_timeseries: one row per factor type for each of numDays
 * periods, holding random risk and return values. Unlike RaFactorTimeseriesDataGenerator, it
 * counts only the keys of factorTypes and not the factor names listed under them.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

public class RaFactorTypeTimeseriesDataGenerator extends AbstractTableDataGenerator
{

    /**
     * Constructor.
     * 
     * @param dbTable
     */
    public RaFactorTypeTimeseriesDataGenerator(DatabaseTableDescription dbTable)
    {
        super(dbTable);
    }

    @Override
    public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters)
    {
        Integer numDays = ( Integer ) parameters.getRequired("numDays");
        
        List<ReportTableData> data = new ArrayList<ReportTableData>();
        
       
        // The row count is numDays times factorTypes.size(). Three types over 4 days give 12 rows,
        // with factor_type_id 1..3 repeated in each period. A numDays of zero or less leaves the
        // list empty.
        for(int dayIndex = 0; dayIndex < numDays; dayIndex++)
        {
            // Only the map's size is used here, so factor_type_id is a 1-based position and is not
            // tied to a particular key.
            for(int factorIndex = 0; factorIndex < factorTypes.size(); factorIndex++)
            {
                ReportTableData report = new ReportTableData();
                
                report.setFieldValue("period_id", dayIndex+1);
                report.setFieldValue("report_data_id", reportDataId);
                report.setFieldValue("factor_type_id", factorIndex+1);
                report.setFieldValue("risk", getRandomDoubleValue());
                report.setFieldValue("active_risk", getRandomDoubleValue());
                report.setFieldValue("factor_return", getRandomDoubleValue());
                report.setFieldValue("active_factor_return", getRandomDoubleValue());
                
                data.add(report);
            }
        }
        
        return data;
    }

    @Override
    public boolean isRaGenerator()
    {
        return true;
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
