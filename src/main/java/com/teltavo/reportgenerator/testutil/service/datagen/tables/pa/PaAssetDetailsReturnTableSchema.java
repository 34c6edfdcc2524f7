/*
 * Describes the pa_asset_details_return table column by column and supplies the generator that
 * fills it. getTableDescription builds a new description on each call, and getTableDataGenerator
 * wraps the description it receives in a PaAssetDetailsReturnDataGenerator.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

/**
 * The representation of the 'pa_asset_details_return' table & its associated generator.
 * 
 *
 */
public class PaAssetDetailsReturnTableSchema implements TableSchemaDescription {

  @Override
  public DatabaseTableDescription getTableDescription() {
    DatabaseTableDescription table = new DatabaseTableDescription("pa_asset_details_return");

    // Each name here must match a key set in PaAssetDetailsReturnDataGenerator.getReportData; that
    // method fills all nineteen of these columns.
    table.addIntColumn("report_data_id");
    table.addStringColumn("teltavo_id");
    table.addStringColumn("asset_symbol");
    table.addStringColumn("name");
    table.addStringColumn("classification_node");
    table.addBooleanColumn("changed");
    table.addFloatColumn("total_return");
    table.addFloatColumn("portfolio_weight");
    table.addFloatColumn("portfolio_contrib");
    table.addFloatColumn("benchmark_weight");
    table.addFloatColumn("benchmark_contrib");
    table.addFloatColumn("active_weight");
    table.addFloatColumn("active_contrib");    
    table.addFloatColumn("selection_effect");
    table.addFloatColumn("hit_rate");
    table.addFloatColumn("captured_return");
    table.addIntColumn("num_period_in_portfolio");
    table.addStringColumn("top_or_bottom_asset");
    table.addFloatColumn("relative_return");

    return table;
  }

  @Override
  public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
    // A new generator is built per call, so callers do not share generator instances through this
    // schema.
    return new PaAssetDetailsReturnDataGenerator(tableDescription);
  }

}
