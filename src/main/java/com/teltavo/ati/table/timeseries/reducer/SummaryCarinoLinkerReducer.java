/*
 * Links daily returns within a sub-period using the Carino log linker held by a CarinoLinker,
 * summing the linked values and, unless the scaling type is CUMULATIVE, multiplying the sum by an
 * annualizing factor. The one-pass reduce builds a sub-period linker for the map's dates and
 * returns null when those dates are not covered. The incremental path needs reset to be called
 * first: reset builds the sub-period linker for the given dates, addValueAndReduce accumulates
 * linked values, and getReducedValueAndScale applies the scaling. Both paths store the
 * sub-period's portfolio and benchmark linking returns, which drive the scaling factor and the
 * getters.
 */
package com.teltavo.ati.table.timeseries.reducer;

import com.teltavo.analytics.CarinoLogLinker;
import com.teltavo.analytics.PortfolioType;
import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.google.common.base.Preconditions;

import java.util.Collection;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Reducer implementing the subperiod linking between single period returns period based on daily returns.
 * 
 * The linked values are cumulative returns and are scaled if a non-cumulative {@link ReturnScalingType} is given in input
 * 
 * 
 */
public class SummaryCarinoLinkerReducer implements ItfSinglePeriodReducer<Double,Double> {
    
    /**
     * CUMULATIVE leaves the linked sum unscaled; any other value triggers annualization.
     */
    private final ReturnScalingType returnScalingType;
    private final CarinoLinker linker;
    /**
     * Null before the first reset or when the reset dates are not covered; addValueAndReduce then
     * ignores every value.
     */
    private CarinoLogLinker subPeriodLinker;
    /**
     * Linking-period returns from the latest reduce or covered reset; inputs to the annualizing
     * factor.
     */
    private double linkingPeriodPFReturns;
    private double linkingPeriodBMReturns;
    /**
     * Sum of linked values since the last reset; reduce does not touch it.
     */
    private double linkingResult = 0.0;
      
    public SummaryCarinoLinkerReducer(CarinoLinker linker) {
       this(linker, ReturnScalingType.CUMULATIVE);
    }

    public SummaryCarinoLinkerReducer(CarinoLinker linker, ReturnScalingType returnScalingType) {
        // A null linker fails at construction rather than on the first reduce.
        Preconditions.checkNotNull(linker, "Linker should not be null");
        this.linker = linker;
        this.returnScalingType = returnScalingType;
    }
    
    @Override
    public Double reduce(Map<LocalDate, Double> entriesByDay, double timeWindowInYears) {
        CarinoLogLinker logLinker = linker.getLogLinker();
        // The log linker must already be built on the CarinoLinker; otherwise an
        // IllegalStateException is thrown.
        Preconditions.checkState(logLinker != null, "LogLinker should be pre-built and not null");
        PortfolioType type = this.linker.getPortfolioType();
        
        Set<LocalDate> days = entriesByDay.keySet();
        // Uncovered dates give null rather than 0.0, and the stored linking-period returns keep
        // their previous values.
        if (!logLinker.isDatesCovered(days)) {
            return null;
        }
            
        // Built from every key, including dates whose value is null and is skipped below; this
        // local shadows the field, so incremental state is unaffected.
        CarinoLogLinker subPeriodLinker = logLinker.getSubperiodLinker(entriesByDay.keySet());
        
        double result = 0.0;
        for(Entry<LocalDate, Double> entry : entriesByDay.entrySet()) {
            LocalDate date = entry.getKey();
            Double valueToLink = entry.getValue();
            if(valueToLink == null) {
                continue;
            }
            // Either we are linking portfolio returns or benchmark return
            Double linkedValue = subPeriodLinker.linkPeriodValue(date, type, valueToLink);
            // The result is the plain sum of each day's linked value.
            result += linkedValue;
        }

        // Overwriting these means the getters and a later getReducedValueAndScale see this
        // reduce's sub-period.
        this.linkingPeriodPFReturns = subPeriodLinker.getLinkingPeriodPFReturns();
        this.linkingPeriodBMReturns = subPeriodLinker.getLinkingPeriodBMReturns();

        if (returnScalingType != ReturnScalingType.CUMULATIVE) {
            // The factor depends on the portfolio and benchmark linking returns, the time window
            // and the portfolio type.
            double annualizedFactor = CarinoLinkerReducer.getAnulaizedReturnScaling(
                    this.linkingPeriodPFReturns, this.linkingPeriodBMReturns,
                    timeWindowInYears, linker.getPortfolioType());
            result *= annualizedFactor;
        }
        
        return result;
    }
    
    
    public double getLinkingPeriodPFReturns() {
        return this.linkingPeriodPFReturns;
    }
    
    public double getLinkingPeriodBMReturns() {
        return this.linkingPeriodBMReturns;
    }
    
    public PortfolioType getPortfolioType() {
        return this.linker.getPortfolioType();
    }
    
    public ReturnScalingType getReturnScalingType() {
        return this.returnScalingType;
    }

    @Override
    public void addValueAndReduce(LocalDate date, Double value) {
        // Values are dropped when reset found the dates uncovered or was never called, leaving the
        // result at 0.0.
        if(this.subPeriodLinker != null && value != null) {
            PortfolioType type = this.linker.getPortfolioType();
            // Either we are linking portfolio returns or benchmark return
            Double linkedValue = this.subPeriodLinker.linkPeriodValue(date, type, value);
            this.linkingResult += linkedValue;
        }
    }

    @Override
    public Double getReducedValueAndScale(double timeWindowInYears) {
        // Uses whichever linking-period returns were stored last, by reset or by a one-pass
        // reduce.
        if (returnScalingType != ReturnScalingType.CUMULATIVE) {
            double annualizedFactor = CarinoLinkerReducer.getAnulaizedReturnScaling(
                    this.linkingPeriodPFReturns, this.linkingPeriodBMReturns,
                    timeWindowInYears, this.linker.getPortfolioType());
            return this.linkingResult * annualizedFactor;
        }
        return this.linkingResult;    
    }

    @Override
    public void reset(Collection<LocalDate> subPeriodDates) {
        CarinoLogLinker logLinker = this.linker.getLogLinker();
        
        // When the dates are not covered the linking-period returns are left as they were, but the
        // accumulated sum is still zeroed.
        if (!logLinker.isDatesCovered(subPeriodDates)) {
            this.subPeriodLinker = null;
        } else {
            this.subPeriodLinker = logLinker.getSubperiodLinker(subPeriodDates);
            this.linkingPeriodPFReturns = this.subPeriodLinker.getLinkingPeriodPFReturns();
            this.linkingPeriodBMReturns = this.subPeriodLinker.getLinkingPeriodBMReturns();
        }
        // Cleared in both branches so no sum carries over between sub-periods.
        this.linkingResult = 0.0;
    }
    
    @Override
    public ItfSinglePeriodReducer<Double,Double> copy() {
        // The copy shares the linker but has no sub-period linker until reset is called on it.
        return new SummaryCarinoLinkerReducer(this.linker, this.returnScalingType);
    }


}
