/*
 * Runs a few Analytics calls on small hand-built attributes and on the shared factor risk model
 * and holdings, printing each result. setUp runs first because frm and holdings stay null until it
 * assigns them.
 */
package com.teltavo.example.analytics;

import com.teltavo.analytics.Analytics;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.SimpleAsset;
import com.teltavo.model.attribute.Attribute;

import org.joda.time.LocalDate;

public class AnalyticsExample extends AbstractExample 
    {

    public static void main (String args[]) 
        {
        AnalyticsExample.setUp();
        
        
        System.out.println("running AnalyticsExample");
        
        // setUp some assets to use for two attribute linear combination
        Asset a = new SimpleAsset("A");
        Asset b = new SimpleAsset("B");

        
        // setUp some attributes to use for two attribute linear combination
        Attribute<Double> attr1 = Attribute.getDoubleInstance("Attr1", "test attr1", new LocalDate(), UnitType.NUMBER);
        Attribute<Double> attr2 = Attribute.getDoubleInstance("Attr2", "test attr2", new LocalDate(), UnitType.NUMBER);
        
        // With A=1, B=1 in attr1 and A=1, B=2 in attr2, the sum of attr2 is 1+2 = 3 and the inner
        // product is 1*1 + 1*2 = 3; the asserts check this only when the JVM runs with assertions
        // enabled.
        attr1.put(a, 1.0);
        attr1.put(b, 1.0);
        
        attr2.put(a, 1.0);
        attr2.put(b, 2.0);
        
        assert (3.0 == Analytics.getSumOfElements(attr2));
        System.out.println(Analytics.getSumOfElements(attr2));
        assert (3.0 == Analytics.computeInnerProduct(attr1, attr2));
        System.out.println(Analytics.computeInnerProduct(attr1, attr2));
        
        
        
        
        // factor risk model
        
        System.out.println("Total Risk: " + Analytics.computeTotalRisk(frm, holdings));
        
        // Both alpha-factor calls cover all of frm's assets and take the same 0.4 argument.
        System.out.println("Total Risk with Alpha Factor: " + 
                Analytics.computeTotalRiskWithAlphaFactor(frm, holdings, frm.getAllAssets(), 0.4));
        
        System.out.println("Alpha Factor Variance: " + 
                Analytics.computeAlphaFactorVariance(frm, holdings, frm.getAllAssets(), 0.4));
        }
    
    }
