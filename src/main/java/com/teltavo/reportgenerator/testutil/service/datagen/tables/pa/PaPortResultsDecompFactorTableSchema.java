/*
 * Describes the pa_port_results_decomp_factor table, which has the same id, line number and ten
 * level columns as the grouping tables followed by four float measures. It links the table to
 * PaPortResultsDecompFactorDataGenerator, which writes one row covering every column.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class PaPortResultsDecompFactorTableSchema implements TableSchemaDescription {

   @Override
   public DatabaseTableDescription getTableDescription() {
      DatabaseTableDescription table = new DatabaseTableDescription("pa_port_results_decomp_factor");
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
      table.addFloatColumn("decomposition_return");
      table.addFloatColumn("risk");
      table.addFloatColumn("information_ratio");
      table.addFloatColumn("t_stat");
      return table;
   }
   
   
   @Override
   public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
      return new PaPortResultsDecompFactorDataGenerator(tableDescription);
   }

}
