/*
 * Swaps factor4 of the shared risk model for a user exposure that is 1.0 on every asset. It then
 * builds a user risk model pack from that factor list and the shared factor returns, and prints
 * the decomposition tree and the variance map for the shared holdings.
 */
package com.teltavo.example.analytics;

import com.teltavo.analytics.RiskDecomposition;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;
import com.teltavo.model.riskmodel.UserFactorRiskModelPack;
import com.google.common.collect.Lists;

import java.util.List;

import org.joda.time.LocalDate;

public class CovDistVarianceDecomUserRiskModelExample extends AbstractExample
    {

    public static void main(String[] args)
        {
        AbstractExample.setUp();
        
        Attribute<Double> newfactor4 = AbstractExample.getAttribute("e factor4", "replacement factor4",  
                new LocalDate(2008, 11, 30), new double[] {1.0, 1.0, 1.0, 1.0, 1.0}, AbstractExample.eTags);
        // The list is a copy, so removing and adding here leaves frm's own exposures unchanged; if
        // getFactorByName returned nothing equal to a list element, remove would do nothing and
        // the list would hold five factors.
        List<Attribute<Double>> userFactors = Lists.newArrayList(AbstractExample.frm.getFactorExposures());
        userFactors.remove(AbstractExample.frm.getFactorByName("factor4"));
        userFactors.add(newfactor4);
        // build the user risk model pack
        UserFactorRiskModelPack pack = FactorRiskModelUtils.buildUserFactorRiskModelPack(
                AbstractExample.frm, AbstractExample.factorReturns, userFactors, null);
        // Do risk decomposition with covariance estimation.
        RiskDecomposition decom = new RiskDecomposition(pack.getFactorRiskModel(), pack.getFactorScheme(), true);
        System.out.println(decom.getDecompositionScheme(true).toStringTree());
        System.out.println(decom.getVarianceMap(AbstractExample.holdings, true));

        }
    
    }
