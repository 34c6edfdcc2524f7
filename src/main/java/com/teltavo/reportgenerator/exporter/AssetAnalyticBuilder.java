package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.analytics.AnalyticsUtils;
import com.teltavo.ati.analytics.asset.AssetActiveHoldingsAnalytic;
import com.teltavo.ati.analytics.asset.AssetBaseCurrencyReturn;
import com.teltavo.ati.analytics.asset.AssetDoubleAnalytic;
import com.teltavo.ati.analytics.asset.AssetMcfrAnalytic;
import com.teltavo.ati.analytics.asset.AssetMcsrAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleAnalytic;
import com.teltavo.ati.analytics.asset.AssetScaleValuesAnalytic;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.analytics.asset.AttributeLookupAsBaseCurrencyAssetDouble;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.analytics.asset.CompositeAwareAnalytic;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.asset.StringAttributeLookup;
import com.teltavo.ati.analytics.asset.filtering.AssetValueGreaterThanSelectionAnalytic;
import com.teltavo.ati.analytics.asset.filtering.AssetValueLessThanSelectionAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.analytics.summary.DoubleOperator;
import com.teltavo.ati.analytics.summary.DoubleWrapper;
import com.teltavo.ati.analytics.summary.SummaryDoubleAnalytic;
import com.teltavo.ati.analytics.summary.TotalVarianceAnalytic;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.universe.AssetUnionAnalytic;
import com.teltavo.datacontroller.IDataController;
import com.google.common.base.Preconditions;

/**
 * This class wraps functions in AnalyticsUtils and builds asset analytics from them.
 */
public class AssetAnalyticBuilder {
    /**
     * Each message goes to Guava's checkArgument, so a null id raises IllegalArgumentException
     * with that text before any analytic is built.
     */
    private static final String RISK_MODEL_ERROR_MSG = "Risk Model ID must be given";
    private static final String PORTFOLIO_ERROR_MSG = "Portfolio ID must be given";
    private static final String BENCHMARK_ERROR_MSG = "Benchmark ID must be given";
    private static final String ATTRIBURE_ERROR_MSG = "Attribute Name must be given";
    private static final String PRICES_ERROR_MSG = "Prices ID must be given";
    
    // Threshold separating long from short positions, currently hardcoded to 0.0.
    private static final double LONG_SHORT_THRESHOLD = 0.00;
    
    /**
     * Only used to construct SummaryAnalyticBuilder instances, and the constructor does not check
     * it for null. The builder keeps no other state, and every method builds a fresh analytic tree
     * per call.
     */
    private final IDataController dc;

    
    public AssetAnalyticBuilder(IDataController dc) {
        this.dc = dc;
    }
    
    
    /**
     * This function will return an Asset Analytic that resolves the asset universe for the
     * portfolio and benchmark that are passed in.  If the exposureView parameter is true,
     * the asset universe will also be exploded using a CompositeAssetConstituentsResolver.
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark (may be null)
     * @param exposureView true to compute the exposure view of the held assets
     * @return an asset analytic for the asset universe
     */
    public AssetDoubleAnalytic defineAssetUniverse(String portfolioId, String benchmarkId, boolean exposureView) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
    
        AssetDoubleAnalytic universeAnalytic = null;
    
        if (benchmarkId != null) {
            // The union covers assets held in either the portfolio or the benchmark, so assets
            // held only by the benchmark still enter the universe. A null benchmarkId is the one
            // case where the portfolio alone defines the universe.
            universeAnalytic = new AssetUnionAnalytic(new PortfolioHoldings(portfolioId), getBenchmark(benchmarkId));
        } else {
            universeAnalytic = new PortfolioHoldings(portfolioId);
        }
    
        // explode composite assets into their constituents for the exposure view
        if (exposureView) {
            // The resolver wraps the whole union, so composites from both the portfolio and the
            // benchmark are exploded. Wrapping only one input would leave the other's composites
            // intact.
            universeAnalytic = new CompositeAssetConstituentsResolver(universeAnalytic);
        }

        return universeAnalytic;
    }
    
    /**
     * This function returns an Analytic that returns the value of an asset's attribute
     * 
     * @param attName attribute name
     */
    public AssetStringAnalytic getAssetStringAttribute(String attName) {
        Preconditions.checkArgument(attName != null, ATTRIBURE_ERROR_MSG);
        return new StringAttributeLookup(attName);
    }
    
    
    
    /**
     * This function returns an Analytic that returns the value of an asset's attribute
     * 
     * @param attName attribute name
     */
    public AssetDoubleAnalytic getAssetAttribute(String attName) {
        Preconditions.checkArgument(attName != null, ATTRIBURE_ERROR_MSG);
        return new DoubleAttributeLookup( attName );
    }
    

    /**
     * This function returns an analytic that resolves the attribute value of an asset in base currency
     * @param attName attribute name
     * @return analytic that resolves the attribute value of an asset in base currency
     */
    public AssetDoubleAnalytic getAssetAttributeAsBaseCurrency(String attName) {
        Preconditions.checkArgument(attName != null, ATTRIBURE_ERROR_MSG);
        return new AttributeLookupAsBaseCurrencyAssetDouble(attName);
    }
    
    /**
     * This function will return an analytic that will get the number of shares
     * for a given portfolio id.  This method should only be used if you have a non-
     * composite portfolio.  It may be combined with other non-composite analytics.  If
     * there is a chance that you are using a composite portfolio, use 
     * "getPortfolioShares(...)" instead.
     * @return PortfolioHoldings analytic
     */
    public PortfolioHoldings getPortfolioHoldings(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Not exploded, so composites stay as single holdings.
        return new PortfolioHoldings(portfolioId);
    }
        
            
    /**
     * This function will return an analytic that will get the number of shares
     * for a portfolio.
     * @return analytic that resolves the number of shares
     */
    public AssetDoubleAnalytic getPortfolioShares(String portfolioId, String pricesId){
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(pricesId != null, PRICES_ERROR_MSG);
        return AnalyticsUtils.getPortfolioShares(portfolioId, pricesId);
    }
    
    
    /**
     * This method returns an analytic that multiplies the value of the attribute lookup by
     * the number of shares held in the assets
     * @param portfolioId portfolio id
     * @param pricesId price attribute name
     * @return an analytic that scales the attribute lookup by the number of shares
     */
    public AssetDoubleAnalytic getPortfolioAdjustedShares(String portfolioId, String pricesId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(pricesId != null, PRICES_ERROR_MSG);
        // Holdings are exploded before they are paired with prices, so each constituent is matched
        // against its own base-currency price attribute rather than the composite's.
        return new AssetScaleValuesAnalytic( 
                new CompositeAssetConstituentsResolver(new PortfolioHoldings(portfolioId)), 
                new AttributeLookupAsBaseCurrencyAssetDouble(pricesId));
    }
    
    
    /**
     * This method returns the net weight (weight view) of the portfolio.  The net weight accounts
     * for both the long and short holdings and nets them together.
     * @param portfolioId portfolio id
     * @return an asset analytic that resolves the asset's weight
     */
    public AssetDoubleAnalytic getPortfolioNetWeight(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Delegates to getPortfolioNetWeightExposure, so the net weight is always the exploded
        // exposure view scaled by the portfolio reference size.
        return this.getPortfolioNetWeightExposure(portfolioId);
    }
    
    
    /**
     * Gets the exposure view for the portfolio weights
     * @param portfolioId portfolio id
     * @return analytic that gets the portfolio holdings as a composite percentage
     */
    public AssetScaleAnalytic getPortfolioNetWeightExposure(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return new AssetScaleAnalytic(
                this.getPortfolioExposure(portfolioId), 
                AnalyticsUtils.getPortfolioReferenceSize(portfolioId));
    }
    
    
    /**
     * This method returns an analytic that gets the portfolio holdings as a composite
     * @param portfolioId the id of the portfolio
     * @return the exosure view of the portfolio
     */
    public AssetDoubleAnalytic getPortfolioExposure(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return new CompositeAssetConstituentsResolver(new PortfolioHoldings(portfolioId));
    }
    
    
    /**
     * This method returns an analytic that gets the portfolio's net holdings in proportion
     * to the total portfolio holdings (market value).  
     * @param portfolioId the id of the portfolio
     * @return portfolio exposure percentage
     */
    public AssetDoubleAnalytic getPortfolioExposurePercentage(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Builds the same analytic as getPortfolioNetWeightExposure, returned under the wider
        // AssetDoubleAnalytic type.
        return new AssetScaleAnalytic(this.getPortfolioExposure(portfolioId), AnalyticsUtils.getPortfolioReferenceSize(portfolioId));
    }
    
    
    /**
     * This method will return an asset analytic that represents the exposure in the
     * benchmark.  This analytic is not scaled by the portfolio size
     * @param benchmarkId the benchmark id
     * @return the exposure view of the holdings in the benchmark
     */
    public AssetDoubleAnalytic getBenchmarkExposure(String benchmarkId) {
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        // No reference size is applied here; getBenchmarkExposurePercentage adds the portfolio's
        // scale on top of this.
        return new CompositeAssetConstituentsResolver(this.getBenchmark(benchmarkId));
    }
    
    /**
     * This method will take the benchmark exposure and scale it proportionally to the
     * portfolio size
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark
     * @return the benchmark exposure as a percentage of the portfolio size
     */
    public AssetDoubleAnalytic getBenchmarkExposurePercentage(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        
        // The benchmark exposure is scaled by the portfolio's reference size, not the benchmark's,
        // so the result sits on the same scale as the portfolio percentages.
        return new AssetScaleAnalytic(
            this.getBenchmarkExposure(benchmarkId), 
            AnalyticsUtils.getPortfolioReferenceSize(portfolioId));
    }
    
    
    /**
     * This method returns an analytic that resolves the active holdings (market values)
     * between the portfolio and benchmark
     * @param portfolioId portfolio id
     * @param benchmarkId benchmark id
     * @return active holdings (market values)
     */
    public AssetDoubleAnalytic getActivePortfolioExposure(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        // Unscaled active holdings, exploded to constituents; getActivePortfolioExposurePercentage
        // adds the portfolio reference size.
        return new CompositeAssetConstituentsResolver(
                this.getActiveHoldings(portfolioId, benchmarkId));
    }
    
    
    /**
     * This method will return the active holdings of the portfolio as a percentage
     * of the portfolio size
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark
     * @return analytic that resolves the active holdings proportional to the portfolio size
     */
    public AssetDoubleAnalytic getActivePortfolioExposurePercentage(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        // Explodes the active holdings before scaling. getActivePortfolioExposure builds the same
        // exploded active holdings without the scale.
        return new AssetScaleAnalytic(
                new CompositeAssetConstituentsResolver(this.getActiveHoldings(portfolioId, benchmarkId)), 
                AnalyticsUtils.getPortfolioReferenceSize(portfolioId));
    }

    
    /**
     * This adjusts the portfolio percentage risk by the LongShort portfolio reference value
     * @param riskModelId risk model id
     * @param portfolioId portfolio id
     * @return adjusted risk contribution of the assets in the port folio
     */
    public AssetDoubleAnalytic getAdjustedPortfolioPercentageRisk(String riskModelId, String portfolioId) {
    	Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
    	Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
    	SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dc);
    	// Scales the composite-aware MCTR from getMctr by the portfolio risk from
    	// SummaryAnalyticBuilder, then combines it with the exploded net weights. Those weights
    	// come from getPortfolioNetWeightExposure, which already applies the portfolio reference
    	// size.
    	AssetScaleValuesAnalytic portfolioPercentageRisk = new AssetScaleValuesAnalytic( 
    			new AssetScaleAnalytic(
    			        this.getMctr(riskModelId, portfolioId), 
    			        builder.getPortfolioRisk(riskModelId,portfolioId)),
    			this.getPortfolioNetWeightExposure(portfolioId), true);
       return portfolioPercentageRisk;
    }
    
    /**
     * This method will return an values analytic that represents the marginal contribution to 
     * total risk for the given risk model and portfolio
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio
     * @return an asset analytic that resolves the portfolio's contribution to risk
     */
    public AssetDoubleAnalytic getMctr(String riskModelId, String portfolioId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);

        // since this is composite aware, we wrap it in a composite-aware object to ensure that
        // we propagate the composite exposures down, and so that we won't explode again at a
        // lower level
        return new CompositeAwareAnalytic(AnalyticsUtils.getMctr(riskModelId, portfolioId));
    }
    
    
    /**
     * This method will return an values analytic that represents the marginal contribution to 
     * factor risk for the given risk model and portfolio
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio
     * @return an asset analytic that resolves the portfolio's contribution to factor risk
     */
    public AssetDoubleAnalytic getMcfr(String riskModelId, String portfolioId) {
        // Built on raw PortfolioHoldings with no constituents resolver and no
        // CompositeAwareAnalytic wrapper, unlike getMctr.
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return new AssetMcfrAnalytic(new FactorRiskModelLookup(riskModelId), new PortfolioHoldings(portfolioId));
    }
    
    
    /**
     * This method will return an percentage analytic that represents the asset's portion of total factor risk 
     * for the given risk model and portfolio
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio
     * @return an asset analytic that resolves the portfolio's portation of total factor risk
     */
    public AssetDoubleAnalytic getPercentFactorRisk(String riskModelId, String portfolioId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Weights are exploded to constituents, but the MCFR from getMcfr is not. The MCFR is
        // first scaled by total portfolio risk from AnalyticsUtils and then combined with those
        // weights.
        AssetDoubleAnalytic resolvedWeights = new CompositeAssetConstituentsResolver(AnalyticsUtils.getPortfolioWeights(portfolioId));
        AssetScaleValuesAnalytic portfolioPercentageRisk = new AssetScaleValuesAnalytic(
                new AssetScaleAnalytic(this.getMcfr(riskModelId, portfolioId), AnalyticsUtils.getPortfolioTotalRisk(riskModelId, portfolioId)), 
                resolvedWeights, true);
        return portfolioPercentageRisk;
    }
    
    
    /**
     * This method will return an values analytic that represents the marginal contribution to 
     * active factor risk for the given risk model, portfolio, and benchmark
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark
     * @return an asset analytic that resolves the portfolio's contribution to active factor risk
     */
    public AssetDoubleAnalytic getMcafr(String riskModelId, String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        // Same factor risk model lookup as getMcfr, fed the active holdings (portfolio against
        // benchmark) instead of the portfolio holdings.
        return new AssetMcfrAnalytic(new FactorRiskModelLookup(riskModelId), 
                this.getActiveHoldings(portfolioId, benchmarkId));
    }
    
    
    /**
     * This method will return an values analytic that represents the marginal contribution to specific 
     * risk for the given risk model and portfolio
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio
     * @return an asset analytic that resolves the portfolio's contribution to specific risk
     */
    public AssetDoubleAnalytic getMcsr(String riskModelId, String portfolioId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return new AssetMcsrAnalytic(new FactorRiskModelLookup(riskModelId), new PortfolioHoldings(portfolioId));
    }
    
    
    /**
     * This method will return an percentage analytic that represents the asset's portion of total specific risk 
     * for the given risk model and portfolio
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio
     * @return an asset analytic that resolves the portfolio's portation of total specific risk
     */
    public AssetDoubleAnalytic getPercentSpecificRisk(String riskModelId, String portfolioId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Same shape as getPercentFactorRisk, with specific-risk contributions in place of
        // factor-risk ones and the same total-risk divisor.
        AssetDoubleAnalytic resolvedWeights = new CompositeAssetConstituentsResolver(AnalyticsUtils.getPortfolioWeights(portfolioId));
        AssetScaleValuesAnalytic portfolioPercentageRisk = new AssetScaleValuesAnalytic(
                new AssetScaleAnalytic(this.getMcsr(riskModelId, portfolioId), AnalyticsUtils.getPortfolioTotalRisk(riskModelId, portfolioId)), 
                resolvedWeights, true);
        return portfolioPercentageRisk;
    }
    
    
    /**
     * This method will return an values analytic that represents the marginal contribution to 
     * active specific risk for the given risk model, portfolio, and benchmark
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark
     * @return an asset analytic that resolves the portfolio's contribution to active specific risk
     */
    public AssetDoubleAnalytic getMcasr(String riskModelId, String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        // Same lookup as getMcsr, fed the active holdings instead of the portfolio holdings.
        return new AssetMcsrAnalytic(new FactorRiskModelLookup(riskModelId), 
                this.getActiveHoldings(portfolioId, benchmarkId));
    }

    
    /**
     * This function will return an Asset Analytic that gets the benchmark holdings for an asset
     * @param benchmarkId the benchmark id
     * @return an asset analytic that represents the benchmark weight of an asset
     */
    public AssetDoubleAnalytic getBenchmark(String benchmarkId) {
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        // The benchmark is looked up as a base-currency attribute named by benchmarkId. Any
        // non-null string passes the check, and nothing here confirms that it names a benchmark.
        return new AttributeLookupAsBaseCurrencyAssetDouble(benchmarkId);
    }
    
    /**
     * This method will return an asset analytic that represents the absolute value of 
     * the benchmark weights;  it will be relative to the portfolio size.
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark
     * @return an asset analytic that resolves the benchmark weights relative to the portfolio (market value)
     */
    public AssetDoubleAnalytic getBenchmarkValue(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        // The scale factor is the reciprocal of the portfolio reference size, computed as 1.0 /
        // size; a reference size of 200 gives 0.005. Unlike the two-argument getBenchmarkExposure,
        // the benchmark holdings are not exploded here.
        return new AssetScaleAnalytic(
                new AttributeLookupAsBaseCurrencyAssetDouble(benchmarkId), 
                new DoubleOperator(
                        new DoubleWrapper(Double.valueOf(1.0)), 
                        AnalyticsUtils.getPortfolioReferenceSize(portfolioId), "/"));
    }

    
    /**
     * Returns the exposure view of the benchmark holdings expressed in portfolio dollars.
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark
     * @return an asset analytic that resolves the benchmark weights relative to the portfolio (market value)
     */
    public AssetDoubleAnalytic getBenchmarkExposure(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        
        // Benchmark holdings are read through the same base-currency attribute lookup used for
        // prices, keyed by the benchmark id.
        AssetDoubleAnalytic scaledBenchmarkWeights = new AttributeLookupAsBaseCurrencyAssetDouble(benchmarkId);
        // Explosion happens before scaling, so every constituent carries the same reference-size
        // factor as its composite.
        AssetDoubleAnalytic resolvedBenchmarkWeights = new CompositeAssetConstituentsResolver(scaledBenchmarkWeights);

        SummaryDoubleAnalytic portRefSize = AnalyticsUtils.getPortfolioReferenceSize(portfolioId);
        // Reciprocal of the portfolio reference size; a size of 1,000,000 gives a factor of
        // 0.000001. A zero size goes into the division without any check here.
        SummaryDoubleAnalytic scaleFactor = new DoubleOperator(new DoubleWrapper(1.0), portRefSize, "/");
        
        return  new AssetScaleAnalytic(resolvedBenchmarkWeights, scaleFactor);
        
    }

   /**
    * This method returns an analytic that adjusts the percentage risk that takes standard
    * percent risk and dampens the impact of high levels of margin.
    * @param riskModelId the id of the risk model
    * @param portfolioId the id of the portfolio being adjusted
    * @param benchmarkId the id of the benchmark used to net down long/short assets
    * @return an asset analytic that resolves the percent risk of the assets in the analytic form
    */
    public AssetDoubleAnalytic getPortfolioAdjustedPercentageRisk(String riskModelId, String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
    	Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
    	Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

    	AssetDoubleAnalytic resolvedWeights = new CompositeAssetConstituentsResolver(AnalyticsUtils.getPortfolioWeights(portfolioId));
    	// Uses AnalyticsUtils.getMctr directly, so unlike getAdjustedPortfolioPercentageRisk the
    	// marginal contribution is not wrapped in CompositeAwareAnalytic. Only the weights pass
    	// through the constituents resolver. The divisor is the margin-adjusted total risk from
    	// getPortfolioAdjustedTotalRisk, not the plain portfolio total risk.
    	AssetScaleValuesAnalytic portfolioPercentageRisk = new AssetScaleValuesAnalytic( 
    			new AssetScaleAnalytic( AnalyticsUtils.getMctr(riskModelId, portfolioId), 
    					getPortfolioAdjustedTotalRisk(riskModelId, portfolioId)), resolvedWeights, true);
    	return portfolioPercentageRisk;
    }
    
    
    /**
     * This method will scale the portfolio's total risk to scale downward as margin levels
     * increase.
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio being adjusted
     * @return return the adjusted total risk of the portfolios holdings (market value) scaled by margin
     */
    public SummaryDoubleAnalytic getPortfolioAdjustedTotalRisk(String riskModelId, String portfolioId) {
        // No argument checks run in this method. getPortfolioAdjustedPercentageRisk checks both
        // ids before calling it, but direct callers pass their ids through as given. Holdings are
        // exploded to constituents first, so the variance is taken over constituent positions
        // rather than over the composite holdings themselves.
        AssetDoubleAnalytic adjustedPortfolioHoldings = new CompositeAssetConstituentsResolver(new PortfolioHoldings(portfolioId));
    	// Total risk here is the square root (exponent 0.5) of the total variance of the exploded
    	// holdings, divided by the portfolio reference size. For example, a variance of 0.04 gives
    	// 0.2, and a reference size of 4 turns that into 0.05.
    	return new DoubleOperator( 
    			new DoubleOperator(
    					new TotalVarianceAnalytic(new FactorRiskModelLookup(riskModelId), adjustedPortfolioHoldings), 
    					new DoubleWrapper(0.5), "^"), 
    					AnalyticsUtils.getPortfolioReferenceSize(portfolioId), "/");
    }

    /**
     * This method returns an asset analytic that will resolve the historical beta (residual)
     * for the assets under the given risk model
     * @param riskModelId the id of the risk model
     * @return an analytic that resolves historical beta
     */
    public AssetDoubleAnalytic getHistoricalBeta(String riskModelId) {
    	Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
    	// since this is composite aware, we wrap it in a composite-aware object to ensure that
        // we propagate the composite exposures down, and so that we won't explode again at a
        // lower level
        return new CompositeAwareAnalytic(AnalyticsUtils.getHistoricalBeta(riskModelId));
    }
    
    /**
     * This method returns an asset analytic that will resolve the predicted beta (residual)
     * for the assets (relative to the benchmark specified)
     * @param riskModelId the id of the risk model
     * @param benchmarkId the id of the benchmark.
     * @return an analytic that resolves predicted beta relative to the benchmark specified
     */
    public AssetDoubleAnalytic getPredictedBeta(String riskModelId, String benchmarkId) {
    	Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        // Wrapped in CompositeAwareAnalytic like getHistoricalBeta, so composite exposures
        // propagate and are not exploded again at a lower level.
        return new CompositeAwareAnalytic(AnalyticsUtils.getPredictedBetas(riskModelId, benchmarkId));
    }
    
    /**
     * This method returns an asset analytic that resolves to the count of the number of names
     * in the portfolio.
     * @param portfolioId id of the portfolio
     * @return analytic the resolves to the number of assets in the portfolio
     */
    public AssetDoubleAnalytic getNetNameCount(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Two separate PortfolioHoldings instances over the same portfolio id are the two
        // operands.
        return new AssetScaleValuesAnalytic( 
                new PortfolioHoldings(portfolioId), 
                new PortfolioHoldings(portfolioId)
        );
    }
    
    /**
     * This method returns an asset analytic that resolves to the count of the assets in the portfolio
     * that are in a long position.
     * @param portfolioId the id of the portfolio
     * @return analytic that returns the number of assets with a postive weight in the portfolio
     */
    public AssetDoubleAnalytic getNetLongNameCount(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Selection is against LONG_SHORT_THRESHOLD (0.0). The single selected analytic instance
        // is passed as both operands of the scale.
        AssetDoubleAnalytic longHoldings = new AssetValueGreaterThanSelectionAnalytic( 
                new PortfolioHoldings(portfolioId), 
                new DoubleWrapper( LONG_SHORT_THRESHOLD ));
        return new AssetScaleValuesAnalytic( 
                longHoldings, 
                longHoldings
        );
    }
    
    /**
     * This method returns an asset analytic that resolves to the count of the assets in the portfolio
     * that are in a short position.
     * @param portfolioId the id of the portfolio
     * @return analytic that returns the number of assets with a negative weight in the portfolio
     */
    public AssetDoubleAnalytic getNetShortNameCount(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Shares LONG_SHORT_THRESHOLD with getNetLongNameCount, so changing the constant moves the
        // boundary for both counts.
        AssetDoubleAnalytic shortHoldings = new AssetValueLessThanSelectionAnalytic( 
                new PortfolioHoldings(portfolioId), 
                new DoubleWrapper( LONG_SHORT_THRESHOLD ));
        
        return new AssetScaleValuesAnalytic( 
                shortHoldings, 
                shortHoldings
        );
    }
    
    /**
     * This method returns an asset analytic that resolves the implied tilt (alpha)
     * of the portfolio under the given risk model.
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio being scored
     * @return analytic that returns the implied tilt for the asset given the parameters passed in
     */
    public AssetDoubleAnalytic getPortfolioImpliedAlphas(String riskModelId, String portfolioId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        // Risk aversion is fixed at 1.5 for every call. getBenchmarkImpliedAlphas holds its own
        // copy, so changing one leaves the other alone.
        double aversion = 1.5;
        return AnalyticsUtils.getPortfolioImpliedAlphas(riskModelId, portfolioId, aversion);
    }
    
    /**
     * This method returns an asset analytic that resolves the implied tilt (alpha)
     * of the benchmark under the given risk model
     * @param riskModelId the id of the risk model
     * @param benchmarkId the id of the benchmark being scored
     * @return analytic that returns the implied tilt for the asset given the parameters passed in
     */
    public AssetDoubleAnalytic getBenchmarkImpliedAlphas(String riskModelId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        double aversion = 1.5;
        return AnalyticsUtils.getBenchmarkImpliedAlphas(riskModelId, benchmarkId, aversion);
    }
    

    /**
     * This method returns an asset analytic that resolves the marginal contribution to active risk
     * @param riskModelId the id of the risk model
     * @param portfolioId the id of the portfolio being scored
     * @param benchmarkId the id of the benchmark used in the scoring
     * @return analytic that returns the mcar for the assets given the parameters
     */
    public AssetDoubleAnalytic getMcar(String riskModelId, String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getMcar(riskModelId, portfolioId, benchmarkId);
    }
    
    
    /**
     * This method gets the difference between the portoflio and the benchmark
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark
     * @return the active holdings held between the portfolio and the benchmark
     */
    public AssetDoubleAnalytic getActiveHoldings(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getActiveHoldings(portfolioId, benchmarkId);
    }
    
    /**
     * Gets the active exposure of the portfolio based on the benchmark.
     * @param portfolioId - portfolio id.
     * @param benchmarkId - benchmark id.
     * @return the active exposure of the portfolio.
     */
    public AssetDoubleAnalytic getActiveExposure(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(this.dc);
        // Pairs the exploded portfolio exposure with a twice-scaled benchmark exposure. The
        // two-argument getBenchmarkExposure already applies 1 / portfolio reference size. The
        // ratio of benchmark reference value exposure to portfolio reference value is then applied
        // on top. For example, 50 against 100 gives a ratio of 0.5.
        return new AssetActiveHoldingsAnalytic( 
                this.getPortfolioExposure(portfolioId), 
                new AssetScaleAnalytic( 
                        this.getBenchmarkExposure(portfolioId, benchmarkId), 
                        new DoubleOperator(
                                builder.getBenchmarkReferenceValueExposure(portfolioId, benchmarkId),
                                builder.getPortfolioReferenceValue(portfolioId), "/")));
    }
    
    /**
     * This method returns an asset analytic that resolves the difference between the portfolio
     * holdings and the benchmark holdings as a percentage of the portfolio size.
     * @param portfolioId the id of the portfolio
     * @param benchmarkId the id of the benchmark
     * @return the active weights of the assets given the parameters passed in
     */
    public AssetDoubleAnalytic getActivePortfolioWeights(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getActivePortfolioWeights(portfolioId, benchmarkId);
    }
    
    /**
     * This method gets the weight exposure of the portfolio held above the benchmark.
     * @param portfolioId - Portfolio Id	
     * @param benchmarkId - Benchmark Id
     * @return active weight exposures in the portfolio.
     */
    public AssetDoubleAnalytic getActivePortfolioWeightExposure(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dc);
        // Scaled by the portfolio reference value from SummaryAnalyticBuilder. That is a different
        // source from the AnalyticsUtils reference size used by the percentage methods above.
        return new AssetScaleAnalytic( 
                this.getActiveExposure(portfolioId, benchmarkId), 
                builder.getPortfolioReferenceValue(portfolioId));
    }
    
    
    /**
     * This method returns an asset analytic that resolves the active risk of a portfolio versus
     * a benchmark under the given risk model.
     * @param riskModelId the id of the risk model used in the scoring
     * @param portfolioId the id of the portfolio being sorted
     * @param benchmarkId the id of the benchmark used in the score
     * @return the active risk attributed to each asset
     */
    public AssetDoubleAnalytic getActivePortfolioPercentageRisk(String riskModelId, String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getActivePortfolioPercentageRisk(riskModelId, portfolioId, benchmarkId);
    }
    
    
    /**
     * This method returns an asset analytic that resolves the amount of active risk attributed
     * to each asset taking into account the effects of margin (leverage, shorting) on each asset.
     * @param riskModelId the id of the risk model used in the scoring
     * @param portfolioId the id of the portfolio being sorted
     * @param benchmarkId the id of the benchmark used in the score
     * @return the active risk attributed to each asset after adjusting for scale differences in margin usage
     */
    public AssetDoubleAnalytic getActivePortfolioAdjustedPercentageRisk(String riskModelId, String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);

        // Active weights are exploded to constituents. The MCAR is scaled by the margin-adjusted
        // active risk from SummaryAnalyticBuilder, not by AnalyticsUtils.getActivePortfolioRisk as
        // in the factor and specific variants.
        AssetDoubleAnalytic resolvedActiveWeights = new CompositeAssetConstituentsResolver(AnalyticsUtils.getActivePortfolioWeights(portfolioId, benchmarkId));
        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dc);
        return new AssetScaleValuesAnalytic( 
                new AssetScaleAnalytic( AnalyticsUtils.getMcar(riskModelId, portfolioId, benchmarkId), 
                        builder.getActivePortfolioAdjustedRisk(riskModelId, portfolioId, benchmarkId)), resolvedActiveWeights, true);
    }
    
    
    /**
     * This method returns an asset analytic that resolves the asset's component in the
     * portfolio total factor risk above the benchmark.
     * @param riskModelId the id of the risk model used in the scoring
     * @param portfolioId the id of the portfolio being sorted
     * @param benchmarkId the id of the benchmark used in the score
     * @return the active factor risk attributed to each asset
     */
    public AssetDoubleAnalytic getActivePortfolioPercentageFactorRisk(String riskModelId, String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        AssetDoubleAnalytic resolvedActiveWeights = new CompositeAssetConstituentsResolver(AnalyticsUtils.getActivePortfolioWeights(portfolioId, benchmarkId));
        // The factor and specific variants share one divisor, the active portfolio risk, so their
        // parts are measured on a common scale.
        return new AssetScaleValuesAnalytic( 
                new AssetScaleAnalytic( this.getMcafr(riskModelId, portfolioId, benchmarkId), 
                    AnalyticsUtils.getActivePortfolioRisk(riskModelId, portfolioId, benchmarkId)), 
                    resolvedActiveWeights, true);
    }
    
    
    /**
     * This method returns an asset analytic that resolves the asset's component in the
     * portfolio total specific risk above the benchmark.
     * @param riskModelId the id of the risk model used in the scoring
     * @param portfolioId the id of the portfolio being sorted
     * @param benchmarkId the id of the benchmark used in the score
     * @return the active specific risk attributed to each asset
     */
    public AssetDoubleAnalytic getActivePortfolioPercentageSpecificRisk(String riskModelId, String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(riskModelId != null, RISK_MODEL_ERROR_MSG);
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        AssetDoubleAnalytic resolvedActiveWeights = new CompositeAssetConstituentsResolver(AnalyticsUtils.getActivePortfolioWeights(portfolioId, benchmarkId));
        return new AssetScaleValuesAnalytic( 
                new AssetScaleAnalytic( this.getMcasr(riskModelId, portfolioId, benchmarkId), 
                        AnalyticsUtils.getActivePortfolioRisk(riskModelId, portfolioId, benchmarkId)), 
                        resolvedActiveWeights, true);
    }

    
    /**
     * This method returns an asset analytic that resolves the relative benchmark weights
     * @param benchmarkId the id of the benchmark being sorted
     * @return the portion of the benchmark's holdings (weight view) held in each asset
     */
    public AssetDoubleAnalytic getBenchmarkWeights(String benchmarkId) {
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        return AnalyticsUtils.getBenchmarkWeights(benchmarkId);
    }
    
    /**
     * Gets the weight exposure of the benchmark held in the portfolio.
     * @param portfolioId - Portfolio Id	
     * @param benchmarkId - Benchmark Id
     * @return weight exposures of the benchmark across assets held in portfolio
     */
    public AssetDoubleAnalytic getBenchmarkWeightExposure(String portfolioId, String benchmarkId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(benchmarkId != null, BENCHMARK_ERROR_MSG);
        SummaryAnalyticBuilder builder = new SummaryAnalyticBuilder(dc);
        // The benchmark exposure passed in already carries the 1 / portfolio reference size
        // factor. The benchmark reference value exposure is applied on top of it, so the result is
        // scaled twice.
        return new AssetScaleAnalytic( 
                this.getBenchmarkExposure(portfolioId, benchmarkId), 
                builder.getBenchmarkReferenceValueExposure(portfolioId, benchmarkId));
    }
    
    
    /**
     * This method returns the asset's return based on the base currency using an AssetBaseCurrencyReturn.
     * @return an asset analytic that resolves the asset's base currency return
     */
    public AssetDoubleAnalytic getAssetBaseCurrencyReturn() {
    	return new AssetBaseCurrencyReturn();
    }
    
    
    /**
     * This method will return the short holdings for the given portfolio id.
     * @param portfolioId the id of the portfolio
     * @return the holdings this portfolio holds in short
     */
    public AssetDoubleAnalytic getPortfolioShortHoldings(String portfolioId){
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioShortHoldings(portfolioId);
    }
    
    /**
     * This method will return the short holdings for the given portfolio id.
     * @param portfolioId Portfolio ID
     * @return the holdings this portfolio holds in short
     */
    public AssetDoubleAnalytic getPortfolioShortHoldingsExposure(String portfolioId){
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        
        return new AssetValueLessThanSelectionAnalytic( 
                this.getPortfolioExposure(portfolioId), 
                new DoubleWrapper(LONG_SHORT_THRESHOLD));
    }
    
    
    /**
     * This method will return the long holdings (number of shares) for the given portfolio id.
     * @param portfolioId portfolio id
     * @return the holdings this portfolio holds in long
     */
    public AssetDoubleAnalytic getPortfolioLongHoldings(String portfolioId){
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioLongHoldings(portfolioId);
    }
    
    /**
     * This method will return the long holdings for the given portfolio id.
     * @param portfolioId Portfolio ID
     * @return the holdings this portfolio holds in long
     */
    public AssetDoubleAnalytic getPortfolioLongHoldingsExposure(String portfolioId){
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        
        return new AssetValueGreaterThanSelectionAnalytic(
                this.getPortfolioExposure(portfolioId), 
                new DoubleWrapper( LONG_SHORT_THRESHOLD ));
    }

    
    /**
     * This method returns an asset analytic that resolves short holdings (number of shares) for the portfolio
     * @param portfolioId portfolio id
     * @param pricesId the attribute id of the prices
     * @return an asset analytic that will resolve the number of shares for the portfolio
     */
    public AssetDoubleAnalytic getPortfolioShortShares(String portfolioId, String pricesId) {
    	Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
    	Preconditions.checkArgument(pricesId != null, PRICES_ERROR_MSG);
        return AnalyticsUtils.getPortfolioShortShares(portfolioId, pricesId);
    }
    
    /**
     * This method returns an asset analytic that resolves short holdings for the portfolio,
     * scaled by the prices
     * @param portfolioId portfolio id
     * @param pricesId the attribute id of the prices
     * @return an asset analytic that will resolve the short exposure scaled by the prices
     */
    public AssetDoubleAnalytic getPortfolioShortSharesExposure(String portfolioId, String pricesId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(pricesId != null, PRICES_ERROR_MSG);
        
        // Prices are applied before the sign filter, so selection runs on the priced exposure.
        // With positive prices, the sign matches the sign of the exposure.
        return new AssetValueLessThanSelectionAnalytic(
                new AssetScaleValuesAnalytic(
                    this.getPortfolioExposure(portfolioId), 
                    new AttributeLookupAsBaseCurrencyAssetDouble(pricesId)),
                new DoubleWrapper(LONG_SHORT_THRESHOLD));
    }
    
    
    /**
     * This method will return an AssetDoubleAnalytic that resolves to the number
     * of shares held for an asset that has a long position
     * @param portfolioId the id of the portfolio
     * @param pricesId the id of the prices
     * @return the number of shares held where the asset has a positive weight in the portfolio
     */
    public AssetDoubleAnalytic getPortfolioLongShares(String portfolioId, String pricesId) {
    	Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
    	Preconditions.checkArgument(pricesId != null, PRICES_ERROR_MSG);
        return AnalyticsUtils.getPortfolioLongShares(portfolioId, pricesId);
    }
    
    /**
     * This method will return an AssetDoubleAnalytic that resolves the exposure scaled
     * by the prices for an asset that has a long position
     * @param portfolioId the id of the portfolio
     * @param pricesId the id of the prices
     * @return the exposure scaled by the prices where the asset has a positive value in the portfolio
     */
    public AssetDoubleAnalytic getPortfolioLongSharesExposure(String portfolioId, String pricesId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        Preconditions.checkArgument(pricesId != null, PRICES_ERROR_MSG);
        
        // Mirror of getPortfolioShortSharesExposure: prices first, then selection against
        // LONG_SHORT_THRESHOLD.
        return new AssetValueGreaterThanSelectionAnalytic(
                new AssetScaleValuesAnalytic(
                    this.getPortfolioExposure(portfolioId), 
                    new AttributeLookupAsBaseCurrencyAssetDouble(pricesId)),
                new DoubleWrapper(LONG_SHORT_THRESHOLD));
    }

    /**
     * This method creates an analytic that represents the short holdings of the portfolio as a percentage
     * of the portfolio size.  For example, if an asset that you own is shorted short, the result would be
     * negative and represent the amount you are short relative to the portfolio reference size.
     * @param portfolioId the id of the portfolio
     * @return the weights this portfolio holds in short.
     */
    public AssetDoubleAnalytic getPortfolioShortWeights(String portfolioId) {
    	Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioShortWeights(portfolioId);
    }
    
    /**
     * This method creates an analytic that represents the short percent weight exposure of the portfolio as a percentage
     * of the portfolio size.
     * @param portfolioId the id of the portfolio
     * @return the holdings this portfolio holds in short.     
     */
    public AssetDoubleAnalytic getPortfolioShortWeightExposure(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        
        // Filters the reference-size-scaled net weights, so the results are relative to the
        // portfolio size, not market values.
        return new AssetValueLessThanSelectionAnalytic(
                this.getPortfolioNetWeightExposure(portfolioId), 
                new DoubleWrapper( LONG_SHORT_THRESHOLD ));
    }
    
    /**
     * This method returns an asset analytic that resolves to the members of the
     * universe that have a positive percentage weight in the portfolio
     * @param portfolioId the id of the portfolio
     * @return an asset analytic that resolves the members of the universe that have a long percentage weight
     */
    public AssetDoubleAnalytic getPortfolioLongWeights(String portfolioId) {
    	Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        return AnalyticsUtils.getPortfolioLongWeights(portfolioId);
    }
    
    
    /**
     * This method creates an analytic that represents the long percent weight exposure of the portfolio as a percentage
     * of the portfolio size.
     * @param portfolioId the id of the portfolio
     * @return the holdings this portfolio holds in long     
     */
    public AssetDoubleAnalytic getPortfolioLongWeightExposure(String portfolioId) {
        Preconditions.checkArgument(portfolioId != null, PORTFOLIO_ERROR_MSG);
        
        // Same scaled net weights as getPortfolioShortWeightExposure, with the opposite side of
        // LONG_SHORT_THRESHOLD selected.
        return new AssetValueGreaterThanSelectionAnalytic(
                this.getPortfolioNetWeightExposure(portfolioId), 
                new DoubleWrapper( LONG_SHORT_THRESHOLD ));
    }
}
