/*
 * Builds the synthetic rows of the pa_grouping_results_factor table for one report as a fixed
 * hierarchy. The rows run from a Total row and a Total/Factor row, through one block per entry of
 * the inherited factorTypes map, to a closing Total/Specific row. getReportData writes the outer
 * rows and passes the running line number to buildFactorTypeData, which appends each block and
 * returns the next free number, so line_num stays consecutive from 1. Every row goes through
 * buildReport, which sets all eighteen columns by name and leaves level_5 to level_10 null.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

public class PaGroupingResultsFactorDataGenerator extends AbstractTableDataGenerator {
   public PaGroupingResultsFactorDataGenerator(DatabaseTableDescription dbTable) {
      super(dbTable);
   }
   
   @Override
   public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
      // line_num starts at 1 and is post-incremented for each row. With one factor type holding
      // two factors, the rows are numbered 1 to 7: the block takes 3 to 6 and the Specific row
      // takes 7.
      int index = 1;
      List<ReportTableData> data = new ArrayList<>();
      
      String totalStr = "Total";
      String factorStr = "Factor";
      data.add(buildReport(reportDataId, index++, totalStr, null, null, null, getRandomPct(), getRandomPct(), null, getRandomPct(), null, getRandomPct()));
      data.add(buildReport(reportDataId, index++, totalStr, factorStr, null, null, getRandomPct(), getRandomPct(), null, getRandomPct(), null, getRandomPct()));
      // The returned index must replace the local one; otherwise the Specific row would reuse a
      // number already taken inside the factor blocks.
      index = buildFactorTypeData(reportDataId, data, index);
      data.add(buildReport(reportDataId, index++, totalStr, "Specific", null, null, getRandomPct(), getRandomPct(), null, getRandomPct(), null, getRandomPct()));
      
      return data;
   }

   private int buildFactorTypeData(int reportDataId, List<ReportTableData> data, int index) {
      String totalStr = "Total";
      String factorStr = "Factor";
      int newIndex = index;
      // Each key yields a header row, one row per listed factor and a "<key>-Covariance" row, so a
      // key with n factors adds n + 2 rows. An empty factor list still adds the header and
      // covariance rows.
      for(String key : AbstractTableDataGenerator.factorTypes.keySet()) {
         data.add(buildReport(reportDataId, newIndex++, totalStr, factorStr, key, null, getRandomPct(), null, null, getRandomPct(), getRandomPct(), getRandomPct()));
         List<String> factors = AbstractTableDataGenerator.factorTypes.get(key);
         for(String factor : factors) {
            ReportTableData report = buildReport(reportDataId, newIndex++, totalStr, factorStr, key, factor, getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct(), getRandomPct());
            data.add(report);
         }
         data.add(buildReport(reportDataId, newIndex++, totalStr, factorStr, key, key + "-Covariance", getRandomPct(), null, null, getRandomPct(), getRandomPct(), getRandomPct()));
      } 
      return newIndex;
   }

   /**
    * contrib and risk are primitive doubles, so every row gets a value for them. The Double
    * parameters take null where a row has no value: hit rate is filled only on individual factor
    * rows, average exposure is missing on header and covariance rows, and information ratio is
    * missing on the three outer rows.
    */
   private ReportTableData buildReport(int reportDataId, int lineNum, String level1, String level2, String level3, String level4, double contrib, Double avgExp, Double hitRate, double risk, Double ir, Double tStat) {
      ReportTableData report = new ReportTableData();
      report.setFieldValue("report_data_id", reportDataId);
      report.setFieldValue("line_num", lineNum);
      report.setFieldValue("level_1", level1);
      report.setFieldValue("level_2", level2);
      report.setFieldValue("level_3", level3);
      report.setFieldValue("level_4", level4);
      report.setFieldValue("level_5", null);
      report.setFieldValue("level_6", null);
      report.setFieldValue("level_7", null);
      report.setFieldValue("level_8", null);
      report.setFieldValue("level_9", null);
      report.setFieldValue("level_10", null);
      report.setFieldValue("contribution", contrib);
      report.setFieldValue("avg_wtd_exp", avgExp);
      report.setFieldValue("hit_rate", hitRate);
      report.setFieldValue("information_ratio", ir);
      report.setFieldValue("risk", risk);
      report.setFieldValue("t_stat", tStat);
      return report;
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
      return false;
   }
}
