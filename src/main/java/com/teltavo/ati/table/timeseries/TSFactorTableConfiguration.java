/*
 * Package-private base that holds the risk model, classification scheme and classification
 * analytics shared by the factor table configurations. Any of them may be null, and
 * isDefaultDecomposition reports whether neither grouping input was set.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationSchemeAnalytic;
import com.teltavo.ati.analytics.riskmodel.FactorRiskModelAnalytic;

class TSFactorTableConfiguration {
  private final FactorRiskModelAnalytic frmAnalytic;
  private final ClassificationSchemeAnalytic schemeAnalytic;
  private final ClassificationAnalytic clfAnalytic;
  
  
  public TSFactorTableConfiguration(FactorRiskModelAnalytic frm, ClassificationSchemeAnalytic schemeAnalytic, ClassificationAnalytic classification) {
    this.frmAnalytic = frm;
    this.clfAnalytic = classification;
    this.schemeAnalytic = schemeAnalytic;
  }

  
  /**
   * @return the frmAnalytic
   */
  public FactorRiskModelAnalytic getFactorRiskModel() {
    return frmAnalytic;
  }

  /**
   * @return the clfAnalytic
   */
  public ClassificationAnalytic getClassification() {
    return clfAnalytic;
  }
 
  /**
   * @return the schemeAnalytic
   */
  public ClassificationSchemeAnalytic getClassificationScheme() {
    return schemeAnalytic;
  }
  
  public boolean isDefaultDecomposition() {
    // True only when both the scheme and the classification are null; for example, the
    // scheme-based subclass constructor called with a null scheme yields true.
    return schemeAnalytic == null && clfAnalytic == null;
  }

  
}
