/*
 * Decomposes the shared risk model's variance for the shared holdings over the Market, Industry
 * and Country scheme, printing the scheme tree and then each variance entry as a name and value
 * line.
 */
package com.teltavo.example.analytics;

import com.teltavo.analytics.RiskDecomposition;

import java.util.Map;

public class CovDistVarianceDecompositionExample extends AbstractExample 
    {
    public static void main(String[] args)
        {
        // Setup the entities.
        AbstractExample.setUp();
        // Do risk decomposition.
        RiskDecomposition decom = new RiskDecomposition(AbstractExample.frm, AbstractExample.scheme, false);
        System.out.println(decom.getDecompositionScheme(true).toStringTree());
        Map<String, Double> varianceMap = decom.getVarianceMap(AbstractExample.holdings, true);
        System.out.println("\nVariance Data:");
        for (Map.Entry<String, Double> e: varianceMap.entrySet()) {
            System.out.println(e.getKey() + ": " + e.getValue());
        }
        
        }
    }
