/*
 * Declares the pa_grouping_results_factor table layout (two int key columns, ten string level
 * columns and six float measures) and pairs it with PaGroupingResultsFactorDataGenerator, whose
 * rows set values under these same column names.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class PaGroupingResultsFactorTableSchema implements TableSchemaDescription {

   @Override
   public DatabaseTableDescription getTableDescription() {
      // The generator sets a value for every column listed here, storing null in level_5 to
      // level_10.
      DatabaseTableDescription table = new DatabaseTableDescription("pa_grouping_results_factor");
      table.addIntColumn("report_data_id");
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
      table.addFloatColumn("contribution");
      table.addFloatColumn("avg_wtd_exp");
      table.addFloatColumn("hit_rate");
      table.addFloatColumn("information_ratio");
      table.addFloatColumn("risk");
      table.addFloatColumn("t_stat");
      return table;
   }

   @Override
   public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
      return new PaGroupingResultsFactorDataGenerator(tableDescription);
   }

}
