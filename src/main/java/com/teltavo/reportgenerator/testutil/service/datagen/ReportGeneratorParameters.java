/*
 * Holds the settings for one generation run: an output directory, three starting id values, and
 * counts of days, portfolios, assets, benchmarks, composites, Ra days and Pa days. Every value is
 * set once in the constructor and can only be read afterwards through the getters, so an instance
 * can be passed around without being changed. The constructor stores each argument as given and
 * checks nothing: a null directory and negative or zero counts are all accepted, so any limits
 * must be enforced by the code that reads them.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

public class ReportGeneratorParameters {

    private final String outputDirectory;

    private final int startReportDataId;
    private final int startAssetDetailsId;
    private final int startPeriodId;

    private final int numDays;
    private final int numPortfolios;
    private final int numAssets;

    private final int numBenchmark;
    private final int numComposite;

    private final int numRaDays;
    private final int numPaDays;

    /**
     * Ten int parameters follow one another, so the compiler will not catch two arguments passed
     * in the wrong order; check call sites against this order.
     */
    public ReportGeneratorParameters(String outputDirectory, int startReportDataId, int startAssetDetailsId,
        int startPeriodId, int numDays, int numPortfolios, int numAssets, int numBenchmark, int numComposite,
        int numRaDays, int numPaDays) {
        this.outputDirectory = outputDirectory;

        this.startReportDataId = startReportDataId;
        this.startAssetDetailsId = startAssetDetailsId;
        this.startPeriodId = startPeriodId;

        this.numDays = numDays;
        this.numPortfolios = numPortfolios;
        this.numAssets = numAssets;

        this.numBenchmark = numBenchmark;
        this.numComposite = numComposite;

        this.numRaDays = numRaDays;
        this.numPaDays = numPaDays;
    }

    public String getOutputDirectory() {
        return outputDirectory;
    }

    public int getStartReportDataId() {
        return startReportDataId;
    }

    public int getStartAssetDetailsId() {
        return startAssetDetailsId;
    }

    public int getStartPeriodId() {
        return startPeriodId;
    }

    public int getNumDays() {
        return numDays;
    }

    public int getNumPortfolios() {
        return numPortfolios;
    }

    public int getNumAssets() {
        return numAssets;
    }

    public int getNumBenchmark() {
        return numBenchmark;
    }

    public int getNumComposite() {
        return numComposite;
    }

    public int getNumRaDays() {
        return numRaDays;
    }

    public int getNumPaDays() {
        return numPaDays;
    }
}
