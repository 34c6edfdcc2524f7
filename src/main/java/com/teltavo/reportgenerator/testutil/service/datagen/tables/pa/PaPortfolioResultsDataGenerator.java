/*
 * Generates the single pa_portfolio_results row for a report; this is the only table here without
 * a line_num column. The asset count comes from the required numAssets parameter and is copied
 * unchanged into all six begin and end counts for portfolio, benchmark and active. The four
 * outperform, underperform and relative-contribution counts are each drawn separately with
 * getRandomInt(1, numAssets). Returns, risks, weights and effects are independent random values,
 * so no column is derived from another; for example, active_return is not portfolio minus
 * benchmark return. It flags itself as both a factor and a returns PA generator.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

public class PaPortfolioResultsDataGenerator extends AbstractTableDataGenerator {
   public PaPortfolioResultsDataGenerator(DatabaseTableDescription dbTable) {
      super(dbTable);
   }

   @Override
   public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {      
      // The cast requires the parameter to be stored as an Integer; any other type throws
      // ClassCastException here, before any row is built.
      Integer numAssets = (Integer) parameters.getRequired("numAssets");
      List<ReportTableData> data = new ArrayList<>();
      ReportTableData report = new ReportTableData();
      report.setFieldValue("report_data_id", reportDataId);
      report.setFieldValue("portfolio_return", getRandomPct());
      report.setFieldValue("portfolio_risk", getRandomPct());
      report.setFieldValue("portfolio_begin_num_assets", numAssets);
      report.setFieldValue("portfolio_end_num_assets", numAssets);
      report.setFieldValue("benchmark_return", getRandomPct());
      report.setFieldValue("benchmark_risk", getRandomPct());
      report.setFieldValue("benchmark_begin_num_assets", numAssets);
      report.setFieldValue("benchmark_end_num_assets", numAssets);
      report.setFieldValue("active_return", getRandomPct());
      report.setFieldValue("active_risk", getRandomPct());
      // Ratio, t-stat and contribution columns draw from getRandomDoubleValue, while returns,
      // risks and weights draw from getRandomPct.
      report.setFieldValue("active_information_ratio", getRandomDoubleValue());
      report.setFieldValue("active_t_stat", getRandomDoubleValue());
      report.setFieldValue("active_begin_num_assets", numAssets);
      report.setFieldValue("active_end_num_assets", numAssets);
      report.setFieldValue("overwt_contrib_return", getRandomDoubleValue());
      report.setFieldValue("overwt_contrib_risk", getRandomDoubleValue());
      report.setFieldValue("overwt_contrib_IR", getRandomDoubleValue());
      report.setFieldValue("overwt_contrib_t_stat", getRandomDoubleValue());
      report.setFieldValue("underwt_contrib_return", getRandomDoubleValue());
      report.setFieldValue("underwt_contrib_risk", getRandomDoubleValue());
      report.setFieldValue("underwt_contrib_IR", getRandomDoubleValue());
      report.setFieldValue("underwt_contrib_t_stat", getRandomDoubleValue());
      report.setFieldValue("factor_contribution", getRandomDoubleValue());
      report.setFieldValue("specific_return_contribution", getRandomDoubleValue());
      report.setFieldValue("risk_free_rate", getRandomDoubleValue());
      // Each count is drawn on its own. With numAssets 10, outperform and underperform could come
      // out as 8 and 7, adding up to more than the portfolio holds.
      report.setFieldValue("outperform_num_assets", getRandomInt(1, numAssets));
      report.setFieldValue("outperform_avg_por_weight", getRandomPct());
      report.setFieldValue("underperform_num_assets", getRandomInt(1, numAssets));
      report.setFieldValue("underperform_avg_por_weight", getRandomPct());
      report.setFieldValue("pos_rel_contrib_num_assets", getRandomInt(1, numAssets));
      report.setFieldValue("pos_rel_contrib_avg_por_weight", getRandomPct());
      report.setFieldValue("neg_rel_contrib_num_assets", getRandomInt(1, numAssets));
      report.setFieldValue("neg_rel_contrib_avg_por_weight", getRandomPct());
      report.setFieldValue("portfolio_user_return", getRandomPct());
      report.setFieldValue("portfolio_user_risk", getRandomPct());
      report.setFieldValue("trading_effect", getRandomPct());
      data.add(report);
      return data;
   }
   
   @Override
   public boolean isRaGenerator() {
      return false;
   }
   
   @Override
   public boolean isFactorPaGenerator() {
      return true;
   }
   
   @Override
   public boolean isReturnsPaGenerator() {
      return true;
   }
}
