package com.teltavo.timeseries;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.teltavo.command.IStringMultimapCommandParameters;
import com.teltavo.timeseries.enums.DynamicPeriodType;
import com.teltavo.timeseries.enums.Frequency;
import com.teltavo.timeseries.enums.TradingDayElementType;
import com.google.common.collect.Multimap;

import java.util.Map;

import org.apache.commons.lang.builder.ToStringBuilder;
import org.joda.time.LocalDate;

/**
 * The setters keep two pairs exclusive. A non-null start date clears the dynamic period type and
 * the reverse. A true mostRecentDate clears the end date, and a non-null end date clears
 * mostRecentDate.
 */
public class TSParameters extends AbstractStringMultimapCommandParameters {
    
    public static final String TRADING_DAY_ELEMENT_TYPE_KEY = "tradingdayelementtype";
    public static final String DYNAMIC_PERIOD_TYPE_KEY = "dynamicperiodtype";
    public static final String FREQUENCY_KEY = "samplingFrequency";
    public static final String LATEST_DAY_WITH_SAVED_PERIOD_RESULTS = "latestDayWithSavedPeriodResults";
    public static final String CATCH_UP = "catchUp";
    public static final String MOST_RECENT_DATE = "mostRecentDate";
    public static final String END_DATE = "endDate";

    private LocalDate startDate;
    private LocalDate endDate;
    private Frequency samplingFrequency;
    private DynamicPeriodType dynamicPeriodType;
    private String tradingDayElementId;
    private TradingDayElementType tradingDayElementType;
    private Boolean mostRecentDate;
    private Boolean catchUp;
    private LocalDate latestDayWithSavedPeriodResults;
    
    /**
     * @return the mostRecentDate or false if not set
     */
    public Boolean getMostRecentDate() {
        // An unset flag reads as false, so callers never unbox a null.
        if (this.mostRecentDate == null) {
            return false;
        }
        return this.mostRecentDate;
    }
    
    /**
     * @param mostRecentDate the mostRecentDate to set, if set true then endDate will be set to null, it cannot happen that both
     * mostRecentDate and endDate are set at the same time.
     */
    public void setMostRecentDate(Boolean mostRecentDate) {
        // Only true clears the end date. setEndDate(null) does not call back here, so the two
        // setters cannot loop.
        if (mostRecentDate != null && mostRecentDate == true) {
            setEndDate(null);
        }
        
        this.mostRecentDate = mostRecentDate;
    }
    
    /**
     * @return the startDate
     */
    public LocalDate getStartDate() {
        return startDate;
    }
    
    /**
     * @param startDate the startDate to set. If start date is set, then the dynamicPeriodType is set to null.
     * startDate and dynamic-period type cannot be valid at the same time
     */
    public void setStartDate(LocalDate startDate) {
        if (startDate != null) {
            // The field is assigned directly, so the clearing does not pass through
            // setDynamicPeriodType.
            this.dynamicPeriodType = null;
        }
        this.startDate = startDate;
    }
    
    /**
     * @return the endDate
     */
    public LocalDate getEndDate() {
        return endDate;
    }
    
    /**
     * @param endDate the endDate to set, if endDate is set to a value other than null then mostRecentDate will be set to null.
     * endDate and mostRecentDate cannot be both valid at the same time
     */
    public void setEndDate(LocalDate endDate) {
        if (endDate != null) {
            // Resetting to null makes getMostRecentDate() report false. Passing null does not
            // reach setEndDate, so there is no recursion.
            setMostRecentDate(null);
        }
        this.endDate = endDate;
    }
    
    /**
     * @return the samplingFrequency
     */
    public Frequency getSamplingFrequency() {
        return samplingFrequency;
    }
    
    /**
     * @param frequency the samplingFrequency to set
     */
    public void setSamplingFrequency(Frequency frequency) {
        this.samplingFrequency = frequency;
    }
    
    /**
     * @return the dynamicPeriodType
     */
    public DynamicPeriodType getDynamicPeriodType() {
        return dynamicPeriodType;
    }
    
    /**
     * @param dynamicTsType the dynamicPeriodType to set, the dynamicPeriodType will nullify the startDate value.
     * dynamic-period type and startDate cannot be valid at the same time
     */
    public void setDynamicPeriodType(DynamicPeriodType dynamicTsType) {
        if (dynamicTsType != null) {
            this.startDate = null;
        }
        this.dynamicPeriodType = dynamicTsType;
    }
    
    /**
     * @return the tradingDayElementId
     */
    public String getTradingDayElementId() {
        return tradingDayElementId;
    }
    
    /**
     * @param tradingDayElementId the tradingDayElementId to set
     */
    public void setTradingDayElementId(String tradingDayElementId) {
        this.tradingDayElementId = tradingDayElementId;
    }
    
    /**
     * @return the tradingDayElementType
     */
    public TradingDayElementType getTradingDayElementType() {
        return tradingDayElementType;
    }

    /**
     * @param tradingDayElementType the tradingDayElementType to set
     */
    public void setTradingDayElementType(TradingDayElementType tradingDayElementType) {
        this.tradingDayElementType = tradingDayElementType;
    }

    /**
     * @return the catchUp, if not set returns false
     */
    public Boolean getCatchUp() {
        if (this.catchUp == null) {
            return false;
        }
        return catchUp;
    }

    /**
     * @param catchUp the catchUp to set
     */
    public void setCatchUp(Boolean catchUp) {
        this.catchUp = catchUp;
    }

    /**
     * @return the latestDayWithSavedPeriodResults
     */
    public LocalDate getLatestDayWithSavedPeriodResults() {
        return latestDayWithSavedPeriodResults;
    }

    /**
     * @param latestDayWithSavedPeriodResults the latestDayWithSavedPeriodResults to set
     */
    public void setLatestDayWithSavedPeriodResults(LocalDate latestDayWithSavedPeriodResults) {
        this.latestDayWithSavedPeriodResults = latestDayWithSavedPeriodResults;
    }

    public static TSParameters getInstance(Multimap<String, String> map) {
        TSParameters params = new TSParameters();
        // The new instance is passed both as the target and as the params argument to the base
        // parser.
        return params.fromStringMultimap(map, params);
    }

    @Override
    public TSParameters fromStringMultimap(Multimap<String,String> map, IStringMultimapCommandParameters params) {

        // The cast requires the base parser to return a TSParameters, normally the params object
        // passed in.
        TSParameters paramsLocal = (TSParameters) super.fromStringMultimap(map, params);

        // The enum-typed parameters are parsed here from their string values
        for (Map.Entry<String, String> entry : map.entries()) {
            // Skip entries without a value
            if (entry.getValue() != null && !entry.getValue().isEmpty()) {
                // Keys match case-insensitively. When a key repeats, the last non-empty value
                // wins, because each match calls the setter again.
                if (entry.getKey().equalsIgnoreCase(DYNAMIC_PERIOD_TYPE_KEY)) {
                    // This runs after the base parser, so a dynamic period type here clears any
                    // start date filled from the same map.
                    paramsLocal.setDynamicPeriodType(DynamicPeriodType.getDynamicPeriodType(entry.getValue()));
                }
                else if (entry.getKey().equalsIgnoreCase(FREQUENCY_KEY)) {
                    paramsLocal.setSamplingFrequency(Frequency.getFrequency(entry.getValue()));
                }
                else if (entry.getKey().equalsIgnoreCase(TRADING_DAY_ELEMENT_TYPE_KEY)) {
                    paramsLocal.setTradingDayElementType(TradingDayElementType.fromName(entry.getValue()));
                }
            }

        }

        return paramsLocal;

    }

    @Override
    public String toString() {
        // Reflection picks up new fields without changes here; static and transient fields are
        // left out.
        return ToStringBuilder.reflectionToString(this);
    }
    
}
