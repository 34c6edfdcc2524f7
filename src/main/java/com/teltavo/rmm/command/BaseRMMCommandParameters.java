/*
 * Holds the input settings shared by the median commands as mutable fields. These are a start and
 * end date, a history style, and three groups of history lengths (factor volatilities, factor
 * correlations and specific risk), each with a half-life and a min and max day count. They also
 * include two model names, report and flat-file paths, a report timestamp flag and a process
 * count. getInstance creates an empty instance and has the inherited fromStringMultimap fill it
 * from a key-to-values multimap. After that, callers read and overwrite values through the getters
 * and setters, none of which validate or cross-check what they store.
 */
package com.teltavo.rmm.command;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.google.common.collect.Multimap;

import org.joda.time.LocalDate;

/**
 * This class contains common input parameters needed by both Risk Model Median Commands.
 */
public class BaseRMMCommandParameters extends AbstractStringMultimapCommandParameters
{
    /**
     * Sentinel for history settings that were not supplied. The half-life and min/max day fields
     * start at -1, so compare them against UNSET rather than 0.
     */
    public static final int UNSET = -1;
    
    // Manual Parameters
    private LocalDate startDate;
    /**
     * Neither date setter compares startDate with endDate, so a reversed or empty range is stored
     * as given; both dates stay null until assigned.
     */
    private LocalDate endDate;
    /**
     * Kept as free text; no set of allowed styles is enforced anywhere in this class.
     */
    private String historyStyle;
    
    // Factor Volatilities History
    private int factorVolatilitiesHalfLifeDays = UNSET;
    /**
     * Each history group keeps a min and max day count whose setters never compare them, so a min
     * of 500 with a max of 250 is stored unchanged.
     */
    private int factorVolatilitiesReturnHistoryMinDays = UNSET;
    private int factorVolatilitiesReturnHistoryMaxDays = UNSET;
    
    // Factor Correlations History
    private int factorCorrelationsHalfLifeDays = UNSET;
    /**
     * Set independently of the volatility fields, so the correlation group may hold a different
     * window and half-life from the volatility group.
     */
    private int factorCorrelationsReturnHistoryMinDays = UNSET;
    private int factorCorrelationsReturnHistoryMaxDays = UNSET;
    
    // Specific Risk History
    private int specificRiskHalfLifeDays = UNSET;
    /**
     * Specific risk history has its own half-life and day bounds, read through separate getters
     * from both factor groups.
     */
    private int specificRiskReturnHistoryMinDays = UNSET;
    private int specificRiskReturnHistoryMaxDays = UNSET;
    
    /**
     * The model names and the report and flat-file paths below stay null until a setter or the
     * multimap fill assigns them.
     */
    private String baseRiskModelName;
    private String customRiskModelName;
    private String reportPath;
    /**
     * Defaults to false when not supplied.
     */
    private boolean includeTimestampInReportFilename;
    private String flatfilePath;
    /**
     * Defaults to 1, not UNSET, so a single process is used unless set.
     */
    private int rmmProcessesToUse = 1;
    
    /**
     * fromStringMultimap fills the new instance from the map; the cast assumes it returns that
     * same instance.
     */
    public static BaseRMMCommandParameters getInstance( Multimap<String, String> map )
    {
        // The new instance is passed both as the receiver and as the target argument of
        // fromStringMultimap, so values parsed from the map are written onto this object.
        BaseRMMCommandParameters params = new BaseRMMCommandParameters();
        // If fromStringMultimap returned an object of another type, this cast would throw
        // ClassCastException rather than yield null.
        return (BaseRMMCommandParameters) params.fromStringMultimap( map, params );
    }

    public LocalDate getStartDate()
    {
        return startDate;
    }

    public void setStartDate( LocalDate startDate )
    {
        this.startDate = startDate;
    }

    public LocalDate getEndDate()
    {
        return endDate;
    }

    public void setEndDate( LocalDate endDate )
    {
        this.endDate = endDate;
    }

    public String getHistoryStyle()
    {
        return historyStyle;
    }

    public void setHistoryStyle( String historyStyle )
    {
        this.historyStyle = historyStyle;
    }

    public int getFactorVolatilitiesHalfLifeDays()
    {
        return factorVolatilitiesHalfLifeDays;
    }

    public void setFactorVolatilitiesHalfLifeDays( int factorVolatilitiesHalfLifeDays )
    {
        this.factorVolatilitiesHalfLifeDays = factorVolatilitiesHalfLifeDays;
    }

    public int getFactorCorrelationsHalfLifeDays()
    {
        return factorCorrelationsHalfLifeDays;
    }

    public void setFactorCorrelationsHalfLifeDays( int factorCorrHalfLifeDays )
    {
        this.factorCorrelationsHalfLifeDays = factorCorrHalfLifeDays;
    }

    public int getSpecificRiskHalfLifeDays()
    {
        return specificRiskHalfLifeDays;
    }

    public void setSpecificRiskHalfLifeDays( int specificRiskHalfLifeDays )
    {
        this.specificRiskHalfLifeDays = specificRiskHalfLifeDays;
    }

    public int getFactorVolatilitiesReturnHistoryMinDays()
    {
        return factorVolatilitiesReturnHistoryMinDays;
    }

    public int getFactorVolatilitiesReturnHistoryMaxDays()
    {
        return factorVolatilitiesReturnHistoryMaxDays;
    }

    public void setFactorVolatilitiesReturnHistoryMinDays( int factorVolatilitiesReturnHistoryMinDays )
    {
        this.factorVolatilitiesReturnHistoryMinDays = factorVolatilitiesReturnHistoryMinDays;
    }

    public void setFactorVolatilitiesReturnHistoryMaxDays( int factorVolatilitiesReturnHistoryMaxDays )
    {
        this.factorVolatilitiesReturnHistoryMaxDays = factorVolatilitiesReturnHistoryMaxDays;
    }

    public int getFactorCorrelationsReturnHistoryMinDays()
    {
        return factorCorrelationsReturnHistoryMinDays;
    }

    public int getFactorCorrelationsReturnHistoryMaxDays()
    {
        return factorCorrelationsReturnHistoryMaxDays;
    }

    public void setFactorCorrelationsReturnHistoryMinDays( int factorCorrelationsReturnHistoryMinDays )
    {
        this.factorCorrelationsReturnHistoryMinDays = factorCorrelationsReturnHistoryMinDays;
    }

    public void setFactorCorrelationsReturnHistoryMaxDays( int factorCorrelationsReturnHistoryMaxDays )
    {
        this.factorCorrelationsReturnHistoryMaxDays = factorCorrelationsReturnHistoryMaxDays;
    }

    public int getSpecificRiskReturnHistoryMinDays()
    {
        return specificRiskReturnHistoryMinDays;
    }

    public int getSpecificRiskReturnHistoryMaxDays()
    {
        return specificRiskReturnHistoryMaxDays;
    }

    public void setSpecificRiskReturnHistoryMinDays( int specificRiskReturnHistoryMinDays )
    {
        this.specificRiskReturnHistoryMinDays = specificRiskReturnHistoryMinDays;
    }

    public void setSpecificRiskReturnHistoryMaxDays( int specificRiskReturnHistoryMaxDays )
    {
        this.specificRiskReturnHistoryMaxDays = specificRiskReturnHistoryMaxDays;
    }

    public String getBaseRiskModelName()
    {
        return baseRiskModelName;
    }

    public void setBaseRiskModelName( String baseRiskModelName )
    {
        this.baseRiskModelName = baseRiskModelName;
    }

    public String getCustomRiskModelName()
    {
        return customRiskModelName;
    }

    public void setCustomRiskModelName( String customRiskModelName )
    {
        this.customRiskModelName = customRiskModelName;
    }

    public String getReportPath()
    {
        return reportPath;
    }

    /**
     * Stores the diagnostic report path that getReportPath returns.
     */
    public void setReportPath( String diagnosticReportPath )
    {
        this.reportPath = diagnosticReportPath;
    }

    public boolean isIncludeTimestampInReportFilename()
    {
        return includeTimestampInReportFilename;
    }

    public void setIncludeTimestampInReportFilename( boolean includeTimestampInReportFilename )
    {
        this.includeTimestampInReportFilename = includeTimestampInReportFilename;
    }

    
    public void setFlatfilePath( String flatfilePath )
    {
        this.flatfilePath = flatfilePath;
    }
    
    public String getFlatfilePath()
    {
        return flatfilePath;
    }

    /**
     * The accessor name differs from the field name rmmProcessesToUse, so a search for one will
     * not find the other; a new instance with no setter call returns 1.
     */
    public int getNumberOfRMMProcessesToUse()
    {
        return rmmProcessesToUse;
    }
    
    public void setNumberOfRMMProcessesToUse( int pcount )
    {
        // Any int is stored, including 0 or a negative count; no range check is made here.
        this.rmmProcessesToUse=pcount;
    }

    @Override
    public boolean equals(Object other)
    {
        // Comparing with null or any other type returns false.
        if (!(other instanceof BaseRMMCommandParameters))
        {
            return false;
        }
        // This cast cannot fail after the instanceof check above, and subclasses of this class
        // also pass that check.
        BaseRMMCommandParameters params = (BaseRMMCommandParameters) other;
        // Equality and hash come only from getParameterMap, so a fundamental and a statistical
        // instance with equal maps compare equal. The two methods must keep using the same source.
        return getParameterMap().equals(params.getParameterMap());
    }

    @Override
    public int hashCode()
    {
        // Because this hashes the same map that equals compares, equal instances hash alike; if
        // the values behind getParameterMap change while the object is a key in a hash-based
        // collection, lookups can miss it.
        return getParameterMap().hashCode();
    }    
}
