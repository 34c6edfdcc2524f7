package com.teltavo.model.report;

/**
 * The data set of the returns-based PA report "Portfolio Summary". It has the fields of
 * {@link PAPortfolioResults}; all of them, including the asset counts and average weights of the
 * out- and underperformers, are stored.
 */
public class PAPortfolioSummaryReturns extends PAPortfolioResults {

}
