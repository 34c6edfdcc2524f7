/*
 * Builds the summary-level analytics used in report export. Each public method checks its ids with
 * Guava preconditions, then composes a SummaryDoubleAnalytic from holdings, base-currency asset
 * returns, risk-model lookups and AnalyticsUtils helpers. Most return figures are a weighted total
 * of holdings against asset returns, passed through a '/' DoubleOperator with a portfolio
 * reference value so they come out as fractions of that reference. Several methods call one
 * another, for example the specific and market-timing contributions are built on the factor-return
 * and stock-selection builders, so changing one changes its callers. The only direct
 * data-controller query in this class is the portfolio-existence check that picks how a reference
 * value is looked up.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.StringWrapper;
import com.teltavo.ati.analytics.asset.AssetActiveHoldingsAnalytic;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.analytics.portfolio.AttributeAsPortfolioLookup;
import com.teltavo.ati.analytics.portfolio.PortfolioAnalytic;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.FactorGroupReturnAnalytic;
import com.teltavo.ati.analytics.summary.FactorPAMarketTimingContributionAnalytic;
import com.teltavo.ati.analytics.summary.FactorReturnAnalytic;
import com.teltavo.ati.analytics.summary.LongAssetCountAnalytic;
import com.teltavo.ati.analytics.summary.LongAssetValueAnalytic;
import com.teltavo.ati.analytics.summary.NullValueAnalytic;
import com.teltavo.ati.analytics.summary.PortfolioReferenceValue;
import com.teltavo.ati.analytics.summary.RealizedRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.ShortAssetCountAnalytic;
import com.teltavo.ati.analytics.summary.ShortAssetValueAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.SummaryRsquareAnalytic;
import com.teltavo.ati.analytics.summary.TotalValueAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.analytics.summary.TradingEffectAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.datacontroller.IDataController;
import com.google.common.base.Preconditions;

/**
 * Apart from its two final collaborators it keeps no state between calls, so every getter
 * assembles a fresh analytic tree and nothing is cached or shared between results.
 */
public class SummaryAnalyticBuilder
{
    /**
     * Messages for Preconditions.checkArgument: a null id makes the check throw
     * IllegalArgumentException with the matching text before any analytic is assembled.
     */
    private static final String RISK_MODEL_ERROR_MSG = "Risk Model ID must be given";
    private static final String PORTFOLIO_ERROR_MSG = "Portfolio ID must be given";
    private static final String BENCHMARK_ERROR_MSG = "Benchmark ID must be given";
    private static final String MARKET_PORTFOLIO_ERROR_MSG = "Market Portfolio ID must be given";

    /**
     * Used directly only by getPortfolioReferenceValue, which asks it whether an id names a stored
     * portfolio.
     */
    private final IDataController dataController;
    /**
     * Created from the same controller in the constructor; supplies the benchmark, exposure and
     * base-currency return analytics that many getters combine.
     */
    private final AssetAnalyticBuilder assetBuilder;

    public SummaryAnalyticBuilder(IDataController dataController)
    {
        this.dataController = dataController;
        this.assetBuilder = new AssetAnalyticBuilder(dataController);
    }

    /**
     * Benchmark return: the benchmark is scaled by its own TotalValueAnalytic through
     * AssetScaleAnalytic, and base-currency returns are weighted by the scaled holdings.
     */
    public SummaryDoubleAnalytic getBenchmarkReturn(final String benchmarkId)
    {
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        final AssetDoubleAnalytic benchmark = assetBuilder.getBenchmark(benchmarkId);
        final AssetDoubleAnalytic dailyReturn = assetBuilder.getAssetBaseCurrencyReturn();
        // No trailing '/' by a reference value here; normalising happens inside
        // AssetScaleAnalytic, so the result is not divided by any portfolio's size.
        return new WeightedTotalValueAnalytic(new AssetScaleAnalytic(benchmark, new TotalValueAnalytic(benchmark)), dailyReturn);
    }

    /**
     * Realized return divides by AnalyticsUtils.getPortfolioReferenceSize, not
     * getPortfolioReferenceValue, so no portfolio-existence check happens on this path;
     * getPortfolioRealizedRisk builds on this result.
     */
    public SummaryDoubleAnalytic getPortfolioRealizedReturn(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);

        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final SummaryDoubleAnalytic portRefSize = AnalyticsUtils.getPortfolioReferenceSize(portfolioId);
        // Example: a weighted return of 2,500 against a reference size of 50,000 gives 0.05
        // through the '/' operator.
        return new DoubleOperator(new WeightedTotalValueAnalytic(new PortfolioHoldings(portfolioId), assetReturn), portRefSize, "/");
    }

    /**
     * Same shape as the realized return but weighted by active holdings (portfolio against
     * benchmark); the divisor is still the portfolio's reference size, not the benchmark's.
     */
    public SummaryDoubleAnalytic getActivePortfolioRealizedReturn(final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        final AssetDoubleAnalytic activeHoldings = AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);
        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final SummaryDoubleAnalytic portRefSize = AnalyticsUtils.getPortfolioReferenceSize(portfolioId);
        return new DoubleOperator(new WeightedTotalValueAnalytic(activeHoldings, assetReturn), portRefSize, "/");
    }

    /**
     * Period return: the same weighted total as the realized return, but divided by
     * getPortfolioReferenceValue, which can also resolve ids that are not stored portfolios.
     */
    public SummaryDoubleAnalytic getPeriodReturn(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        return new DoubleOperator(new WeightedTotalValueAnalytic(new PortfolioHoldings(portfolioId), assetReturn), getPortfolioReferenceValue(portfolioId), "/");
    }
    /**
     * Restricts the portfolio to its long side with AnalyticsUtils.getLongHoldings before
     * weighting, yet divides by the whole portfolio's reference value. Example: a long-side
     * weighted return of 3,000 over a reference of 100,000 gives 0.03.
     */
    public SummaryDoubleAnalytic getPeriodLongReturn(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final SummaryDoubleAnalytic periodReturn = new DoubleOperator(new WeightedTotalValueAnalytic(AnalyticsUtils.getLongHoldings(new PortfolioHoldings(portfolioId)), assetReturn), getPortfolioReferenceValue(
                portfolioId), "/");
        return periodReturn;
    }

    /**
     * Short-side counterpart of getPeriodLongReturn, using AnalyticsUtils.getShortHoldings over
     * the same whole-portfolio divisor.
     */
    public SummaryDoubleAnalytic getPeriodShortReturn(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final SummaryDoubleAnalytic periodReturn = new DoubleOperator(new WeightedTotalValueAnalytic(AnalyticsUtils.getShortHoldings(new PortfolioHoldings(portfolioId)), assetReturn), getPortfolioReferenceValue(
                portfolioId), "/");
        return periodReturn;
    }

    /**
     * Factor-explained return of the whole portfolio, from FactorReturnAnalytic over the risk
     * model, divided by the reference value.
     */
    public SummaryDoubleAnalytic getPeriodFactorReturn(final String portfolioId, final String riskModelId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        final SummaryDoubleAnalytic factorReturn = new DoubleOperator(
                new FactorReturnAnalytic(new FactorRiskModelLookup(riskModelId), new PortfolioHoldings(portfolioId)), getPortfolioReferenceValue(portfolioId), "/");
        return factorReturn;
    }

    /**
     * Specific return as (weighted total return − factor return) / reference value. Example: total
     * 4,000, factor 2,500 and reference 100,000 give 1,500 / 100,000 = 0.015.
     */
    public SummaryDoubleAnalytic getPeriodSpecificReturn(final String portfolioId, final String riskModelId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);

        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        // One PortfolioHoldings instance feeds both the weighted return and the factor return, so
        // the two terms of the difference describe the same holdings.
        final PortfolioHoldings portfolioHoldings = new PortfolioHoldings(portfolioId);
        final FactorReturnAnalytic factorReturn = new FactorReturnAnalytic(new FactorRiskModelLookup(riskModelId), portfolioHoldings);
        final SummaryDoubleAnalytic portfolioRefValue = getPortfolioReferenceValue(portfolioId);
        final SummaryDoubleAnalytic specificReturn = new DoubleOperator(new DoubleOperator(
                new WeightedTotalValueAnalytic(portfolioHoldings, assetReturn), factorReturn, "-"), portfolioRefValue, "/");
        return specificReturn;
    }

    /**
     * Weights returns by the benchmark rescaled to the portfolio's size, then divides by the
     * portfolio's reference value, which keeps the result on the same base as getPeriodReturn for
     * that portfolio.
     */
    public SummaryDoubleAnalytic getBenchmarkPeriodReturn(final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final SummaryDoubleAnalytic benchmarkReturn = new DoubleOperator(new WeightedTotalValueAnalytic(AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId), assetReturn),
                getPortfolioReferenceValue(portfolioId), "/");
        return benchmarkReturn;
    }

    /**
     * Active period return from active holdings over the portfolio's reference value; only
     * portfolioId is checked here, and benchmarkId goes straight to
     * AnalyticsUtils.getActiveHoldings.
     */
    public SummaryDoubleAnalytic getActivePeriodReturn(final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);

        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final SummaryDoubleAnalytic activePeriodReturn = new DoubleOperator(
                new WeightedTotalValueAnalytic(AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId), assetReturn), getPortfolioReferenceValue(portfolioId), "/");
        return activePeriodReturn;
    }

    /**
     * Takes the long side of the active holdings (the positions getLongHoldings keeps) and weights
     * returns by it, over the portfolio's reference value.
     */
    public SummaryDoubleAnalytic getPeriodOverweightReturn(final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);

        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final SummaryDoubleAnalytic overweightReturn = new DoubleOperator(
                new WeightedTotalValueAnalytic(AnalyticsUtils.getLongHoldings(AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId)), assetReturn), getPortfolioReferenceValue(portfolioId), "/");
        return overweightReturn;
    }

    /**
     * Short side of the active holdings, following the same pattern as getPeriodOverweightReturn.
     */
    public SummaryDoubleAnalytic getPeriodUnderweightReturn(final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);

        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final SummaryDoubleAnalytic underweightReturn = new DoubleOperator(
                new WeightedTotalValueAnalytic(AnalyticsUtils.getShortHoldings(AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId)), assetReturn), getPortfolioReferenceValue(portfolioId), "/");
        return underweightReturn;
    }

    /**
     * Factor return computed on active holdings rather than on the portfolio alone, divided by the
     * portfolio's reference value.
     */
    public SummaryDoubleAnalytic getActivePeriodFactorReturn(final String portfolioId, final String riskModelId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        final SummaryDoubleAnalytic factorReturn = new DoubleOperator(
                new FactorReturnAnalytic(new FactorRiskModelLookup(riskModelId), AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId)), getPortfolioReferenceValue(portfolioId), "/");
        return factorReturn;
    }

    /**
     * Active specific return as (active weighted return − active factor return) / reference value.
     */
    public SummaryDoubleAnalytic getActivePeriodSpecificReturn(final String portfolioId, final String riskModelId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        final AssetDoubleAnalytic assetReturn = assetBuilder.getAssetBaseCurrencyReturn();
        final AssetDoubleAnalytic activeHoldings = AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);
        // The factor term gets its own getActiveHoldings call rather than reusing activeHoldings,
        // so both calls must resolve to the same active position for the difference to mean
        // anything.
        final FactorReturnAnalytic factorReturn = new FactorReturnAnalytic(new FactorRiskModelLookup(riskModelId),
                AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId));
        final SummaryDoubleAnalytic portfolioRefValue = getPortfolioReferenceValue(portfolioId);
        final SummaryDoubleAnalytic specificReturn = new DoubleOperator(new DoubleOperator(new WeightedTotalValueAnalytic(activeHoldings, assetReturn),
                factorReturn, "-"), portfolioRefValue, "/");
        return specificReturn;
    }

    /**
     * Return attributed to one factor group over the portfolio's reference value; factorGroup is
     * not null-checked and is handed on inside a StringWrapper.
     */
    public SummaryDoubleAnalytic getFactorGroupReturn(final String portfolioId, final String riskModelId, final String factorGroup)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);

        final SummaryDoubleAnalytic groupReturns = new FactorGroupReturnAnalytic(new FactorRiskModelLookup(riskModelId), new PortfolioHoldings(portfolioId), new StringWrapper(factorGroup));
        return new DoubleOperator(groupReturns, getPortfolioReferenceValue(portfolioId), "/");
    }

    /**
     * Active version of getFactorGroupReturn. Its parameter order puts benchmarkId before
     * riskModelId, unlike getActivePeriodFactorReturn; all are Strings, so a call with swapped
     * arguments still compiles.
     */
    public SummaryDoubleAnalytic getActiveFactorGroupReturn(final String portfolioId, final String benchmarkId, final String riskModelId, final String factorGroup)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        final SummaryDoubleAnalytic groupReturns = new FactorGroupReturnAnalytic(new FactorRiskModelLookup(riskModelId), AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId),
                new StringWrapper(factorGroup));
        return new DoubleOperator(groupReturns, getPortfolioReferenceValue(portfolioId), "/");
    }

    /**
     * This and the composition getters after it only validate the id and then either delegate to
     * AnalyticsUtils or wrap a new PortfolioHoldings; none of them divides by a reference value
     * here.
     */
    public SummaryDoubleAnalytic getPortfolioCashValuePercent(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioCashValuePercent(portfolioId);
    }

    public SummaryDoubleAnalytic getPortfolioLongShortRatio(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioLongShortRatio(portfolioId);
    }

    public SummaryDoubleAnalytic getPortfolioCashValue(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioCashValue(portfolioId);
    }

    public SummaryDoubleAnalytic getPortfolioShortAssetValuePercent(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioShortAssetValuePercent(portfolioId);
    }

    public SummaryDoubleAnalytic getPortfolioNetValue(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioNetValue(portfolioId);
    }

    /**
     * Long asset value is built directly from a fresh PortfolioHoldings rather than through
     * AnalyticsUtils, as are the short value and both counts below.
     */
    public SummaryDoubleAnalytic getPortfolioLongAssetValue(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return new LongAssetValueAnalytic(new PortfolioHoldings(portfolioId));
    }

    public SummaryDoubleAnalytic getPortfolioLongAssetValuePercent(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioLongAssetValuePercent(portfolioId);
    }

    public SummaryDoubleAnalytic getPortfolioShortAssetValue(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return new ShortAssetValueAnalytic(new PortfolioHoldings(portfolioId));
    }

    /**
     * Counts are typed as SummaryDoubleAnalytic like every other getter here, so callers handle
     * them the same way as values.
     */
    public SummaryDoubleAnalytic getPortfolioLongAssetCount(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return new LongAssetCountAnalytic(new PortfolioHoldings(portfolioId));
    }

    public SummaryDoubleAnalytic getPortfolioShortAssetCount(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return new ShortAssetCountAnalytic(new PortfolioHoldings(portfolioId));
    }

    /**
     * R-squared of the portfolio against the benchmark under a risk model, delegated entirely
     * after all three ids are checked.
     */
    public SummaryDoubleAnalytic getRSquared(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getRSquared(riskModelId, portfolioId, benchmarkId);
    }

    /**
     * Needs only the risk model id; no portfolio or benchmark takes part in this
     * SummaryRsquareAnalytic.
     */
    public SummaryDoubleAnalytic getRSquaredRisk(final String riskModelId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        return new SummaryRsquareAnalytic(riskModelId);
    }

    /**
     * Historical beta needs just the risk model and portfolio; no market or benchmark id is taken.
     */
    public SummaryDoubleAnalytic getSummaryPortfolioHistoricalBeta(final String riskModelId, final String portfolioId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getSummaryPortfolioHistoricalBeta(riskModelId, portfolioId);
    }

    /**
     * Predicted beta also requires a market portfolio id, checked with its own message.
     */
    public SummaryDoubleAnalytic getSummaryPortfolioPredictedBeta(final String riskModelId, final String portfolioId, final String marketId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(marketId != null, MARKET_PORTFOLIO_ERROR_MSG);

        return AnalyticsUtils.getSummaryPortfolioPredictedBeta(riskModelId, portfolioId, marketId);
    }

    /**
     * Active predicted beta adds the benchmark and delegates to the WithMarket variant in
     * AnalyticsUtils, passing ids in the order riskModel, portfolio, benchmark, market.
     */
    public SummaryDoubleAnalytic getSummaryPortfolioActivePredictedBeta(final String riskModelId, final String portfolioId, final String benchmarkId, final String marketId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(marketId != null, MARKET_PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getSummaryPortfolioActivePredictedBetaWithMarket(riskModelId, portfolioId, benchmarkId, marketId);
    }

    /**
     * Whole-portfolio variance percentages; the active counterparts below add a benchmark id and
     * follow the same check-then-delegate pattern.
     */
    public SummaryDoubleAnalytic getPortfolioTotalSpecificVariancePercent(final String riskModelId, final String portfolioId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioTotalSpecificVariancePercent(riskModelId, portfolioId);
    }

    public SummaryDoubleAnalytic getPortfolioTotalFactorVariancePercent(final String riskModelId, final String portfolioId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioTotalFactorVariancePercent(riskModelId, portfolioId);
    }

    public SummaryDoubleAnalytic getActivePortfolioSpecificVariancePercent(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getActivePortfolioSpecificVariancePercent(riskModelId, portfolioId, benchmarkId);
    }

    /**
     * Active factor and specific risk and variance getters differ only in which AnalyticsUtils
     * method they delegate to.
     */
    public SummaryDoubleAnalytic getActivePortfolioFactorRisk(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getActivePortfolioFactorRisk(riskModelId, portfolioId, benchmarkId);
    }

    public SummaryDoubleAnalytic getActivePortfolioFactorVariancePercent(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getActivePortfolioFactorVariancePercent(riskModelId, portfolioId, benchmarkId);
    }

    public SummaryDoubleAnalytic getActivePortfolioSpecificRisk(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getActivePortfolioSpecificRisk(riskModelId, portfolioId, benchmarkId);
    }

    public SummaryDoubleAnalytic getPortfolioFactorRisk(final String riskModelId, final String portfolioId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioFactorRisk(riskModelId, portfolioId);
    }

    public SummaryDoubleAnalytic getPortfolioTotalRisk(final String riskModelId, final String portfolioId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioTotalRisk(riskModelId, portfolioId);
    }

    public SummaryDoubleAnalytic getPortfolioSpecificRisk(final String riskModelId, final String portfolioId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioSpecificRisk(riskModelId, portfolioId);
    }

    /**
     * Delegates to AnalyticsUtils.getActivePortfolioRisk with the same arguments as
     * getActivePortfolioRisk, so both return equivalent analytics.
     */
    public SummaryDoubleAnalytic getActivePortfolioTotalRisk(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getActivePortfolioRisk(riskModelId, portfolioId, benchmarkId);
    }

    /**
     * Benchmark reference size comes straight from AnalyticsUtils; the stored-portfolio check in
     * getPortfolioReferenceValue is not applied to benchmarks.
     */
    public SummaryDoubleAnalytic getBenchmarkReferenceValue(final String benchmarkId)
    {
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getBenchmarkReferenceSize(benchmarkId);
    }

    /**
     * Total value of the benchmark exposure that assetBuilder derives for this portfolio.
     */
    public SummaryDoubleAnalytic getBenchmarkReferenceValueExposure(final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return new TotalValueAnalytic(assetBuilder.getBenchmarkExposure(portfolioId, benchmarkId));
    }

    public SummaryDoubleAnalytic getActivePortfolioRisk(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getActivePortfolioRisk(riskModelId, portfolioId, benchmarkId);
    }

    /**
     * Active risk exposure: the total variance of the active exposure raised to 0.5 (a square
     * root, turning variance into a standard deviation), then divided by the reference value.
     */
    public SummaryDoubleAnalytic getActivePortfolioRiskExposure(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        // Example: a variance of 900 gives 30 after '^' 0.5, and 30 over a reference of 1,000
        // gives 0.03.
        return new DoubleOperator(new DoubleOperator(new TotalVarianceAnalytic(new FactorRiskModelLookup(riskModelId), assetBuilder.getActiveExposure(portfolioId, benchmarkId)), new DoubleWrapper(0.5),
                "^"), getPortfolioReferenceValue(portfolioId), "/");
    }

    /**
     * Unscaled benchmark risk, using only the risk model and benchmark.
     */
    public SummaryDoubleAnalytic getBenchmarkRisk(final String riskModelId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getBenchmarkRisk(riskModelId, benchmarkId);
    }

    /**
     * Overload with portfolioId first: benchmark risk scaled to the portfolio, then divided by the
     * portfolio's reference value. Both overloads take only Strings, so the number of arguments
     * alone selects which one runs.
     */
    public SummaryDoubleAnalytic getBenchmarkRisk(final String portfolioId, final String riskModelId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        SummaryDoubleAnalytic benchmarkScaledrisk = AnalyticsUtils.getBenchmarkRiskScaledToPortfolio(portfolioId, riskModelId, benchmarkId);
        return new DoubleOperator(benchmarkScaledrisk, getPortfolioReferenceValue(portfolioId), "/");
    }

    /**
     * Same delegate as getPortfolioTotalRisk, so the two getters return equivalent analytics.
     */
    public SummaryDoubleAnalytic getPortfolioRisk(final String riskModelId, final String portfolioId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioTotalRisk(riskModelId, portfolioId);
    }

    /**
     * Resolves the divisor used by most return methods. The existence check runs on every call,
     * including each time another builder here needs a reference value.
     */
    public SummaryDoubleAnalytic getPortfolioReferenceValue(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        PortfolioAnalytic portfolioLookUp = null;
        // A stored portfolio gets a PortfolioLookup; any other id is treated through
        // AttributeAsPortfolioLookup, so non-portfolio ids still yield a reference value instead
        // of failing here.
        if (dataController.portfolioExists(portfolioId))
            portfolioLookUp = new PortfolioLookup(portfolioId);
        else
            portfolioLookUp = new AttributeAsPortfolioLookup(portfolioId);

        return new PortfolioReferenceValue(portfolioLookUp);
    }

    public SummaryDoubleAnalytic getPortfolioTotalAssets(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioTotalAssets(portfolioId);
    }

    /**
     * Number of holdings lacking a return, delegated to AnalyticsUtils.
     */
    public SummaryDoubleAnalytic getNumberOfAssetsWithoutReturn(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getNumAssetsWithoutReturns(portfolioId);
    }

    /**
     * Adjusted active risk: portfolio holdings expanded through CompositeAssetConstituentsResolver
     * are set against the benchmark scaled to the portfolio, and the square root of their total
     * variance is divided by getPortfolioReferenceSize rather than getPortfolioReferenceValue.
     */
    public SummaryDoubleAnalytic getActivePortfolioAdjustedRisk(final String riskModelId, final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        final AssetActiveHoldingsAnalytic adjustedActivePortfolioHoldings = new AssetActiveHoldingsAnalytic(new CompositeAssetConstituentsResolver(new PortfolioHoldings(portfolioId)),
                AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId));
        // Example: a variance of 2,500 gives 50 after '^' 0.5, and 50 over a reference size of
        // 10,000 gives 0.005.
        return new DoubleOperator(new DoubleOperator(
                new TotalVarianceAnalytic(new FactorRiskModelLookup(riskModelId), adjustedActivePortfolioHoldings), new DoubleWrapper(0.5), "^"),
                AnalyticsUtils.getPortfolioReferenceSize(portfolioId), "/");
    }

    /**
     * Market-timing contribution from active holdings and the market portfolio (not the benchmark)
     * scaled to the portfolio; the benchmark id only shapes the active holdings. The result is not
     * divided; getFactorMarketTiming divides it.
     */
    public SummaryDoubleAnalytic getFactorMarketTimingContribution(final String portfolioId, final String benchmarkId, final String riskModelId, final String marketPortfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(marketPortfolioId != null, MARKET_PORTFOLIO_ERROR_MSG);

        final FactorRiskModelAnalytic frm = new FactorRiskModelLookup(riskModelId);
        final AssetDoubleAnalytic activeHoldings = AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);
        final AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, marketPortfolioId);
        return new FactorPAMarketTimingContributionAnalytic(frm, activeHoldings, scaledBenchmark);
    }

    /**
     * Divides the market-timing contribution by the portfolio's reference value.
     */
    public SummaryDoubleAnalytic getFactorMarketTiming(final String portfolioId, final String benchmarkId, final String riskModelId, final String marketPortfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(marketPortfolioId != null, MARKET_PORTFOLIO_ERROR_MSG);

        final SummaryDoubleAnalytic refValue = getPortfolioReferenceValue(portfolioId);
        final SummaryDoubleAnalytic marketTimingContribution = getFactorMarketTimingContribution(portfolioId, benchmarkId, riskModelId, marketPortfolioId);
        return new DoubleOperator(marketTimingContribution, refValue, "/");
    }

    /**
     * Factor return at the level of holdings value, not divided. A null benchmarkId is allowed
     * here and switches to the plain portfolio holdings; any other value uses active holdings.
     */
    public SummaryDoubleAnalytic getFactorReturn(final String portfolioId, final String benchmarkId, final String riskModelId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);

        final PortfolioHoldings portfolioHoldings = new PortfolioHoldings(portfolioId);
        // Example: benchmarkId "B" gives getActiveHoldings(portfolioId, "B"); null gives the
        // portfolioHoldings built just above.
        final AssetDoubleAnalytic activeHoldings = benchmarkId != null ? AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId) : portfolioHoldings;
        final FactorRiskModelAnalytic frm = new FactorRiskModelLookup(riskModelId);
        return new FactorReturnAnalytic(frm, activeHoldings);
    }

    /**
     * Divides getFactorReturn by the reference value and keeps its null-benchmark behaviour.
     */
    public SummaryDoubleAnalytic getFactorContribution(final String portfolioId, final String benchmarkId, final String riskModelId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        final SummaryDoubleAnalytic refValue = getPortfolioReferenceValue(portfolioId);
        final SummaryDoubleAnalytic factorReturn = getFactorReturn(portfolioId, benchmarkId, riskModelId);
        return new DoubleOperator(factorReturn, refValue, "/");
    }

    /**
     * Factor return over residue holdings: AnalyticsUtils.getResidueHoldings takes the active
     * holdings, the reference-value analytic and the market portfolio id. The result is not
     * divided; getFactorContributionWithMarketTiming divides it.
     */
    public SummaryDoubleAnalytic getFactorReturnWithMarketTiming(final String portfolioId, final String benchmarkId, final String riskModelId, final String marketPortfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(marketPortfolioId != null, MARKET_PORTFOLIO_ERROR_MSG);
        final SummaryDoubleAnalytic refValue = getPortfolioReferenceValue(portfolioId);
        final AssetDoubleAnalytic activeHoldings = AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);
        final FactorRiskModelAnalytic frm = new FactorRiskModelLookup(riskModelId);
        final AssetDoubleAnalytic residueHolding = AnalyticsUtils.getResidueHoldings(riskModelId, activeHoldings, refValue, marketPortfolioId);
        return new FactorReturnAnalytic(frm, residueHolding);
    }

    /**
     * Divides the market-timed factor return by the portfolio's reference value.
     */
    public SummaryDoubleAnalytic getFactorContributionWithMarketTiming(final String portfolioId, final String benchmarkId, final String riskModelId, final String marketPortfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(marketPortfolioId != null, MARKET_PORTFOLIO_ERROR_MSG);

        final SummaryDoubleAnalytic refValue = getPortfolioReferenceValue(portfolioId);
        final SummaryDoubleAnalytic factorReturn = getFactorReturnWithMarketTiming(portfolioId, benchmarkId, riskModelId, marketPortfolioId);
        return new DoubleOperator(factorReturn, refValue, "/");
    }

    /**
     * Stock selection as base-currency return − factor return, both undivided. Example: an active
     * return of 600 and a factor return of 450 give 150.
     */
    public SummaryDoubleAnalytic getStockSelectionContribution(final String portfolioId, final String benchmarkId, final String riskModelId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        SummaryDoubleAnalytic folioBaseCurrencyReturn = null;
        // The branch matches getFactorReturn's: with a benchmark both terms use active holdings,
        // and without one both use the portfolio, so the difference stays on one basis.
        if (benchmarkId != null)
            folioBaseCurrencyReturn = getActiveBaseCurrencyReturn(portfolioId, benchmarkId);
        else
            folioBaseCurrencyReturn = getPortfolioBaseCurrencyReturn(portfolioId);

        final SummaryDoubleAnalytic factorReturn = getFactorReturn(portfolioId, benchmarkId, riskModelId);
        return new DoubleOperator(folioBaseCurrencyReturn, factorReturn, "-");
    }

    /**
     * Divides stock selection by the reference value; with the figures above, 150 over 10,000
     * gives 0.015.
     */
    public SummaryDoubleAnalytic getSpecificContribution(final String portfolioId, final String benchmarkId, final String riskModelId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);

        final SummaryDoubleAnalytic refValue = getPortfolioReferenceValue(portfolioId);
        final SummaryDoubleAnalytic stockSelectionContribution = getStockSelectionContribution(portfolioId, benchmarkId, riskModelId);
        return new DoubleOperator(stockSelectionContribution, refValue, "/");
    }

    /**
     * Active return minus residue factor return minus market-timing contribution, all undivided.
     * Example: 600 − 300 − 100 gives 200.
     */
    public SummaryDoubleAnalytic getStockSelectionContributionWithMarketTiming(final String portfolioId, final String benchmarkId, final String riskModelId, final String marketPortfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(marketPortfolioId != null, MARKET_PORTFOLIO_ERROR_MSG);

        final SummaryDoubleAnalytic activeBaseCurrencyReturn = getActiveBaseCurrencyReturn(portfolioId, benchmarkId);
        final SummaryDoubleAnalytic factorContribution = getFactorReturnWithMarketTiming(portfolioId, benchmarkId, riskModelId, marketPortfolioId);
        final SummaryDoubleAnalytic marketTimingContrib = getFactorMarketTimingContribution(portfolioId, benchmarkId, riskModelId, marketPortfolioId);
        return new DoubleOperator(new DoubleOperator(activeBaseCurrencyReturn, factorContribution, "-"), marketTimingContrib, "-");
    }

    /**
     * Divides the market-timed stock selection by the portfolio's reference value.
     */
    public SummaryDoubleAnalytic getSpecificContributionWithMarketTiming(final String portfolioId, final String benchmarkId, final String riskModelId, final String marketPortfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(marketPortfolioId != null, MARKET_PORTFOLIO_ERROR_MSG);

        final SummaryDoubleAnalytic refValue = getPortfolioReferenceValue(portfolioId);
        final SummaryDoubleAnalytic stockSelectionContribution = getStockSelectionContributionWithMarketTiming(portfolioId, benchmarkId, riskModelId, marketPortfolioId);
        return new DoubleOperator(stockSelectionContribution, refValue, "/");
    }

    /**
     * Trading effect over the portfolio's reference value. Each TradingEffectAnalytic is wrapped
     * in NullValueAnalytic with DoubleWrapper.ZERO as its fallback value.
     */
    public SummaryDoubleAnalytic getTradingEffect(final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        final SummaryDoubleAnalytic refValue = getPortfolioReferenceValue(portfolioId);
        // Without a benchmark only the portfolio's own effect is reported.
        if (benchmarkId == null) {
            return new DoubleOperator(new NullValueAnalytic(new TradingEffectAnalytic(portfolioId), DoubleWrapper.ZERO), refValue, "/");
        } else {
            // With a benchmark the result is (portfolio effect / ref) − (benchmark effect / ref),
            // both over the portfolio's reference. Example: 300 and 100 over 10,000 give 0.03 −
            // 0.01 = 0.02.
            return new DoubleOperator(new DoubleOperator(
                    new NullValueAnalytic(new TradingEffectAnalytic(portfolioId), DoubleWrapper.ZERO), refValue, "/"),
                    new DoubleOperator(new NullValueAnalytic(new TradingEffectAnalytic(benchmarkId), DoubleWrapper.ZERO),
                            refValue, "/"), "-");
        }
    }

    /**
     * Realized risk is built on the realized return analytic under the given scaling type;
     * riskScalingType is passed on without a check.
     */
    public SummaryDoubleAnalytic getPortfolioRealizedRisk(final String portfolioId, final RiskScalingType riskScalingType)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        final SummaryDoubleAnalytic portfolioReturn = getPortfolioRealizedReturn(portfolioId);
        return new RealizedRiskSummaryAnalytic(portfolioReturn, riskScalingType);
    }

    /**
     * Specific contribution plus market timing, both over the same reference value. Example: (600
     * − 300 − 100) / 10,000 = 0.02, plus 100 / 10,000 = 0.01, gives 0.03, so market timing removed
     * in the stock-selection step is added back here.
     */
    public SummaryDoubleAnalytic getSpecificReturnWithMarketTiming(final String portfolioId, final String benchmarkId, final String riskModelId, final String marketPortfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(marketPortfolioId != null, MARKET_PORTFOLIO_ERROR_MSG);

        final SummaryDoubleAnalytic specificReturnContribution = getSpecificContributionWithMarketTiming(portfolioId, benchmarkId, riskModelId, marketPortfolioId);
        final SummaryDoubleAnalytic marketTiming = getFactorMarketTiming(portfolioId, benchmarkId, riskModelId, marketPortfolioId);
        return new DoubleOperator(specificReturnContribution, marketTiming, "+");
    }

    /**
     * Undivided weighted base-currency return of the portfolio, used by stock selection when there
     * is no benchmark; it creates its own AssetBaseCurrencyReturn instead of going through
     * assetBuilder.
     */
    public SummaryDoubleAnalytic getPortfolioBaseCurrencyReturn(final String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        final PortfolioHoldings portfolioHoldings = new PortfolioHoldings(portfolioId);
        final AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        return new WeightedTotalValueAnalytic(portfolioHoldings, dailyReturn);
    }

    /**
     * Active counterpart that requires a benchmark; both stock-selection builders use it as the
     * total-return term.
     */
    public SummaryDoubleAnalytic getActiveBaseCurrencyReturn(final String portfolioId, final String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        final AssetDoubleAnalytic activeHoldings = AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);
        final AssetDoubleAnalytic dailyReturn = new AssetBaseCurrencyReturn();
        return new WeightedTotalValueAnalytic(activeHoldings, dailyReturn);
    }

}
