/*
 * Declares ra_factor_type_timeseries with period, report and factor type int keys plus four float
 * risk and return columns. It pairs the table with RaFactorTypeTimeseriesDataGenerator, which
 * writes exactly these seven fields.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaFactorTypeTimeseriesTableSchema implements TableSchemaDescription
{

    @Override
    public DatabaseTableDescription getTableDescription()
    {
        DatabaseTableDescription table = new DatabaseTableDescription("ra_factor_type_timeseries");
        
        table.addIntColumn("period_id");
        table.addIntColumn("report_data_id");
        table.addIntColumn("factor_type_id");
        table.addFloatColumn("risk");
        table.addFloatColumn("active_risk");
        table.addFloatColumn("factor_return");
        table.addFloatColumn("active_factor_return");
        
        return table;
    }

    @Override
    public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription)
    {
        // Each call returns a new generator for the given description.
        return new RaFactorTypeTimeseriesDataGenerator(tableDescription);
    }

}
