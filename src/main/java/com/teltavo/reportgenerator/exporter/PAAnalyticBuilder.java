/*
 * Builds, without evaluating, trees of performance-attribution analytics for one portfolio and,
 * optionally, a benchmark. These cover effects, factor contributions, returns, trading effects,
 * realized risk, information ratios, t-statistics, weights and contributions. Every benchmark-side
 * analytic starts from AnalyticsUtils.getBenchmarkScaledToPortfolio, not from the raw benchmark.
 * Returns, factor contributions and trading effects are divided by the portfolio's reference value
 * from the shared SummaryAnalyticBuilder, so portfolio and benchmark figures share one
 * denominator. Composite figures nest DoubleOperator or ReturnsPADoubleOperator nodes with an
 * operator string such as "-", "/", "^" or "*". The only state is the builder, set in the
 * constructor; no call order is needed after that, and no result is cached in fields.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.RiskScalingType;
import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.performanceattribution.AllocationEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.FactorPADoubleOperator;
import com.teltavo.ati.analytics.performanceattribution.FactorPAPortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.InteractionEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ItfEffect;
import com.teltavo.ati.analytics.performanceattribution.PortfolioContributionAnalytic;
import com.teltavo.ati.analytics.performanceattribution.PortfolioWeightAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ReturnsPADoubleOperator;
import com.teltavo.ati.analytics.performanceattribution.ReturnsPAScaleAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ReturnsPAWeightInvert;
import com.teltavo.ati.analytics.performanceattribution.SelectionEffectAnalytic;
import com.teltavo.ati.analytics.performanceattribution.TotalEffectAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorAnalytic;
import com.teltavo.ati.analytics.riskfactor.PAFactorScaleAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.InformationRatioAnalytic;
import com.teltavo.ati.analytics.summary.NullValueAnalytic;
import com.teltavo.ati.analytics.summary.RealizedRiskSummaryAnalytic;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.analytics.summary.TradingEffectAnalytic;
import com.teltavo.ati.analytics.summary.TstatAnalytic;
import com.teltavo.ati.analytics.summary.WeightedTotalValueAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.SummaryCarinoLinkerReducer;
import com.teltavo.datacontroller.IDataController;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;

/**
 * Builder for create Performance attribution analytics, returns its respective analytics
 */

public class PAAnalyticBuilder
{
    /**
     * Messages for Guava's Preconditions.checkArgument, which throws IllegalArgumentException with
     * the message when its condition is false; public methods check their ID arguments with these
     * before building anything.
     */
    private static final String PORTFOLIO_ERROR_MSG = "Portfolio ID must be given";
    private static final String BENCHMARK_ERROR_MSG = "Benchmark ID must be given";
    private static final String RISKMODEL_ERROR_MSG = "RiskModel ID must be given";
    private static final String REDUCER_ERROR_MSG = "Reducer must be given";
    private static final String START_DATE_ERROR_MSG = "Start Date must be given";
    private static final String END_DATE_ERROR_MSG = "End Date must be given";
    /**
     * Checked only in the two-argument getPortfolioRealizedRisk; every other risk method fixes the
     * scaling type to ANNUALIZED.
     */
    private static final String RISK_SCALING_TYPE_ERROR_MSG = "Risk Scaling Type name must be given";
    /**
     * Supplies the portfolio reference value used as the denominator for every return, trading
     * effect and factor contribution built here; final and assigned once in the constructor.
     */
    private final SummaryAnalyticBuilder builder;

    /**
     * The data controller is used only to create the SummaryAnalyticBuilder; this class keeps no
     * other reference to it.
     */
    public PAAnalyticBuilder(IDataController dc)
    {
        builder = new SummaryAnalyticBuilder(dc);
    }

    /**
     * Each of the four level-specific allocation methods validates both IDs and then delegates to
     * getAllocationEffect with a fixed level string, which is the only way they differ.
     */
    public AllocationEffectAnalytic getSectorsAllocationEffect(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        return getAllocationEffect(portfolioID, benchmarkID, "Sectors");
    }

    public AllocationEffectAnalytic getIndustryGroupsAllocationEffect(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        return getAllocationEffect(portfolioID, benchmarkID, "Industry Groups");
    }

    public AllocationEffectAnalytic getIndustriesAllocationEffect(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return getAllocationEffect(portfolioID, benchmarkID, "Industries");

    }

    public AllocationEffectAnalytic getSubIndustriesAllocationEffect(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        return getAllocationEffect(portfolioID, benchmarkID, "Sub-Industries");
    }

    /**
     * Performs no argument checks of its own, and the level string is passed through as given; the
     * four wrappers above do the ID checks before calling it.
     */
    public AllocationEffectAnalytic getAllocationEffect(String portfolioID, String benchmarkID, String level)
    {
        // The benchmark side is the scaled benchmark from AnalyticsUtils, the same form used by
        // every benchmark analytic in this class.
        return new AllocationEffectAnalytic(new PortfolioHoldings(portfolioID), AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID), level);
    }

    /**
     * Interaction and selection effects take the same two inputs as allocation effects, portfolio
     * holdings and the scaled benchmark, but no grouping level.
     */
    public InteractionEffectAnalytic getInteractionEffect(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new InteractionEffectAnalytic(new PortfolioHoldings(portfolioID), AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID));
    }

    public SelectionEffectAnalytic getSelectionEffect(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new SelectionEffectAnalytic(new PortfolioHoldings(portfolioID), AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID));
    }

    /**
     * Has no checks of its own, yet null IDs still fail fast: getSelectionEffect runs its checks
     * on the next line before any analytic is built. The list holds selection first, then
     * interaction, and the total gets its own, third, holdings and scaled-benchmark objects.
     */
    public TotalEffectAnalytic getSelectionPlusInteractionEffect(String portfolioID, String benchmarkID)
    {
        List<ItfEffect> effectsToSum = Lists.newArrayList();
        effectsToSum.add(getSelectionEffect(portfolioID, benchmarkID));
        effectsToSum.add(getInteractionEffect(portfolioID, benchmarkID));
        return new TotalEffectAnalytic(new PortfolioHoldings(portfolioID),
                                       AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID),
                                       effectsToSum);
    }

    /**
     * Only a null list is rejected; an empty list is passed on unchanged, and list order is kept
     * as the caller gave it.
     */
    public TotalEffectAnalytic getTotalEffect(String portfolioID, String benchmarkID, List<ItfEffect> effectsToSum)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(effectsToSum != null, "Effects must be given");

        return new TotalEffectAnalytic(new PortfolioHoldings(portfolioID), AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID), effectsToSum);
    }

    /**
     * Wraps the holdings' factor contribution in PAFactorScaleAnalytic with the portfolio
     * reference value, putting it on the same reference-value basis as the returns below.
     */
    public PAFactorAnalytic getPortfolioFactorContribution(String portfolioID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(new PortfolioHoldings(portfolioID)),
                                         builder.getPortfolioReferenceValue(portfolioID));
    }

    /**
     * Scales the benchmark's factor contribution by the portfolio's reference value, not a
     * benchmark one, so both sides share one denominator.
     */
    public PAFactorAnalytic getBenchmarkFactorContribution(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
        return new PAFactorScaleAnalytic(new FactorPAPortfolioContributionAnalytic(scaledBenchmark),
                                         builder.getPortfolioReferenceValue(portfolioID));
    }

    /**
     * Active contribution is portfolio minus benchmark, in that operand order. For example, a
     * factor contributing 0.03 to the portfolio and 0.02 to the benchmark gives 0.01.
     */
    public PAFactorAnalytic getActiveFactorContribution(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new FactorPADoubleOperator(getPortfolioFactorContribution(portfolioID),
                                          getBenchmarkFactorContribution(portfolioID, benchmarkID),
                                          "-");
    }

    /**
     * Portfolio return is the holdings' weighted total base-currency return divided by the
     * reference value. For example, a weighted total of 5,000 over a reference value of 100,000
     * gives 0.05.
     */
    public SummaryDoubleAnalytic getPortfolioReturn(String portfolioID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        SummaryDoubleAnalytic folioBaseCurrencyReturn = new WeightedTotalValueAnalytic(new PortfolioHoldings(portfolioID), new AssetBaseCurrencyReturn());

        return new DoubleOperator(folioBaseCurrencyReturn, builder.getPortfolioReferenceValue(portfolioID), "/");
    }

    /**
     * Builds the same expression over the scaled benchmark, but divides by the portfolio's
     * reference value, matching the portfolio return's denominator.
     */
    public SummaryDoubleAnalytic getBenchmarkReturn(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
        SummaryDoubleAnalytic bhBaseCurrencykReturn = new WeightedTotalValueAnalytic(scaledBenchmark, new AssetBaseCurrencyReturn());

        return new DoubleOperator(bhBaseCurrencykReturn, builder.getPortfolioReferenceValue(portfolioID), "/");
    }

    /**
     * Active return is portfolio return minus benchmark return. For example, 0.05 and 0.04 give
     * 0.01; getActiveRealizedRisk and getActiveIR both build on this.
     */
    public DoubleOperator getActiveReturn(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new DoubleOperator(getPortfolioReturn(portfolioID), getBenchmarkReturn(portfolioID, benchmarkID), "-");
    }

    /**
     * Only portfolioID is required. With no benchmark, the result is the portfolio trading effect
     * alone. With one, it is portfolio minus benchmark trading effect, both over the portfolio's
     * reference value. For example, 200 and 50 over 10,000 give 0.02 - 0.005 = 0.015.
     */
    public SummaryDoubleAnalytic getTradingEffect(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        // One reference-value analytic is shared by both operands, so the subtraction compares
        // figures on the same denominator.
        SummaryDoubleAnalytic ref = builder.getPortfolioReferenceValue(portfolioID);

        if (benchmarkID == null)
        {
            return getPortfolioTradingEffect(portfolioID, ref);
        }

        SummaryDoubleAnalytic tradingEffect = new DoubleOperator(getPortfolioTradingEffect(portfolioID, ref),
                                                                 getPortfolioTradingEffect(benchmarkID, ref), "-");

        return tradingEffect;
    }

    /**
     * The ID argument can be a benchmark ID, as getTradingEffect and getTeltavoBenchmarkReturn
     * pass one. The caller supplies the denominator, and no checks are done here.
     */
    public SummaryDoubleAnalytic getPortfolioTradingEffect(String portfolioID, SummaryDoubleAnalytic refValue)
    {
        // A missing trading effect is replaced by zero. This lets the Teltavo returns built from it
        // (return minus trading effect) still produce a value instead of a null.
        return new DoubleOperator(new NullValueAnalytic(new TradingEffectAnalytic(portfolioID), DoubleWrapper.ZERO), refValue, "/");
    }

    /**
     * No checks of its own; portfolioID is checked when getPortfolioReturn runs, after the
     * reference value below has already been requested.
     */
    public SummaryDoubleAnalytic getTeltavoPortfolioReturn(String portfolioID)
    {
        // This reference value feeds only the trading-effect divisor; getPortfolioReturn requests
        // its own from the builder for the return's divisor.
        SummaryDoubleAnalytic ref = builder.getPortfolioReferenceValue(portfolioID);

        // The Teltavo portfolio return is the portfolio return minus its trading effect, and both
        // are divided by the same reference value.
        return new DoubleOperator(getPortfolioReturn(portfolioID), getPortfolioTradingEffect(portfolioID, ref), "-");
    }

    /**
     * Benchmark return minus the benchmark's own trading effect. Both are divided by the
     * portfolio's reference value, the same basis as getTeltavoPortfolioReturn.
     */
    public SummaryDoubleAnalytic getTeltavoBenchmarkReturn(String portfolioID, String benchmarkID)
    {
        SummaryDoubleAnalytic ref = builder.getPortfolioReferenceValue(portfolioID);

        return new DoubleOperator(getBenchmarkReturn(portfolioID, benchmarkID), getPortfolioTradingEffect(benchmarkID, ref), "-");
    }

    /**
     * Active Teltavo return is the Teltavo portfolio return minus the Teltavo benchmark return, so
     * trading effects are removed from each side before the difference is taken.
     */
    public DoubleOperator getTeltavoActiveReturn(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new DoubleOperator(getTeltavoPortfolioReturn(portfolioID), getTeltavoBenchmarkReturn(portfolioID, benchmarkID), "-");
    }

    /**
     * The benchmark ID picks the linker shape: non-null gives an ACTIVE linker over two series,
     * null gives a MANAGED linker over one series with a null benchmark.
     */
    public CarinoLinker getContributionLinker(String portfolioID, String benchmarkID)
    {
        if (benchmarkID != null)
        {
            // The contribution linker links the Teltavo returns, which have the trading effect
            // removed. getActiveReturnLinker links the unadjusted returns. With a benchmark, the
            // linker is ACTIVE over the portfolio and benchmark series.
            return new CarinoLinker(getTeltavoPortfolioReturn(portfolioID), getTeltavoBenchmarkReturn(portfolioID, benchmarkID), PortfolioType.ACTIVE);
        }
        else
        {
            // With no benchmark, the plain portfolio return is linked, not the Teltavo return, so
            // the trading effect is not subtracted in this branch.
            return new CarinoLinker(getPortfolioReturn(portfolioID), null, PortfolioType.MANAGED);
        }
    }

    /**
     * Same shape as getContributionLinker, but both branches link the unadjusted returns, trading
     * effect included.
     */
    public CarinoLinker getActiveReturnLinker(String portfolioID, String benchmarkID)
    {
        if (benchmarkID != null)
        {
            return new CarinoLinker(getPortfolioReturn(portfolioID), getBenchmarkReturn(portfolioID, benchmarkID), PortfolioType.ACTIVE);
        }
        else
        {
            return new CarinoLinker(getPortfolioReturn(portfolioID), null, PortfolioType.MANAGED);
        }
    }

    /**
     * Defaults the scaling type to ANNUALIZED.
     */
    public SummaryDoubleAnalytic getPortfolioRealizedRisk(String portfolioID)
    {
        return getPortfolioRealizedRisk(portfolioID, RiskScalingType.ANNUALIZED);
    }

    /**
     * Realized risk is measured over the portfolio return series, so it shares that series'
     * reference-value denominator.
     */
    public SummaryDoubleAnalytic getPortfolioRealizedRisk(String portfolioID, RiskScalingType riskScalingType)
    {

        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskScalingType != null, RISK_SCALING_TYPE_ERROR_MSG);

        return new RealizedRiskSummaryAnalytic(getPortfolioReturn(portfolioID), riskScalingType);
    }

    /**
     * Risk of the benchmark return series, always annualized; there is no overload that takes a
     * scaling type.
     */
    public SummaryDoubleAnalytic getBenchmarkRealizedRisk(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new RealizedRiskSummaryAnalytic(getBenchmarkReturn(portfolioID, benchmarkID), RiskScalingType.ANNUALIZED);
    }

    /**
     * Declares the concrete RealizedRiskSummaryAnalytic type because getActiveIR passes the result
     * as the risk input of InformationRatioAnalytic.
     */
    public RealizedRiskSummaryAnalytic getActiveRealizedRisk(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new RealizedRiskSummaryAnalytic(getActiveReturn(portfolioID, benchmarkID), RiskScalingType.ANNUALIZED);
    }

    /**
     * Each of the eight out-performer, under-performer and relative-contributor methods below
     * checks both IDs and then returns what the matching AnalyticsUtils method builds, with
     * nothing added here.
     */
    public SummaryDoubleAnalytic getOutPerformersAssetCount(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getOutPerfomersAssetCount(portfolioID, benchmarkID);
    }

    public SummaryDoubleAnalytic getOutPerformersWeight(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getOutPerfomersWeight(portfolioID, benchmarkID);
    }

    public SummaryDoubleAnalytic getUnderPerformersAssetCount(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getUnderPerfomersAssetCount(portfolioID, benchmarkID);
    }

    public SummaryDoubleAnalytic getUnderPerformersWeight(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getUnderPerfomersWeight(portfolioID, benchmarkID);
    }

    public SummaryDoubleAnalytic getPositiveRelativeContributorsAssetCount(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getPositiveRelativeContributorsAssetCount(portfolioID, benchmarkID);
    }

    public SummaryDoubleAnalytic getPositiveRelativeContributorsWeight(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getPositiveRelativeContributorsWeight(portfolioID, benchmarkID);
    }

    public SummaryDoubleAnalytic getNegativeRelativeContributorsAssetCount(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getNegativeRelativeContributorsAssetCount(portfolioID, benchmarkID);
    }

    public SummaryDoubleAnalytic getNegativeRelativeContributorsWeight(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getNegativeRelativeContributorsWeight(portfolioID, benchmarkID);
    }

    /**
     * Total variance from the risk model is divided by the reference value squared, via the "^"
     * operator with exponent 2.0. Returns are divided by the reference value once, and variance, a
     * squared quantity, by its square. For example, a reference value of 100,000 gives a divisor
     * of 10,000,000,000.
     */
    public SummaryDoubleAnalytic getVariance(String portfolioID, String riskModelID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(riskModelID != null, RISKMODEL_ERROR_MSG);

        // The reference value is raised to the power 2.0 through DoubleOperator and not
        // precomputed, so it stays an analytic node evaluated with the rest of the tree.
        SummaryDoubleAnalytic refSqr = new DoubleOperator(builder.getPortfolioReferenceValue(portfolioID), new DoubleWrapper(2.0), "^");

        return new DoubleOperator(new TotalVarianceAnalytic(new FactorRiskModelLookup(riskModelID), new PortfolioHoldings(portfolioID)),
                                  refSqr,
                                  "/");

    }

    /**
     * Over- and underweight contribution series come straight from AnalyticsUtils; the risk, IR
     * and t-stat variants below are built on top of these same calls.
     */
    public SummaryDoubleAnalytic getOverweightContribReturn(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return AnalyticsUtils.getOverWeightContribution(portfolioID, benchmarkID);
    }

    public SummaryDoubleAnalytic getUnderweightContribReturn(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getUnderWeightContribution(portfolioID, benchmarkID);
    }

    /**
     * Annualized realized risk of the overweight contribution series; getOverweightContribIR uses
     * it as its risk input.
     */
    public RealizedRiskSummaryAnalytic getOverweightContribRisk(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new RealizedRiskSummaryAnalytic(AnalyticsUtils.getOverWeightContribution(portfolioID, benchmarkID), RiskScalingType.ANNUALIZED);
    }

    public RealizedRiskSummaryAnalytic getUnderweightContribRisk(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new RealizedRiskSummaryAnalytic(AnalyticsUtils.getUnderWeightContribution(portfolioID, benchmarkID), RiskScalingType.ANNUALIZED);
    }

    /**
     * Combines three inputs: the overweight contribution series, the caller's reducer, and the
     * realized risk of that same series. AnalyticsUtils.getOverWeightContribution is called twice,
     * once here and once inside getOverweightContribRisk.
     */
    public SummaryDoubleAnalytic getOverweightContribIR(String portfolioID, String benchmarkID, SummaryCarinoLinkerReducer reducer)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(reducer != null, REDUCER_ERROR_MSG);
        return new InformationRatioAnalytic(AnalyticsUtils.getOverWeightContribution(portfolioID, benchmarkID), reducer, getOverweightContribRisk(portfolioID, benchmarkID));
    }

    /**
     * Mirror of getOverweightContribIR for the underweight contribution series, again calling
     * AnalyticsUtils twice.
     */
    public SummaryDoubleAnalytic getUnderweightContribIR(String portfolioID, String benchmarkID, SummaryCarinoLinkerReducer reducer)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(reducer != null, REDUCER_ERROR_MSG);
        return new InformationRatioAnalytic(AnalyticsUtils.getUnderWeightContribution(portfolioID, benchmarkID), reducer, getUnderweightContribRisk(portfolioID, benchmarkID));
    }

    /**
     * Combines three inputs: active return, the caller's reducer, and active realized risk.
     * getActiveReturn is built twice, once here and once inside getActiveRealizedRisk.
     */
    public SummaryDoubleAnalytic getActiveIR(String portfolioID, String benchmarkID, SummaryCarinoLinkerReducer reducer)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(reducer != null, REDUCER_ERROR_MSG);

        return new InformationRatioAnalytic(getActiveReturn(portfolioID, benchmarkID), reducer, getActiveRealizedRisk(portfolioID, benchmarkID));
    }

    /**
     * All five arguments are checked for null. The cast holds because getActiveIR constructs an
     * InformationRatioAnalytic; if that method ever returns another type, this line throws
     * ClassCastException.
     */
    public SummaryDoubleAnalytic getActiveTStat(String portfolioID, String benchmarkID, SummaryCarinoLinkerReducer reducer, LocalDate startDate, LocalDate endDate)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(reducer != null, REDUCER_ERROR_MSG);
        Preconditions.checkArgument(startDate != null, START_DATE_ERROR_MSG);
        Preconditions.checkArgument(endDate != null, END_DATE_ERROR_MSG);

        return new TstatAnalytic((InformationRatioAnalytic) getActiveIR(portfolioID, benchmarkID, reducer));
    }

    /**
     * Same pattern as getActiveTStat; the cast depends on getOverweightContribIR constructing an
     * InformationRatioAnalytic.
     */
    public SummaryDoubleAnalytic getOverweightContribTStat(String portfolioID, String benchmarkID, SummaryCarinoLinkerReducer reducer, LocalDate startDate, LocalDate endDate)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(reducer != null, REDUCER_ERROR_MSG);
        Preconditions.checkArgument(startDate != null, START_DATE_ERROR_MSG);
        Preconditions.checkArgument(endDate != null, END_DATE_ERROR_MSG);

        return new TstatAnalytic((InformationRatioAnalytic) getOverweightContribIR(portfolioID, benchmarkID, reducer));
    }

    /**
     * Same pattern again; the cast depends on getUnderweightContribIR constructing an
     * InformationRatioAnalytic.
     */
    public SummaryDoubleAnalytic getUnderweightContribTStat(String portfolioID, String benchmarkID, SummaryCarinoLinkerReducer reducer, LocalDate startDate, LocalDate endDate)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);
        Preconditions.checkArgument(reducer != null, REDUCER_ERROR_MSG);
        Preconditions.checkArgument(startDate != null, START_DATE_ERROR_MSG);
        Preconditions.checkArgument(endDate != null, END_DATE_ERROR_MSG);

        return new TstatAnalytic((InformationRatioAnalytic) getUnderweightContribIR(portfolioID, benchmarkID, reducer));
    }

    /**
     * Portfolio weights from the holdings; the benchmark counterpart below applies the same
     * analytic to the scaled benchmark.
     */
    public ReturnBasedPAAnalytic getPortfolioWeight(String portfolioId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);

        return new PortfolioWeightAnalytic(new PortfolioHoldings(portfolioId));
    }

    public ReturnBasedPAAnalytic getBenchmarkWeight(String portfolioId, String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        return new PortfolioWeightAnalytic(AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioId, benchmarkId));
    }

    /**
     * Active weight is portfolio weight minus benchmark weight. For example, 0.05 and 0.03 give
     * 0.02.
     */
    public ReturnBasedPAAnalytic getActiveWeight(String portfolioId, String benchmarkId)
    {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        return new ReturnsPADoubleOperator(getPortfolioWeight(portfolioId),
                                           getBenchmarkWeight(portfolioId, benchmarkId),
                                           "-");
    }

    /**
     * Builds the same analytic as getPortfolioContribution, but declares the concrete
     * PortfolioContributionAnalytic type rather than ReturnBasedPAAnalytic.
     */
    public PortfolioContributionAnalytic getPortfolioReturnsContribution(String portfolioID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        return new PortfolioContributionAnalytic(new PortfolioHoldings(portfolioID));
    }

    /**
     * Contribution of the scaled benchmark, so it is on the same basis as the portfolio
     * contribution it is subtracted from in getActiveReturnsContribution.
     */
    public PortfolioContributionAnalytic getBenchmarkReturnsContribution(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);
        return new PortfolioContributionAnalytic(scaledBenchmark);
    }

    /**
     * Active contribution is portfolio minus benchmark, in that operand order. For example, 0.004
     * and 0.001 give 0.003.
     */
    public ReturnBasedPAAnalytic getActiveReturnsContribution(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new ReturnsPADoubleOperator(getPortfolioReturnsContribution(portfolioID),
                                           getBenchmarkReturnsContribution(portfolioID, benchmarkID),
                                           "-");
    }

    public ReturnBasedPAAnalytic getPortfolioContribution(String portfolioID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return new PortfolioContributionAnalytic(new PortfolioHoldings(portfolioID));
    }

    public ReturnBasedPAAnalytic getBenchmarkContribution(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new PortfolioContributionAnalytic(AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID));
    }

    /**
     * Portfolio contribution wrapped in ReturnsPAScaleAnalytic with the portfolio reference value,
     * the return-based counterpart of getPortfolioReturn.
     */
    public ReturnsPAScaleAnalytic getRBPortfolioReturn(String portfolioID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return new ReturnsPAScaleAnalytic(new PortfolioContributionAnalytic(new PortfolioHoldings(portfolioID)), builder.getPortfolioReferenceValue(portfolioID));
    }

    /**
     * Benchmark contribution scaled by the portfolio's reference value, not a benchmark one, so it
     * matches getRBPortfolioReturn's denominator.
     */
    public ReturnsPAScaleAnalytic getRBBenchmarkReturn(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        AssetDoubleAnalytic scaledBenchmark = AnalyticsUtils.getBenchmarkScaledToPortfolio(portfolioID, benchmarkID);

        return new ReturnsPAScaleAnalytic(new PortfolioContributionAnalytic(scaledBenchmark), builder.getPortfolioReferenceValue(portfolioID));
    }

    /**
     * Return-based active return is the scaled portfolio return minus the scaled benchmark return.
     */
    public ReturnsPADoubleOperator getRBActiveReturn(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new ReturnsPADoubleOperator(getRBPortfolioReturn(portfolioID), getRBBenchmarkReturn(portfolioID, benchmarkID), "-");
    }

    /**
     * Multiplies the portfolio contribution by ReturnsPAWeightInvert applied to the portfolio
     * weight, combining the two through the "*" operator.
     */
    public ReturnBasedPAAnalytic getAssetPortfolioReturn(String portfolioID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);

        return new ReturnsPADoubleOperator(getPortfolioReturnsContribution(portfolioID), new ReturnsPAWeightInvert(getPortfolioWeight(portfolioID)), "*");
    }

    /**
     * Same construction over the scaled benchmark, using the benchmark contribution and the
     * benchmark weight.
     */
    public ReturnBasedPAAnalytic getAssetBenchmarkReturn(String portfolioID, String benchmarkID)
    {
        Preconditions.checkArgument(portfolioID != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkID != null, BENCHMARK_ERROR_MSG);

        return new ReturnsPADoubleOperator(getBenchmarkReturnsContribution(portfolioID, benchmarkID), new ReturnsPAWeightInvert(getBenchmarkWeight(portfolioID, benchmarkID)), "*");
    }

}
