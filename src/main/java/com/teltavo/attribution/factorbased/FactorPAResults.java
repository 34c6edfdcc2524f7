/*
 * Bundles one period's factor PA results: per-asset results, entity results for factor classes and
 * the factor model, summary values, and two optional classification schemes. Writers read these
 * through the IFactorPAPeriodResults getters. printCSV writes a CSV with a summary section, an
 * asset section and an entity section.
 */
package com.teltavo.attribution.factorbased;

import com.teltavo.model.classification.ClassificationScheme;

import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class FactorPAResults implements IFactorPAPeriodResults {

    public static final String           SEP        = ",";
    /**
     * The platform line separator, so CSV line endings depend on the system the code runs on.
     */
    public static final String           NEWLINE    = System.getProperty("line.separator");
 
    private final Set<FactorPAAssetResults> assetResults;

    // Entity Level Results includes Factor Classes & Factor Model
    private final Set<FactorPAEntityResults> entityResults;

    private final FactorPASummaryResults summaryResults;
    //To store Factor Classification Scheme for all the factors in the RM, Industry(Factor) PA
    private final ClassificationScheme schemeIF;
    private final ClassificationScheme varDecomScheme;

    /**
     * The sets are stored as given, not copied; the getters only wrap them in read-only views.
     */
    public FactorPAResults(Set<FactorPAAssetResults> assetResults, Set<FactorPAEntityResults> entityResults, FactorPASummaryResults summaryResults,
            ClassificationScheme schemeIF, ClassificationScheme varDecomScheme) {
        this.entityResults = entityResults;
        this.assetResults = assetResults;
        this.summaryResults = summaryResults;
        this.schemeIF = schemeIF;
        this.varDecomScheme = varDecomScheme;
    }

    @Override
    public Set<FactorPAAssetResults> getAssetResults() {
        return Collections.unmodifiableSet(assetResults);
    }

    @Override
    public Set<FactorPAEntityResults> getEntityResults() {
        return Collections.unmodifiableSet(entityResults);
    }

    /**
     * Sections come in the order summary, assets, entities, each followed by a blank line. The
     * writer is neither flushed nor closed here.
     */
    public void printCSV(FileWriter file) throws IOException {
        printReturnsDecomposition(file);
        file.write(NEWLINE);
        printAssetResults(file);
        file.write(NEWLINE);
        printEntityResults(file);
        file.write(NEWLINE);
    }

    private void printReturnsDecomposition(FileWriter file) throws IOException {
        file.write("#Returns Decompositon" + NEWLINE);
        file.write("Summary Name" + SEP + "Summary Value" + NEWLINE);

        for (Map.Entry<String, Object> e : this.summaryResults.getPeriodSummaryDataMap().entrySet())
            file.write(e.getKey() + SEP + (Double) e.getValue() + NEWLINE);
    }

    private void printAssetResults(FileWriter file) throws IOException {
        file.write("#Asset Attribution" + NEWLINE);
        file.write("Asset" + SEP + "Weight" + SEP + "Contribution" + NEWLINE);

        for (FactorPAAssetResults aR : this.assetResults) {
            // Writes active figures, portfolio minus benchmark where a benchmark value exists,
            // rather than the raw weights and contributions. Rows follow the set's iteration
            // order.
            file.write(aR.getAsset().getSymbol() + SEP + aR.getActiveWeight() + SEP + aR.getActiveContribution() + NEWLINE);
        }
    }

    private void printEntityResults(FileWriter file) throws IOException {
        file.write("#Entity Attribution" + NEWLINE);
        file.write("Entity" + SEP + "entityContribution" + SEP + "entityExposure" + SEP
                + "entityVariance" + NEWLINE);

        for (FactorPAEntityResults e : this.entityResults) {
            // Absent entity values print as 0.0.
            file.write(e.getName() + SEP + e.getContribution() + SEP + e.getExposure() + SEP + e.getVariance() + NEWLINE);
        }
    }
   
    @Override
    public ClassificationScheme getIndustryFactorClassificationScheme() {
        return schemeIF;
    }
   
    @Override
    public ClassificationScheme getVarianceDecompositionScheme() {
        return varDecomScheme;
    }

    @Override
    public FactorPASummaryResults getFactorPASummaryResults() {
        return summaryResults;
    }

}
