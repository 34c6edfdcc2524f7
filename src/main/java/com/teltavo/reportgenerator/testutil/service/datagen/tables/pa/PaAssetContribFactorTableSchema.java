/*
 * Describes the pa_asset_contrib_factor table column by column and hands out the generator that
 * fills it. getTableDescription builds a fresh description with one int key column, five string
 * columns, eleven float columns and a trailing int counter. getTableDataGenerator wraps whatever
 * description it is given in a PaAssetContribFactorDataGenerator.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

/**
 * The representation of the 'pa_asset_contrib_factor' table & its associated generator.
 * 
 *
 */
public class PaAssetContribFactorTableSchema implements TableSchemaDescription {

  @Override
  public DatabaseTableDescription getTableDescription() {
    DatabaseTableDescription table = new DatabaseTableDescription("pa_asset_contrib_factor");

    // These names are the keys the generator passes to setFieldValue, so renaming a column here
    // needs the same change in PaAssetContribFactorDataGenerator.
    table.addIntColumn("report_data_id");
    table.addStringColumn("teltavo_id");
    table.addStringColumn("asset_symbol");
    table.addStringColumn("name");
    table.addStringColumn("industry");
    table.addStringColumn("sector");
    table.addFloatColumn("total_return");
    table.addFloatColumn("avg_portfolio_weight");
    table.addFloatColumn("avg_benchmark_weight");
    table.addFloatColumn("avg_active_weight");
    table.addFloatColumn("total_contrib");
    table.addFloatColumn("active_contrib");
    table.addFloatColumn("market_contrib");
    table.addFloatColumn("stock_selection_contrib");
    table.addFloatColumn("style_contrib");
    table.addFloatColumn("industry_contrib");
    table.addFloatColumn("hit_rate");
    table.addIntColumn("num_period_in_portfolio");

    return table;
  }

  @Override
  public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
    return new PaAssetContribFactorDataGenerator(tableDescription);
  }
}
