/*
 * Describes the pa_portfolio_results table, a per-report summary with no line_num or level
 * columns, and supplies PaPortfolioResultsDataGenerator to fill it with one row. Asset counts are
 * int columns, and every return, risk, ratio, weight and effect is a float column. The generator
 * sets each of these names with the same spelling, including the mixed-case overwt_contrib_IR and
 * underwt_contrib_IR.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableDataGenerator;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.TableSchemaDescription;

/**
 * Schema description for the pa_portfolio_results table.
 */
public class PaPortfolioResultsTableSchema implements TableSchemaDescription {
   @Override
   public DatabaseTableDescription getTableDescription() {
      DatabaseTableDescription table = new DatabaseTableDescription("pa_portfolio_results");
      // report_data_id is the only identifying column, so rows can be told apart only by report
      // id.
      table.addIntColumn("report_data_id");
      table.addFloatColumn("portfolio_return");
      table.addFloatColumn("portfolio_risk");
      table.addIntColumn("portfolio_begin_num_assets");
      table.addIntColumn("portfolio_end_num_assets");
      table.addFloatColumn("benchmark_return");
      table.addFloatColumn("benchmark_risk");
      table.addIntColumn("benchmark_begin_num_assets");
      table.addIntColumn("benchmark_end_num_assets");
      table.addFloatColumn("active_return");
      table.addFloatColumn("active_risk");
      table.addFloatColumn("active_information_ratio");
      table.addFloatColumn("active_t_stat");
      table.addIntColumn("active_begin_num_assets");
      table.addIntColumn("active_end_num_assets");
      table.addFloatColumn("overwt_contrib_return");
      table.addFloatColumn("overwt_contrib_risk");
      table.addFloatColumn("overwt_contrib_IR");
      table.addFloatColumn("overwt_contrib_t_stat");
      table.addFloatColumn("underwt_contrib_return");
      table.addFloatColumn("underwt_contrib_risk");
      table.addFloatColumn("underwt_contrib_IR");
      table.addFloatColumn("underwt_contrib_t_stat");
      table.addFloatColumn("factor_contribution");
      table.addFloatColumn("specific_return_contribution");
      table.addFloatColumn("risk_free_rate");
      // The four *_num_assets columns from here on are counts the generator draws with
      // getRandomInt(1, numAssets). The begin and end counts above, by contrast, equal numAssets
      // exactly.
      table.addIntColumn("outperform_num_assets");
      table.addFloatColumn("outperform_avg_por_weight");
      table.addIntColumn("underperform_num_assets");
      table.addFloatColumn("underperform_avg_por_weight");
      table.addIntColumn("pos_rel_contrib_num_assets");
      table.addFloatColumn("pos_rel_contrib_avg_por_weight");
      table.addIntColumn("neg_rel_contrib_num_assets");
      table.addFloatColumn("neg_rel_contrib_avg_por_weight");
      table.addFloatColumn("portfolio_user_return");
      table.addFloatColumn("portfolio_user_risk");
      table.addFloatColumn("trading_effect");
      return table;
   }

   @Override
   public TableDataGenerator getTableDataGenerator(DatabaseTableDescription tableDescription) {
      return new PaPortfolioResultsDataGenerator(tableDescription);
   }
}
