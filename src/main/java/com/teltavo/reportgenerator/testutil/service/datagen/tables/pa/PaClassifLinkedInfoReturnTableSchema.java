/*
 * Describes the pa_classif_linked_info_return table, a hierarchy of lines keyed by report_data_id
 * and line_num, and supplies the generator that fills it. getTableDescription adds two int keys,
 * ten level columns, a description and five weight and return floats. It then calls
 * addAllocationEffectColumns for ten classification node names and ten allocation effects, and
 * ends with three effect floats. Of the numbered groups, PaClassifLinkedInfoReturnDataGenerator
 * sets only level_1, level_2, classification_node_1_name and allocation_effect_1.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

/**
 * The representation of the 'pa_classif_linked_info_return' table & its associated generator.
 * 
 *
 */
public class PaClassifLinkedInfoReturnTableSchema implements TableSchemaDescription {

  @Override
  public DatabaseTableDescription getTableDescription() {
    DatabaseTableDescription table = new DatabaseTableDescription("pa_classif_linked_info_return");

    table.addIntColumn("report_data_id");
    table.addIntColumn("line_num");

    // On the generator's lines, level_1 holds a sector name and level_2 an asset id such as
    // "ax_3"; a null level_2 marks a sector-level line.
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

    table.addStringColumn("description");
    table.addFloatColumn("portfolio_avg_weight");
    table.addFloatColumn("benchmark_avg_weight");
    table.addFloatColumn("active_avg_weight");
    table.addFloatColumn("portfolio_return");
    table.addFloatColumn("benchmark_return");

    // Called here so its twenty columns come after the return columns and before selection_effect.
    addAllocationEffectColumns(table);

    table.addFloatColumn("selection_effect");
    table.addFloatColumn("interaction_effect");
    table.addFloatColumn("total_effect");

    return table;
  }

  /**
   * Adds columns for allocation effect & classification node.
   * 
   * @param table the table to add the columns to.
   */
  private void addAllocationEffectColumns(DatabaseTableDescription table) {

    // add the string columns first
    table.addStringColumn("classification_node_1_name");
    // The generator leaves slots 2 to 10 unset and only names node 1, as "Sector".
    table.addStringColumn("classification_node_2_name");
    table.addStringColumn("classification_node_3_name");
    table.addStringColumn("classification_node_4_name");
    table.addStringColumn("classification_node_5_name");
    table.addStringColumn("classification_node_6_name");
    table.addStringColumn("classification_node_7_name");
    table.addStringColumn("classification_node_8_name");
    table.addStringColumn("classification_node_9_name");
    table.addStringColumn("classification_node_10_name");

    // add the float columns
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
  }

  @Override
  public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
    return new PaClassifLinkedInfoReturnDataGenerator(tableDescription);
  }

}
