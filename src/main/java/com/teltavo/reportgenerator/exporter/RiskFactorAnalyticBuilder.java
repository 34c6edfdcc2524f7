package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.riskfactor.FactorAttributeValueAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorReturnAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorTstatAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVIFAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorVolatilityAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.google.common.base.Preconditions;

/**
 * Single point of centralizing creation of RiskFactorAnalytic. Each call returns a new instance.
 * 
 */
public final class RiskFactorAnalyticBuilder {
    /**
     * Messages for the IllegalArgumentException that Preconditions.checkArgument throws when a
     * required argument is null.
     */
    private static final String RISK_MODEL_ERROR_MSG = "Risk Model ID must be given";

    private static final String PORTFOLIO_ERROR_MSG = "Portfolio ID must be given";

    private static final String BENCHMARK_ERROR_MSG = "Benchmark ID must be given";

    /**
     * private constructor to prevent from instantiating this class
     */
    private RiskFactorAnalyticBuilder() {
    }

    /**
     * Volatility of a factor in a risk Model
     * 
     * @param riskModelID String risk model id of a factor model
     * @return RiskFactorVolatilityAnalytic analytic
     */
    public static RiskFactorAnalytic getRiskFactorVolatility(String riskModelID) {
        // Only null is rejected; an empty ID passes this check.
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        // Built directly on a risk model lookup rather than through AnalyticsUtils.
        return new RiskFactorVolatilityAnalytic(new FactorRiskModelLookup(riskModelID));
    }

    /**
     * Net exposures of a portfolio to a given Risk Model
     * 
     * @param riskModelID String risk model id of a factor model
     * @param portfolioID String portfolio id to be set on the analytic
     * @return RiskFactorAnalytic analytic created with the riskModelID and portfolioID
     */
    public static RiskFactorAnalytic getRiskFactorNetExposure(String riskModelID, String portfolioID) {
        // Both IDs are checked before delegating, so a null ID fails here with a named message.
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return AnalyticsUtils.getRiskFactorNetExposure(riskModelID, portfolioID);
    }

    /**
     * Active exposures of a portfolio to a given Risk Model
     * 
     * @param portfolioID String portfolio id to be set on the analytic
     * @param benchmarkID String benchmark id to be set on the analytic
     * @return RiskFactorAnalytic analytic created with the portfolioID and benchmarkID
     */
    public static RiskFactorAnalytic getRiskFactorActiveExposure(String portfolioID, String benchmarkID) {
        // Active exposure needs no risk model ID, only portfolio and benchmark.
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getRiskFactorActiveExposure(portfolioID, benchmarkID);
    }

    /**
     * Risk factor % of Variance of the covariance distribution
     * 
     * @param riskModelID String risk model id of a factor model
     * @param portfolioID String portfolio id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getPercentageOfVarianceCovDistribution(String riskModelID, String portfolioID) {
        // Variant keyed by portfolio ID; an overload below takes a holdings analytic instead.
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return AnalyticsUtils.getPercentageOfVarianceCovDistribution(riskModelID, portfolioID);
    }

    /**
     * Risk factor % of active Variance of the covariance distribution
     * 
     * @param riskModelID String risk model id of a factor model
     * @param portfolioID String portfolio id to be set on the analytic
     * @param benchmarkID String benchmark id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getPercentageOfActiveVarianceCovDistribution(String riskModelID, String portfolioID, String benchmarkID) {
        // All three IDs are required; the first null one found is reported.
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getPercentageOfActiveVarianceCovDistribution(riskModelID, portfolioID, benchmarkID);
    }

    /**
     * Risk factor % of Variance of the covariance distribution
     * 
     * @param riskModelID String risk model id of a factor model
     * @param holdings holdings assetDouble analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getPercentageOfVarianceCovDistribution(String riskModelID, AssetDoubleAnalytic holdings) {
        // Overload for callers that already hold a holdings analytic rather than a portfolio ID.
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(holdings != null, "Holdings must be given");

        return AnalyticsUtils.getPercentageOfVarianceCovDistribution(riskModelID, holdings);
    }

    /**
     * Risk factor % of Variance
     * 
     * @param riskModelID String risk model id of a factor model
     * @param portfolioID String portfolio id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getPercentageOfVariance(String riskModelID, String portfolioID) {
        // Non-active variant; the benchmark counterpart below also needs a benchmark ID.
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return AnalyticsUtils.getPercentageOfVariance(riskModelID, portfolioID);
    }

    /**
     * Risk factor % of active Variance
     * 
     * @param riskModelID String risk model id of a factor model
     * @param portfolioID String portfolio id to be set on the analytic
     * @param benchmarkID String benchmark id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getPercentageOfActiveVariance(String riskModelID, String portfolioID, String benchmarkID) {
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getPercentageOfActiveVariance(riskModelID, portfolioID, benchmarkID);
    }

    /**
     * Risk factor Standard Deviation
     * 
     * @param portfolioID String portfolio id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getStandardDeviation(String portfolioID) {
        // Takes only the portfolio ID; no risk model is passed.
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return AnalyticsUtils.getStandardDeviation(portfolioID);
    }

    /**
     * Risk factor active Standard Deviation
     * 
     * @param portfolioID String portfolio id to be set on the analytic
     * @param benchmarkID String benchmark id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getActiveStandardDeviation(String portfolioID, String benchmarkID) {
        // Active counterpart of getStandardDeviation; both IDs must be non-null.
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getActiveStandardDeviation(portfolioID, benchmarkID);
    }

    /**
     * Risk factor cov distribution ContribToVariance
     * 
     * @param portfolioID String portfolio id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getPercentageOfContributionToVariance(String portfolioID) {
        // Takes only the portfolio ID; the active variant below adds the benchmark.
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return AnalyticsUtils.getPercentageOfContributionToVariance(portfolioID);
    }

    /**
     * Risk factor cov distribution active ContribToVariance
     * 
     * @param portfolioID String portfolio id to be set on the analytic
     * @param benchmarkID String benchmark id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getPercentageOfActiveContributionToVariance(String portfolioID, String benchmarkID) {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getPercentageOfActiveContributionToVariance(portfolioID, benchmarkID);
    }

    /**
     * The returns of factors in a Risk Model.
     * 
     * @param riskModelID String risk model id of a factor model
     * @return RiskFactorReturnAnalytic analytic created with the riskModelID
     */
    public static RiskFactorAnalytic getRiskFactorReturn(String riskModelID) {
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        // Receives the raw ID string, not a FactorRiskModelLookup as in getRiskFactorVolatility.
        return new RiskFactorReturnAnalytic(riskModelID);
    }

    /**
     * The value of a specific factor attribute.
     * 
     * @param riskModelID String risk model id of a factor model
     * @return FactorAttributeValueAnalytic analytic created with the riskModelID
     */
    public static RiskFactorAnalytic getFactorAttributeValue(String riskModelID) {
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        // Attribute name is the model ID plus ".Factor Returns". "M1" gives "M1.Factor Returns".
        return new FactorAttributeValueAnalytic(riskModelID + ".Factor Returns");
    }

    /**
     * The t-statistics of factors in a Risk Model.
     * 
     * @param riskModelID String risk model id of a factor model
     * @return RiskFactorTstatAnalytic analytic created with the riskModelID
     */
    public static RiskFactorAnalytic getRiskFactorTstat(String riskModelID) {
        // Like the return analytic, it is built from the raw risk model ID.
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        return new RiskFactorTstatAnalytic(riskModelID);
    }

    /**
     * The variance inflation factors of factors in a Risk Model.
     * 
     * @param riskModelID String risk model id of a factor model
     * @return RiskFactorVIFAnalytic
     */
    public static RiskFactorAnalytic getRiskFactorVIF(String riskModelID) {
        // Only a null ID is rejected before construction.
        Preconditions.checkArgument(riskModelID != null, RISK_MODEL_ERROR_MSG);
        return new RiskFactorVIFAnalytic(riskModelID);
    }

    /**
     * Marginal contribution to total risk for the factors in a Risk model
     * 
     * @param portfolioID String portfolio id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getRiskFactorMCTR(String portfolioID) {
        // MCTR takes only the portfolio ID; no risk model is passed here.
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getRiskFactorMCTR(portfolioID);
    }

    /**
     * Marginal contribution to active risk for the factors in a Risk model
     * 
     * @param portfolioID String portfolio id to be set on the analytic
     * @param benchmarkID String benchmark id to be set on the analytic
     * @return RiskFactorAnalytic
     */
    public static RiskFactorAnalytic getRiskFactorMCAR(String portfolioID, String benchmarkID) {
        // Active counterpart of MCTR; fails before delegating if either ID is null.
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getRiskFactorMCAR(portfolioID, benchmarkID);
    }
}
