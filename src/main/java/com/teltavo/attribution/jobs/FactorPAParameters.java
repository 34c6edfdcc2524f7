/*
 * Adds factor-classification settings to the RAParameters chain and builds an instance from a
 * string multimap through fromStringMultimap.
 */
package com.teltavo.attribution.jobs;

import com.google.common.collect.Multimap;

public class FactorPAParameters extends RAParameters {

  /**
   * Same key that FactorPAJob writes onto the task in postExecute.
   */
  public static final String MERGED_INDUSTRY_FACTOR_CLASSIFICATION_SCHEME_KEY = "mergedIndustryFactorClassificationSchemeName";
  private String factorClassficationType;
  private String factorClassificationLevel;
  private String mergedIndustryFactorClassificationSchemeName;

  public String getMergedIndustryFactorClassificationSchemeName() {
    return mergedIndustryFactorClassificationSchemeName;
  }

  public void setMergedIndustryFactorClassificationSchemeName(
      String mergedIndustryFactorClassificationSchemeName) {
    this.mergedIndustryFactorClassificationSchemeName = mergedIndustryFactorClassificationSchemeName;
  }

  public final String getFactorClassificationType() {
    return factorClassficationType;
  }
  
  public final String getFactorClassificationLevel() {
    return factorClassificationLevel;
  }
  
  public final void setFactorClassificationType(String factorClassificationType) {
    this.factorClassficationType = factorClassificationType;
  }
  
  public final void setFactorClassificationLevel(String factorClassificationLevel) {
    this.factorClassificationLevel = factorClassificationLevel;
  }
  
  /**
   * The cast holds as long as fromStringMultimap returns a FactorPAParameters, as the
   * AbstractParameters version does by returning its params argument.
   */
  public static FactorPAParameters getInstance(Multimap<String, String> map) {
    FactorPAParameters params = new FactorPAParameters();
    return (FactorPAParameters) params.fromStringMultimap(map, params);
  }
}
