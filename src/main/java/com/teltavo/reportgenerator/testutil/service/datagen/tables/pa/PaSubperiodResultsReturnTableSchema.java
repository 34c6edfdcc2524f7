/*
 * Describes the pa_subperiod_results_return table and pairs it with
 * PaSubperiodResultsReturnDataGenerator. getTableDescription declares an integer report_data_id
 * and a date period_date. It then adds fourteen float return and effect columns, ten string
 * classification-name columns and twenty float allocation columns, one period and one cumulative
 * for each of ten levels. getTableDataGenerator builds the matching generator for a given
 * description.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class PaSubperiodResultsReturnTableSchema implements TableSchemaDescription {
    @Override
    public DatabaseTableDescription getTableDescription() {
        // A new description object is built on each call. Its column names are the keys the return
        // generator sets, so changes here should be mirrored there.
        DatabaseTableDescription table = new DatabaseTableDescription("pa_subperiod_results_return");

        table.addIntColumn("report_data_id");
        // The generator fills this date column with a yyyy-MM-dd string.
        table.addDateColumn("period_date");
        table.addFloatColumn("portfolio_user_return");
        table.addFloatColumn("cum_portfolio_user_return");
        table.addFloatColumn("portfolio_return");
        table.addFloatColumn("cum_portfolio_return");
        table.addFloatColumn("trading_effect");
        table.addFloatColumn("cum_trading_effect");
        table.addFloatColumn("benchmark_return");
        table.addFloatColumn("cum_benchmark_effect");
        table.addFloatColumn("selection_effect");
        table.addFloatColumn("cum_selection_effect");
        table.addFloatColumn("interaction_effect");
        table.addFloatColumn("cum_interaction_effect");
        table.addFloatColumn("total_effect");
        table.addFloatColumn("cum_total_effect");
        // Ten name columns exist, but the generator fills only levels 1 and 2 and writes empty
        // strings to the rest.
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
        // Allocation columns come in period and cumulative pairs for levels 1 to 10. The generator
        // gives random values to levels 1 and 2 and null to levels 3 to 10.
        table.addFloatColumn("allocation_effect_1");
        table.addFloatColumn("cum_allocation_effect_1");
        table.addFloatColumn("allocation_effect_2");
        table.addFloatColumn("cum_allocation_effect_2");
        table.addFloatColumn("allocation_effect_3");
        table.addFloatColumn("cum_allocation_effect_3");
        table.addFloatColumn("allocation_effect_4");
        table.addFloatColumn("cum_allocation_effect_4");
        table.addFloatColumn("allocation_effect_5");
        table.addFloatColumn("cum_allocation_effect_5");
        table.addFloatColumn("allocation_effect_6");
        table.addFloatColumn("cum_allocation_effect_6");
        table.addFloatColumn("allocation_effect_7");
        table.addFloatColumn("cum_allocation_effect_7");
        table.addFloatColumn("allocation_effect_8");
        table.addFloatColumn("cum_allocation_effect_8");
        table.addFloatColumn("allocation_effect_9");
        table.addFloatColumn("cum_allocation_effect_9");
        table.addFloatColumn("allocation_effect_10");
        table.addFloatColumn("cum_allocation_effect_10");

        return table;
    }

    @Override
    public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
        return new PaSubperiodResultsReturnDataGenerator(tableDescription);
    }
}
