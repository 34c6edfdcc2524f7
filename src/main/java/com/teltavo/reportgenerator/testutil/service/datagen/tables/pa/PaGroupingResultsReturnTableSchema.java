/*
 * Declares the pa_grouping_results_return table. Its columns are the report id and line number,
 * ten hierarchy levels, and portfolio, benchmark and active figures. These are followed by ten
 * classification node names, ten numbered allocation effects, the selection, interaction and total
 * effects, and begin and end weights. getTableDataGenerator pairs it with
 * PaGroupingResultsReturnDataGenerator, which fills only level_1, level_2,
 * classification_node_1_name and allocation_effect_1 of the repeated groups.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class PaGroupingResultsReturnTableSchema implements TableSchemaDescription {
   @Override
   public DatabaseTableDescription getTableDescription() {
      DatabaseTableDescription table = new DatabaseTableDescription("pa_grouping_results_return");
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
      table.addFloatColumn("portfolio_weight");
      table.addFloatColumn("portfolio_return");
      table.addFloatColumn("portfolio_contrib");
      table.addFloatColumn("benchmark_weight");
      table.addFloatColumn("benchmark_return");
      table.addFloatColumn("benchmark_contrib");
      table.addFloatColumn("active_weight");
      // The ten classification_node_N_name columns and the ten allocation_effect_N columns share
      // the numbering 1 to 10. The generator writes only the first of each, giving "Sector" as the
      // node name.
      table.addStringColumn("classification_node_1_name");
      table.addStringColumn("classification_node_2_name");
      table.addStringColumn("classification_node_3_name");
      table.addStringColumn("classification_node_4_name");
      table.addStringColumn("classification_node_5_name");
      table.addStringColumn("classification_node_6_name");
      table.addStringColumn("classification_node_7_name");
      table.addStringColumn("classification_node_8_name");
      table.addStringColumn("classification_node_9_name");
      table.addStringColumn("classification_node_10_name");
      table.addFloatColumn("allocation_effect_1");
      table.addFloatColumn("allocation_effect_2");
      table.addFloatColumn("allocation_effect_3");
      table.addFloatColumn("allocation_effect_4");
      table.addFloatColumn("allocation_effect_5");
      table.addFloatColumn("allocation_effect_6");
      table.addFloatColumn("allocation_effect_7");
      table.addFloatColumn("allocation_effect_8");
      table.addFloatColumn("allocation_effect_9");
      table.addFloatColumn("allocation_effect_10");
      table.addFloatColumn("selection_effect");
      table.addFloatColumn("interaction_effect");
      // total_effect is a column of its own; no code here derives it from the three effects above.
      table.addFloatColumn("total_effect");
      table.addFloatColumn("begin_weight");
      table.addFloatColumn("end_weight");
      return table;
   }

   @Override
   public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
      return new PaGroupingResultsReturnDataGenerator(tableDescription);
   }
}
