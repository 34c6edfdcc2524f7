/*
 * Lists the thirteen risk statistics, each with a display name, an implementing class and a
 * portfolio type. RiskAnalysis instantiates each constant's class in declaration order and skips
 * ACTIVE constants when there is no benchmark. The results writer sorts constants into summary and
 * factor sets by substrings of the display name. Several constants can share a class, and the
 * portfolio type passed to compute tells them apart.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.analytics.PortfolioType;

import java.util.HashSet;
import java.util.Set;

/**
 * Enum listing the names and statistic classes of all available risk
 * statistics.
 * 
 */
public enum StatisticType {
    
    /**
     * Declaration order is the order in which statistics run each period, and also the order of
     * names().
     */
    FACTOR_EXPOSURES("Factor Exposures", FactorExposures.class, PortfolioType.MANAGED),
    FACTOR_VARIANCE_DECOMPOSITION("Factor Variance Decomposition", FactorRiskDecomposition.class, PortfolioType.MANAGED),
    /**
     * Like every ACTIVE constant, this one runs only when a benchmark name is set.
     */
    ACTIVE_FACTOR_VARIANCE_COV_DIST_DECOMPOSITION("Cov Distributed Active Factor Variance Decomposition", FactorCDVariances.class, PortfolioType.ACTIVE),    
    FACTOR_VARIANCE_COV_DIST_DECOMPOSITION("Cov Distributed Factor Variance Decomposition", FactorCDVariances.class, PortfolioType.MANAGED),
    FACTOR_VARIANCE_COV_DIST_THREE_WAY_DECOMPOSITION("Cov Distributed Factor Variance 3 Way Decomposition", FactorCD3WayVarDecomposition.class, PortfolioType.MANAGED),
    FACTOR_VARIANCE_THREE_WAY_DECOMPOSITION("Factor Variance 3 way Decomposition", FactorVariance3WayDecomposition.class, PortfolioType.MANAGED),
    FACTOR_RETURNS("Factor Returns", FactorReturns.class, PortfolioType.MANAGED),
    ACTIVE_FACTOR_EXPOSURES("Active Factor Exposures", FactorExposures.class, PortfolioType.ACTIVE),
    ACTIVE_FACTOR_VARIANCE_DECOMPOSITION("Active Factor Variance Decomposition", FactorRiskDecomposition.class, PortfolioType.ACTIVE),
    ACTIVE_FACTOR_RETURNS("Active Factor Returns", FactorReturns.class, PortfolioType.ACTIVE),
    PORTFOLIO_SUMMARY("Portfolio Summary", PortfolioSummary.class, PortfolioType.MANAGED), 
    RETURNS_SUMMARY("Returns Summary", ReturnsSummary.class, PortfolioType.MANAGED),
    RISK_SUMMARY("Risk Summary", RiskSummary.class, PortfolioType.MANAGED);
    
    /**
     * Cached display names, built on the first call to names() while holding the class lock.
     */
    private static String[] namesArray = null;
    
    private final String name;
    private final Class<? extends IStatistic> iClass;
    private final PortfolioType pType;
    
    private StatisticType(String name, Class<? extends IStatistic> iClass, PortfolioType pType) {
        this.name = name;
        this.iClass = iClass;
        this.pType = pType;
    }
    
    public static String[] names() {
        
        //Lazy initialization of the names array.
        synchronized (StatisticType.class) {

            // Checked inside the lock so that concurrent first calls build the array only once.
            if (namesArray == null) {
                
                namesArray = new String[StatisticType.values().length];
                
                int i = 0;
                
                for (StatisticType type : StatisticType.values()) {
                    
                    namesArray[i++] = type.name;
                }
            }
        }

        // Every call returns the same cached array instance.
        return namesArray;
    }
    
    public String toName() {
        return name;
    }
    
    public Class<? extends IStatistic> getIClass() {
        return iClass;
    }
    
    public PortfolioType getPortfolioType() {
        return pType;
    }
    
    /**
     * Returns all the StatisticTypes that are summary statistics, (i.e.
     * returns a single value for a portfolio). The names of these types will
     * contain Summary in the name.
     * 
     */
    public static Set<StatisticType> getSummaryStatisticTypes() {
        
        Set<StatisticType> summarySet = new HashSet<StatisticType>();
        
        for (StatisticType type : StatisticType.values()) {
            
            // A case-sensitive substring test on the display name, so renaming a constant's
            // display name changes how its results are saved.
            if (type.name.contains("Summary"))
                summarySet.add(type);
        }
        
        return summarySet;
    }
    
    /**
     * Returns all the StatisticTypes that have data for individual Factors
     * (i.e. that are Factor Statistics). The names of these types will 
     * contain Factor in the name.
     */
    public static Set<StatisticType> getFactorStatisticTypes() {
        
        // A new HashSet on each call, so its iteration order is unspecified.
        Set<StatisticType> factorSet = new HashSet<StatisticType>();
        
        for (StatisticType type : StatisticType.values()) {
            
            // Ten constants match, and none of them is a summary type, so the two sets never
            // overlap and together cover all thirteen.
            if (type.name.contains("Factor"))
                factorSet.add(type);
        }
        
        return factorSet;
    }
}
