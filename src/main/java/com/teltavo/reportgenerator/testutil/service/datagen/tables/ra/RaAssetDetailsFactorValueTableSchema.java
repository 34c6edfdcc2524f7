/*
 * Describes ra_asset_details_factor_value as three int key columns plus a float exposure column.
 * It pairs the table with RaAssetDetailsFactorValueDataGenerator, whose rows set exactly these
 * four fields.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaAssetDetailsFactorValueTableSchema implements TableSchemaDescription
{

    @Override
    public DatabaseTableDescription getTableDescription()
    {
        DatabaseTableDescription table = new DatabaseTableDescription("ra_asset_details_factor_value");
        
        table.addIntColumn("asset_details_id");
        table.addIntColumn("report_data_id");
        table.addIntColumn("factor_id");
        table.addFloatColumn("exposure");
        
        return table;
    }

    @Override
    public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription)
    {
        // The field names that the generator sets must match the column names declared in
        // getTableDescription.
        return new RaAssetDetailsFactorValueDataGenerator(tableDescription);
    }

}
