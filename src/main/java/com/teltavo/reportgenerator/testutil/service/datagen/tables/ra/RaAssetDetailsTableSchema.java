/*
 * Declares the ra_asset_details table: id and report columns, text identifiers, two flag columns,
 * a long run of float measures, three int name counts and text classification columns.
 * getTableDataGenerator pairs it with RaAssetDetailsDataGenerator. That generator's buildReport
 * sets a value under each of these column names, in the same order.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.ra;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class RaAssetDetailsTableSchema implements TableSchemaDescription
{

    @Override
    public DatabaseTableDescription getTableDescription()
    {
        // Column names here are the keys the generator's rows are filled by. Renaming one
        // therefore needs the same change in buildReport.
        DatabaseTableDescription table = new DatabaseTableDescription("ra_asset_details");
        
        table.addIntColumn("asset_details_id");
        table.addIntColumn("report_data_id");
        table.addStringColumn("teltavo_id");
        table.addStringColumn("symbol");
        table.addStringColumn("description");
        // Declared as boolean, while the generator stores the integers 1 or 0 in these two
        // columns.
        table.addBooleanColumn("is_benchmark");
        table.addBooleanColumn("is_composite");
        table.addFloatColumn("alpha");
        table.addFloatColumn("beta");
        table.addFloatColumn("price");
        table.addFloatColumn("shares");
        table.addFloatColumn("adjusted_shares");
        table.addFloatColumn("long_shares");
        table.addFloatColumn("adjusted_long_shares");
        table.addFloatColumn("short_shares");
        table.addFloatColumn("adjusted_short_shares");
        table.addFloatColumn("long_value_curr");
        table.addFloatColumn("short_value_curr");
        table.addFloatColumn("net_value_curr");
        table.addFloatColumn("active_value_curr");
        table.addFloatColumn("benchmark_value_curr");
        table.addFloatColumn("net_weight");
        table.addFloatColumn("long_weight");
        table.addFloatColumn("short_weight");
        table.addFloatColumn("active_weight");
        table.addFloatColumn("benchmark_weight");
        table.addFloatColumn("mctr");
        table.addFloatColumn("mcar");
        table.addFloatColumn("pct_of_risk");
        table.addFloatColumn("pct_of_active_risk");
        table.addFloatColumn("adjusted_pct_of_risk");
        table.addFloatColumn("adjusted_pct_of_active_risk");
        table.addFloatColumn("implied_alpha");
        table.addFloatColumn("predicted_beta");
        table.addFloatColumn("alpha_factor_exposure");
        // These are the only int measure columns, and the generator fills all three with the
        // length of the row's block.
        table.addIntColumn("net_name_count");
        table.addIntColumn("long_name_count");
        table.addIntColumn("short_name_count");
        table.addFloatColumn("net_exposure_curr");
        table.addFloatColumn("net_exposure_pct");
        table.addFloatColumn("active_exposure_curr");
        table.addFloatColumn("active_exposure_pct");
        table.addFloatColumn("benchmark_exposure_curr");
        table.addFloatColumn("benchmark_exposure_pct");
        table.addFloatColumn("long_exposure_curr");
        table.addFloatColumn("long_exposure_pct");
        table.addFloatColumn("short_exposure_curr");
        table.addFloatColumn("short_exposure_pct");
        // The generator fills these four text columns with the same literal values on every row.
        table.addStringColumn("industry");
        table.addStringColumn("sector");
        table.addStringColumn("country");
        table.addStringColumn("currency");
        table.addFloatColumn("total_risk_pct");
        table.addFloatColumn("specific_risk_pct");
        table.addFloatColumn("mcfr");
        table.addFloatColumn("mcafr");
        table.addFloatColumn("pct_of_factor_risk");
        table.addFloatColumn("pct_of_active_factor_risk");
        table.addFloatColumn("mcsr");
        table.addFloatColumn("mcasr");
        table.addFloatColumn("pct_of_specific_risk");
        table.addFloatColumn("pct_of_active_specific_risk");
        
        return table;
    }

    @Override
    public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription)
    {
        // Each call returns a new generator bound to the description it is given.
        return new RaAssetDetailsDataGenerator(tableDescription);
    }

}
