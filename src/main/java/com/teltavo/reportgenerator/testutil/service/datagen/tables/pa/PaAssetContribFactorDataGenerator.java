/*
 * Produces one synthetic row per asset for the pa_asset_contrib_factor table, using the column
 * names that PaAssetContribFactorTableSchema declares; that schema class constructs this generator
 * and passes in its table description. getReportData reads the required numAssets parameter and
 * builds each row from the loop index plus random values from inherited helpers. Of the three
 * is...Generator overrides, only isFactorPaGenerator returns true.
 */
package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * A data generator class for the 'pa_asset_contrib_factor' table.
 * 
 */
public class PaAssetContribFactorDataGenerator extends AbstractTableDataGenerator {

  public PaAssetContribFactorDataGenerator(DatabaseTableDescription dbTable) {
    super(dbTable);
  }

  @Override
  public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
    // The cast means the parameter must have been stored as an Integer; a count of zero or less
    // skips the loop and returns an empty list.
    Integer numAssets = (Integer)parameters.getRequired("numAssets");

    List<ReportTableData> data = new ArrayList<ReportTableData>();

    // loop through once per asset
    for (int i = 0; i < numAssets.intValue(); i++) {
      ReportTableData report = new ReportTableData();

      // identifying fields are derived from the loop index
      report.setFieldValue("report_data_id", reportDataId);
      // With i = 0 the row gets teltavo_id "ax_1" and asset_symbol "Symbol 1", while name uses the
      // raw index and becomes "Asset Name 0".
      report.setFieldValue("teltavo_id", "ax_" + (i + 1));
      report.setFieldValue("asset_symbol", "Symbol " + (i + 1));
      report.setFieldValue("name", "Asset Name " + i);

      report.setFieldValue("industry", "Industry");        
      report.setFieldValue("sector", "Sector");
      report.setFieldValue("total_return", getRandomDoubleValue());
      report.setFieldValue("avg_portfolio_weight", getRandomPct());
      report.setFieldValue("avg_benchmark_weight", getRandomPct());
      report.setFieldValue("avg_active_weight", getRandomPct());
      report.setFieldValue("total_contrib", getRandomPct());
      report.setFieldValue("active_contrib", getRandomPct());
      report.setFieldValue("market_contrib", getRandomPct());
      report.setFieldValue("stock_selection_contrib", getRandomPct());
      report.setFieldValue("style_contrib", getRandomPct());
      report.setFieldValue("industry_contrib", getRandomPct());
      report.setFieldValue("hit_rate", getRandomDoubleValue());
      report.setFieldValue("num_period_in_portfolio", getRandomInt(0, 10));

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
    return true;
  }

  @Override
  public boolean isReturnsPaGenerator() {
    return false;
  }
}
