package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A data generator class for the 'pa_factor_stats_factor' table.
 * 
 */
public class PaFactorStatsFactorDataGenerator extends AbstractTableDataGenerator {

  /**
   * SimpleDateFormat is not thread-safe and this instance is shared by every buildReport call, so
   * one generator should not run getReportData on several threads at once. Locale.US keeps
   * period_date digits in ASCII regardless of the default locale.
   */
  private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

  public PaFactorStatsFactorDataGenerator(DatabaseTableDescription dbTable) {
    super(dbTable);
  }

  @Override
  public boolean isStatic() {
    return false;
  }

  /**
   * Per day: a Total line, a Total/Factor line, then for each factor category a category line, one
   * line per factor and a Covariance line. With categories of 3 and 4 factors that is 2 + 5 + 6 =
   * 13 rows a day; over 2 days line_num runs 1 to 26 without resetting.
   */
  @Override
  public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
    Integer numDays = (Integer)parameters.getRequired("numDays");

    // the literal values used for level 1 - 2
    String totalStr = "Total";
    String factorStr = "Factor";    
    List<ReportTableData> data = new ArrayList<ReportTableData>();

    int index = 1;

    // one set of lines per day
    for (int dayCount = 0; dayCount < numDays.intValue(); dayCount++) {
      // Dates start from the current day, so period_date changes with the run date; add() carries
      // over into the next month or year.
      Calendar periodDate = Calendar.getInstance();
      periodDate.add(Calendar.DAY_OF_YEAR, dayCount);

      // total -> total line
      data.add(buildReport(reportDataId, periodDate, index++, totalStr, null, null, null, Double
          .valueOf(getRandomPct()), Double.valueOf(getRandomPct()), Double.valueOf(0.0), null));

      // total -> factor line
      data.add(buildReport(reportDataId, periodDate, index++, totalStr, factorStr, null, null, Double
          .valueOf(getRandomPct()), Double.valueOf(getRandomPct()), Double.valueOf(0.0), null));

      // factor categories
      for (String key : factorTypes.keySet()) {
        // Category order follows factorTypes.keySet() iteration.
        data.add(buildReport(reportDataId, periodDate, index++, totalStr, factorStr, key, null, Double
            .valueOf(getRandomPct()), Double.valueOf(getRandomPct()), Double.valueOf(0.0), Double
            .valueOf(getRandomPct())));

        List<String> factors = factorTypes.get(key);

        for (String factor : factors) {
          ReportTableData report = buildReport(reportDataId, periodDate, index++, totalStr, factorStr, key,
              factor, getRandomPct(), getRandomPct(), 0.0, getRandomPct());
          data.add(report);
        }

        // each factor category has a covariance line
        data.add(buildReport(reportDataId, periodDate, index++, totalStr, factorStr, key, key + "-Covariance",
            null, null, null, null));
      }
    }

    return data;

  }

  /**
   * Builds a pa_factor_stats_factor object.
   * 
   * @param reportDataId the report id.
   * @param periodDate the date of the period.
   * @param lineNum number of the line entry.
   * @param level1 the level 1 classification. Non-nullable.
   * @param level2 the level 2 classification. Nullable.
   * @param level3 the level 3 classification. Nullable.
   * @param level4 the level 4 classification. Nullable.
   * @param contrib contribution. Nullable.
   * @param cumContrib cumulative contribution. Nullable.
   * @param risk risk. Nullable.
   * @param exposure exposure. Nullable.
   * 
   * @return the built object.
   */
  private ReportTableData buildReport(int reportDataId, Calendar periodDate, int lineNum, String level1,
      String level2,
      String level3, String level4, Double contrib, Double cumContrib, Double risk, Double exposure) {
    ReportTableData report = new ReportTableData();

    report.setFieldValue("report_data_id", reportDataId);
    report.setFieldValue("period_date", dateFormat.format(periodDate.getTime()));
    report.setFieldValue("line_num", lineNum);

    // strings 
    report.setFieldValue("level_1", level1);
    report.setFieldValue("level_2", level2);
    report.setFieldValue("level_3", level3);    
    report.setFieldValue("level_4", level4);
    // Lines here go at most four levels deep, so levels 5 to 10 are always null.
    report.setFieldValue("level_5", null);
    report.setFieldValue("level_6", null);
    report.setFieldValue("level_7", null);
    report.setFieldValue("level_8", null);
    report.setFieldValue("level_9", null);
    report.setFieldValue("level_10", null);
    
    // double values
    report.setFieldValue("contribution", contrib);
    report.setFieldValue("cum_contribution", cumContrib);
    report.setFieldValue("risk", risk);
    report.setFieldValue("exposure", exposure);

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
