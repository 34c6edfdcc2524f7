/*
 * Describes the pa_factor_stats_factor table, one set of hierarchy lines per period_date, and
 * supplies the generator that fills it. getTableDescription builds a new description on each call,
 * and getTableDataGenerator wraps the given one in a PaFactorStatsFactorDataGenerator.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

/**
 * The representation of the 'pa_factor_stats_factor' table & its associated generator.
 * 
 *
 */
public class PaFactorStatsFactorTableSchema implements TableSchemaDescription {

  @Override
  public DatabaseTableDescription getTableDescription() {
    DatabaseTableDescription table = new DatabaseTableDescription("pa_factor_stats_factor");

    table.addIntColumn("report_data_id");
    // The generator supplies this as a yyyy-MM-dd string formatted with Locale.US.
    table.addDateColumn("period_date");
    table.addIntColumn("line_num");
    table.addStringColumn("level_1");
    table.addStringColumn("level_2");
    table.addStringColumn("level_3");
    table.addStringColumn("level_4");
    table.addStringColumn("level_5");
    table.addStringColumn("level_6");
    table.addStringColumn("level_7");
    table.addStringColumn("level_8");
    table.addStringColumn("level_9");
    table.addStringColumn("level_10");
    // On the generator's per-category covariance lines all four of these are null, and risk is 0.0
    // on every other line.
    table.addFloatColumn("contribution");
    table.addFloatColumn("cum_contribution");
    table.addFloatColumn("risk");
    table.addFloatColumn("exposure");

    return table;
  }

  @Override
  public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
    return new PaFactorStatsFactorDataGenerator(tableDescription);
  }

}
