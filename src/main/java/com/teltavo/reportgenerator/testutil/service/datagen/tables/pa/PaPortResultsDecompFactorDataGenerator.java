package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

public class PaPortResultsDecompFactorDataGenerator extends AbstractTableDataGenerator {
   public PaPortResultsDecompFactorDataGenerator(DatabaseTableDescription dbTable) {
      super(dbTable);
   }
   
   @Override
   public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
      List<ReportTableData> data = new ArrayList<>();
      ReportTableData report = new ReportTableData();
      report.setFieldValue("report_data_id", reportDataId);
      report.setFieldValue("line_num", 1);
      report.setFieldValue("level_1", "GICS");
      report.setFieldValue("level_2", "Level 1");
      // Unlike the grouping generators, which store null in unused levels, this one gives levels 3
      // to 10 the empty string.
      report.setFieldValue("level_3", "");
      report.setFieldValue("level_4", "");
      report.setFieldValue("level_5", "");
      report.setFieldValue("level_6", "");
      report.setFieldValue("level_7", "");
      report.setFieldValue("level_8", "");
      report.setFieldValue("level_9", "");
      report.setFieldValue("level_10", "");
      report.setFieldValue("decomposition_return", getRandomDoubleValue());
      report.setFieldValue("risk", getRandomDoubleValue());
      report.setFieldValue("information_ratio", getRandomDoubleValue());
      report.setFieldValue("t_stat", getRandomDoubleValue());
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
      return false;
   }
}
