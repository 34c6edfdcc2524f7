/*
 * Builds an asset-level, returns-based performance attribution report. First an asset property
 * table gives each asset's classification level names, then a time-series PA asset table computes
 * weight, contribution, hit rate, total return and effect columns. createReportData turns each
 * table row into a per-asset detail record and also hangs a leaf entry for the asset under the
 * matching node of the report's classification tree, or under an unclassified-assets node. State
 * passes between the steps through fields, so init must run before createAnalyticTable and
 * createAnalyticTable before createReportData: init sets the ids and hasBenchmark,
 * createAnalyticTable sets descriptions, config and classificationLevelsForAsset, and
 * createReportData sets the tree root and leaf map.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLevelAttribute;
import com.teltavo.ati.analytics.performanceattribution.ItfEffect;
import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.TSAssetPropTableConfiguration;
import com.teltavo.ati.table.TSAssetStringColumn;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSAssetPropertyTable;
import com.teltavo.ati.table.timeseries.TSReturnBasedPAAssetTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.AverageValueReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.EntityWeightReducer;
import com.teltavo.ati.table.timeseries.reducer.HitRateReducer;
import com.teltavo.ati.table.timeseries.reducer.PeriodMapDataReducer;
import com.teltavo.ati.table.timeseries.reducer.StringSetReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.report.PAAssetDetailsReturnData;
import com.teltavo.model.report.PAClassifLinkedInfoReturn;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.ReportTenLevelsModelEntry;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ReportTenLevelsModelEntryUtil;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Columns are read back later by display name through the inherited getColumnValue, so each
 * column-name constant below is both the column's label and its lookup key.
 */
public class ReturnsPAAssetContributionsReportExporter extends AbstractReturnsPAExporter<ReturnBasedPAAnalytic, TSReturnsPAColumn, TSReturnBasedPAAssetTable, TSRiskFactorTablePeriodReducer, Double> {

  /**
   * Renaming one of these strings changes both the column built in createAnalyticColumns and the
   * values read in setCorrespondingAssetClassificationData and setEntryValues.
   */
  private static final String TOTAL_RETURN = "Total Return";
  private static final String PORTFOLIO_CONTRIBUTION = "Portfolio Contribution";
  private static final String BENCHMARK_CONTRIBUTION = "Benchmark Contribution";
  private static final String ACTIVE_CONTRIBUTION = "Active Contribution";

  private static final String AVERAGE_PORTFOLIO_WEIGHT = "Average Portfolio Weight";
  private static final String AVERAGE_BENCHMARK_WEIGHT = "Average Benchmark Weight";
  private static final String AVERAGE_ACTIVE_WEIGHT    = "Average Active Weight";

  private static final String HIT_RATE = "Hit Rate";

  private static final String SELECTION_EFFECT = "Selection Effect";
  /**
   * Used only as a prefix: setEntryValues joins it with "-" and a classification level name to
   * read one allocation value per level.
   */
  private static final String ALLOCATION_EFFECT = "Allocation Effect";
  private static final String INTERACTION_EFFECT = "Interaction Effect";
  private static final String TOTAL_EFFECT = "Total Effect";
  /**
   * Leaf name of the fallback node that getUnclassifiedAssetsLeafNode looks up for assets with no
   * matching classification path.
   */
  private static final String UNCLASSIFIED_ASSETS = "Unclassified Assets";
  private String portfolioId;
  private String benchmarkId;
  /**
   * Set in createAnalyticTable; when it stays null, buildAssetNameMap maps every asset to a null
   * name.
   */
  private Attribute<String> descriptions;
  
  /**
   * Asset to description, filled in createReportData and overwritten for unmatched cash symbols;
   * it is final and never cleared, so entries accumulate across report runs.
   */
  private final Map<Asset, String> assetNameMap = Maps.newHashMap();
  /**
   * Decides whether the benchmark weight, active weight, benchmark contribution and active
   * contribution columns are added.
   */
  private boolean hasBenchmark;
  
  /**
   * Assigned at the end of createAnalyticColumns and consumed by the table factory in
   * createAnalyticTable.
   */
  private PATableConfiguration config;
  private TSAssetPropertyTable assetPropertyTable;
  /**
   * Asset symbol to one level name per classification level, in level order; a slot stays null
   * when the property table had no value for it.
   */
  private final Map<String, String[]> classificationLevelsForAsset = Maps.newHashMap();
  /**
   * Symbol to display name for tree entries; createEntry falls back to the symbol when a name is
   * absent or empty.
   */
  private final Map<String, String> teltavoIdSymbolMap;
  /**
   * Resolved lazily on the first unmatched asset; if the lookup returns null, it is retried for
   * each later unmatched asset.
   */
  private PAClassifLinkedInfoReturn unclassifiedNode;
  private final Map<String, ReportTenLevelsModelEntry> classifLevelNameAndNodeMap;
  /**
   * Root of the classification tree from the report data, used for full-path matching; it is null
   * until buildClassifLevelNameAndNodeMap runs.
   */
  private ReportTenLevelsModelEntry classifRootEntry;

  public ReturnsPAAssetContributionsReportExporter(IDataController dataController, IEventManager eventManager, final Map<String, String> teltavoIdSymbolMap) {
    super(dataController, eventManager);
    this.teltavoIdSymbolMap = teltavoIdSymbolMap;
    classifLevelNameAndNodeMap = Maps.newHashMap();
  }

  @Override
  protected void init(ReportSettingsParameters params) {
    super.init(params);
    portfolioId = params.getPortfolioName();
    benchmarkId = params.getBenchmarkName();
    // Only null counts as no benchmark; an empty benchmark name still adds the benchmark columns.
    hasBenchmark = params.getBenchmarkName() != null;
  }

  @Override
  protected TSReturnBasedPAAssetTable createAnalyticTable(ReportSettingsParameters params) {
    eventManager.logCreatingAnalyticTable();

    // Runs first so that classificationLevelsForAsset is filled before createReportData matches
    // assets to tree nodes.
    createAssetPropertyTable(params);

    TimeSeriesContext timeSeriesContext = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(),
        "Exchange Rate", "market.Description");
    timeSeriesContext.setParameter("portfolioId", portfolioId);
    AnalyticsContext analyticsContext = new AnalyticsContext(dataController, params.getEndDate(),
        params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");
    // Descriptions are taken as of the report end date and turned into assetNameMap in
    // createReportData.
    descriptions = analyticsContext.getAssetDescriptions();
    
    ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);
    // Must run before the factory call because it assigns config, which the table is built from.
    createAnalyticColumns(params);

    TSReturnBasedPAAssetTable table = null;
    String errorMessage = "Error creating PA Asset Contributions table";

    try {
      table = TableFactory.createTimeSeriesReturnsPAAssetTable(config, timeSeriesContext, tsp, false);
      // Errors the table collected are only logged; only a TimeSeriesException aborts, wrapped in
      // TableCreationException with the message prefix kept.
      eventManager.logTableErrors(errorMessage, table.getExceptions());
      return table;
    } catch (TimeSeriesException e) {
      throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
    }
  }

  /**
   * Every asset gets a key even when no descriptions exist, so later lookups return null names
   * rather than missing keys; the local map shadows the field of the same name.
   */
  private Map<Asset, String> buildAssetNameMap(Set<Asset> allAssets) {
    
    Map<Asset, String> assetNameMap = Maps.newHashMap();
    
    if (descriptions != null) {
      for (Asset asset : allAssets) {
        assetNameMap.put(asset, descriptions.get(asset));
      }
    } else {
      for (Asset asset : allAssets) {
        assetNameMap.put(asset, null);
      }
    }
    return assetNameMap;
  }

  /**
   * Column order is portfolio weight, portfolio contribution, the benchmark-only columns, hit
   * rate, total return, selection effect, optional interaction effect, then total effect. Each
   * contribution or effect column is given a Carino linker both inside its reducer and as its
   * linker, while weight, hit-rate and total-return columns get no linker.
   */
  private void createAnalyticColumns(ReportSettingsParameters params) {

    ReturnScalingType returnScalingType = ReturnScalingType.fromName(params.getReturnScaling());

    final PAAnalyticBuilder analyticBuilder = new PAAnalyticBuilder(dataController);

    // Add average portfolio weight column.
    String colName = AVERAGE_PORTFOLIO_WEIGHT;
    ReturnBasedPAAnalytic colAlytic = analyticBuilder.getPortfolioWeight(portfolioId);
    // Weight columns are reduced through an EntityWeightReducer and passed no linker, unlike the
    // contribution columns.
    addColumn(colName, colAlytic, null, new EntityWeightReducer(new AverageValueReducer(0d)), null);

    colName = PORTFOLIO_CONTRIBUTION;
    // The portfolio contribution uses a linker of type MANAGED, built from the total portfolio and
    // benchmark return series.
    CarinoLinker linker = new CarinoLinker(analyticBuilder.getPortfolioReturn(portfolioId), analyticBuilder.getBenchmarkReturn(portfolioId, benchmarkId), PortfolioType.MANAGED);
    colAlytic = analyticBuilder.getPortfolioReturnsContribution(portfolioId);
    addColumn(colName, colAlytic, null, getCarinoLinkerReducer(params, linker), linker);

    if (hasBenchmark) {
      // Add average benchmark weight column.
      colName = AVERAGE_BENCHMARK_WEIGHT;
      colAlytic = analyticBuilder.getBenchmarkWeight(portfolioId, benchmarkId);
      addColumn(colName, colAlytic, null, new EntityWeightReducer(new AverageValueReducer(0d)), null);

      // Add average active weight column.
      colName = AVERAGE_ACTIVE_WEIGHT;
      colAlytic = analyticBuilder.getActiveWeight(portfolioId, benchmarkId);
      addColumn(colName, colAlytic, null, new EntityWeightReducer(new AverageValueReducer(0d)), null);

      // Now add the benchmark and active return columns.
      linker = new CarinoLinker(analyticBuilder.getPortfolioReturn(portfolioId), analyticBuilder.getBenchmarkReturn(portfolioId, benchmarkId), PortfolioType.BENCHMARK);
      CarinoLinker linker2 = new CarinoLinker(analyticBuilder.getPortfolioReturn(portfolioId), analyticBuilder.getBenchmarkReturn(portfolioId, benchmarkId), PortfolioType.ACTIVE);
      colName = BENCHMARK_CONTRIBUTION;
      colAlytic = analyticBuilder.getBenchmarkReturnsContribution(portfolioId, benchmarkId);
      addColumn(colName, colAlytic, null, getCarinoLinkerReducer(params, linker), linker);
      colName = ACTIVE_CONTRIBUTION;
      colAlytic = analyticBuilder.getActiveReturnsContribution(portfolioId, benchmarkId);
      addColumn(colName, colAlytic, null, getCarinoLinkerReducer(params, linker2), linker2);

      // Add the Hit Rate column.
      colName = HIT_RATE;
      // With a benchmark, the hit rate is computed on the active return; the else branch uses the
      // portfolio return with the same reducer.
      colAlytic = analyticBuilder.getRBActiveReturn(portfolioId, benchmarkId);
      addColumn(colName, colAlytic, null, new TSRiskFactorTablePeriodReducer(new HitRateReducer()), null);
    } else {
      // Add the Hit Rate column.
      colName = HIT_RATE;
      colAlytic = analyticBuilder.getRBPortfolioReturn(portfolioId);
      addColumn(colName, colAlytic, null, new TSRiskFactorTablePeriodReducer(new HitRateReducer()), null);
    }

    // Add the total return column.
    colName = TOTAL_RETURN;
    colAlytic = analyticBuilder.getAssetPortfolioReturn(portfolioId);
    // Total return is reduced cumulatively, scaled by the return scaling named in the parameters.
    addColumn(colName, colAlytic, null, new TSRiskFactorTablePeriodReducer(new CumulativeReturnReducer(returnScalingType)), null);
    
    // One ACTIVE linker instance is shared by the selection, interaction and total effect columns.
    linker = new CarinoLinker(analyticBuilder.getPortfolioReturn(portfolioId), analyticBuilder.getBenchmarkReturn(portfolioId, benchmarkId), PortfolioType.ACTIVE);
    // Selection effect is always included
    colAlytic = analyticBuilder.getSelectionEffect(portfolioId, benchmarkId);
    colName = SELECTION_EFFECT;
    addColumn(colName, colAlytic, null, getCarinoLinkerReducer(params, linker), linker);
    
    // Sum all needed effects together: if param isIncludeInteractionEffect, then idx 0 = selection effect, 1 = interaction
    List<ItfEffect> effectsToSum = Lists.newArrayList();
    // A separate selection-effect analytic is requested for the sum instead of reusing the
    // column's analytic.
    effectsToSum.add(analyticBuilder.getSelectionEffect(portfolioId, benchmarkId));
    
    if (params.isIncludeInteractionEffect()) {
      // Optionally include interaction effect columns
      colAlytic = analyticBuilder.getInteractionEffect(portfolioId, benchmarkId);
      colName = INTERACTION_EFFECT;
      addColumn(colName, colAlytic, null, getCarinoLinkerReducer(params, linker), linker);
      effectsToSum.add(analyticBuilder.getInteractionEffect(portfolioId, benchmarkId));
    }
    
    // Without the interaction flag, the list holds only the selection effect, so total effect is
    // built from that single effect.
    colAlytic = analyticBuilder.getTotalEffect(portfolioId, benchmarkId, effectsToSum);
    colName = TOTAL_EFFECT;
    addColumn(colName, colAlytic, null, getCarinoLinkerReducer(params, linker), linker);
    
    ClassificationAnalytic classificationAnalytic = getSelectClassifLvlAnalaytic();
    // A null currency-effect flag is treated as false; getColumns returns the columns added above,
    // which is why config is built last.
    config = new PATableConfiguration(classificationAnalytic, params.isReportCurrencyEffect() == null ? false : params.isReportCurrencyEffect() , getColumns(), portfolioId, benchmarkId);
  }

  /**
   * One string column per classification level is built, named by the level, in level order;
   * createClassificationLevelsForAsset relies on that order when it reads values by index.
   */
  private void createAssetPropertyTable(ReportSettingsParameters params) {
    
    String[] classificationLevels = getClassifLevels();
    ClassificationAnalytic classificationAnalytic = getClassificationForAllLevels();
  
    List<TSAssetStringColumn> assetColumns = Lists.newArrayList();
  
    for (String level : classificationLevels) {
      AssetStringAnalytic classificationNames = new ClassificationLevelAttribute(classificationAnalytic, level);
      // When an asset has several names for one level, they are joined with ";", which is why the
      // node-matching methods keep only the text after the last ";".
      assetColumns.add(new TSAssetStringColumn(level, classificationNames, null, new PeriodMapDataReducer<>(new StringSetReducer(";"))));
    }
  
    // Create a TS Asset property table configuration
    TSAssetPropTableConfiguration conf = new TSAssetPropTableConfiguration(assetColumns, params.getPortfolioName(), params.getBenchmarkName());
  
    ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);
    TimeSeriesContext timeSeriesContext = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), 
            params.getPriceAttributeName(),"Exchange Rate", "market.Description");
    timeSeriesContext.setParameter("portfolioId", params.getPortfolioName());
  
    assetPropertyTable = null;
    String errorMessage = "Error retrieving classification levels for assets";
    try {
      // Create the table.
      assetPropertyTable = TableFactory.createTimeSeriesAssetPropertyTable(conf, timeSeriesContext, tsp, true);
      eventManager.logTableErrors(errorMessage, assetPropertyTable.getExceptions());
    } catch (TimeSeriesException e) {
      throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
    }
  
    // Runs only after the table exists, since it reads every row of assetPropertyTable.
    createClassificationLevelsForAsset(params.getClassificationName());
  }

  @Override
  protected void createReportData(PAReportData reportData, TSReturnBasedPAAssetTable analyticTable, ExplorerPrecomputedData precomputedData) {
    
    eventManager.logCreatingReportData();

    // Find which PA Asset Details Return already exist, if any
    List<PAAssetDetailsReturnData> existingReturnData = reportData.getPaAssetDetailsReturn().getData();
    List<PAAssetDetailsReturnData> newReturnData = Lists.newArrayList();
    Set<Asset> allAssets = analyticTable.getAssetsInEntirePeriod();
    // Filled before the row loop so both the detail rows and the tree entries can read asset
    // names.
    assetNameMap.putAll(buildAssetNameMap(allAssets));

    Map<String, PAAssetDetailsReturnData> assetToDataMap = Maps.newHashMap();
    // Existing rows are keyed by teltavoId; with duplicates, the last one wins.
    for (PAAssetDetailsReturnData data : existingReturnData) {
      assetToDataMap.put(data.getTeltavoId(), data);
    }
    
    // Populate the classifLevelNameAndNodeMap
    buildClassifLevelNameAndNodeMap(reportData.getPaClassifLinkedInfoReturn());

    // Iterate over all assets and populate the classification data
    for (TimeSeriesRowKey<Asset> rowKey : analyticTable.getRowKeys()) {
      Asset asset = rowKey.getKeyObject();
      Table.Row<TimeSeriesRowKey<Asset>> row = analyticTable.getRow(rowKey);

      PAAssetDetailsReturnData existingData = assetToDataMap.get(asset.getSymbol()) == null ? new PAAssetDetailsReturnData() : assetToDataMap.get(asset.getSymbol());
      existingData.setTeltavoId(asset.getSymbol());
      // Fills the detail row before appendAssetToClassifLinkedInfoReturn runs, so a cash name
      // cleaned there reaches the tree entry but not this asset's detail row.
      setCorrespondingAssetClassificationData(asset, existingData, row);

      // Append a corresponding leaf node to the model entry ({@link PAClassifLinkedInfoReturn}) if it already exists.
      appendAssetToClassifLinkedInfoReturn(reportData, analyticTable, rowKey);

      // If something was found to populate, add it to the list
      if (shouldIncludeAsset(existingData)) {
        newReturnData.add(existingData);
      }
    }

    reportData.getPaAssetDetailsReturn().setData(newReturnData);
  }

  /**
   * Add item to corresponding leaf node.
   * @param reportData
   * @param analyticTable
   * @param rowKey
   */
  private void appendAssetToClassifLinkedInfoReturn(PAReportData reportData, TSReturnBasedPAAssetTable analyticTable, TimeSeriesRowKey<Asset> rowKey) {
    Asset asset = rowKey.getKeyObject();
    Table.Row<TimeSeriesRowKey<Asset>> row = analyticTable.getRow(rowKey);
    
    boolean matched = false;
    
    // Assets are matched by the classification path taken from the property table; a missing, null
    // or empty path falls through to the unclassified branch.
    if (classificationLevelsForAsset.containsKey(asset.getSymbol())) {
      final String[] assetLevels = classificationLevelsForAsset.get(asset.getSymbol());
      if ( !(assetLevels == null || assetLevels.length == 0) ) {
        
        final PAClassifLinkedInfoReturn r = getMatchingLinkedInfoReturn(assetLevels);
        
        if (r != null) {
          createEntry(rowKey, row, r, rowKey.getKeyPeriod());
          matched = true;
        }    
      } 
    } 

    if (!matched) {
      // Cash accounts (symbols of the form CSH_..__) get a description stripped of the prefix and suffix;
      // unmatched assets are appended to the unclassified assets grouping.
      if (asset.getSymbol() != null && asset.getSymbol().startsWith("CSH_") && asset.getSymbol().endsWith("__")) {
        // For example "CSH_USD__": the first '_' is at index 3, so substring(4, 9 - 2) yields
        // "USD".
        String cleanDescriptionForCash = asset.getSymbol().substring(asset.getSymbol().indexOf('_') + 1, asset.getSymbol().length() - 2);
        assetNameMap.put(asset, cleanDescriptionForCash);
      }
      
      if (unclassifiedNode == null) {
        unclassifiedNode = getUnclassifiedAssetsLeafNode();
      }
      
      if (unclassifiedNode != null) {
        createEntry(rowKey, row, unclassifiedNode, rowKey.getKeyPeriod());
      }
    }
  }
  
  private PAClassifLinkedInfoReturn getUnclassifiedAssetsLeafNode() {
    // getClassifLevels must return at least one level, or the store at index -1 throws
    // ArrayIndexOutOfBoundsException.
    final String[] assetLevels = new String[getClassifLevels().length];
    assetLevels[assetLevels.length - 1] = UNCLASSIFIED_ASSETS;
    // With three levels the path is "Unclassified Assets-0", "Unclassified Assets-1",
    // "Unclassified Assets"; with one level it is just "Unclassified Assets".
    for (int idx = 0; idx < assetLevels.length - 1; idx++) {
      assetLevels[idx] = UNCLASSIFIED_ASSETS + "-" + idx;
    }
    return getMatchingLinkedInfoReturn(assetLevels);
  }

  /**
   * An asset is kept only if at least one of these six values is non-null. Portfolio contribution,
   * benchmark contribution and selection effect are not checked. Any teltavoId starting with "CSH_"
   * is always dropped from the detail list, though it can still appear in the classification tree.
   */
  private boolean shouldIncludeAsset(PAAssetDetailsReturnData value) {
    return !(value.getTotalReturn() == null && value.getPortfolioWeight() == null && value.getBenchmarkWeight() == null &&
        value.getActiveWeight() == null && value.getActiveContrib() == null && value.getHitRate() == null) &&
        !(value.getTeltavoId() != null && value.getTeltavoId().startsWith("CSH_"));
  }

  private void createClassificationLevelsForAsset(String classificationName) {
    // Keyed by symbol, so when one asset appears under several row keys, the last row read wins.
    for (TimeSeriesRowKey<Asset> rowKey : assetPropertyTable.getRowKeys()) {
      Asset asset = rowKey.getKeyObject();
      Table.Row<TimeSeriesRowKey<Asset>> row = assetPropertyTable.getRow(rowKey);
      String[] classificationLevels = getClassifLevels();
      String[] actualLevelNames = new String[classificationLevels.length];
      for (int i = 0; i < classificationLevels.length; i++) {
        // Column i holds level i, because createAssetPropertyTable added the columns in the same
        // order as getClassifLevels.
        if(row.getValue(i) != null){
          actualLevelNames[i] = row.getValue(i).toString();
        }
      }
      classificationLevelsForAsset.put(asset.getSymbol(), actualLevelNames);
    }
  }

  /**
   * The full level path is matched from the root first. If that finds nothing, only the last level
   * name is used, through the leaf-name map, where whichever duplicate was put last is returned.
   */
  private PAClassifLinkedInfoReturn getMatchingLinkedInfoReturn(final String[] classificationLevels) {
    // Before the root is set, only the leaf-name lookup is tried.
    PAClassifLinkedInfoReturn byPath = classifRootEntry == null ? null : getMatchedNode(classificationLevels, classifRootEntry);
    return byPath != null ? byPath : getMatchedNode(classificationLevels);
  }
  
  /**
   * Return the {@code PAClassifLinkedInfoReturn} having the specified levels for starting at the specified entry.
   * @param levels The name of the level names in order, from the root down, from the root to be searched.
   * @param entry The starting entry, typically the root.
   * @return The {@code PAClassifLinkedInfoReturn} which is found to match the given level names, start at the root and traversing down through all levels.
   */
  private PAClassifLinkedInfoReturn getMatchedNode(String[] levels, ReportTenLevelsModelEntry entry) {
    if ( !(levels == null || levels.length == 0) ) {
      ReportTenLevelsModelEntry matchedNode = entry;
      // Example: levels ["Equity", "Tech;Software"] match the root child "Equity", then its child
      // "Software"; a null or unmatched level ends the search with null.
      for (String level : levels) {
        if (level != null && level.contains(";")) {
          // Multiple values are joined by a semicolon; only the last one is used.
          level = level.substring(level.lastIndexOf(";") + 1);
        }
        
        boolean found = false;
        for (  ReportTenLevelsModelEntry child : matchedNode.getChildren()) {
          if (level != null && child.getEntryName() != null && level.equals(child.getEntryName())) {
            found = true;
            matchedNode = child;
            break;
          }
        }
        
        if (!found) {
          return null;
        }
      }
      // The deepest matched node is cast, so a non-PAClassifLinkedInfoReturn node at that depth
      // throws ClassCastException.
      return (PAClassifLinkedInfoReturn) matchedNode;
    } else {
      return null;
    }
  }
  
  /**
   * Create map of names of the lowest level of classification, by name, and the corresponding node, or entry, for
   * that level.
   * @param rootEntry
   */
  private void buildClassifLevelNameAndNodeMap(ReportTenLevelsModelEntry rootEntry) {
    Preconditions.checkNotNull(rootEntry, "Root entry cannot be null.");
    // The root is replaced on each call, but classifLevelNameAndNodeMap is never cleared, so leaf
    // names from an earlier tree stay unless a new leaf has the same name.
    classifRootEntry = rootEntry;
    
    List<ReportTenLevelsModelEntry> allLeafNodes = Lists.newArrayList();
    ReportTenLevelsModelEntryUtil.getAllLeafNodes(rootEntry, allLeafNodes);
    
    for(ReportTenLevelsModelEntry leafNode : allLeafNodes) {
      // With duplicate leaf names, the leaf that comes later in getAllLeafNodes' list replaces the
      // earlier one.
      classifLevelNameAndNodeMap.put(leafNode.getEntryName(), leafNode);
    }
  }
  
  /**
   * Return the {@code PAClassifLinkedInfoReturn} whose name matches the last of the specified level names.
   * @param levels The level names; only the last one, the leaf level, is used.
   * @return The matching leaf node, by name, or null if none matches.
   */
  private PAClassifLinkedInfoReturn getMatchedNode(final String[] levels) {
    if ( !(levels == null || levels.length == 0) ) {
      final String level = levels[levels.length - 1];
      
      // Multiple values are joined by a semicolon; only the last one is used.
      String levelCpy;
      // Example: a last level of "Tech;Software" is looked up as "Software"; a null last level
      // returns null.
      if (level != null && level.contains(";")) {
        levelCpy = level.substring(level.lastIndexOf(";") + 1);
      } else {
        levelCpy = level;
      }
      
      if (levelCpy != null && classifLevelNameAndNodeMap.containsKey(levelCpy)) {
        return (PAClassifLinkedInfoReturn) classifLevelNameAndNodeMap.get(levelCpy);
      } else {
        return null;
      } 
    } else {
      return null;
    }
  }

  /**
   * Interaction and total effects are not copied to detail rows; they appear only on tree entries,
   * set in setEntryValues.
   */
  private void setCorrespondingAssetClassificationData(Asset asset, PAAssetDetailsReturnData data, Table.Row<TimeSeriesRowKey<Asset>> row) {
    
    data.setName(assetNameMap.get(asset));
    data.setPortfolioWeight(getColumnValue(AVERAGE_PORTFOLIO_WEIGHT, row));
    data.setPortfolioContrib(getColumnValue(PORTFOLIO_CONTRIBUTION, row));
    data.setBenchmarkWeight(getColumnValue(AVERAGE_BENCHMARK_WEIGHT, row));
    data.setBenchmarkContrib(getColumnValue(BENCHMARK_CONTRIBUTION, row));
    data.setActiveWeight(getColumnValue(AVERAGE_ACTIVE_WEIGHT, row));
    data.setActiveContrib(getColumnValue(ACTIVE_CONTRIBUTION, row));
    data.setHitRate(getColumnValue(HIT_RATE, row));
    data.setTotalReturn(getColumnValue(TOTAL_RETURN, row));
    data.setSelectionEffect(getColumnValue(SELECTION_EFFECT, row));
  }

  @Override
  protected TSReturnsPAColumn buildNewColumn(String name, ReturnBasedPAAnalytic analytic,
      TSAccumulator<Double> accumulator, TSRiskFactorTablePeriodReducer reducer, TSLinker<LocalDate, String, Double> linker) {
    // The given name, analytic, accumulator, reducer and linker are passed to TSReturnsPAColumn
    // unchanged.
    return new TSReturnsPAColumn(name, analytic, accumulator, reducer, linker);
  }
  
  /**
   * Creates a new entry, sets the values and adds the entry to the parent
   * @param rowKey
   * @param row
   * @param parent
   * @param period
   * @return null if the parameter parent is null; else the new entry.
   */
  protected ReportTenLevelsModelEntry createEntry(TimeSeriesRowKey<Asset> rowKey, Table.Row<TimeSeriesRowKey<Asset>> row, ReportTenLevelsModelEntry parent, SinglePeriod period) {
    
    // A null parent adds nothing; both callers pass nodes that were checked for null first.
    if(parent == null) {
      return null;
    }

    ReportTenLevelsModelEntry entry = new PAClassifLinkedInfoReturn();
    // The display name comes from teltavoIdSymbolMap by symbol; a missing or empty name falls back
    // to the symbol.
    setEntryValues(entry, rowKey, row, period, teltavoIdSymbolMap.get(rowKey.getKeyObject().getSymbol()));
    // A new child is appended on every call, even when the parent already has a child with the
    // same name.
    parent.addChild(entry);
    entry.setParentEntry(parent);
    return entry;
  }
  
  /**
   * Sets all of the entry values
   * @param entry
   * @param rowKey
   * @param row
   * @param period
   * @param entryName
   */
  protected void setEntryValues(ReportTenLevelsModelEntry entry, TimeSeriesRowKey<Asset> rowKey, Table.Row<TimeSeriesRowKey<Asset>> row, SinglePeriod period, String entryName) {
    // Tracks whether the entry name fell back to the symbol, since only then does a missing
    // description fall back to the symbol too.
    boolean useTeltavoId = false;
    if(entryName == null || entryName.isEmpty()) {
      entry.setEntryName(row.getKey().getKeyObject().getSymbol());
      useTeltavoId = true;
    } else {
      entry.setEntryName(entryName);
    }
    
    Class<PAClassifLinkedInfoReturn> clazz = PAClassifLinkedInfoReturn.class;

    Method method;
    String[] classificationLevels = getClassifLevels();
    // Levels are 0-based here but the setters are 1-based: with levels ["Sector", "Industry"] it
    // calls setClassificationNode1Name("Sector") and setAllocationEffect1 with the value of column
    // "Allocation Effect-Sector", then the same with 2 for "Industry".
    for(int idx = 0; idx < classificationLevels.length; idx++) {
      try{
        method = clazz.getMethod("setClassificationNode" + (idx + 1) + "Name", String.class);
        // The node-name setters receive the level names themselves, not the asset's classification
        // values.
        method.invoke(entry, classificationLevels[idx]);
        method = clazz.getMethod("setAllocationEffect" + (idx + 1), Double.class);
        Double alloc = getColumnValue(ALLOCATION_EFFECT + "-" + classificationLevels[idx], row);
        method.invoke(entry, alloc);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    
    ((PAClassifLinkedInfoReturn)entry).setDescription(assetNameMap.get(row.getKey().getKeyObject()));
    
    // Description falls back to the symbol only when there is no asset name and the entry name
    // also came from the symbol.
    if (assetNameMap.get(row.getKey().getKeyObject()) == null && useTeltavoId) {
      ((PAClassifLinkedInfoReturn)entry).setDescription(row.getKey().getKeyObject().getSymbol());
    }
    
    ((PAClassifLinkedInfoReturn)entry).setPortfolioReturn(getColumnValue(PORTFOLIO_CONTRIBUTION, row));
    ((PAClassifLinkedInfoReturn)entry).setBenchmarkReturn(getColumnValue(BENCHMARK_CONTRIBUTION, row));
    ((PAClassifLinkedInfoReturn)entry).setPortfolioAvgWeight(getColumnValue(AVERAGE_PORTFOLIO_WEIGHT , row));
    ((PAClassifLinkedInfoReturn)entry).setBenchmarkAvgWeight(getColumnValue(AVERAGE_BENCHMARK_WEIGHT, row));
    ((PAClassifLinkedInfoReturn)entry).setActiveAvgWeight(getColumnValue(AVERAGE_ACTIVE_WEIGHT, row));
    ((PAClassifLinkedInfoReturn)entry).setSelectionEffect(getColumnValue(SELECTION_EFFECT, row));
    ((PAClassifLinkedInfoReturn)entry).setInteractionEffect(getColumnValue(INTERACTION_EFFECT, row));
    ((PAClassifLinkedInfoReturn)entry).setTotalEffect(getColumnValue(TOTAL_EFFECT, row));
  }
}
