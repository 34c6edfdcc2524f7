/*
 * Defines the supported report types as enum constants, each carrying an id, a display name and an
 * ordered map of extra parameters. The two-argument constructor leaves that map empty, while the
 * three-argument one fills it from key/value pairs built by toParameter. The six time series
 * factor risk constants share one id and differ only in their subReportName parameter, so a caller
 * has to read both the id and the parameters to tell them apart.
 */
package com.teltavo.reportgenerator;

import com.google.common.collect.Maps;

import java.util.Map;

/**
 * This is a list of all of the supported report types.
 * 
 * This class is public so other packages can access this list of reports. 
 */
public enum ReportType {
    PIT_REPORTS("PIT Risk Reports", "Point In Time Risk Reports"),
    TS_REPORTS("Time Series Risk Reports", "Time Series Risk Report"),
    EXECUTIVE_RISK_SUMMARY("Risk Executive Summary", "Risk Executive Summary"),
    FACTOR_ATTRIBUTION_REPORT("Factor PA", "Factor Attribution Report"),
    FACTOR_DECOMPOSITION_TRENDS_REPORT("Factor PA - Decomposition Trends", "Decomposition Trends"),
    FACTOR_ATTRIBUTION_SUMMARY("Factor PA - Factor Attribution Summary", "Factor Attribution Summary"),
    FACTOR_CONTRIBUTION_TRENDS("factorContributionTrends", "Factor Contribution Trends"),
    STYLE_FACTOR_SUBPERIOD_TRENDS("Factor PA - Style Factor Subperiod", "Style Factor Subperiod Trends"),
    INDUSTRY_FACTOR_SUBPERIOD_TRENDS("industryFactorSubPeriodTrends", "Industry Factor Subperiod Trends"),
    COUNTRY_FACTOR_SUBPERIOD_TRENDS("countryFactorSubPeriodTrends", "Country Factor Subperiod Trends"),
    CURRENCY_FACTOR_SUBPERIOD_TRENDS("currencyFactorSubPeriodTrends", "Currency Factor Subperiod Trends"),
    SECTOR_FACTOR_SUBPERIOD_TRENDS("sectorFactorSubPeriodTrends", "Sector Factor Subperiod Trends"),
    MARKET_FACTOR_SUBPERIOD_TRENDS("marketFactorSubPeriodTrends", "Market Factor Subperiod Trends"),
    RETURNS_ATTRIBUTION_REPORT("Return Attribution Reports", "Returns Attribution Report"),
    RETURNS_ATTRIBUTION_SUMMARY("Returns Attribution - Attribution Summary", "Returns Attribution Summary"),
    RETURNS_CONTRIBUTION_TRENDS("returnsContributionTrends", "Returns Contribution Trends"),
    /**
     * These six constants have the same id, so the id alone does not identify one of them; their
     * display names and subReportName values are each different.
     */
    TS_RISK_FACTOR_RISK_STD_DEVIATION("Time Series - Factor Risk", "Time Series Risk - Factor Risk (Standard Deviation)", toParameter("subReportName", "FactorRiskStdDev")),
    TS_RISK_ACTIVE_FACTOR_RISK_STD_DEVIATION("Time Series - Factor Risk", "Time Series Risk - Active Factor Risk (Standard Deviation)", toParameter("subReportName", "ActiveFactorRiskStdDev")),
    TS_RISK_FACTOR_EXPOSURE("Time Series - Factor Risk", "Time Series Risk - Factor Exposure", toParameter("subReportName", "FactorExposure")),
    TS_RISK_ACTIVE_FACTOR_EXPOSURE("Time Series - Factor Risk", "Time Series Risk - Active Factor Exposure", toParameter("subReportName", "ActiveFactorExposure")),
    TS_RISK_FACTOR_RISK_PCT_VARIANCE("Time Series - Factor Risk", "Time Series Risk - Factor Risk (% of Variance)", toParameter("subReportName", "FactorRiskPctVar")),
    TS_RISK_ACTIVE_FACTOR_RISK_PCT_VARIANCE("Time Series - Factor Risk", "Time Series Risk - Active Factor Risk (% of Variance)", toParameter("subReportName", "ActiveFactorRiskPctVar"));
    
    private static final String TS_FACTOR_RISK = "Time Series - Factor Risk";
    private static final String SUB_REPORT_PARAMETER = "subReportName";

    private String id;
    private String name;

    /**
     * A linked map keeps parameters in the order they are given, so iteration matches the
     * constructor input.
     */
    private final Map<String, String> specificParameters = Maps.newLinkedHashMap();
    
    private ReportType(String id, String name) {
        this.id = id;
        this.name = name;
    }
    
    private ReportType(String id, String name, String[][] specificParameters) {
        this(id, name);
        // Each inner array is read as key at index 0 and value at index 1, so it must have at
        // least two elements. A repeated key keeps only the last value.
        for (String[] specificParameter : specificParameters) {
            this.specificParameters.put(specificParameter[0], specificParameter[1]);
        }
    }
    
    public String getId() {
        return id;
    }
    
    public String getName() {
        return name;
    }
    
    /**
     * Returns the enum's own map, not a copy, and it is empty for constants made with the
     * two-argument constructor.
     */
    public Map<? extends String, ? extends String> getSpecificParameters() {
        return specificParameters;
    }

    /**
     * Wraps one pair as a single-row array, for example {{"subReportName", "FactorExposure"}},
     * which the three-argument constructor turns into a one-entry map.
     */
    private static String[][] toParameter(String key, String value) {
        return new String[][] { { key, value } };
    }
    
}
