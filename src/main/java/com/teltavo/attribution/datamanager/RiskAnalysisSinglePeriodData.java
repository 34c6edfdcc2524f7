/*
 * Builds the per-period inputs for risk analysis on top of the base single-period data. It widens
 * the asset set with an optional market portfolio, computes base-currency period returns over that
 * wider set, loads the factor risk model and classification scheme, and optionally shifts the
 * model's focus. It then derives factor holdings and factor returns from the final model. All of
 * this happens once in the constructor, which throws IllegalArgumentException when returns, the
 * risk model, the scheme or a named factor classification cannot be found. The getters serve the
 * results as copied vectors and read-only views of the asset set and returns.
 */
package com.teltavo.attribution.datamanager;

import com.teltavo.analytics.Analytics;
import com.teltavo.attribution.jobs.IParameters;
import com.teltavo.attribution.jobs.RAParameters;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesDataController;
import com.google.common.base.Strings;
import com.google.common.collect.Sets;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.math.linear.RealVector;

/**
 * class to hold risk analysis specific single period data
 *
 */
public class RiskAnalysisSinglePeriodData extends AbstractSinglePeriodData {
    /**
     * Used when the parameters leave alpha factor volatility unset.
     */
    private double alphaFactorVolatility = 0.4;
    /**
     * Held as a fraction, not a percent; stays 0.0 when no long-term market return is configured.
     */
    private double yearlyLongTermRates = 0.0;
    
    /**
     * Keyed by asset over raAllAssets; an asset gets an entry only if the return calculator
     * produced one for it.
     */
    private final Map<Asset, Double> raFwdReturnsBase; //return calculated on RA specific set of assets
    /**
     * Stays null when no market portfolio name is configured; getMarketPortfolio then falls back
     * to the benchmark.
     */
    private Map<Asset, Double> marketPortfolio = null;
    /**
     * Holds the base assets plus any market portfolio assets; returns, the risk model and the
     * factor classification are all requested for this set.
     */
    private final Set<Asset> raAllAssets; //risk analysis specific set of assets 
    
    private FactorRiskModel frm; //need not be final, frm can be replaced by a shifted focus model if required
    private RealVector factorReturns; //optional
    
    private final RealVector factorHoldings;
    /**
     * Set, together with benchmarkFactorHoldings, only when the base data has a benchmark.
     */
    private RealVector activeFactorHoldings = null;
    private RealVector benchmarkFactorHoldings = null;
    
    private final ClassificationScheme scheme;
    private Classification factorCls = null;
    
    /**
     * @param sp - Single Period
     * @param tsdc - Time Series Data Controller
     * @param params - {@link RAParameters} Risk Analysis specific parameters
     * @param skipMissingPriceAssets - passed on to the base single period data
     */
    public RiskAnalysisSinglePeriodData(SinglePeriod sp, TimeSeriesDataController tsdc, IParameters params, boolean skipMissingPriceAssets)
    {
        super(sp, tsdc, params, skipMissingPriceAssets);
                
        // Copied into a mutable set so market portfolio assets can be added without touching the
        // base class's set.
        this.raAllAssets = Sets.newHashSet(super.getAllAssets());
        
        // The cast requires params to be RAParameters; any other IParameters type fails here with
        // ClassCastException.
        RAParameters raparam = (RAParameters)params;
        
        String mfolioId = raparam.getMarketPortfolioName();
        if (mfolioId != null && !mfolioId.isEmpty()) {
            this.marketPortfolio = getMarketBenchmark(mfolioId, false);
            // Added before returns and the risk model are requested, so both also cover the market
            // portfolio's assets.
            this.raAllAssets.addAll(this.marketPortfolio.keySet());
        }
        
        // Returns run from the previous trading day to the last trading day of the period, in the
        // base currency.
        Attribute<CurrencyValue> periodReturns = getAssetReturnCalculator().calculateAssetPeriodBaseCurrencyReturns(this.raAllAssets, sp.getPreviousTradingDay(), sp.getLastTradingDayOfPeriod(), getBasecurrency());
        if (periodReturns == null)
            throw new IllegalArgumentException(String.format("Period Return not found on [%s]", sp.getPreviousTradingDay().toString()));
                
        this.raFwdReturnsBase = new HashMap<>();
        for (Map.Entry<Asset, CurrencyValue> e : periodReturns.entrySet()) {
            // Keeps only the numeric amount of each CurrencyValue; the amounts are already in the
            // base currency.
            this.raFwdReturnsBase.put(e.getKey(),  e.getValue().getValue());
        }
        
        this.frm = tsdc.getFactorRiskModel(raparam.getRiskModelName(), false, getBasecurrency(), this.raAllAssets);
        if (frm==null)
            throw new IllegalArgumentException(String.format("specified risk model [%s] not found on [%s]", raparam.getRiskModelName(), sp.getPreviousTradingDay().toString()));
        
        this.scheme = tsdc.getClassificationScheme(raparam.getMainFactorClassificationSchemeName());
        if (scheme==null)
            throw new IllegalArgumentException(String.format("specified Factor Classification scheme [%s] not found on [%s]", raparam.getMainFactorClassificationSchemeName(), sp.getPreviousTradingDay().toString()));
        
        String focus = raparam.getFactorRiskmodelFocus();
        // The scheme has to be loaded before this point because the shifted-focus model is built
        // from it.
        if (focus!=null){
            FactorRiskModel shiftedFocusFrm = FactorRiskModelUtils.getShiftedFocusFactorRiskModel(this.frm, this.scheme, FactorRiskModelUtils.FactorRiskModelFocus.fromName(focus));
            this.frm = shiftedFocusFrm;
        }
        
        // Holdings are computed after any focus shift, so they line up with the factors of the
        // model that getFactorRiskModel returns.
        this.factorHoldings = Analytics.computeFactorHoldings(this.frm, getExpandedPortfolio());
        if (getBenchmark()!=null) {
            this.activeFactorHoldings = Analytics.computeFactorHoldings(this.frm, getActivePortfolio());
            this.benchmarkFactorHoldings = Analytics.computeFactorHoldings(this.frm, getBenchmark());
        }
        
        // A missing factor return map is not an error; factorReturns then stays null.
        Map<String, Double> factorReturnsMap = tsdc.getFactorPeriodReturn(this.frm, getBasecurrency());
        if (factorReturnsMap!=null)
            this.factorReturns = Analytics.computeFactorReturns(this.frm, factorReturnsMap);
        
        if (raparam.getAlphaFactorVolatility()!= null) {
            this.alphaFactorVolatility = raparam.getAlphaFactorVolatility();
        }
        
        if (raparam.getLongTermMarketReturn()!= null) { 
            // The parameter is given in percent, so 7.5 becomes 0.075.
            this.yearlyLongTermRates = raparam.getLongTermMarketReturn() / 100.0;
        }
        
        String clsName = raparam.getFactorClassificationName();
        // A null or empty name skips the factor classification and leaves getFactorClassification
        // returning null; a name that cannot be found aborts construction.
        if (!Strings.isNullOrEmpty(clsName)) {
            this.factorCls = tsdc.getClassification(clsName, this.raAllAssets);
            if ( this.factorCls == null)
                throw new IllegalArgumentException( "requested factor classfication not found: " + clsName +  " on date: " +  sp.getPreviousTradingDay());
        }
    }
    
    public Classification getFactorClassification() {
        return factorCls;
    }
    
    @Override
    public Set<Asset> getAllAssets() {
        // Read-only view over the widened set, so callers also see market portfolio assets and not
        // just the base assets.
        return Collections.unmodifiableSet(this.raAllAssets);
    }

    @Override
    public Map<Asset, Double> getForwardReturns() {
        return Collections.unmodifiableMap(this.raFwdReturnsBase);
    }

    public RealVector getActiveFactorHoldings() {
        // copy() gives each caller its own vector, so callers cannot change the stored holdings.
        return this.activeFactorHoldings.copy();
    }

    public RealVector getFactorHoldings() {
        return this.factorHoldings.copy();
    }

    public RealVector getBenchmarkFactorHoldings() {
        return this.benchmarkFactorHoldings.copy();
    }

    public FactorRiskModel getFactorRiskModel() {
        return frm;
    }

    /**
     *  optional, will be null if not provided
     *  
     * @return RealVector
     */
    public RealVector getFactorReturns() {
        if (this.factorReturns!=null)
            return this.factorReturns.copy();
        return null;
    }

    public ClassificationScheme getFactorClassificationScheme() {
        return this.scheme;
    }
    
    public double getAlphaFactorVolatility(){
        return this.alphaFactorVolatility;
    }
    
    public double getYearlyLongTermRates(){
        return this.yearlyLongTermRates;
    }
    
    public Map<Asset, Double> getMarketPortfolio() {
        // Without a configured market portfolio the benchmark stands in, and that can itself be
        // null when the base data has none.
        if (marketPortfolio==null)                
            return getBenchmark();
        return marketPortfolio;
    }
}
