/*
 * Writes each period's performance attribution results to its own CSV file, named from a fixed
 * prefix and the period date. writeReturnsPAPeriodResults opens the file and writes sections in a
 * fixed order: a task line, a transposed summary block, the entity rows, an optional currency
 * block and the asset rows. Entity rows come from a name-sorted walk down the classification tree,
 * while asset rows list the constituents of each leaf. Each header builder must list its columns
 * in the same order as the matching row printer, or columns and values will drift apart.
 */
package com.teltavo.attribution.returnsbased;

import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.task.TaskInstance;
import com.google.common.collect.Lists;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class ReturnsPAResultsFileWriter extends AbstractReturnsPAResultWriter{
    public static final String SEP = ",";
    private final static Logger LOG = Logger.getLogger(ReturnsPAResultsFileWriter.class);
    private final String fileName;

    /**
     * The prefix is only the start of each file name; every period date produces a separate file,
     * so earlier periods are not overwritten.
     */
    public ReturnsPAResultsFileWriter(TaskInstance taskInstance, String fileNamePrefix) {
        super(taskInstance);
        this.fileName = fileNamePrefix;
    }

    /**
     * Schemes are not persisted by this writer, so this is an intentional no-op that lets the file
     * output run without a store.
     */
    @Override
    public void saveClassificationScheme(LocalDate prevDate, LocalDate curDate, ClassificationScheme scheme) {

    }

    @Override
    public void writeReturnsPAPeriodResults(LocalDate date, ReturnsPAResults results) {
        // For a prefix "pa", the name becomes "pa_" followed by the eight-digit year, month and
        // day, then ".csv".
        String fname = fileName + "_" + date.toString("yyyyMMdd") + ".csv";
        // Any IOException reaches the caller, so the period is not counted as saved.
        try (FileWriter wr = new FileWriter(fname)) {
            wr.write("#TaskInstance\n");
            String taskDesc = taskInstance.getDescription();
            // A missing description is written as an empty field, so the task line keeps its three
            // fields instead of containing the text "null".
            if (taskDesc == null)
                taskDesc = "";
            wr.write(taskInstance.getName() + "," + taskDesc + "," + taskInstance.getType() + "\n");
            wr.write("#Summary\n");
            printSummaryCSV(results, wr);
            wr.write("#Entity\n");
            printEntityCSV(results, wr);
            // Currency rows exist only in multi-currency runs; otherwise the currency results map
            // is not printed at all.
            if (results.isMultiCurrency()) {
                wr.write("#Entity\n");
                results.printCurrencyResults(wr);
            }
            wr.write("#Asset\n");
            printAssetCSV(results, wr);
        } catch (IOException ex) {
            LOG.error("Cannot write ReturnsPAResults to " + fname, ex);
            throw new UncheckedIOException("Cannot write ReturnsPAResults to " + fname, ex);
        }
    }



    /**
     * Writes one header row and one value row, so each summary key becomes a column; sorting keeps
     * that column order stable across periods.
     */
    private void printSummaryCSV(ReturnsPAResults results, FileWriter file)  throws IOException{
        // Copy the summary keys to a list that can be sorted by name
        Map<String,Object> summaryDataMap = results.getPeriodSummaryData().getPeriodSummaryDataMap();
        List<String> summaryKeys = Lists.newArrayList(summaryDataMap.keySet());
        Collections.sort(summaryKeys);
        // Print headers
        file.write("Summary");
        for(String key : summaryKeys)
            file.write(SEP + key);

        // Print values
        file.write("\nvalue");
        for(String key : summaryKeys)
            file.write(SEP + summaryDataMap.get(key));
        file.write("\n");
    }

    private void printEntityCSV(ReturnsPAResults results, FileWriter file) throws IOException{
        file.write("Entity," + getEntityHeadString(results) + "\n");
        Map<String,ReturnsPAEntityResults> entityResults = results.getEntityResultsMap();
        // The walk starts at the scheme root at depth 0, and the levels list supplies the label
        // for each depth below it.
        printEntityCSV(results.getClassification().getClassificationScheme().getRoot(), file, results.getLevels(), 0, entityResults);
    }

    private void printAssetCSV(ReturnsPAResults results, FileWriter file) throws IOException{
        file.write("Asset," + getAssetHeadString(results) + "\n");
        Map<String,ReturnsPAAssetResults> assetResults = results.getAssetResultsMap();
        // Asset rows are reached only through leaves of the scheme, so an asset result whose
        // symbol is not a constituent of any leaf is never written.
        printAssetCSV(results.getClassification().getClassificationScheme().getRoot(), file, assetResults, results.getClassification());
    }

    /**
     * The allocation columns expand to one per non-root level, and interactionEffect is always
     * included here, whatever isWithInteraction returns.
     */
    private String getEntityHeadString(ReturnsPAResults results) {
        StringBuffer bf = new StringBuffer(300);
        bf.append("Level").append(SEP);
        bf.append("portfolioWeight").append(SEP);
        bf.append("totalPortfolioReturns").append(SEP);
        bf.append("portfolioContributions").append(SEP);
        bf.append("benchmarkWeight").append(SEP);
        bf.append("totalBenchmarkReturns").append(SEP);
        bf.append("benchmarkContributions").append(SEP);
        bf.append("activeWeight").append(SEP);
        for (String level : results.getLevels())
            bf.append("allocationEffect-").append(level).append(SEP);
        bf.append("selectionEffect").append(SEP);
        bf.append("interactionEffect").append(SEP);
        bf.append("totalEffect");
        return bf.toString();
    }

    /**
     * Asset rows have no Level or allocation columns, so this header is the entity header without
     * those columns.
     */
    private String getAssetHeadString(ReturnsPAResults results) {
        StringBuffer bf = new StringBuffer(300);
        bf.append("portfolioWeight").append(SEP);
        bf.append("totalPortfolioReturns").append(SEP);
        bf.append("portfolioContributions").append(SEP);
        bf.append("benchmarkWeight").append(SEP);
        bf.append("totalBenchmarkReturns").append(SEP);
        bf.append("benchmarkContributions").append(SEP);
        bf.append("activeWeight").append(SEP);
        bf.append("selectionEffect").append(SEP);
        bf.append("interactionEffect").append(SEP);
        bf.append("totalEffect");
        return bf.toString();
    }

    /**
     * Depth 0 prints the root labelled "root"; each child at depth d is labelled levels.get(d), so
     * the scheme must not be deeper than the levels list. Children are sorted by name so that row
     * order does not depend on the order returned by getChildren.
     */
    private void printEntityCSV(ClassificationNode node, FileWriter file, List<String> levels, int level, Map<String,ReturnsPAEntityResults> entityResults) throws IOException {
        if(level == 0) {
            printEntityNode(node.getName(), file, "root", levels, entityResults);
        }
        List<ClassificationNode> nodeList = Lists.newArrayList(node.getChildren());
        Collections.sort(nodeList, new Comparator<ClassificationNode>() {
            public int compare(ClassificationNode o1, ClassificationNode o2) {
                return o1.getName().compareTo(o2.getName());
            }
        });
        for(ClassificationNode child : nodeList) {
            printEntityNode(child.getName(), file, levels.get(level), levels, entityResults);
            // Leaves print only their own row here; their assets go to the separate asset section.
            if(!child.isLeaf()) {
                printEntityCSV(child, file, levels, level + 1, entityResults);
            }
        }
    }

    /**
     * Recurses without sorting, so asset order follows the child and constituent iteration order.
     */
    private void printAssetCSV(ClassificationNode node, FileWriter file, Map<String,ReturnsPAAssetResults> assetResults, Classification classifi) throws IOException {
        if(node.isLeaf()) {
            Set<Asset> assetSet = classifi.getConstituents(node).keySet();
            for(Asset asset : assetSet) {
                String symbol = asset.getSymbol();
                printAssetNode(symbol, file, assetResults);
            }
        }
        else {
            for(ClassificationNode child : node.getChildren()) {
                printAssetCSV(child, file, assetResults, classifi);
            }
        }
    }

    private void printEntityNode(String key, FileWriter file, String level, List<String> levels, Map<String,ReturnsPAEntityResults> entityResultsMap) throws IOException {
        ReturnsPAEntityResults results = entityResultsMap.get(key);
        // Entities without results are skipped silently, which leaves no row rather than a row of
        // blanks.
        if(results == null)
            return;
        Map<String,Double> allocationMap = results.getAllocationEffects();
        double selection = results.getSelectionEffect();

        file.write(getQuotesOn(key) + SEP + level + SEP + results.getPortfolioWeight() + SEP + results.getPortfolioReturns() + SEP + results.getPortfolioContribution() +
                SEP + results.getBenchmarkWeight() + SEP + results.getBenchmarkReturns() + SEP + results.getBenchmarkContribution() +
                SEP + results.getActiveWeight() + SEP);
        for (String lev : levels) {
            Double val = allocationMap.get(lev);
            // A missing level is written as 0 to keep every row as wide as the header; with levels
            // [Sector, Industry] and only Sector set to 0.01, this writes "0.01,0,".
            file.write(val == null ? "0" : val.toString());
            file.write(SEP);
        }
        file.write(selection + SEP + results.getInteractionEffect() + SEP);
        file.write(results.getTotalEffect() + "\n");
    }

    private void printAssetNode(String key, FileWriter file, Map<String,ReturnsPAAssetResults> assetResultsMap) throws IOException{
        // Symbols without asset results are skipped, which keeps only assets present in the
        // results map.
        ReturnsPAAssetResults results = assetResultsMap.get(key);
        if(results == null)
            return;
        double selection = results.getSelectionEffect();

        file.write(getQuotesOn(key) + SEP + results.getPortfolioWeight() + SEP + results.getPortfolioReturns() + SEP + results.getPortfolioContribution() +
                SEP + results.getBenchmarkWeight() + SEP + results.getBenchmarkReturns() + SEP + results.getBenchmarkContribution() +
                SEP + results.getActiveWeight() + SEP);
        file.write(selection + SEP + results.getInteractionEffect() + SEP);
        file.write(results.getTotalEffect() + "\n");
    }

    /**
     * Quoting keeps names that contain the separator in a single CSV field.
     */
    private String getQuotesOn(String str) {
        return "\"" + str + "\"";
    }
}
