package com.teltavo.reportgenerator.testutil.service.datagen.tables.pa;

import com.teltavo.reportgenerator.testutil.service.datagen.DatabaseTableDescription;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportDataGeneratorParameters;
import com.teltavo.reportgenerator.testutil.service.datagen.ReportTableData;
import com.teltavo.reportgenerator.testutil.service.datagen.tables.AbstractTableDataGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A data generator class for the 'pa_classif_linked_info_return' table.
 * 
 */
public class PaClassifLinkedInfoReturnDataGenerator extends AbstractTableDataGenerator {

  public PaClassifLinkedInfoReturnDataGenerator(DatabaseTableDescription dbTable) {
    super(dbTable);
  }

  @Override
  public boolean isStatic() {
    return false;
  }

  /**
   * For each sector, in sectorGroups order, emits one level_1 line followed by one level_2 line
   * per asset randomly placed in that sector. With 3 sectors and 5 assets the result has 8 rows,
   * numbered 1 to 8.
   */
  @Override
  public List<ReportTableData> getReportData(int reportDataId, ReportDataGeneratorParameters parameters) {
    Integer numAssets = (Integer)parameters.getRequired("numAssets");

    // figure out what assets are in what sector groups
    Map<String, List<Integer>> sectorAssetMap = new HashMap<String, List<Integer>>();

    // Every sector gets an empty list up front, so the lookups below never miss a key, and a
    // sector that draws no assets still gets its level_1 line.
    for (String sector : sectorGroups) {
      sectorAssetMap.put(sector, new ArrayList<Integer>());
    }

    for (int i = 1; i <= numAssets.intValue(); i++) {
      // Each asset lands in exactly one sector, chosen at random, so per-sector counts vary from
      // run to run.
      int sectorIndex = getRandomInt(0, sectorGroups.size());

      String sector = sectorGroups.get(sectorIndex);
      sectorAssetMap.get(sector).add(i);
    }

    // line_num is never reset per sector; it numbers every row in output order.
    int lineNum = 1;
    List<ReportTableData> data = new ArrayList<ReportTableData>();

    // for each sector group, we have a level_1 entry and X level_2 entries
    for (String sector : sectorGroups) {

      // level_1 entry has allocation effect
      data.add(buildReport(reportDataId, lineNum++, sector, null, null, Double.valueOf(getRandomPct())));

      // level_2 entries: each holding within that sector
      List<Integer> assets = sectorAssetMap.get(sector);

      for (Integer assetId : assets) {
        data.add(buildReport(reportDataId, lineNum++, sector, "ax_" + assetId, "Description " + assetId, null));
      }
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

  /**
   * Builds a pa_classif_linked_info_return report object.
   * 
   * @param reportDataId the report id.
   * @param lineNum number of the line entry.
   * @param sector the sector group.
   * @param assetId level_2 entry -> asset id. Nullable.
   * @param description level_2 entry -> asset description. Nullable.
   * @param allocationEffect the allocation effect of the level_1. Nullable.
   * @return the built object.
   */
  protected ReportTableData buildReport(int reportDataId, int lineNum, String sector, String assetId,
      String description, Double allocationEffect) {
    // allocation_effect_1 takes the passed value; level_1 lines have null level_2 and description,
    // level_2 lines have a null allocation effect.
    ReportTableData report = new ReportTableData();

    report.setFieldValue("report_data_id", reportDataId);
    report.setFieldValue("line_num", lineNum);

    report.setFieldValue("level_1", sector);
    report.setFieldValue("level_2", assetId);
    report.setFieldValue("description", description);

    report.setFieldValue("portfolio_avg_weight", getRandomPct());
    report.setFieldValue("benchmark_avg_weight", getRandomPct());
    report.setFieldValue("active_avg_weight", getRandomPct());
    report.setFieldValue("portfolio_return", getRandomPct());
    report.setFieldValue("benchmark_return", getRandomPct());

    // Only the first classification node and allocation effect are filled; nodes 2 to 10 and
    // level_3 to level_10 stay unset.
    report.setFieldValue("classification_node_1_name", "Sector");
    report.setFieldValue("allocation_effect_1", allocationEffect);

    report.setFieldValue("selection_effect", getRandomPct());
    report.setFieldValue("interaction_effect", getRandomPct());
    report.setFieldValue("total_effect", getRandomPct());


    return report;
  }
}
