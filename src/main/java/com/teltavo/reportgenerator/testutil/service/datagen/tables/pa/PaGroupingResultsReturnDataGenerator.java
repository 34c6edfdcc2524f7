/*
 * Produces one pa_grouping_results_return row per entry of the inherited sectorGroups list, all
 * under level_1 "GICS" with the sector name as level_2. Every numeric column it sets gets its own
 * getRandomPct value, so nothing ties total_effect to the allocation, selection and interaction
 * effects, or the weights to one another. Schema columns it does not set, such as level_3 onwards,
 * classification_node_2_name onwards and allocation_effect_2 onwards, are left out of each row.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

public class PaGroupingResultsReturnDataGenerator extends AbstractTableDataGenerator {
   public PaGroupingResultsReturnDataGenerator(DatabaseTableDescription dbTable) {
      super(dbTable);
   }
   
   @Override
   public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
      // The parameters argument is not read, and an empty sectorGroups yields an empty list.
      List<ReportTableData> data = new ArrayList<>();
      for(int i = 0; i < AbstractTableDataGenerator.sectorGroups.size(); i++) {
         ReportTableData report = new ReportTableData();
         report.setFieldValue("report_data_id", reportDataId);
         // line_num is the one-based list position, so the third sector gets 3.
         report.setFieldValue("line_num", i + 1);
         report.setFieldValue("level_1", "GICS");
         report.setFieldValue("level_2", sectorGroups.get(i));
         report.setFieldValue("portfolio_weight", getRandomPct());
         report.setFieldValue("portfolio_return", getRandomPct());
         report.setFieldValue("portfolio_contrib", getRandomPct());
         report.setFieldValue("benchmark_weight", getRandomPct());
         report.setFieldValue("benchmark_return", getRandomPct());
         report.setFieldValue("benchmark_contrib", getRandomPct());
         report.setFieldValue("active_weight", getRandomPct());
         report.setFieldValue("classification_node_1_name", "Sector");
         report.setFieldValue("allocation_effect_1", getRandomPct());
         report.setFieldValue("selection_effect", getRandomPct());
         report.setFieldValue("interaction_effect", getRandomPct());
         report.setFieldValue("total_effect", getRandomPct());
         report.setFieldValue("begin_weight", getRandomPct());
         report.setFieldValue("end_weight", getRandomPct());
         data.add(report);
      }
      return data;
   }
   
   @Override
   public boolean isRaGenerator() {
      return false;
   }
   
   @Override
   public boolean isFactorPaGenerator() {
      return false;
   }
   
   @Override
   public boolean isReturnsPaGenerator() {
      return true;
   }
}
