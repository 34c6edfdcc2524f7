/*
 * Describes the pa_subperiod_results_factor table and pairs it with
 * PaSubperiodResultsFactorDataGenerator. getTableDescription declares an integer report_data_id, a
 * date period_date and twenty-four float measures. getTableDataGenerator builds the matching
 * generator for a given description.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

public class PaSubperiodResultsFactorTableSchema implements TableSchemaDescription {
    @Override
    public DatabaseTableDescription getTableDescription() {
        // A new description object is built on each call. The column names are the same keys the
        // factor generator sets on every row, so renaming or adding a column here should be
        // mirrored in its setFieldValue calls.
        DatabaseTableDescription table = new DatabaseTableDescription("pa_subperiod_results_factor");

        table.addIntColumn("report_data_id");
        // The generator writes this column as a yyyy-MM-dd string.
        table.addDateColumn("period_date");
        table.addFloatColumn("total_return");
        table.addFloatColumn("cum_total_return");
        table.addFloatColumn("benchmark_return");
        table.addFloatColumn("cum_benchmark_return");
        table.addFloatColumn("active_return");
        table.addFloatColumn("cum_active_return");
        table.addFloatColumn("active_risk");
        table.addFloatColumn("cum_active_risk");
        table.addFloatColumn("factor_contrib");
        table.addFloatColumn("cum_factor_contrib");
        table.addFloatColumn("factor_risk");
        table.addFloatColumn("cum_factor_risk");
        table.addFloatColumn("specific_return_contrib");
        table.addFloatColumn("cum_specific_return_contrib");
        table.addFloatColumn("specific_risk");
        table.addFloatColumn("cum_specific_risk");
        table.addFloatColumn("market_timing");
        table.addFloatColumn("cum_market_timing");
        table.addFloatColumn("specific_return");
        table.addFloatColumn("cum_specific_return");
        table.addFloatColumn("user_total_return");
        table.addFloatColumn("cum_user_total_return");
        table.addFloatColumn("trading_effect_contrib");
        table.addFloatColumn("cum_trading_effect_contrib");

        return table;
    }

    @Override
    public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
        return new PaSubperiodResultsFactorDataGenerator(tableDescription);
    }
}
