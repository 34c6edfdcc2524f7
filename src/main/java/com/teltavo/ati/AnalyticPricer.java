/*
 * Assigns each analytic an integer evaluation cost under one of two policies, for use by
 * PriceChecker, which adds these costs up. NO_COST charges nothing for every analytic.
 * LOADING_COST charges by the analytic's runtime type: plain data lookups, universes and holdings
 * cost 1, risk model and classification lookups cost 10, and anything else is free.
 */
package com.teltavo.ati;

import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.asset.AttributeLookupAsBaseCurrencyAssetDouble;
import com.teltavo.ati.analytics.asset.CompositeAssetConstituentsResolver;
import com.teltavo.ati.analytics.asset.CurrencyValueAttributeLookup;
import com.teltavo.ati.analytics.asset.DoubleAttributeLookup;
import com.teltavo.ati.analytics.asset.StringAttributeLookup;
import com.teltavo.ati.analytics.classification.ClassificationLookup;
import com.teltavo.ati.analytics.classification.ClassificationSchemeLookup;
import com.teltavo.ati.analytics.portfolio.PortfolioLookup;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelLookup;
import com.teltavo.ati.holdings.PortfolioHoldings;
import com.teltavo.ati.holdings.SpecificHoldings;
import com.teltavo.ati.universe.NamedAssetUniverse;

/**
 * Assigns an evaluation cost to analytics.
 */
public enum AnalyticPricer {
    NO_COST {
        @Override
        public int getEvaluationCost(Analytic<?, ?> cat) {
            return 0;
        }
    },
    LOADING_COST {
        @Override
        public int getEvaluationCost(Analytic<?, ?> cat) {
            // The cheap group is tested first, so a class that matches a type in both groups is
            // charged 1, not 10.
            if (cat instanceof AttributeLookupAsBaseCurrencyAssetDouble ||
                cat instanceof CompositeAssetConstituentsResolver ||
                cat instanceof ClassificationSchemeLookup ||
                cat instanceof CurrencyValueAttributeLookup ||
                cat instanceof DoubleAttributeLookup ||
                cat instanceof NamedAssetUniverse ||
                cat instanceof PortfolioHoldings ||
                cat instanceof PortfolioLookup ||
                cat instanceof SpecificHoldings ||
                cat instanceof StringAttributeLookup) {
                return 1;
            } else if (cat instanceof FactorRiskModelLookup || cat instanceof ClassificationLookup) {
                return 10;
            } else {
                return 0;
            }
        }
    };
    
    /**
     * Each constant overrides this method. Both return a cost of 0 or more, so a running total
     * built from them never goes down.
     */
    public abstract int getEvaluationCost(Analytic<?, ?> cat);
}
