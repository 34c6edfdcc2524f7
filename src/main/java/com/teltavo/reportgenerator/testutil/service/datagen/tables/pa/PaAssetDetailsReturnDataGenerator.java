/*
 * Produces one synthetic row per asset for the pa_asset_details_return table;
 * PaAssetDetailsReturnTableSchema declares the columns and passes its description in when it
 * creates this generator. getReportData reads the required numAssets parameter and derives the
 * identifying fields from the loop index. It fixes a few text and flag fields to constants and
 * fills the measures from inherited random helpers. The overrides report it as non-static and as a
 * returns PA generator, not an RA or factor PA one.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * A data generator class for the 'pa_asset_details_return' table.
 * 
 */
public class PaAssetDetailsReturnDataGenerator extends AbstractTableDataGenerator {

  public PaAssetDetailsReturnDataGenerator(DatabaseTableDescription dbTable) {
    super(dbTable);
  }

  @Override
  public boolean isStatic() {
    return false;
  }

  @Override
  public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
    // The cast means the parameter must be stored as an Integer; zero or a negative count yields
    // an empty list.
    Integer numAssets = (Integer)parameters.getRequired("numAssets");

    List<ReportTableData> data = new ArrayList<ReportTableData>();

    // loop through once per asset
    for (int i = 0; i < numAssets.intValue(); i++) {
      ReportTableData report = new ReportTableData();

      report.setFieldValue("report_data_id", reportDataId);
      report.setFieldValue("teltavo_id", "ax_" + (i + 1));
      report.setFieldValue("asset_symbol", "Symbol " + (i + 1));
      report.setFieldValue("name", "Asset Name " + i);
      // Unlike the random measures below, classification_node, changed and top_or_bottom_asset are
      // constants, so every generated row shares them.
      report.setFieldValue("classification_node", "GICS");
      report.setFieldValue("changed", 0);
      
      report.setFieldValue("total_return", getRandomPct());
      report.setFieldValue("portfolio_weight", getRandomPct());
      report.setFieldValue("portfolio_contrib", getRandomPct());
      report.setFieldValue("benchmark_weight", getRandomPct());
      report.setFieldValue("benchmark_contrib", getRandomPct());
      report.setFieldValue("active_weight", getRandomPct());
      report.setFieldValue("active_contrib", getRandomPct());
      report.setFieldValue("selection_effect", getRandomPct());
      report.setFieldValue("hit_rate", getRandomDoubleValue());
      report.setFieldValue("captured_return", getRandomPct());
      // The contrib-factor generator passes 0 as the lower bound; this count is drawn with a lower
      // bound of 1.
      report.setFieldValue("num_period_in_portfolio", getRandomInt(1, 10));
      report.setFieldValue("top_or_bottom_asset", "T");
      report.setFieldValue("relative_return", getRandomPct());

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
