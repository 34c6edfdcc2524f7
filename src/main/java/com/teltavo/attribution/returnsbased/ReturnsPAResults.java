package com.teltavo.attribution.returnsbased;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.google.common.collect.Lists;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A results holder for {@link ReturnsPA} component. This class contains the
 * returns based performance attribution results from {@link ReturnsPA} and
 * provide methods to output the results. The results can contains totally four
 * sections: the period summary data, the asset results, the entity results, the
 * currency results.
 *
 */
public class ReturnsPAResults {
    public static final String SEP = ",";
    /**
     * Platform line separator, so this class's CSV line endings depend on the OS it runs on.
     */
    public static final String NEWLINE = System.getProperty("line.separator");

    // correspond with the current reference classification scheme
    private final ClassificationScheme scheme;
    private final Classification classifi;

    private final ClassificationNode root;
    private final List<String> levels;

    private final boolean multiCurrency;
    private final boolean withInteraction;

    // asset-based performance attribution results
    private final Map<String, ReturnsPAAssetResults> assetResultsMap;
    // entity-based performance attribution results
    private final Map<String, ReturnsPAEntityResults> entityResultsMap;
    // currency-based performance attribution results
    private final Map<String, ReturnsPACurrencyResults> currencyResultsMap;
    // the summary data
    private final ReturnsPASummaryResults periodSummaryData;

    /**
     * classif must not be null; it is dereferenced below to derive the scheme, root and levels.
     * The result maps are kept as given, not copied.
     */
    public ReturnsPAResults(boolean multiCurrency,
                            boolean withInteraction,
                            Classification classif,
                            Map<String, ReturnsPAAssetResults> assetResultsMap,
                            Map<String, ReturnsPAEntityResults> entityResultsMap,
                            Map<String, ReturnsPACurrencyResults> currencyResultsMap,
                            ReturnsPASummaryResults summaryData) {
        this.withInteraction = withInteraction;
        this.entityResultsMap = entityResultsMap;
        this.assetResultsMap = assetResultsMap;
        this.currencyResultsMap = currencyResultsMap;
        this.periodSummaryData = summaryData;
        this.classifi = classif;

        // Scheme, root and level names are fixed here, so all later output follows the scheme the
        // classification had at construction.
        this.scheme = classifi.getClassificationScheme();
        this.root = this.scheme.getRoot();
        this.levels = scheme.getNonRootLevels();

        this.multiCurrency = multiCurrency;
    }

    /**
     * Write Summary data of this date into one CSV file.
     *
     * @param file the writer of the output CSV file.
     * @throws IOException
     */
    public void printSummaryCSV(FileWriter file) throws IOException {
        file.write("#SummaryData" + NEWLINE);
        file.write("Summary Name,Summary Value" + NEWLINE);
        Map<String,Object> summaryDataMap = periodSummaryData.getPeriodSummaryDataMap();
        for (Map.Entry<String,Object> e : summaryDataMap.entrySet()) {
            // Every summary value must be a Double, or this cast throws ClassCastException. A null
            // value is written as the text "null".
            file.write(e.getKey() + "," + (Double)e.getValue() + NEWLINE);
        }
        file.write(NEWLINE);
    }

    /**
     * Write entity-based and asset-based results of this date into one CSV file.
     *
     * @param file the writer of the output CSV file.
     * @throws IOException
     */
    public void printCSV(FileWriter file) throws IOException {
        // Header order must match the column order written by printNode, one cell per header
        // entry.
        file.write("Entity,Level,Portfolio Weight,Portfolio Return,Portfolio Contribution,Benchmark Weight,Benchmark Return,"
                + "Benchmark Contribution,Active Weight,");
        // One allocation column per non-root level, in the same order printNode walks levels.
        for (String level : levels)
            file.write("Allocation-" + level + ",");
        // The interaction column exists only when withInteraction is set; printNode applies the
        // same test so rows stay aligned.
        if (withInteraction)
            file.write("Selection Effect,Interaction Effect,");
        else
            file.write("Selection Effect,");
        file.write("Total Effect" + NEWLINE);
        printCSV(root, file, 0);
        file.write(NEWLINE);
    }

    // recursively write entity-based results of this date into one CSV file
    private void printCSV(ClassificationNode node, FileWriter file, int level) throws IOException {
        // The root row is written only on the outermost call. If the root itself is a leaf, its
        // assets follow directly beneath it.
        if (level == 0) {
            printNode(node.getName(), file, "root");
            if (node.isLeaf())
                printAssets(node, file);
        }
        // Children are copied before sorting so the node's own collection is left unchanged.
        // Sorting by name gives a stable row order.
        List<ClassificationNode> nodeList = Lists.newArrayList(node.getChildren());
        Collections.sort(nodeList, new Comparator<ClassificationNode>() {
            public int compare(ClassificationNode o1, ClassificationNode o2) {
                return o1.getName().compareTo(o2.getName());
            }

        });
        for (ClassificationNode child : nodeList) {
            // Depth d uses levels.get(d): children of the root get the first non-root level. The
            // tree must be no deeper than levels has entries, or this throws
            // IndexOutOfBoundsException.
            printNode(child.getName(), file, levels.get(level));
            if (child.isLeaf())
                printAssets(child, file);
            else
                printCSV(child, file, level + 1);
        }
    }

    // write asset-based results of this date into one CSV file
    private void printAssets(ClassificationNode child, FileWriter file) throws IOException {
        // Assets come out in the constituent map's key order, unsorted. They are written right
        // after their leaf's row.
        Set<Asset> assetSet = classifi.getConstituents(child).keySet();
        for (Asset asset : assetSet) {
            String symbol = asset.getSymbol();
            printNode(symbol, file, "asset");
        }
    }

    // write each entity-based or asset-based results into one CSV file
    private void printNode(String key, FileWriter file, String level) throws IOException {
        // Rows whose key has no result are skipped entirely. Asset rows keep the empty allocation
        // map, so their allocation cells stay blank.
        IReturnsPAPeriodResults results = null;
        Map<String, Double> allocationMap = new HashMap<String, Double>();
        // Only the exact label "asset", in any case, reads the asset map; "root" and every level
        // name read the entity map.
        if (level.equalsIgnoreCase("asset")) {
            ReturnsPAAssetResults aResults = assetResultsMap.get(key);
            if (aResults == null)
                return;
            else
                results = aResults;
        }
        else {
            ReturnsPAEntityResults eResults = entityResultsMap.get(key);
            if (eResults == null)
                return;
            allocationMap = eResults.getAllocationEffects();
            results = eResults;
        }
        double selection = results.getSelectionEffect();

        file.write(getQuotesOn(key) + "," + level + "," + results.getPortfolioWeight() + "," + results.getPortfolioReturns()
                   + "," + results.getPortfolioContribution() + "," + results.getBenchmarkWeight() + "," + results.getBenchmarkReturns()
                   + "," + results.getBenchmarkContribution() + "," + results.getActiveWeight() + ",");
        for (String lev : levels) {
            Double val = allocationMap.get(lev);
            // A missing allocation leaves an empty cell, but the separator is still written so
            // later columns keep their position.
            if (val != null)
                file.write(val + "");
            file.write(",");
        }
        if (withInteraction)
            file.write(selection + "," + results.getInteractionEffect() + ",");
        else
            file.write(selection + ",");
        file.write(results.getTotalEffect() + NEWLINE);
    }

    /**
     * Write currency results related to each currency into one CSV file.
     *
     * @param file the writer of the output CSV file.
     * @throws IOException
     */
    public void printCurrencyResults(FileWriter file) throws IOException {
        file.write("Currency,Portfolio Currency Weight,Portfolio Stock Weight,Portfolio Cash Weight,"
                + "Benchmark Currency Weight,Benchmark Stock Weight,Benchmark Cash Weight,"
                + "Active Currency Weight,Active Stock Weight,Active Cash Weight,"
                + "Portfolio Currency Effect,Benchmark Currency Effect,Active Currency Effect,"
                + "Portfolio XProduct,Benchmark XProduct,Active XProduct");
        file.write(NEWLINE);
        for (Map.Entry<String,ReturnsPACurrencyResults> e : currencyResultsMap.entrySet()) {
            String currency = e.getKey();
            ReturnsPACurrencyResults cResutls = e.getValue();
            double pCurW = cResutls.getPortfolioWeight();
            double pStockW = cResutls.getPortfolioStockWeight();
            double pCashW = cResutls.getPortfolioCashWeight();
            double bCurW = cResutls.getBenchmarkWeight();
            double bStockW = cResutls.getBenchmarkStockWeight();
            double bCashW = cResutls.getBenchmarkCashWeight();
            double aCurW = cResutls.getActiveWeight();
            double aStockW = cResutls.getActiveStockWeight();
            double aCashW = cResutls.getActiveCashWeight();
            double pCurE = cResutls.getPortfolioCurrencyEffect();
            double bCurE = cResutls.getBenchmarkCurrencyEffect();
            double aCurE = cResutls.getActiveCurrencyEffect();
            double pXProd = cResutls.getPortfolioXProduct();
            double bXProd = cResutls.getBenchmarkXProduct();
            double aXProd = cResutls.getActiveXProduct();
            file.write(currency + "," + pCurW + "," + pStockW + "," + pCashW + "," + bCurW + "," + bStockW + "," + bCashW
                       + "," + aCurW + "," + aStockW + "," + aCashW + "," + pCurE + "," + bCurE + "," + aCurE + "," + pXProd
                       + "," + bXProd + "," + aXProd);
            file.write(NEWLINE);
        }
        file.write(NEWLINE);
    }

    /**
     * Quoting lets names that contain commas stay in one CSV cell.
     */
    private String getQuotesOn(String str) {
        return "\"" + str + "\"";
    }

    public ClassificationScheme getClassificationScheme() {
        return scheme;
    }

    Classification getClassification() {
        return classifi;
    }

    /**
     * Get the asset-based results related to each assets. The result is an {@link ReturnsPAAssetResults} objects keyed by asset symbols
     *
     * @return asset-based performance attribution results.
     */
    public Map<String, ReturnsPAAssetResults> getAssetResultsMap() {
        // Read-only view backed by the stored map, so later changes to the original map show
        // through.
        return Collections.unmodifiableMap(assetResultsMap);
    }

    /**
     * Get the entity-based results related to each entities. The result is an {@link ReturnsPAEntityResults} objects keyed by entity names
     *
     * @return entity-based performance attribution results.
     */
    public Map<String, ReturnsPAEntityResults> getEntityResultsMap() {
        return Collections.unmodifiableMap(entityResultsMap);
    }

    /**
     * Get the currency results related to each currency
     *
     * @return currency-based performance attribution results
     */
    public Map<String, ReturnsPACurrencyResults> getCurrencyResultsMap() {
        return Collections.unmodifiableMap(currencyResultsMap);
    }

    public ReturnsPASummaryResults getPeriodSummaryData() {
        return periodSummaryData;
    }

    /**
     * Does this {@link ReturnsPA} task analyze multi currency?
     *
     * @return true if include multi-currency analyze, otherwise, return false.
     */
    public boolean isMultiCurrency() {
        return multiCurrency;
    }

    public boolean isWithInteraction() {
        return withInteraction;
    }

    /**
     * Get the complete entity hierarchy levels in current ReturnsPAResults object, note that there is no 'root' level.
     *
     * @return A {@link List} contains the complete entity hierarchy structure.
     */
    public List<String> getLevels() {
        // Read-only view of the non-root level names, in scheme order.
        return Collections.unmodifiableList(levels);
    }
}
