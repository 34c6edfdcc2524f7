/*
 * Generates the rows of ra_factor_timeseries. For each of numDays periods, it walks every factor
 * name of every type in the inherited factorTypes map and builds one row of random risk and
 * exposure values. The running factor index spans all types, so factor_id numbers the factors
 * across the whole map rather than within each type.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

public class RaFactorTimeseriesDataGenerator extends AbstractTableDataGenerator
{

    /**
     * Constructor.
     * 
     * @param dbTable
     */
    public RaFactorTimeseriesDataGenerator(DatabaseTableDescription dbTable)
    {
        super(dbTable);
    }

    @Override
    public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters)
    {
        Integer numDays = ( Integer ) parameters.getRequired("numDays");
        
        List<ReportTableData> data = new ArrayList<ReportTableData>();
        
        // Produces numDays times the total number of factor names. Two types holding 3 and 2 names
        // over 2 days give 10 rows, with factor_id 1..5 in each period. A numDays of zero or less
        // returns an empty list.
        for(int dayIndex = 0; dayIndex < numDays; dayIndex++)
        {
            // Reset for each day, so every period numbers its factors from 1 again, in the order
            // the map's key set is iterated.
            int factorIndex = 0;
            
            for(String key : factorTypes.keySet())
            {
                List<String> factors = factorTypes.get(key);
                
                for(String factorName : factors)
                {
                    data.add(buildReportData(dayIndex, reportDataId, factorIndex++));
                }
            }
        }
        
        return data;
    }

    /**
     * period_id and factor_id are the 0-based loop indexes shifted to start at 1.
     */
    private ReportTableData buildReportData(int dayIndex, int reportDataId, int factorIndex)
    {
        ReportTableData report = new ReportTableData();

        report.setFieldValue("period_id", dayIndex + 1);
        report.setFieldValue("report_data_id", reportDataId);
        report.setFieldValue("factor_id", factorIndex + 1);
        report.setFieldValue("risk", getRandomDoubleValue());
        report.setFieldValue("exposure", getRandomDoubleValue());
        report.setFieldValue("pct_of_variance", getRandomPct());
        report.setFieldValue("active_risk", getRandomDoubleValue());
        report.setFieldValue("active_exposure", getRandomDoubleValue());
        report.setFieldValue("active_pct_of_risk", getRandomPct());

        return report;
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
