/*
 * Configures a risk factor table from a factor risk model and its columns. It also takes either a
 * classification, a classification scheme or neither, plus an optional focus that only the
 * four-argument constructor sets. The columns list is stored and returned as given.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;
import com.teltavo.model.riskmodel.FactorRiskModelUtils;

import java.util.List;

public class TSRiskFactorTableConfiguration extends TSFactorTableConfiguration{
    private final List<TSRiskFactorColumn> columns;
    private final FactorRiskModelUtils.FactorRiskModelFocus focus;

    public TSRiskFactorTableConfiguration(FactorRiskModelAnalytic frm, List<TSRiskFactorColumn> columns){
        // Delegates to the four-argument form with neither scheme nor focus.
        this(frm, columns, null, null);
    }
    
    public TSRiskFactorTableConfiguration(FactorRiskModelAnalytic frm, List<TSRiskFactorColumn> columns, ClassificationAnalytic classification){
        // A classification goes in the superclass's third argument with no scheme; the scheme
        // constructors do the reverse.
        super(frm, null, classification);
        this.focus = null;
        this.columns = columns;
    }
    
    public TSRiskFactorTableConfiguration(FactorRiskModelAnalytic frm, List<TSRiskFactorColumn> columns, ClassificationSchemeAnalytic scheme){
        super(frm, scheme, null);
        this.focus = null;
        this.columns = columns;
    }
    
    public TSRiskFactorTableConfiguration(FactorRiskModelAnalytic frm, List<TSRiskFactorColumn> columns, ClassificationSchemeAnalytic scheme, FactorRiskModelUtils.FactorRiskModelFocus focus){
    	super(frm, scheme, null);
    	// Only here can focus be non-null; getFocus returns null for objects built by the other
    	// constructors.
    	this.focus = focus;
    	this.columns = columns;
    }
    
    public FactorRiskModelUtils.FactorRiskModelFocus getFocus(){
    	return this.focus;
    }
    
    public List<TSRiskFactorColumn> getColumns(){
        return this.columns;
    }
    

}
