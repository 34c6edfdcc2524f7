/*
 * Builds the risk decomposition section of a report from a risk-factor table. init stores whether
 * a benchmark is set and the risk model name, and clears the column index map. createAnalyticTable
 * picks the columns for the report: total-risk analytics with no benchmark, or active-risk
 * analytics with one, and records each column's position by name. createReportData then walks the
 * classification tree in comparator order and copies each node's row values into a matching tree
 * of entries. The calls must run in that order, because all three share hasBenchmark, riskModel
 * and columnNamesIndexMap.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.table.RiskFactorColumn;
import com.teltavo.ati.table.RiskFactorTable;
import com.teltavo.ati.table.RiskFactorTableConfiguration;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.report.RAFactorType;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.RARiskDecomposition;
import com.teltavo.model.report.RARiskDecompositionEntry;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.ClassificationSchemeUtils;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class to export Risk Decomposition Report
 * 
 */
public class RiskDecompositionReportExporter extends AbstractReportExporter<RAReportData, RiskFactorTable> {

    /**
     * Gives the relative order the comparator uses for these two names: "Specific" (index 0) sorts
     * before "Factor" (index 1).
     */
    public static final List<String> RISK_NODES = Lists.newArrayList("Specific", "Factor");

    /**
     * Node names, after the model prefix is stripped, that setEntryValues extends with " Risk" or
     * " Active Risk".
     */
    public static final List<String> TOP_LEVEL_NODES = Lists.newArrayList("Total", "Specific", "Factor");

    private static final String BENCHMARK_RISK = "Benchmark Risk";

    private static final String TOTAL_RISK = "Total Risk";

    // property names of analytics used in this report
    private static final String COV_DIST_PERCENT_OF_VARIANCE = "Cov Dist Percent Of Variance";

    /**
     * Each name is used both as a table column name and as a key in columnNamesIndexMap; both
     * column sets reuse the same names, so setEntryValues can read either mode by the same key.
     */
    private static final String COV_DIST_CONTRIBUTION_TO_VARIANCE = "Cov Dist Contribution To Variance";

    private static final String PERCENT_OF_VARIANCE = "Percent Of Variance";

    private static final String STANDARD_VARIATION = "Standard Variation";

    private static final String FACTOR_M_CAR = "Factor MCar";

    private static final String FACTOR_M_CTR = "Factor MCtr";

    private static final String FACTOR_VOLATILITY = "Factor Volatility";

    private static final String NET_EXPOSURE = "Net Exposure";

    private static final String ACTIVE_EXPOSURE = "Active Exposure";

    /**
     * Maps a column name to its position in the column list, filled by addColumn; names not added
     * in the current mode have no key, so getColumnValue returns null for them.
     */
    private final Map<String, Integer> columnNamesIndexMap = Maps.newHashMap();

    // IDataController
    private final IDataController dc;

    // whether the report has a benchmark
    private boolean hasBenchmark;

    // the name of the factor model
    private String riskModel;
    
    //Sorts the ClassificationNodes in the Risk Decomposition Report
    private final ClassificationNodeComparator comparator = new ClassificationNodeComparator();

    /**
     * Constructor for RiskDecomposition Report which takes the data controller which is used to retrieve data
     * 
     * @param dataController IDataController to retrieve data
     * @param eventManager IEventManager object to log events for report generation
     */
    public RiskDecompositionReportExporter(IDataController dataController, IEventManager eventManager) {
        super(dataController, eventManager);
        dc = dataController;
    }

    @Override
    protected void init(ReportSettingsParameters params) {
        eventManager.logInitializing();

        // The benchmark flag decides the column set, the suffix added to top-level names and the
        // shape of the entry tree.
        this.hasBenchmark = params.getBenchmarkName() != null;
        // Cleared so positions from an earlier run, possibly with the other column set, cannot
        // survive into this one.
        this.columnNamesIndexMap.clear();
        this.riskModel = params.getRiskModelName();
    }

    @Override
    protected RiskFactorTable createAnalyticTable(ReportSettingsParameters params) {
        eventManager.logCreatingAnalyticTable();

        // Values are computed as of the last date of the portfolio or benchmark, looked up up to
        // the end date.
        AnalyticsContext context = new AnalyticsContext(dataController,
                ClassificationSchemeUtils.getLastDateOfPortfolioOrBenchmark(dc, params.getPortfolioName(), params.getEndDate()),
                params.getBaseCurrencyCode(), params.getPriceAttributeName(), "Exchange Rate", "market.Description");

        String riskModelID = params.getRiskModelName();
        String portfolioID = params.getPortfolioName();
        String benchmarkID = params.getBenchmarkName();
        List<RiskFactorColumn> columnList = Lists.newArrayList();

        // Volatility is added first in both modes, so it always sits at index 0; the branch below
        // fills indices 1 to 6.
        addColumn(columnList, FACTOR_VOLATILITY, RiskFactorAnalyticBuilder.getRiskFactorVolatility(riskModelID));
        if (!hasBenchmark) {
            addColumn(columnList, NET_EXPOSURE, RiskFactorAnalyticBuilder.getRiskFactorNetExposure(riskModelID, portfolioID));

            addColumn(columnList, FACTOR_M_CTR, RiskFactorAnalyticBuilder.getRiskFactorMCTR(portfolioID));

            addColumn(columnList, STANDARD_VARIATION, RiskFactorAnalyticBuilder.getStandardDeviation(portfolioID));
            addColumn(columnList, PERCENT_OF_VARIANCE, RiskFactorAnalyticBuilder.getPercentageOfVariance(riskModelID, portfolioID));
            addColumn(columnList, COV_DIST_CONTRIBUTION_TO_VARIANCE, RiskFactorAnalyticBuilder.getPercentageOfContributionToVariance(portfolioID));
            addColumn(columnList, COV_DIST_PERCENT_OF_VARIANCE,
                    RiskFactorAnalyticBuilder.getPercentageOfVarianceCovDistribution(riskModelID, portfolioID));
        } else {
            // With a benchmark the same column names are kept for the active analytics, so
            // STANDARD_VARIATION here holds active standard deviation.
            addColumn(columnList, ACTIVE_EXPOSURE, RiskFactorAnalyticBuilder.getRiskFactorActiveExposure(portfolioID, benchmarkID));
            addColumn(columnList, FACTOR_M_CAR, RiskFactorAnalyticBuilder.getRiskFactorMCAR(portfolioID, benchmarkID));

            addColumn(columnList, STANDARD_VARIATION, RiskFactorAnalyticBuilder.getActiveStandardDeviation(portfolioID, benchmarkID));
            addColumn(columnList, PERCENT_OF_VARIANCE, RiskFactorAnalyticBuilder.getPercentageOfActiveVariance(riskModelID, portfolioID, benchmarkID));
            addColumn(columnList, COV_DIST_CONTRIBUTION_TO_VARIANCE,
                    RiskFactorAnalyticBuilder.getPercentageOfActiveContributionToVariance(portfolioID, benchmarkID));
            addColumn(columnList, COV_DIST_PERCENT_OF_VARIANCE,
                    RiskFactorAnalyticBuilder.getPercentageOfActiveVarianceCovDistribution(riskModelID, portfolioID, benchmarkID));
        }
                
        String schemeName = ClassificationSchemeUtils.getDefaultClassificationSchemeForRiskModel(dataController, params.getRiskModelName());
        ClassificationSchemeAnalytic scheme = ClassificationSchemeUtils.getDefaultClassificationSchemeAnalytic(dataController, params.getRiskModelName(), schemeName);
        
        RiskFactorTableConfiguration conf = new RiskFactorTableConfiguration(new FactorRiskModelLookup(riskModelID), columnList, scheme);

        RiskFactorTable table = TableFactory.createRiskFactorTable(conf, context);
        // Table errors are only logged; the table is returned even when it has exceptions.
        eventManager.logTableErrors("Error creating Risk Decomposition table", table.getExceptions());

        return table;
    }

    @Override
    protected void createReportData(RAReportData reportData, final RiskFactorTable analyticTable,
            final ExplorerPrecomputedData precomputedData) {
        eventManager.logCreatingReportData();

        RARiskDecomposition raRiskDecomposition = new RARiskDecomposition();

        // the classification scheme is defined but could be null
        ClassificationScheme riskDecompositionScheme = analyticTable.getRiskDecompositionScheme();
        // With no scheme, reportData is left without a risk decomposition.
        if (riskDecompositionScheme != null) {

            ClassificationNode root = riskDecompositionScheme.getRoot();

            RARiskDecompositionEntry rootEntry = new RARiskDecompositionEntry();
            RARiskDecompositionEntry factorEntry = null;
            // Without a benchmark the root entry itself receives the scheme root's values; with
            // one, they go to the third child that createBenchmarkNodes returns.
            if (!hasBenchmark) {
                factorEntry = rootEntry;
            } else {
                factorEntry = createBenchmarkNodes(rootEntry, precomputedData);
            }

            // name the root entry and fill the factor entry with the values of the scheme root
            rootEntry.setEntryName(TOTAL_RISK);
            // In the no-benchmark case factorEntry is rootEntry, so this overwrites the TOTAL_RISK
            // name with the scheme root's own cleaned name.
            setEntryValues(factorEntry, analyticTable, root);

            // recursively process the hierarchy and create entries
            Set<ClassificationNode> sortedChildren = getSortedChildren(root);
            for (ClassificationNode child : sortedChildren) {
                createEntry(analyticTable, child, factorEntry);
            }
            raRiskDecomposition.setRootEntry(rootEntry);

            reportData.setRaRiskDecomposition(raRiskDecomposition);
        }

    }
    
    /**
     * A TreeSet keeps only one of any nodes the comparator reports as equal (result 0), so such
     * children appear once in the report.
     */
    public Set<ClassificationNode> getSortedChildren(ClassificationNode root) {
        Set<ClassificationNode> children = root.getChildren();
        Set<ClassificationNode> sortedChildren = new TreeSet<>(comparator);
        sortedChildren.addAll(children);
                
        return sortedChildren;
    }

    RARiskDecompositionEntry createBenchmarkNodes(RARiskDecompositionEntry rootEntry, final ExplorerPrecomputedData precomputedData) {

        // Set the rootEntry
        rootEntry.setEntryName(TOTAL_RISK);
        // The total portfolio risk must be present in the precomputed data; its square becomes the
        // root's contribution-to-variance value, e.g. 0.2 gives 0.04.
        Double portfolioRisk = (Double) precomputedData.get("Total Portfolio Risk");
        rootEntry.setRiskDecompStdDev(portfolioRisk);
        rootEntry.setRiskDecompCovDistConVar((Math.pow(portfolioRisk, 2)));

        RARiskDecompositionEntry benchmarkRiskEntry = new RARiskDecompositionEntry();
        benchmarkRiskEntry.setEntryName(BENCHMARK_RISK);
        Double benchmarkRisk = (Double) precomputedData.get("Benchmark Risk");
        benchmarkRiskEntry.setRiskDecompStdDev(benchmarkRisk);
        benchmarkRiskEntry.setRiskDecompCovDistConVar(Math.pow(benchmarkRisk, 2));

        // Children are added in a fixed order: the benchmark risk entry first, then the factor
        // (active) entry.
        rootEntry.addChild(benchmarkRiskEntry);

        // the active risk entry
        RARiskDecompositionEntry factorRiskEntry = new RARiskDecompositionEntry();
        rootEntry.addChild(factorRiskEntry);

        // The returned entry has no name yet; the caller names and fills it through
        // setEntryValues.
        return factorRiskEntry;
    }

    /**
     * Recursively create all entries under a ClassificationNode
     * 
     * @param riskFactorTable RiskFactorTable analytic table to retrieve the values from
     * @param classificationNode ClassificationNode node used to make the entry in this method
     * @param parent RARiskDecompositionEntry the created entry is added to
     * @return RARiskDecompositionEntry created by given ClassificationNode
     */
    private RARiskDecompositionEntry createEntry(RiskFactorTable riskFactorTable, ClassificationNode classificationNode, RARiskDecompositionEntry parent) {
        RARiskDecompositionEntry entry = new RARiskDecompositionEntry();
        // Pre-order build: each entry is filled and attached to its parent before its own children
        // are added beneath it.
        setEntryValues(entry, riskFactorTable, classificationNode);
        parent.addChild(entry);

        // iterate to process child of this entry
        Set<ClassificationNode> sortedChildren = getSortedChildren(classificationNode);
        for (ClassificationNode child : sortedChildren) {
            createEntry(riskFactorTable, child, entry);
        }

        return entry;
    }

    /**
     * Method to fill the results of an entry
     * 
     * @param entry RARiskDecompositionEntry whose values will be set
     * @param riskFactorTable RiskFactorTable to retrieve the values from
     * @param classificationNode the node under which the entry is defined
     */
    private void setEntryValues(RARiskDecompositionEntry entry, RiskFactorTable riskFactorTable, ClassificationNode classificationNode) {
        // Strips the model prefix, e.g. with riskModel "M1", node "M1.Factor" becomes "Factor",
        // then "Factor Risk", or "Factor Active Risk" with a benchmark.
        String entryName = cleanup(riskModel + ".", classificationNode.getName());
        if (TOP_LEVEL_NODES.contains(entryName)) {
            if (hasBenchmark) {
                entryName += " Active Risk";
            } else {
                entryName += " Risk";
            }
        }
        entry.setEntryName(entryName);

        Table.Row<ClassificationNode> row = riskFactorTable.getRow(classificationNode);

        // add factor type Volatility
        entry.setFactorVolatility((Double) getColumnValue(row, FACTOR_VOLATILITY));

        //if no benchmark is used
        entry.setNetExposure((Double) getColumnValue(row, NET_EXPOSURE));
        
        //if benchmark is used
        entry.setActiveExposure((Double) getColumnValue(row, ACTIVE_EXPOSURE));

        // Columns belonging only to the other mode return null here, so in each mode the unused
        // setters receive null.
        entry.setFactorMctr((Double) getColumnValue(row, FACTOR_M_CTR));
        entry.setFactorMcar((Double) getColumnValue(row, FACTOR_M_CAR));
        entry.setRiskDecompStdDev((Double) getColumnValue(row, STANDARD_VARIATION));
        entry.setRiskDecompPctVariance((Double) getColumnValue(row, PERCENT_OF_VARIANCE));
        entry.setRiskDecompCovDistConVar((Double) getColumnValue(row, COV_DIST_CONTRIBUTION_TO_VARIANCE));
        entry.setRiskDecompCovDistPctVar((Double) getColumnValue(row, COV_DIST_PERCENT_OF_VARIANCE));
    }

    private Object getColumnValue(Table.Row<ClassificationNode> row, String columnName) {
        Object value = null;
        Integer columnIndex = columnNamesIndexMap.get(columnName);
        // An unknown name yields null instead of an index lookup on the row.
        if (columnIndex != null) {
            value = row.getValue(columnIndex);
        }

        return value;
    }

    public static String cleanup(String prefix, String str) {
        // Removes the prefix only when present: cleanup("M1.", "M1.Style") gives "Style", and
        // "Style" stays "Style".
        return str.startsWith(prefix) ? str.substring(prefix.length()) : str;
    }

    private void addColumn(List<RiskFactorColumn> columnList, String name, RiskFactorAnalytic analytic) {
        RiskFactorColumn column = new RiskFactorColumn(name, analytic);
        columnList.add(column);
        // After the add, size minus one is the new column's position in the table, which
        // getColumnValue later uses as the row index.
        columnNamesIndexMap.put(column.getName(), columnList.size() - 1);
    }
    

/**
    * Comparator to sort ClassificationNodes 
     */
    private class ClassificationNodeComparator implements Comparator<ClassificationNode> {

        /**
         * Nodes whose names end with this suffix sort after nodes whose names do not.
         */
        private static final String COVARIANCE = "Covariance";

        /**
         * The factor-type list order fixes how matching names are ranked.
         */
        private final List<String> factorTypes = RAFactorType.getSortedFactorTypes();

        @Override
        public int compare(ClassificationNode o1, ClassificationNode o2) {
            // Names are compared with the model prefix removed, so the prefix does not affect the
            // order.
            String node1 = cleanup(riskModel + ".", o1.getName());
            String node2 = cleanup(riskModel + ".", o2.getName());

            int result = 0;
            boolean resultFound = false;

            // When both names are factor types, their list positions decide; e.g. indices 2 and 5
            // give -3, so the first node sorts earlier.
            if (factorTypes.contains(node1) && factorTypes.contains(node2)) {
                result = factorTypes.indexOf(node1) - factorTypes.indexOf(node2);
                resultFound = true;
            } else if (RISK_NODES.contains(node1) && RISK_NODES.contains(node2)) {
                result = RISK_NODES.indexOf(node1) - RISK_NODES.indexOf(node2);
                resultFound = true;
            } else if (node1.endsWith(COVARIANCE) != node2.endsWith(COVARIANCE)) {
                if (node1.endsWith(COVARIANCE)) {
                    result = 1;
                    resultFound = true;
                }
                if (node2.endsWith(COVARIANCE)) {
                    result = -1;
                    resultFound = true;
                }
            }

            // Pairs matched by no rule fall back to alphabetical order, e.g. "Alpha" before
            // "Beta".
            return resultFound ? result : node1.compareTo(node2);
        }

    }
    

}
