package com.teltavo.ati.analytics;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.analytics.asset.AssetActiveHoldingsAnalytic;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetDoubleOperator;
import com.teltavo.ati.analytics.asset.AssetImpliedAlphasAnalytic;
import com.teltavo.ati.analytics.asset.AssetMcarAnalytic;
import com.teltavo.ati.analytics.asset.AssetMctrAnalytic;
import com.teltavo.ati.analytics.asset.AssetPredictedBetasAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleValuesAnalytic;
import com.teltavo.ati.analytics.asset.AttributeLookupAsBaseCurrencyAssetDouble;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.asset.filtering.AssetRemovalAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetRetentionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetSymbolFilterAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueGreaterThanSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueLessThanSelectionAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskfactor.RiskDecompositionAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorExposureAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorMCTRAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorPowerAnalytic;
import com.teltavo.ati.analytics.riskfactor.RiskFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.AssetCountAnalytic;
import com.teltavo.ati.analytics.summary.CoefficientOfDeterminationAnalytic;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.FactorVarianceAnalytic;
import com.teltavo.ati.analytics.summary.LongAssetCountAnalytic;
import com.teltavo.ati.analytics.summary.LongAssetValueAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.ShortAssetCountAnalytic;
import com.teltavo.ati.analytics.summary.ShortAssetValueAnalytic;
import com.teltavo.ati.analytics.summary.SpecificVarianceAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.google.common.base.Preconditions;

/**
 * A utility class to hold convenience methods so that getting at the more commonly used analytics is less verbose
 * and involves less boilerplate.
 *
 */

public final class AnalyticsUtils
{
    public static final String HISTORICAL_BETA_SUFFIX = ".Historical Beta";
    public static final String NO_RISK_MODEL_ID = "";

    /**
     * Zero is the long/short boundary. Both selections compare strictly, so zero-valued holdings
     * belong to neither side.
     */
    private static final double LONG_SHORT_THRESHOLD = 0.0;

    /**
     * Do not instantiate.
     */
    private AnalyticsUtils()
    {
    }

    /**
     * An analytic that evaluates to a portfolio's specified reference value.
     *
     * @param portfolioID a portfolio identifier
     * @see #getPortfolioWeights(String)
     * @return a portfolio reference value analytic.
     */
    public static SummaryDoubleAnalytic getPortfolioReferenceSize(String portfolioID)
    {
        // The reference value comes from the portfolio lookup, not from summing holdings. It can
        // therefore differ from getPortfolioNetValue, while the benchmark's reference size is the
        // sum of its holdings.
        return new PortfolioReferenceValue(new PortfolioLookup(portfolioID));
    }

    /**
     * An analytic that evaluates to a vector consisting of the shares of the portfolio, derived from its
     * holdings and the given asset prices.
     *
     * @param portfolioID the portfolio identifier
     * @param pricesID the asset prices identifier
     * @return an analytic for the portfolio's shares.
     */
    public static AssetDoubleAnalytic getPortfolioShares(String portfolioID, String pricesID)
    {
    	// The portfolio's holdings scaled by the asset prices.
    	return new AssetScaleValuesAnalytic(new PortfolioHoldings (portfolioID),
    										new AttributeLookupAsBaseCurrencyAssetDouble (pricesID));
    }

    /**
     * An analytic that evaluates to a vector consisting of all of the weights of the portfolio, where the weight is
     * defined as AssetHolding / PortfolioReferenceValue. The weights are signed, with short position weights negative valued.
     *
     * @param portfolioID the portfolio identifier
     * @return an analytic for the portfolio's weights.
     */
    public static AssetDoubleAnalytic getPortfolioWeights(String portfolioID)
    {
        // Weight = holding / portfolio reference value, keeping the sign. Example: with a
        // reference of 1000, a long holding of 250 gives 0.25 and a short holding of -100 gives
        // -0.1.
        return new AssetScaleAnalytic (new PortfolioHoldings (portfolioID), getPortfolioReferenceSize(portfolioID));
    }
    
    public static AssetMctrAnalytic getMctr(String riskModelID, String portfolioID)
    {
    	// Built on raw holdings with no reference-size scaling. getPortfolioPercentageRisk divides
    	// the result by total risk afterwards.
    	return new AssetMctrAnalytic (new FactorRiskModelLookup(riskModelID), new PortfolioHoldings (portfolioID));
    }

    /**
     * An analytic for the historical beta attribute used in a risk model.
     *
     * @param riskModelID the historical based risk model identifier
     * @return an analytic that includes the asset's historical betas
     */
    public static AssetDoubleAnalytic getHistoricalBeta(String riskModelID)
    {
        // The attribute name is the risk model ID followed by the suffix. An ID of X looks up the
        // attribute "X.Historical Beta".
        return new DoubleAttributeLookup(riskModelID+HISTORICAL_BETA_SUFFIX);
    }

    /**
     * The assets' predicted betas given the specified risk model and relative benchmark portfolio.
     *
     * @param riskModelID a risk model id.
     * @param benchmarkID the portfolio that should be used to compute each asset's beta.
     * @return an asset double analytic of asset predicted betas.
     */
    public static AssetDoubleAnalytic getPredictedBetas(String riskModelID, String benchmarkID)
    {
        // Betas are computed against the benchmark's base-currency holdings.
        return new AssetPredictedBetasAnalytic (new FactorRiskModelLookup(riskModelID), getBenchmarkAsBaseCurrency(benchmarkID));
    }

    /**
     * Creates an implied alpha AssetDoubleAnalytic for the benchmark using the risk model, benchmark and
     * risk aversion co-efficient provided.
     * 
     * @param riskModelID the risk model identifier
     * @param benchmarkID the benchmark identifier
     * @param aversionCoefficient the risk aversion co-efficient
     * @return an implied alpha analytic for the benchmark, scaled to the benchmark's reference value.
     */
    public static AssetDoubleAnalytic getBenchmarkImpliedAlphas(String riskModelID, String benchmarkID, double aversionCoefficient)
    {
        // The aversion coefficient is wrapped as a constant summary, and the alphas are scaled by
        // the benchmark's own reference size.
        return new AssetImpliedAlphasAnalytic(new FactorRiskModelLookup (riskModelID), getBenchmarkAsBaseCurrency(benchmarkID),
                                              new DoubleWrapper(aversionCoefficient), getBenchmarkReferenceSize(benchmarkID));
    }

    /**
     * Creates an implied alpha AssetDoubleAnalytic for the given portfolio using the risk model and
     * risk aversion co-efficient provided.
     * 
     * @param riskModelID the risk model identifier
     * @param portfolioID the portfolio identifier
     * @param aversionCoefficient the risk aversion co-efficient
     * @return an implied alpha analytic for the portfolio, scaled to the portfolio's reference value.
     */
    public static AssetDoubleAnalytic getPortfolioImpliedAlphas(String riskModelID, String portfolioID, double aversionCoefficient)
    {
        // The portfolio enters as its holdings, unlike the benchmark variant, which reads a
        // base-currency attribute. The portfolio's reference value is the scale.
        return new AssetImpliedAlphasAnalytic(new FactorRiskModelLookup(riskModelID), new PortfolioHoldings(portfolioID),
                                              new DoubleWrapper(aversionCoefficient), getPortfolioReferenceSize(portfolioID));
    }

    /**
     * MCAR for the given portfolio and benchmark relative to the risk model in question.
     *
     * Note that the reference value of the portfolio is used as the scaling factor.
     *
     * This MCAR analytic expects that the portfolio holdings and benchmark holdings are in the base currency.
     *
     * @param riskModelID a risk model identifier.
     * @param portfolioID a portfolio identifier
     * @param benchmarkID a benchmark identifier
     * @see #getMcar(String, String, String, double)
     * @return an asset analytic for the MCAR of the assets in the portfolio.
     */
    public static AssetDoubleAnalytic getMcar(String riskModelID, String portfolioID, String benchmarkID)
    {
        // The portfolio's reference value is the scaling factor, and the benchmark enters as its
        // base-currency attribute.
        return new AssetMcarAnalytic (new FactorRiskModelLookup(riskModelID),
                                      new PortfolioHoldings(portfolioID),
                                      getBenchmarkAsBaseCurrency(benchmarkID),
                                      getPortfolioReferenceSize(portfolioID));
    }

    /**
     * MCAR for the given portfolio and benchmark relative to the risk model in question.
     * This variant of the method makes it possible to specify an explicit reference size to use as a scaling factor,
     * irrespective of the actual value of the portfolio.
     * The provided reference size must be positive, otherwise an exception is thrown.
     *
     * This MCAR analytic expects that the portfolio holdings and benchmark holdings are in the base currency.
     *
     * @param riskModelID a risk model identifier.
     * @param portfolioID a portfolio identifier
     * @param benchmarkID a benchmark identifier
     * @param referenceSize the reference value of the portfolio to use in place of the actual reference value
     * @see #getMcar(String, String, String)
     * @return an asset analytic for the MCAR of the assets in the portfolio.
     */
    public static AssetDoubleAnalytic getMcar(String riskModelID, String portfolioID, String benchmarkID, double referenceSize)
    {
        // A NaN reference size also fails this test, because NaN > 0 is false. Zero, negative and
        // NaN values all throw IllegalArgumentException before any analytic is built.
        Preconditions.checkArgument(referenceSize > 0, "MCAR reference size cannot be negative or zero.");
        return new AssetMcarAnalytic (new FactorRiskModelLookup(riskModelID),
                new PortfolioHoldings(portfolioID),
                getBenchmarkAsBaseCurrency(benchmarkID),
                new DoubleWrapper(referenceSize));
    }

    /**
     * Computes the standard deviation of the benchmark at 100% relative to the factor risk model with the
     * specified identifier.
     *
     * This assumes the benchmark is denominated in the risk model's base currency.
     *
     * @param riskModelID the factor risk model identifier.
     * @param benchmarkID the benchmark.
     * @return An analytic that evaluates to the benchmark's total standard deviation.
     */
    public static SummaryDoubleAnalytic getBenchmarkRisk(String riskModelID, String benchmarkID)
    {
        // The result is a fraction of the benchmark's own total value: sqrt(totalVariance) /
        // benchmark reference size. Example: a variance of 400 on a benchmark totalling 1000 gives
        // 20 / 1000 = 0.02.
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        AssetDoubleAnalytic pfh = getBenchmarkAsBaseCurrency(benchmarkID);
        SummaryDoubleAnalytic pfhRef = getBenchmarkReferenceSize(benchmarkID);
        // Standard deviation / reference val.
        return new DoubleOperator(new DoubleOperator(new TotalVarianceAnalytic(frm, pfh), new DoubleWrapper(.5), "^"), pfhRef, "/");
    }

    /**
     * Computes the standard deviation of the benchmark relative to the supplied portfolio and factor risk model.
     *
     * This assumes the benchmark is denominated in the risk model's reference currency.
     *
     * @param portfolioID the portfolio.
     * @param riskModelID the factor risk model identifier.
     * @param benchmarkID the benchmark.
     * @return An analytic that evaluates to the benchmark's total standard deviation.
     */
    public static SummaryDoubleAnalytic getBenchmarkRiskScaledToPortfolio(String portfolioID, String riskModelID, String benchmarkID)
    {
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        AssetDoubleAnalytic pfh = getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
        // Unlike getBenchmarkRisk, nothing divides by a reference size here. The benchmark has
        // already been rescaled to the portfolio's reference value, so the square root of its
        // variance is in the portfolio's currency units, not a fraction. Halving every holding
        // quarters the variance and halves this result.
        return new DoubleOperator (new TotalVarianceAnalytic(frm, pfh), new DoubleWrapper(.5), "^");
    }

    /**
     * Percentage risk analytic for a portfolio based on a factor risk model.
     *
     * @param riskModelID a risk model id
     * @param portfolioID a portfolio identifier
     * @return a percentage risk analytic parametrized by the risk model and portfolio.
     */
    public static AssetDoubleAnalytic getPortfolioPercentageRisk(String riskModelID, String portfolioID)
    {
        // Weights are flattened to composite constituents so that they line up with the
        // per-constituent MCTR values they are combined with.
        AssetDoubleAnalytic resolvedWeights = new CompositeAssetConstituentsResolver(getPortfolioWeights(portfolioID));
        // MCTR is divided by the portfolio's total risk and then combined with the resolved
        // weights, giving each asset's share of total risk.
        AssetScaleValuesAnalytic portfolioPercentageRisk = new AssetScaleValuesAnalytic(
                                        new AssetScaleAnalytic(
                                            getMctr(riskModelID, portfolioID),
                                            getPortfolioTotalRisk(riskModelID, portfolioID)),
                                            resolvedWeights, true);
        return portfolioPercentageRisk;
    }

    /**
     * An analytic that computes the active holdings (portfolio holdings - benchmark holdings), where the benchmark has been
     * scaled to the portfolio's value.
     *
     * @param portfolioID a portfolio identifier
     * @param benchmarkID the benchmark's identifier
     * @return an active holding analytic.
     */
    public static AssetDoubleAnalytic getActiveHoldings(String portfolioID, String benchmarkID)
    {
        final PortfolioHoldings holdings = new PortfolioHoldings(portfolioID);
        // Active holding = portfolio holding minus the benchmark holding rescaled to the
        // portfolio's size. Example: a portfolio holding of 30 against a rescaled benchmark
        // holding of 25 gives +5, an overweight.
        return new AssetActiveHoldingsAnalytic(holdings, getBenchmarkScaledToPortfolio(portfolioID, benchmarkID));
    }

    /**
     * An analytic that returns the long holdings from the supplied holdings analytic. All short holdings are
     * zero'ed out.
     *
     * @param holdings the asset analytic used to find long holdings.
     * @return an analytic that only returns the long holdings of the input analytic (and zeroes everything else)
     */
    public static AssetDoubleAnalytic getLongHoldings(final AssetDoubleAnalytic holdings)
    {
        // Strictly greater than zero, so a zero holding is neither long nor short.
        return new AssetValueGreaterThanSelectionAnalytic(holdings, new DoubleWrapper(LONG_SHORT_THRESHOLD));
    }

    /**
     * An analytic that returns the short holdings from the supplied holdings analytic. All long holdings are
     * zero'ed out.
     *
     * @param holdings the asset analytic used to find short holdings.
     * @return an analytic that only returns the short holdings of the input analytic (and zeroes everything else)
     */
    public static AssetDoubleAnalytic getShortHoldings(final AssetDoubleAnalytic holdings)
    {
        // Strictly less than zero, so a zero holding is excluded here as well.
        return new AssetValueLessThanSelectionAnalytic(holdings, new DoubleWrapper(LONG_SHORT_THRESHOLD));
    }

    /**
     * Computes the residue holding analytic given a set of holdings and a reference value. Beta is scaled using the summary
     * version of the passed in asset double analytic. Holding and beta must be in the same currency.
     * 
     * @param riskModelID the risk model to use to compute each asset's beta.
     * @param holdings a set of holding weights or shares.
     * @param refValue the reference value to scale beta to match the holdings (1 for weights or sum over holdings value for shares)
     * @param marketPortfolio the market portfolio that should be used in conjunction with the risk model to compute each asset's beta.
     * @return the residue holdings (holdings - beta scaled holdings)
     */
    public static AssetDoubleAnalytic getResidueHoldings(String riskModelID,
                                                         AssetDoubleAnalytic holdings,
                                                         SummaryDoubleAnalytic refValue,
                                                         String marketPortfolio)
    {
        // Using predicted beta, compute the residue assets of this portfolio, relative to the market portfolio.
        AssetDoubleAnalytic predBeta = getPredictedBetas(riskModelID, marketPortfolio);
        // Summary beta of the holdings against the market portfolio's predicted betas, divided by
        // refValue. refValue must match the units of holdings: 1 for weights, total value for
        // shares.
        SummaryDoubleAnalytic beta = getSummaryBeta(holdings, predBeta, refValue);
        AssetDoubleAnalytic marketHoldings = new AssetScaleAnalytic(holdings, beta, true);
        // Residue = holdings minus the holdings scaled by the summary beta, per asset, as the
        // method comment describes.
        return new AssetDoubleOperator (holdings, marketHoldings, "-");
    }

    /**
     * Computes the number of assets in the portfolio that do not have a return for the rebalance.
     *
     * @param portfolioID the portfolio's identifier
     * @return the count of assets without returns.
     */
    public static SummaryDoubleAnalytic getNumAssetsWithoutReturns(String portfolioID)
    {
        AssetDoubleAnalytic assetReturns = new AssetBaseCurrencyReturn();
        PortfolioHoldings pf = new PortfolioHoldings(portfolioID);
        // Removal leaves the holdings for which no base-currency return is present, and counting
        // those gives the result.
        return new AssetCountAnalytic (new AssetRemovalAnalytic (pf, assetReturns));
    }

    /**
     * Computes a benchmark's holdings that are scaled to the reference size of the specified portfolio.
     *
     * @param portfolioID the portfolio that should be used to scale the benchmark.
     * @param benchmarkID the benchmark's identifier
     * @return an analytic that evaluates to the holdings of the benchmark scaled to the portfolio.
     */
    public static AssetDoubleAnalytic getBenchmarkScaledToPortfolio(String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic benchmark = getBenchmarkAsBaseCurrency(benchmarkID);
        SummaryDoubleAnalytic benchmarkRefSize = getBenchmarkReferenceSize(benchmarkID);
        SummaryDoubleAnalytic portRefSize = getPortfolioReferenceSize(portfolioID);
        // AssetScaleAnalytic divides holdings by its summary operand, as getPortfolioWeights
        // relies on. The summary here is benchmarkRef / portRef, so each benchmark holding is in
        // effect multiplied by portRef / benchmarkRef. Example: a benchmark totalling 200 against
        // a portfolio reference of 100 gives a factor of 2. A benchmark holding of 50 becomes 25,
        // and the rescaled benchmark sums to the portfolio's 100.
        return new AssetScaleAnalytic(benchmark, new DoubleOperator(benchmarkRefSize, portRefSize, "/"));
    }

    /**
     * Portfolio active weight. Computed as active holdings relative to reference size.
     *
     * @param portfolioID a portfolio ID.
     * @param benchmarkID a benchmark ID.
     * @return active portfolio weights.
     */
    public static AssetDoubleAnalytic getActivePortfolioWeights(String portfolioID, String benchmarkID)
    {
        // Active holdings divided by the portfolio's reference value. Example: an active holding
        // of 5 with a reference of 100 gives an active weight of 0.05.
        return new AssetScaleAnalytic(getActiveHoldings(portfolioID, benchmarkID),
                                            getPortfolioReferenceSize(portfolioID));
    }

    /**
     * A summary active risk function.
     *
     * Computed as:
     *  activeHolding = holdings - scaledBenchmark
     *  Summary: variance(activeHolding)^0.5 / reference SizePf
     *
     * @param riskModelID the risk model ID
     * @param portfolioID portfolio ID.
     * @param benchmarkID a benchmark ID.
     * @return a summary analytic that evaluates to the portfolio's active risks.
     */
    public static SummaryDoubleAnalytic getActivePortfolioRisk(String riskModelID, String portfolioID, String benchmarkID)
    {
        // Active holdings are in portfolio currency because the benchmark was rescaled first, so
        // dividing by the portfolio's reference gives a fraction. Example: an active variance of
        // 25 with a reference of 100 gives 5 / 100 = 0.05.
        SummaryDoubleAnalytic activePortfolioRisk = new DoubleOperator(new DoubleOperator(new TotalVarianceAnalytic(new FactorRiskModelLookup(riskModelID),
                                                                                                                       getActiveHoldings(portfolioID, benchmarkID)),
                                                                                                  new DoubleWrapper(.5), "^"),
                                                                getPortfolioReferenceSize(portfolioID), "/");
        return activePortfolioRisk;
    }

    /**
     * A rebalance analytic that evaluates to the relative active risk contributions of the portfolio's active constituents
     * to the portfolio's active risks.
     *
     * @param riskModelID risk model ID
     * @param portfolioID a portfolio ID
     * @param benchmarkID a benchmark ID
     * @return a rebalance analytic that evaluates to the portfolio's constituents' active risk contributions.
     */
    public static AssetDoubleAnalytic getActivePortfolioPercentageRisk(String riskModelID, String portfolioID, String benchmarkID)
    {
        // Make sure the active weights are flattened when composing the risk contribution weights
        AssetDoubleAnalytic resolvedActiveWeights = new CompositeAssetConstituentsResolver(getActivePortfolioWeights(portfolioID, benchmarkID));
        // Same shape as getPortfolioPercentageRisk, but with MCAR divided by active risk and
        // combined with flattened active weights.
        return new AssetScaleValuesAnalytic(
                                new AssetScaleAnalytic(getMcar(riskModelID, portfolioID, benchmarkID),
                                                       getActivePortfolioRisk(riskModelID, portfolioID, benchmarkID)),
                                resolvedActiveWeights, true);
    }

    /**
     * Total value of the benchmark holdings.
     *
     * @param benchmarkID a benchmark identifier.
     * @return an analytic that evaluates to the reference size of the benchmark.
     */
    public static SummaryDoubleAnalytic getBenchmarkReferenceSize(String benchmarkID)
    {
        // The benchmark's reference size is the plain sum of its base-currency holdings. Benchmark
        // weights built on it therefore sum to 1 whenever that total is non-zero.
        return new TotalValueAnalytic(getBenchmarkAsBaseCurrency(benchmarkID));
    }

    /**
     * A benchmark weights analytic: benchmark holdings relative to the benchmark's reference size.
     *
     * @param benchmarkID the benchmark's identifier.
     * @return an analytic that evaluates to the benchmark's weights.
     */
    public static AssetDoubleAnalytic getBenchmarkWeights(String benchmarkID)
    {
        // Each benchmark holding is divided by the benchmark's total. Example: holdings of 30 and
        // 70 give weights of 0.3 and 0.7.
        return new AssetScaleAnalytic(getBenchmarkAsBaseCurrency(benchmarkID), getBenchmarkReferenceSize(benchmarkID));
    }

    /**
     * A portfolio total risk analytic.
     *
     * Computed as:
     *  pow(totalVariance, .5) / reference size Pf
     *
     * @param riskModelID the risk model identifier
     * @param portfolioID a portfolio identifier
     * @return a summary analytic that returns total portfolio risk.
     */
    public static SummaryDoubleAnalytic getPortfolioTotalRisk(String riskModelID, String portfolioID)
    {
        // Example: a total variance of 2500 with a reference of 1000 gives 50 / 1000 = 0.05.
        return new DoubleOperator(new DoubleOperator(
                                        new TotalVarianceAnalytic(new FactorRiskModelLookup(riskModelID), new PortfolioHoldings(portfolioID)),
                                        new DoubleWrapper(0.5), "^"), getPortfolioReferenceSize(portfolioID), "/");
    }

    /**
     * portfolio specific risk analytic.
     *
     * Computed as:
     *  sqrt(specificVariance) / portRef
     *
     * @param riskModelID the risk model ID
     * @param portfolioID the portfolio ID
     * @return a summary analytic that returns the portfolio's specific risk.
     */
    public static SummaryDoubleAnalytic getPortfolioSpecificRisk(String riskModelID, String portfolioID)
    {
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        AssetDoubleAnalytic pah = new PortfolioHoldings(portfolioID);
        // Same shape as getPortfolioTotalRisk, but using only the specific variance of the
        // holdings.
        SummaryDoubleAnalytic portfolioTotalSpecificRisk =
            new DoubleOperator(
                   new DoubleOperator(
                       new SpecificVarianceAnalytic(frm, pah), new DoubleWrapper(.5), "^"),
                                      getPortfolioReferenceSize(portfolioID), "/");
        return portfolioTotalSpecificRisk;
    }

    /**
     * Active Specific Risk summary analytic
     * Computed as: 
     * 
     *  specVar = specificVariance(activeHoldings, riskModelID)
     *  assetRisk = specVar^0.5
     *  return assetRisk/aum
     *
     * @param riskModelID the risk model
     * @param portfolioID the portfolio identifier
     * @param benchmarkID the benchmark identifier
     * @return summary analytic
     */
    public static SummaryDoubleAnalytic getActivePortfolioSpecificRisk(String riskModelID, String portfolioID, String benchmarkID)
    {
    	FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        AssetDoubleAnalytic activePortfolio = getActiveHoldings(portfolioID, benchmarkID);
        // Specific variance of the active holdings, with its square root divided by the
        // portfolio's reference value, not the benchmark's.
        return new DoubleOperator (new DoubleOperator(
                                     new SpecificVarianceAnalytic(frm, activePortfolio), new DoubleWrapper(.5), "^"),
                                     getPortfolioReferenceSize(portfolioID), "/");
    }

    /**
     * Portfolio factor risk analytic
     * Computed as:
     *
     *  sqrt(factorVariance) / portRef
     *
     * @param riskModelID the risk model
     * @param portfolioID the portfolio identifier
     * @return summary analytic
     */
    public static SummaryDoubleAnalytic getPortfolioFactorRisk(String riskModelID, String portfolioID)
    {
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        AssetDoubleAnalytic pah = new PortfolioHoldings(portfolioID);
        // Same shape as getPortfolioTotalRisk, but using only the factor variance of the holdings.
        return new DoubleOperator (new DoubleOperator(
                                     new FactorVarianceAnalytic(frm, pah), new DoubleWrapper(.5), "^"),
                                     getPortfolioReferenceSize(portfolioID), "/");
    }

    /**
     * Active Factor risk analytic
     * Computed as: 
     * 
     *  factVar = factorVariance(activeHoldings, riskModelID)
     *  assetRisk = factVar^0.5
     *  return assetRisk/aum
     *
     * @param riskModelID the risk model
     * @param portfolioID the portfolio identifier
     * @param benchmarkID the benchmark identifier
     * @return summary analytic
     */
    public static SummaryDoubleAnalytic getActivePortfolioFactorRisk(String riskModelID, String portfolioID, String benchmarkID)
    {
    	FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        SummaryDoubleAnalytic pfRef = getPortfolioReferenceSize(portfolioID);
        
        AssetDoubleAnalytic activePf = getActiveHoldings(portfolioID, benchmarkID);
        // Factor variance of the active holdings, with its square root divided by the portfolio's
        // reference value.
        return new DoubleOperator (new DoubleOperator(
                                     new FactorVarianceAnalytic(frm, activePf), new DoubleWrapper(.5), "^"),
                                     pfRef, "/");
    }

    /**
     * Factor/total active variance percentage
     * 
     * @param riskModelID the risk model identifier
     * @param portfolioID the portfolio identifier
     * @param benchmarkID the benchmark identifier
     * @return summary analytic that evaluates to the total active factor variance as a percentage
     * of the total active variance.
     */
    public static SummaryDoubleAnalytic getActivePortfolioFactorVariancePercent(String riskModelID, String portfolioID, String benchmarkID)
    {
    	FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        AssetDoubleAnalytic pah = getActiveHoldings(portfolioID, benchmarkID);
        // Numerator and denominator share one risk model lookup and one active holdings instance,
        // so both describe the same positions. The result is a ratio, not times 100: 300 / 400
        // gives 0.75.
        return new DoubleOperator(
                new FactorVarianceAnalytic(frm, pah), new TotalVarianceAnalytic(frm, pah), "/");
    }

    /**
     * Factor/total variance percentage
     *
     * @param riskModelID the risk model identifier
     * @param portfolioID the portfolio identifier
     * @return summary analytic that evaluates to the percentage of total portfolio's factor
     * variance divided by the total portfolio's total variance.
     */
    public static SummaryDoubleAnalytic getPortfolioTotalFactorVariancePercent(String riskModelID, String portfolioID)
    {
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        PortfolioHoldings pfh = new PortfolioHoldings(portfolioID);
        // Ratio of factor to total variance of the raw holdings; no reference size is needed
        // because it cancels.
        return new DoubleOperator(
                new FactorVarianceAnalytic(frm, pfh), new TotalVarianceAnalytic (frm, pfh), "/");
    }

    /**
     * Specific/total active variance percentage
     * 
     * @param riskModelID the risk model identifier
     * @param portfolioID the portfolio identifier
     * @param benchmarkID the benchmark identifier
     * @return summary analytic that evaluates to the total active specific variance as a percentage
     * of the total active variance.
     */
    public static SummaryDoubleAnalytic getActivePortfolioSpecificVariancePercent(String riskModelID, String portfolioID, String benchmarkID)
    {
    	FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        AssetDoubleAnalytic pah = getActiveHoldings(portfolioID, benchmarkID);
        // Ratio of specific to total active variance over the same shared holdings instance.
        // Example: 100 / 400 gives 0.25.
        return new DoubleOperator(
                new SpecificVarianceAnalytic(frm, pah), new TotalVarianceAnalytic(frm, pah), "/");
    }

    /**
     * Specific/total variance percentage
     *
     * @param riskModelID the risk model identifier
     * @param portfolioID the portfolio identifier
     * @return summary analytic that evaluates to the percentage of total portfolio's specific
     * variance divided by the total portfolio's total variance.
     */
    public static SummaryDoubleAnalytic getPortfolioTotalSpecificVariancePercent(String riskModelID, String portfolioID)
    {
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        PortfolioHoldings pfh = new PortfolioHoldings(portfolioID);
        // Ratio of specific to total variance of the raw holdings; the reference size cancels as
        // in the factor variant.
        return new DoubleOperator(
                new SpecificVarianceAnalytic(frm, pfh), new TotalVarianceAnalytic (frm, pfh), "/");
    }

    /**
     * Creates a RiskFactor analytic that exposes the portfolio's exposure to risk factors.
     * This analytic is scaled to the portfolio's reference value so that all risk factor
     * exposures are consistent no matter how the portfolio may vary from rebalance to rebalance.
     * 
     * @param riskModelID the risk model ID.
     * @param portfolioID the portfolio.
     * @return a risk factor analytic that produces the portfolio's risk factor exposure.
     */
    public static RiskFactorAnalytic getRiskFactorNetExposure (String riskModelID, String portfolioID)
    {
    	PortfolioHoldings pfh = new PortfolioHoldings (portfolioID);
        // Exposures are divided by the portfolio's reference value so that they stay comparable as
        // the portfolio's size changes between rebalances.
        return new RiskFactorScaleAnalytic(
                new RiskFactorExposureAnalytic(pfh),
                getPortfolioReferenceSize(portfolioID));
    }

    /**
     * An analytic that computes the risk contributions of a portfolio to its risk factors.
     *
     * @param portfolioID the portfolio identifier.
     * @return the risk factor MCTR of the portfolio.
     */
    public static RiskFactorMCTRAnalytic getRiskFactorMCTR(String portfolioID)
    {
    	PortfolioHoldings pfh = new PortfolioHoldings(portfolioID);
        return new RiskFactorMCTRAnalytic(pfh);
    }

    /**
     * Creates a RiskFactor analytic that exposes the active portfolio's exposure to risk factors.
     * This analytic is scaled to the portfolio's reference value so that all risk factor
     * exposures are consistent no matter how the portfolio may vary from rebalance to rebalance.
     * 
     * @param portfolioID the portfolio.
     * @param benchmarkID the benchmark - used to compute active holdings
     * @return the active exposure of the active portfolio to risk factors.
     */
    public static RiskFactorAnalytic getRiskFactorActiveExposure(String portfolioID, String benchmarkID)
    {
        // Active exposures are divided by the portfolio's reference value, not the benchmark's.
        return new RiskFactorScaleAnalytic(
                new RiskFactorExposureAnalytic(getActiveHoldings(portfolioID, benchmarkID)),
                getPortfolioReferenceSize(portfolioID));
    }

    /**
     * An analytic that computes the risk contributions of the active portfolio to its risk factors.
     *
     * @param portfolioID the portfolio
     * @param benchmarkID the portfolio's benchmark
     * @return the risk factor MCTR of the active portfolio.
     */
    public static RiskFactorMCTRAnalytic getRiskFactorMCAR(String portfolioID, String benchmarkID)
    {
    	AssetDoubleAnalytic pah = getActiveHoldings(portfolioID, benchmarkID);
        // MCAR here is the MCTR analytic applied to the active holdings.
        return new RiskFactorMCTRAnalytic(pah);
    }

    /**
     * Returns the summary active predicted beta of a portfolio given an active portfolio, risk model, and benchmark.
     * Benchmark and portfolio should be in the same currency.
     *
     * @param riskModelID a risk model ID
     * @param portfolioID a portfolio ID
     * @param benchmarkID a benchmark ID
     * @return a summary analytic that evaluates to the portfolio's active predicted beta
     * @see #getSummaryPortfolioPredictedBeta(String, String, String)
     */
    public static SummaryDoubleAnalytic getSummaryPortfolioActivePredictedBeta(String riskModelID, String portfolioID, String benchmarkID)
    {
        // The benchmark serves twice: as the reference for active holdings and as the market
        // against which betas are computed.
        return getSummaryPortfolioActivePredictedBetaWithMarket(riskModelID, portfolioID, benchmarkID, benchmarkID);
    }

    /**
     * Returns the summary active predicted beta of a portfolio given an active portfolio, risk model, a benchmark and a market.
     * The benchmark is used to compute active holdings and the market to compute each asset's beta.
     *
     * @param riskModelID a risk model ID
     * @param portfolioID a portfolio ID
     * @param benchmarkID a benchmark ID
     * @param marketID the market that should be used to compute beta.
     * @return a summary analytic that evaluates to the portfolio's active predicted beta
     * @see #getSummaryPortfolioPredictedBeta(String, String, String)
     */
    public static SummaryDoubleAnalytic getSummaryPortfolioActivePredictedBetaWithMarket(String riskModelID, String portfolioID, String benchmarkID, String marketID)
    {
        AssetDoubleAnalytic activeHoldings = getActiveHoldings(portfolioID, benchmarkID);
        AssetDoubleAnalytic predBeta = getPredictedBetas(riskModelID, marketID);
        // Active holdings times market betas, divided by the portfolio's reference value. This
        // yields beta per unit of portfolio value.
        return getSummaryBeta(activeHoldings, predBeta, new PortfolioReferenceValue(new PortfolioLookup(portfolioID)));
    }
    
    /**
     * Returns the summary active historical beta of a portfolio given a risk model and benchmark.
     * The portfolio and risk model's base currencies should match.
     * 
     * @param riskModelID a risk model identifier.
     * @param portfolioID a portfolio identifier.
     * @param benchmarkID a benchmark identifier used to compute active holdings.
     * @return a summary analytic that evaluates to the portfolio's active historical beta
     * @see #getSummaryPortfolioHistoricalBeta(String, String)
     */
	public static SummaryDoubleAnalytic getSummaryActiveBeta(String riskModelID,
			                                                 String portfolioID, 
			                                                 String benchmarkID)
	{
		AssetDoubleAnalytic activeHoldings = getActiveHoldings(portfolioID, benchmarkID);
	    AssetDoubleAnalytic beta = getHistoricalBeta(riskModelID);
        // Uses the historical beta attribute of the risk model, not predicted betas, and still
        // divides by the portfolio's reference value.
        return getSummaryBeta(activeHoldings, beta, new PortfolioReferenceValue(new PortfolioLookup(portfolioID)));
	}

	/**
	 * Computes the portfolio's historical beta using the specified risk model.
	 * 
	 * @param riskModelID factor risk model identifier.
	 * @param portfolioID the portfolio identifier
	 * @return the summary analytic for historical beta.
	 */
	public static SummaryDoubleAnalytic getSummaryPortfolioHistoricalBeta(String riskModelID, String portfolioID)
	{
        AssetDoubleAnalytic historicalBeta = getHistoricalBeta(riskModelID);
        PortfolioHoldings pfh = new PortfolioHoldings (portfolioID);
        // The portfolio's own holdings weighted by historical betas, divided by its reference
        // value.
        return getSummaryBeta(pfh, historicalBeta, new PortfolioReferenceValue(new PortfolioLookup(portfolioID)));
	}

    /**
     * Returns the summary predicted beta of a portfolio given a risk model and benchmark. This beta's base
     * currency will be that of the benchmark passed in.
     *
     * @param riskModelID a risk model ID
     * @param portfolioID a portfolio identifier
     * @param benchmarkID a benchmark identifier
     * @return a summary analytic that evaluates to the portfolio's predicted beta
     * @see #getSummaryPortfolioActivePredictedBeta
     */
    public static SummaryDoubleAnalytic getSummaryPortfolioPredictedBeta(String riskModelID, String portfolioID, String benchmarkID)
    {
    	PortfolioHoldings pfh = new PortfolioHoldings(portfolioID);
        AssetDoubleAnalytic predBeta = getPredictedBetas(riskModelID, benchmarkID);
        // Betas are predicted relative to the benchmark, so the summary is the portfolio's beta
        // against that benchmark.
        return getSummaryBeta(pfh, predBeta, new PortfolioReferenceValue(new PortfolioLookup(portfolioID)));
    }

    /**
     * Computes the R Squared value of the given portfolio relative a risk model and benchmark. The portfolio
     * and benchmark should be denominated in the same currency (e.g. base currency).
     *
     * @param riskModelID the risk model used for the computation.
     * @param portfolioID a portfolio ID whose r-squared value relative to the benchmark will be computed.
     * @param benchmarkID the benchmark against which the R squared value will be computed.
     * @return a analytic that computes the R Squared value of the given portfolio relative a risk model and benchmark.
     */
    public static SummaryDoubleAnalytic getRSquared (String riskModelID, String portfolioID, String benchmarkID)
    {
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        PortfolioHoldings pfh = new PortfolioHoldings (portfolioID);
        AssetDoubleAnalytic benchmark = getBenchmarkAsBaseCurrency(benchmarkID);
        // The portfolio enters as its holdings and the benchmark as its base-currency attribute.
        // Both must be in the same currency for the result to be meaningful.
        return new CoefficientOfDeterminationAnalytic (frm, pfh, benchmark);
    }

    /**
     * An analytic that evaluates to the portfolio's risk decomposition (including covariance terms) divided by the
     * portfolio's total variance.
     *
     * This is similar to {@link #getPercentageOfVariance(String, String)}
     *
     * @param riskModelID the factor risk model ID
     * @param portfolioID a portfolio ID
     * @return a rebalance analytic that evaluates to the percentage of the portfolio's total variance per risk component.
     */
    public static RiskFactorAnalytic getPercentageOfVarianceCovDistribution(String riskModelID, String portfolioID)
    {
        PortfolioHoldings pfh = new PortfolioHoldings(portfolioID);
        return getPercentageOfVarianceCovDistribution(riskModelID, pfh);
    }

    /**
     * An analytic that evaluates to the active portfolio's risk decomposition (including covariance terms) divided by the
     * active portfolio's total variance.
     *
     * @param riskModelID the factor risk model ID
     * @param portfolioID a portfolio ID
     * @param benchmarkID a benchmark ID
     * @return a rebalance analytic that evaluates to the percentage of the portfolio's active variance per risk component.
     */
    public static RiskFactorAnalytic getPercentageOfActiveVarianceCovDistribution(String riskModelID, String portfolioID, String benchmarkID)
    {
        return getPercentageOfVarianceCovDistribution(riskModelID, getActiveHoldings(portfolioID, benchmarkID));
    }

    /**
     * Computes the percentage of variance cov distribution for the given holdings relative to the risk model.
     *
     * @param riskModelID the risk model ID.
     * @param holdings the holdings.
     * @return an analytic that evaluates to the risk decomposition of the holdings divided by their total variance.
     */
    public static RiskFactorAnalytic getPercentageOfVarianceCovDistribution(String riskModelID, AssetDoubleAnalytic holdings)
    {
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        // true selects the decomposition that includes covariance terms. Each component is divided
        // by the total variance of the same holdings, giving fractions of that variance.
        return new RiskFactorScaleAnalytic(new RiskDecompositionAnalytic(holdings, true),
                                           new TotalVarianceAnalytic (frm, holdings));
    }

    /**
     * An analytic that evaluates to the portfolio's risk decomposition divided by the portfolio's total variance.
     *
     * This is similar to {@link #getPercentageOfVarianceCovDistribution(String, String)}
     *
     * @param riskModelID the factor risk model ID
     * @param portfolioID a portfolio ID
     * @return a rebalance analytic that evaluates to the percentage of portfolio variance per risk component.
     */
    public static RiskFactorAnalytic getPercentageOfVariance(String riskModelID, String portfolioID)
    {
        return getPercentageOfVariance(riskModelID, new PortfolioHoldings(portfolioID));
    }

    /**
     * An analytic that evaluates to the active portfolio's risk decomposition divided by the active portfolio's
     * total variance.
     *
     * This is similar to {@link #getActivePortfolioFactorVariancePercent(String, String, String)} which computes
     * the percent of active variance risk factor attributable to active variance.
     *
     * @param riskModelID the factor risk model ID
     * @param portfolioID a portfolio ID
     * @param benchmarkID a benchmark ID
     * @return a rebalance analytic that evaluates to the percentage of active variance per risk component.
     */
    public static RiskFactorAnalytic getPercentageOfActiveVariance(String riskModelID, String portfolioID, String benchmarkID)
    {
        return getPercentageOfVariance(riskModelID, getActiveHoldings(portfolioID, benchmarkID));
    }

    // Risk decomposition of the holdings (without covariance terms) divided by their total variance.
    private static RiskFactorAnalytic getPercentageOfVariance(String riskModelID, AssetDoubleAnalytic pfh)
    {
        FactorRiskModelLookup frm = new FactorRiskModelLookup(riskModelID);
        // false selects the decomposition without covariance terms. This is the only difference
        // from getPercentageOfVarianceCovDistribution(String, AssetDoubleAnalytic).
        return new RiskFactorScaleAnalytic(new RiskDecompositionAnalytic(pfh, false),
                                           new TotalVarianceAnalytic (frm, pfh));
    }

    /**
     * An analytic that computes the portfolio's standard deviation at a specific reference size.
     *
     * This is similar to {@link #getContributionToVariance(String)} which computes variance instead of standard deviation.
     *
     * @param portfolioID the portfolio to analyze.
     * @return a standard deviation analytic for the designated portfolioID.
     */
    public static RiskFactorAnalytic getStandardDeviation(String portfolioID)
    {
        PortfolioHoldings portfolio = new PortfolioHoldings(portfolioID);
        SummaryDoubleAnalytic pfRef = getPortfolioReferenceSize(portfolioID);
        // The portfolio's own holdings, scaled by its reference value; see the private
        // getStandardDeviation for the formula.
        return getStandardDeviation (portfolio, pfRef);
    }

    /**
     * An analytic that computes the active position of a portfolio relative to a benchmark's standard deviation at a specific reference size.
     *
     * This is similar to {@link #getPercentageOfActiveContributionToVariance(String, String)} which computes variance instead of standard deviation.
     *
     * @param portfolioID the portfolio to analyze.
     * @param benchmarkID the benchmark for which an active stdDeviation analytic should be built.
     * @return a standard deviation analytic for the active holdings of the designated portfolioID.
     */
    public static RiskFactorAnalytic getActiveStandardDeviation(String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic holdings = getActiveHoldings(portfolioID, benchmarkID);
        SummaryDoubleAnalytic pfRef = getPortfolioReferenceSize(portfolioID);
        // Active holdings are brought to a per-unit basis with the portfolio's reference value.
        return getStandardDeviation (holdings, pfRef);
    }

    /**
     * An analytic that computes the portfolio's variance contributions relative to its squared reference value.
     *
     * This is similar to {@link #getActivePortfolioPercentageRisk(String, String, String)}.
     *
     * @param portfolioID the portfolio to analyze.
     * @return a rebalance analytic that produces the percentage of variance risk contributed within the portfolio.
     */
    public static RiskFactorAnalytic getPercentageOfContributionToVariance (String portfolioID)
    {
        // Returns exactly the analytic built by getContributionToVariance(String).
        return getContributionToVariance (portfolioID);
    }

    /**
     * An analytic that computes the variance contributions of the active holdings of a portfolio relative to its
     * squared reference value. The benchmark is used to compute active holdings.
     *
     * @param portfolioID the portfolio to analyse.
     * @param benchmarkID the benchmark used to compute active holdings.
     * @return a rebalance analytic that produces the percentage of variance risk contributed by active positions within the portfolio.
     */
    public static RiskFactorAnalytic getPercentageOfActiveContributionToVariance(String portfolioID, String benchmarkID)
    {
        // The active holdings are divided by the portfolio's reference value squared, not the
        // benchmark's. Active contributions therefore sit on the same scale as
        // getContributionToVariance(String).
        return getContributionToVariance (getActiveHoldings(portfolioID, benchmarkID), getPortfolioReferenceSize(portfolioID));
    }

    /**
     * An analytic that computes the portfolio's variance contributions at a specific reference size.
     *
     * @param portfolioID the portfolio to analyze.
     * @return a variance contribution analytic for the designated portfolioID.
     */
    public static RiskFactorAnalytic getContributionToVariance (String portfolioID)
    {
        AssetDoubleAnalytic holdings = new PortfolioHoldings (portfolioID);
        return getContributionToVariance (holdings, getPortfolioReferenceSize(portfolioID));
    }

    /**
     * Gets the portfolio's percentage of the value of the long assets held by the portfolio, divided by the its reference value.
     * @return a percentage of value of long assets held by the portfolio.
     */
    public static SummaryDoubleAnalytic getPortfolioLongAssetValuePercent(String portfolioID)
    {
        LongAssetValueAnalytic longAssetValue = new LongAssetValueAnalytic (new PortfolioHoldings(portfolioID));
        SummaryDoubleAnalytic portfolioReferenceValue = getPortfolioReferenceSize(portfolioID);
        // Long value as a fraction of the reference value. Example: 1300 / 1000 gives 1.3.
        return new DoubleOperator(longAssetValue, portfolioReferenceValue, "/");
    }

    /**
     * Gets the portfolio's percentage of the value of the short assets held by the portfolio, divided by the its reference value.
     * @return a percentage of value of short assets held by the portfolio.
     */
    public static SummaryDoubleAnalytic getPortfolioShortAssetValuePercent(String portfolioID)
    {
        ShortAssetValueAnalytic shortAssetValue = new ShortAssetValueAnalytic (new PortfolioHoldings(portfolioID));
        SummaryDoubleAnalytic portfolioReferenceValue = getPortfolioReferenceSize(portfolioID);
        // Short value as a fraction of the reference value, with the sign as
        // ShortAssetValueAnalytic reports it.
        return new DoubleOperator(shortAssetValue, portfolioReferenceValue, "/");
    }

    /**
     * Gets the net value of all assets held by the portfolio.
     * @return a value of all assets held by the portfolio
     */
    public static SummaryDoubleAnalytic getPortfolioNetValue(String portfolioID)
    {
        // The plain sum of the holdings. This can differ from getPortfolioReferenceSize, which is
        // read from the portfolio lookup.
        return new TotalValueAnalytic (new PortfolioHoldings (portfolioID));
    }

    /**
     * Gets the portfolio's ratio of the value of the long assets held by the portfolio, relative to the short asset value.
     * @return a ratio of value of long assets relative to short assets held by the portfolio.
     */
    public static SummaryDoubleAnalytic getPortfolioLongShortRatio(String portfolioID)
    {
        LongAssetValueAnalytic longValue = new LongAssetValueAnalytic(new PortfolioHoldings(portfolioID));
        ShortAssetValueAnalytic shortValue = new ShortAssetValueAnalytic(new PortfolioHoldings(portfolioID));
        // Long value divided by short value directly, with no reference size involved.
        return new DoubleOperator (longValue, shortValue, "/");
    }

    /**
     * Gets the portfolio's cash value, considered to be assets with a symbol matching "CSH_[A-Z]+__".
     *
     * @deprecated use {@link #getPortfolioCashValue(String)}
     * @param portfolioID the portfolio identifier.
     * @return a value of cash in the portfolio.
     */
    @Deprecated
    public static SummaryDoubleAnalytic getPortfolioCashValue(String portfolioID, AnalyticsContext context)
    {
        // The context argument is ignored.
        return getPortfolioCashValue(portfolioID);
    }
    
    /**
     * Gets the portfolio's cash value, considered to be assets with a symbol matching "CSH_[A-Z]+__".
     *
     * @param portfolioID the portfolio identifier.
     * @return a value of cash in the portfolio.
     */
    public static SummaryDoubleAnalytic getPortfolioCashValue(String portfolioID)
    {
        PortfolioHoldings pfh = new PortfolioHoldings(portfolioID);
        // Keeps holdings whose symbol fits the pattern: "CSH_", one or more uppercase letters,
        // then two underscores.
        AssetSymbolFilterAnalytic assetSymbolFilter = new AssetSymbolFilterAnalytic (pfh, "CSH_[A-Z]+__");
        return new TotalValueAnalytic (assetSymbolFilter);
    }

    /**
     * Gets the portfolio's percentage of the cash value held by the portfolio, divided by the its reference value.
     * @return a percentage of value of cash held by the portfolio.
     */
    public static SummaryDoubleAnalytic getPortfolioCashValuePercent(String portfolioID)
    {
        SummaryDoubleAnalytic portfolioCashValue = getPortfolioCashValue(portfolioID);
        SummaryDoubleAnalytic portfolioReferenceValue = getPortfolioReferenceSize(portfolioID);
        // Cash value as a fraction of the portfolio's reference value.
        return new DoubleOperator(portfolioCashValue, portfolioReferenceValue, "/");
    }

    /**
     * Gets the portfolio's percentage of the cash value held by the portfolio, divided by the its reference value.
     *
     * @deprecated use {@link #getPortfolioCashValuePercent(String)}
     * @param portfolioID the portfolio identifier.
     * @param context the analytics context (unused).
     * @return a percentage of value of cash held by the portfolio.
     */
    @Deprecated
    public static SummaryDoubleAnalytic getPortfolioCashValuePercent(String portfolioID, AnalyticsContext context)
    {
        // The context argument is ignored.
        return getPortfolioCashValuePercent(portfolioID);
    }

    /**
     * Flag to describe whether the supplied portfolio has short assets or not.
     *
     * @param portfolioID the portfolio needing verification.
     * @param context the analytics context
     * @return true if the portfolio has short assets, false otherwise.
     */
    public static boolean hasPortfolioShortAssets(String portfolioID, AnalyticsContext context)
    {
        // Unlike the other methods, which only assemble analytics for later evaluation, this one
        // evaluates at once, so the context is required. A null context fails fast with
        // NullPointerException and this message.
        Preconditions.checkNotNull(context, "AnalyticsContext for AnalyticsUtils.hasPortfolioShortAssets() cannot be null.");
        EvaluationContext contextEval = new EvaluationContext(context);
        Double assetCount = contextEval.evaluate(new ShortAssetCountAnalytic (new PortfolioHoldings(portfolioID)), null);
        // A count of exactly zero returns false. The comparison unboxes the Double, so a null
        // evaluation result throws NullPointerException here instead of returning false.
        return assetCount > 0.;
    }

    /**
     * This is a composite version of {@link #getShortHoldings(AssetDoubleAnalytic)} finding short holdings
     * for the given portfolio.
     *
     * @param portfolioID the portfolio.
     * @return an analytic that only returns the short holdings of the portfolio (and zeroes everything else)
     */
    public static AssetDoubleAnalytic getPortfolioShortHoldings(String portfolioID)
    {
        return getShortHoldings (new PortfolioHoldings(portfolioID));
    }

    /**
     * This is a composite version of {@link #getLongHoldings(AssetDoubleAnalytic)} finding long holdings
     * for the given portfolio.
     *
     * @param portfolioID the portfolio.
     * @return an analytic that only returns the long holdings of the portfolio (and zeroes everything else)
     */
    public static AssetDoubleAnalytic getPortfolioLongHoldings(String portfolioID)
    {
        return getLongHoldings (new PortfolioHoldings(portfolioID));
    }

    /**
     * Returns a version of {@link #getPortfolioShares(String, String)} that only contains shares from short assets.
     *
     * @param portfolioID the portfolio.
     * @param pricesID a specified asset prices
     * @return an analytic that only returns shorted shares for the given portfolio.
     */
    public static AssetDoubleAnalytic getPortfolioShortShares(String portfolioID, String pricesID)
    {
        // The literal zero matches LONG_SHORT_THRESHOLD, so shares follow the same strict sign
        // split as holdings.
        return new AssetValueLessThanSelectionAnalytic (getPortfolioShares(portfolioID, pricesID), new DoubleWrapper(0.));
    }

    /**
     * Returns a version of {@link #getPortfolioShares(String, String)} that only contains shares from long assets.
     *
     * @param portfolioID the portfolio.
     * @param pricesID a specified asset prices
     * @return an analytic that only returns long shares for the given portfolio.
     */
    public static AssetDoubleAnalytic getPortfolioLongShares(String portfolioID, String pricesID)
    {
    	// Strict greater-than: positions with exactly zero shares are left out of the long side.
    	return new AssetValueGreaterThanSelectionAnalytic (getPortfolioShares(portfolioID, pricesID), new DoubleWrapper(0.));
    }

    /**
     * Returns an analytic containing only the short portfolio weights of the portfolio.
     *
     * @param portfolioID an portfolio identifier.
     * @return an analytic that only returns the short weights of the portfolio (and zeroes everything else)
     */
    public static AssetDoubleAnalytic getPortfolioShortWeights(String portfolioID)
    {
    	// Strict less-than on signed weights: only negative weights survive.
    	return new AssetValueLessThanSelectionAnalytic (getPortfolioWeights(portfolioID), new DoubleWrapper(0.));
    }

    /**
     * Returns an analytic containing only the long portfolio weights of the portfolio.
     *
     * @param portfolioID an portfolio identifier.
     * @return an analytic that only returns the long weights of the portfolio (and zeroes everything else)
     */
    public static AssetDoubleAnalytic getPortfolioLongWeights(String portfolioID)
    {
        // Strict greater-than on signed weights: only positive weights survive.
        return new AssetValueGreaterThanSelectionAnalytic (getPortfolioWeights(portfolioID), new DoubleWrapper(0.));
    }


    /**
     * Computes the total count of all assets in the specified portfolio (short and long).
     *
     * @param portfolioID the portfolio identifier.
     * @return a total count of the assets in the portfolio.
     */
    public static SummaryDoubleAnalytic getPortfolioTotalAssets(String portfolioID)
    {
        // The total is the long count plus the short count, held as a double.
        return new DoubleOperator(
                            new LongAssetCountAnalytic (new PortfolioHoldings(portfolioID)),
                            new ShortAssetCountAnalytic(new PortfolioHoldings(portfolioID)),
                "+");
    }

    /**
     * This function computes the expected return for a given portfolio. It is simply the
     * weighted sum of the alphas with the weights being the portfolio weights.
     *
     * @param portfolioID an portfolio identifier.
     * @param alphas an asset double analytic for rebalance alphas.
     * @return an analytic for the expected return of the portfolio.
     */
    public static SummaryDoubleAnalytic getPortfolioExpectedReturn(String portfolioID, AssetDoubleAnalytic alphas)
    {
        // Weighted sum of alphas by portfolio weight. Example: weights 0.6 and 0.4 with alphas
        // 0.05 and 0.02 give 0.03 + 0.008 = 0.038.
        return new WeightedTotalValueAnalytic (alphas, getPortfolioWeights(portfolioID));
    }


    /**
     * Gets the weight of portfolio assets that contributed positively (i.e. more return than the benchmark),
     * using the specified benchmark as a basis for comparison.
     *
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the benchmark used to evaluate relative return
     * @return A summary double analytic that returns the weight of portfolio assets that returned more than the benchmark.
     */
    public static SummaryDoubleAnalytic getPositiveRelativeContributorsWeight(String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic portfolioWeight = getPortfolioWeights(portfolioID);
        
        PortfolioHoldings pf = new PortfolioHoldings (portfolioID);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        // Per-asset money return: each holding times its base-currency return. Example: a holding
        // of 200 with a return of 0.01 gives 2.
        AssetDoubleAnalytic pfAssetReturn = new AssetDoubleOperator (pf, dailyReturn, "*");
        
        AssetDoubleAnalytic scaledBh = getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
        // Total money return of the benchmark after rescaling to the portfolio's reference value.
        // Each single asset's contribution above is compared against this whole-benchmark total,
        // not against a per-asset benchmark figure.
        SummaryDoubleAnalytic benchmarkReturn = new WeightedTotalValueAnalytic (scaledBh, dailyReturn);
        return getPositiveRelativeContributorsWeight(pfAssetReturn, benchmarkReturn, portfolioWeight);
    }

    /**
     * Gets the weight of portfolio assets that contributed negatively (i.e. less return than the benchmark),
     * using the specified benchmark as a basis for comparison.
     *
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the benchmark used to evaluate relative return
     * @return A summary analytic that returns the weight of portfolio assets that returned less than the benchmark.
     */
    public static SummaryDoubleAnalytic getNegativeRelativeContributorsWeight(String portfolioID, String benchmarkID)
    {
    	PortfolioHoldings pf = new PortfolioHoldings (portfolioID);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        AssetDoubleAnalytic pfAssetReturn = new AssetDoubleOperator (pf, dailyReturn, "*");
        
        AssetDoubleAnalytic scaledBh = getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
        SummaryDoubleAnalytic benchmarkReturn = new WeightedTotalValueAnalytic (scaledBh, dailyReturn);
        
        AssetDoubleAnalytic portfolioWeight = getPortfolioWeights(portfolioID);
        return getNegativeRelativeContributorsWeight(pfAssetReturn, benchmarkReturn, portfolioWeight);
    }

    /**
     * Gets the number of portfolio assets that contributed positively (i.e. more return than the benchmark)
     * using the specified benchmark as a basis for comparison.
     *
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the benchmark used to evaluate relative return
     * @return A summary analytic that returns the number of portfolio assets that returned more than the benchmark.
     */
    public static SummaryDoubleAnalytic getPositiveRelativeContributorsAssetCount(String portfolioID, String benchmarkID)
    {
    	PortfolioHoldings pf = new PortfolioHoldings (portfolioID);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        AssetDoubleAnalytic pfAssetReturn = new AssetDoubleOperator (pf, dailyReturn, "*");
        
        AssetDoubleAnalytic scaledBh = getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
        SummaryDoubleAnalytic benchmarkTotalReturn = new WeightedTotalValueAnalytic (scaledBh, dailyReturn);
        // Strict comparison: an asset whose contribution exactly equals the benchmark total is
        // counted by neither this method nor the negative one.
        AssetDoubleAnalytic assetContribution = new AssetValueGreaterThanSelectionAnalytic (pfAssetReturn, benchmarkTotalReturn);

        return new AssetCountAnalytic (assetContribution);
    }

    /**
     * Gets the number of portfolio assets that contributed negatively (i.e. less return than the benchmark)
     * using the specified benchmark as a basis for comparison.
     *
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the benchmark used to evaluate relative return
     * @return A summary analytic that returns the number of portfolio assets that returned less than the benchmark.
     */
    public static SummaryDoubleAnalytic getNegativeRelativeContributorsAssetCount(String portfolioID, String benchmarkID)
    {
    	PortfolioHoldings pf = new PortfolioHoldings (portfolioID);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        AssetDoubleAnalytic pfAssetReturn = new AssetDoubleOperator (pf, dailyReturn, "*");

        AssetDoubleAnalytic scaledBh = getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
        SummaryDoubleAnalytic benchmarkTotalReturn = new WeightedTotalValueAnalytic (scaledBh, dailyReturn);
        AssetDoubleAnalytic assetContribution = new AssetValueLessThanSelectionAnalytic (pfAssetReturn, benchmarkTotalReturn);

        return new AssetCountAnalytic (assetContribution);
    }

    /**
     * Computes the weight of the portfolio's out performing assets (Active positions).
     *
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the portfolio's benchmark
     * @return A summary analytic that returns the weight of the portfolio's out performers.
     */
    public static SummaryDoubleAnalytic getOutPerfomersWeight (String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic portfolioWeight = getPortfolioWeights(portfolioID);
        AssetDoubleAnalytic activeHoldings = getActiveHoldings(portfolioID, benchmarkID);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        AssetDoubleAnalytic assetReturn = new AssetDoubleOperator (activeHoldings, dailyReturn, "*");

        // An outperformer is any asset whose active holding times return is strictly positive. An
        // underweight position (active -5) in a falling asset (return -0.02) gives +0.1, so it
        // counts, while a zero product counts as neither out nor under.
        AssetDoubleAnalytic assetContribution = new AssetValueGreaterThanSelectionAnalytic (assetReturn, DoubleWrapper.ZERO);
        // Keeps the portfolio weight of only the selected assets and sums those weights. The
        // selection is made on active contribution, but the weight retained is the plain portfolio
        // weight.
        AssetDoubleAnalytic relativeContributiorsWeight  = new AssetRetentionAnalytic (portfolioWeight, assetContribution);
        return new TotalValueAnalytic (relativeContributiorsWeight);
    }

    /**
     * Computes the weight of the portfolio's under performing assets (Active positions).
     * 
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the portfolio's benchmark
     * @return A summary analytic that returns the weight of the portfolio's under performers.
     */
    public static SummaryDoubleAnalytic getUnderPerfomersWeight (String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic portfolioWeight = getPortfolioWeights(portfolioID);
        AssetDoubleAnalytic activeHoldings = getActiveHoldings(portfolioID, benchmarkID);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        AssetDoubleAnalytic assetReturn = new AssetDoubleOperator (activeHoldings, dailyReturn, "*");
        AssetDoubleAnalytic assetContribution = new AssetValueLessThanSelectionAnalytic (assetReturn, DoubleWrapper.ZERO);
        AssetDoubleAnalytic relativeContributiorsWeight  = new AssetRetentionAnalytic (portfolioWeight, assetContribution);
        return new TotalValueAnalytic (relativeContributiorsWeight);
    }

    /**
     * Computes the number of portfolio's out performing assets (Active positions).
     * 
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the portfolio's benchmark
     * @return A summary analytic that returns the number of portfolio's out performers.
     */
    public static SummaryDoubleAnalytic getOutPerfomersAssetCount (String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic portfolioWeight = getPortfolioWeights(portfolioID);
        AssetDoubleAnalytic activeHoldings = getActiveHoldings(portfolioID, benchmarkID);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        AssetDoubleAnalytic assetReturn = new AssetDoubleOperator (activeHoldings, dailyReturn, "*");
        AssetDoubleAnalytic assetContribution = new AssetValueGreaterThanSelectionAnalytic (assetReturn, DoubleWrapper.ZERO);
        AssetDoubleAnalytic relativeContributiorsWeight  = new AssetRetentionAnalytic (portfolioWeight, assetContribution);
        // Counts the entries kept after retaining the weights of assets with positive active
        // contribution.
        return new AssetCountAnalytic (relativeContributiorsWeight);
    }

    /**
     * Computes the number of portfolio's under performing assets (Active positions).
     * 
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the portfolio's benchmark
     * @return A summary analytic that returns the number of portfolio's under performers.
     */
    public static SummaryDoubleAnalytic getUnderPerfomersAssetCount (String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic portfolioWeight = getPortfolioWeights(portfolioID);
        AssetDoubleAnalytic activeHoldings = getActiveHoldings(portfolioID, benchmarkID);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        AssetDoubleAnalytic assetReturn = new AssetDoubleOperator (activeHoldings, dailyReturn, "*");
        AssetDoubleAnalytic assetContribution = new AssetValueLessThanSelectionAnalytic (assetReturn, DoubleWrapper.ZERO);
        AssetDoubleAnalytic relativeContributiorsWeight  = new AssetRetentionAnalytic (portfolioWeight, assetContribution);
        // Counts the entries kept after retaining the weights of assets with negative active
        // contribution.
        return new AssetCountAnalytic (relativeContributiorsWeight);
    }

    /**
     * Computes the weighted return of over-weight positions.
     * 
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the portfolio's benchmark
     * @return A summary analytic that returns the weighted return of over-weight positions.
     */
    public static SummaryDoubleAnalytic getOverWeightContribution (String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic weight = getActivePortfolioWeights(portfolioID, benchmarkID);
        // Only overweight positions (active weight strictly above zero) contribute their weight
        // times return.
        AssetDoubleAnalytic positiveWeight = new AssetValueGreaterThanSelectionAnalytic(weight, DoubleWrapper.ZERO);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        return new WeightedTotalValueAnalytic (positiveWeight, dailyReturn);
    }

    /**
     * Computes the weighted return of under-weight positions.
     * 
     * @param portfolioID the portfolio to be analyzed.
     * @param benchmarkID the portfolio's benchmark
     * @return A summary analytic that returns the weighted return of under-weight positions.
     */
    public static SummaryDoubleAnalytic getUnderWeightContribution (String portfolioID, String benchmarkID)
    {
        AssetDoubleAnalytic weight = getActivePortfolioWeights(portfolioID, benchmarkID);
        // Only underweight positions contribute. Their negative weights flip the sign of each
        // return in the sum.
        AssetDoubleAnalytic negativeWeight = new AssetValueLessThanSelectionAnalytic(weight, DoubleWrapper.ZERO);
        AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        return new WeightedTotalValueAnalytic (negativeWeight, dailyReturn);
    }

    /**
     * Looks up the benchmark holdings as an attribute in the base currency.
     * 
     * @param benchmarkID the benchmark identifier.
     * @return the benchmark holdings in the base currency.
     */
    private static AssetDoubleAnalytic getBenchmarkAsBaseCurrency (String benchmarkID)
    {
        // The benchmark is read as a base-currency attribute, not through PortfolioHoldings, so
        // every benchmark-based analytic here is in base currency.
        return new AttributeLookupAsBaseCurrencyAssetDouble(benchmarkID);
    }

    /**
     * A general-purpose internal analytic to compute the holding contribution to a portfolio's variance.
     *
     * Computed as:
     *  riskDecomposition(holding) / (pfRef * pfRef)
     *
     * @param holding the holdings to decompose.
     * @param pfRef the reference value of the portfolio.
     * @return a risk factor analytic of the variance contributions.
     */
    private static RiskFactorAnalytic getContributionToVariance (AssetDoubleAnalytic holding, SummaryDoubleAnalytic pfRef)
    {
        Preconditions.checkNotNull(holding, "ContributionToVariance's Holdings cannot be null.");
        // Contributions are divided by the reference value squared because variance scales with
        // the square of position size. Example: a reference of 1000 gives a divisor of 1,000,000,
        // so a contribution of 4000 becomes 0.004.
        SummaryDoubleAnalytic totalValSq = new DoubleOperator (pfRef, pfRef, "*");
        // By scaling by the square of the total value of the portfolio, we obtain a consistent result across rebalances.
        return new RiskFactorScaleAnalytic(new RiskDecompositionAnalytic(holding, true), totalValSq);
    }

    /**
     * A general-purpose internal analytic to compute standard deviation of a holding relative to a specified reference
     * size.
     *
     * Computed as:
     *  sqrt(riskDecomposition(holding)) / pfRef
     *
     * @param holding the holdings to decompose.
     * @param pfRef the reference value of the portfolio.
     * @return a risk factor analytic of the standard deviations.
     */
    private static RiskFactorAnalytic getStandardDeviation (AssetDoubleAnalytic holding, SummaryDoubleAnalytic pfRef)
    {
        // The 0.5 power is applied to each decomposition component before dividing by pfRef.
        // Because sqrt(a) + sqrt(b) differs from sqrt(a + b), the components do not sum to the
        // total standard deviation. Example: a component variance of 400 with a reference of 1000
        // gives 20 / 1000 = 0.02.
        SummaryDoubleAnalytic half = new DoubleWrapper (.5);
        // false selects the decomposition without covariance terms, the same form the private
        // getPercentageOfVariance uses.
        RiskFactorAnalytic variance = new RiskDecompositionAnalytic(holding, false);
        // Compute standard deviation at reference.
        RiskFactorScaleAnalytic standardDeviation =
                new RiskFactorScaleAnalytic (new RiskFactorPowerAnalytic (variance, half), pfRef);
        return standardDeviation;
    }

    /**
     * An internal analytic that computes a summary beta value.
     *
     * portBeta = (holdings * beta) / ref value
     *
     * @param holdings the holdings, resolved into their constituents.
     * @param beta each asset's predicted or historical beta, in the same currency as the holdings.
     * @param refValue the reference value used to scale the result.
     * @return an analytic that computes the summary beta.
     */
    private static SummaryDoubleAnalytic getSummaryBeta(AssetDoubleAnalytic holdings, AssetDoubleAnalytic beta, SummaryDoubleAnalytic refValue)
    {
        // Composite assets are flattened into their constituents before weighting, so betas are
        // applied per constituent.
        AssetDoubleAnalytic resolvedHoldings = new CompositeAssetConstituentsResolver(holdings);
        SummaryDoubleAnalytic pfhPredBeta = new WeightedTotalValueAnalytic(resolvedHoldings, beta);
        // Example: holdings of 600 with beta 1.2 and 400 with beta 0.8 give 720 + 320 = 1040.
        // Divided by a reference value of 1000, that is a summary beta of 1.04. Passing weights
        // with refValue 1 gives the same 1.04.
        return new DoubleOperator(pfhPredBeta, refValue, "/");
    }

    /**
     * Gets the total weight of assets whose return is less than the benchmark's total return.
     *
     * @param pfAssetReturn the portfolio's asset returns.
     * @param benchmarkTotalReturn the benchmark's total return.
     * @param portfolioWeight the portfolio weights.
     * @return an analytic that returns the weight of portfolio assets that returned less than the benchmark.
     */
    private static SummaryDoubleAnalytic getNegativeRelativeContributorsWeight(AssetDoubleAnalytic pfAssetReturn, SummaryDoubleAnalytic benchmarkTotalReturn, AssetDoubleAnalytic portfolioWeight)
    {
        // Mirror of the positive variant with a strict less-than. Equal values fall in neither, so
        // the positive and negative weights need not add up to the total weight.
        AssetDoubleAnalytic assetContribution = new AssetValueLessThanSelectionAnalytic (pfAssetReturn, benchmarkTotalReturn);
        AssetDoubleAnalytic relativeContributiorsWeight  = new AssetRetentionAnalytic (portfolioWeight, assetContribution);
        return new TotalValueAnalytic (relativeContributiorsWeight);
    }

    /**
     * Gets the total weight of assets whose return is greater than the benchmark's total return.
     *
     * @param pfAssetReturn the portfolio's asset returns.
     * @param benchmarkTotalReturn the benchmark's total return.
     * @param portfolioWeight the portfolio weights.
     * @return An analytic that returns the weight of portfolio assets that returned more than the benchmark.
     */
    private static SummaryDoubleAnalytic getPositiveRelativeContributorsWeight(AssetDoubleAnalytic pfAssetReturn, SummaryDoubleAnalytic benchmarkTotalReturn, AssetDoubleAnalytic portfolioWeight)
    {
        // Assets are selected on money contribution against the benchmark total, but the value
        // kept for each is its portfolio weight. The result is a sum of weights, not of returns.
        AssetDoubleAnalytic assetContribution = new AssetValueGreaterThanSelectionAnalytic (pfAssetReturn, benchmarkTotalReturn);
        AssetDoubleAnalytic relativeContributiorsWeight  = new AssetRetentionAnalytic (portfolioWeight, assetContribution);
        return new TotalValueAnalytic (relativeContributiorsWeight);
    }
}
