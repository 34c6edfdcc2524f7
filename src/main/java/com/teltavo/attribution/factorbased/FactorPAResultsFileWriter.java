/*
 * Writes each period's factor PA results to its own CSV file. Each file holds three sections in
 * the order summary, entity attribution and asset attribution. Entity rows are sorted by name and
 * asset rows by symbol, so the row order does not depend on the order of the result sets. Unlike
 * FactorPAResults.printCSV, this writer outputs raw portfolio and benchmark values rather than
 * active ones.
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.model.task.TaskInstance;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Comparator;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Factor Based PA Results File Writer
 *
 */
public class FactorPAResultsFileWriter extends AbstractFactorPAResultsWriter {

    public static final String SEP = ",";
    private static final Logger LOG = Logger.getLogger(FactorPAResultsFileWriter.class);
    private final String fileName;
    
    public FactorPAResultsFileWriter(TaskInstance taskInstance, String fileNamePrefix) {
        super(taskInstance);
        // Used as a prefix; each period appends its own date and extension.
        this.fileName = fileNamePrefix;
    }

    @Override
    public void writeFactorPAPeriodResults(LocalDate date, FactorPAResults results) {
        // Yields prefix_yyyyMMdd.csv from the period date, so each period gets its own file, and
        // writing the same date again overwrites that file.
        String fname = fileName + "_" + date.toString("yyyyMMdd") + ".csv";  
        // try-with-resources closes the writer even when printing fails.
        try (FileWriter wr = new FileWriter(fname)) {
            printCSV(results, wr);
        } catch (IOException ex) {
            // A failed write reaches the caller, which skips the period with a warning and does
            // not count it as saved.
            LOG.error("Cannot write FactorPAResults to " + fname, ex);
            throw new UncheckedIOException("Cannot write FactorPAResults to " + fname, ex);
        }
    }
    
    private void printCSV(FactorPAResults result, FileWriter file) throws IOException {
        // "#Summary " has no line break, so it shares the first line with the StatisticType
        // header.
        file.write("#Summary ");
        file.write("#StatisticType: #Returns Decompositon" + FactorPAResults.NEWLINE);

        for (Map.Entry<String, Object> e : result.getFactorPASummaryResults().getPeriodSummaryDataMap().entrySet())
            file.write(e.getKey() + SEP + e.getValue() + FactorPAResults.NEWLINE);

        file.write(FactorPAResults.NEWLINE);

        file.write("#Entity Attribution" + FactorPAResults.NEWLINE);
        file.write("Entity" + SEP + "entityContribution" + SEP + "entityExposure" + SEP
                + "entityVariance" + FactorPAResults.NEWLINE);

        Set<FactorPAEntityResults> entityResults = result.getEntityResults();

        // The comparator orders by name only, so the TreeSet treats entities with equal names as
        // one and keeps only the first one added.
        Set<FactorPAEntityResults> sortedEntityResult = new TreeSet<FactorPAEntityResults>(new Comparator<FactorPAEntityResults>() {

            @Override
            public int compare(FactorPAEntityResults o1, FactorPAEntityResults o2) {
                return (o1.getName().compareTo(o2.getName()));
            }

        });

        sortedEntityResult.addAll(entityResults);

        for (FactorPAEntityResults e : sortedEntityResult) {
            file.write(e.getName() + SEP + e.getContribution() + SEP + e.getExposure() + SEP + e.getVariance() + FactorPAResults.NEWLINE);
        }

        file.write(FactorPAResults.NEWLINE);

        file.write("#Asset Attribution" + FactorPAResults.NEWLINE);
        file.write("Asset" + SEP + "portfolioWeight" + SEP + "benchmarkWeight" + SEP
                + "portfolioContributions" + SEP + "benchmarkContributions" + SEP
                + "assetPeriodReturns" + FactorPAResults.NEWLINE);

        Set<FactorPAAssetResults> sortedAssetResult = new TreeSet<FactorPAAssetResults>(new Comparator<FactorPAAssetResults>() {
            @Override
            public int compare(FactorPAAssetResults o1, FactorPAAssetResults o2) {
                // Assets are ordered by symbol in the same way, so two results whose assets share
                // a symbol collapse into one row.
                return (o1.getAsset().getSymbol().compareTo(o2.getAsset().getSymbol()));
            }

        });
        sortedAssetResult.addAll(result.getAssetResults());

        for (FactorPAAssetResults aR : sortedAssetResult) {
            // Missing values print as "null" here, because these getters return null Doubles
            // instead of 0.0.
            file.write(aR.getAsset().getSymbol() + SEP + aR.getPortfolioWeight() + SEP + aR.getBenchmarkWeight() + SEP + aR.getPortfolioContribution() + SEP
                    + aR.getBenchmarkContribution() + SEP + aR.getAssetPeriodReturns() + FactorPAResults.NEWLINE);
        }
    }

}
