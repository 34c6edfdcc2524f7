/*
 * Declares ra_factor_timeseries with three int keys (period, report and factor) and six float
 * measures. It pairs the table with RaFactorTimeseriesDataGenerator, whose buildReportData sets
 * exactly these nine fields.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaFactorTimeseriesTableSchema implements TableSchemaDescription
{

    @Override
    public DatabaseTableDescription getTableDescription()
    {
        DatabaseTableDescription table = new DatabaseTableDescription("ra_factor_timeseries");

        table.addIntColumn("period_id");
        table.addIntColumn("report_data_id");
        table.addIntColumn("factor_id");
        table.addFloatColumn("risk");
        table.addFloatColumn("exposure");
        table.addFloatColumn("pct_of_variance");
        table.addFloatColumn("active_risk");
        table.addFloatColumn("active_exposure");
        table.addFloatColumn("active_pct_of_risk");

        return table;
    }

    @Override
    public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription)
    {
        // A new generator is returned on each call, built on the description passed in.
        return new RaFactorTimeseriesDataGenerator(tableDescription);
    }

}
