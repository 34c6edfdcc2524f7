/*
 * Holds the settings of a returns-based attribution job: classification names, a list of
 * classification levels and three flags for currency effect, interaction effect and separate
 * long/short results. Flag setters map null to a default, so the flags never read as null.
 * getInstance fills a fresh object from a string multimap.
 */
package com.teltavo.attribution.jobs;

import com.google.common.collect.Lists;
import com.google.common.collect.Multimap;

import java.util.List;

public class ReturnsPAParameters extends AbstractParameters {

  /**
   * Task key that ReturnsPAJob uses to store its writer's new classification name; the text
   * matches the attributionClassificationId field name.
   */
  public static final String PA_CLASSIFICATION_SCHEME = "attributionClassificationId";
  
  private Boolean reportCurrencyEffect = false;

  private Boolean includeInteractionEffect = true;
  private Boolean separateLongShort = false;
  private String  attributionClassificationId;
  private String mainAssetClassificationName;
  private List<String> classificationLevels = Lists.newArrayList();
  

  
  public  String getAttributionClassificationId() {
    return attributionClassificationId;
  }

  public  void setAttributionClassificationId(String attributionClassificationId) {
    this.attributionClassificationId = attributionClassificationId;
  }
  
  public  Boolean getSeparateLongShort() {
    return separateLongShort;
  }

  public  void setSeparateLongShort(Boolean separateLongShort) {
    if(separateLongShort==null) {
      this.separateLongShort = false;
    } else {
      this.separateLongShort = separateLongShort;
    }
    
  }
  public Boolean isIncludeInteractionEffect() {
    
    return includeInteractionEffect;
  }
  
  /**
   * Null restores true here, unlike the long/short and currency-effect setters, which fall back to
   * false.
   */
  public void setIncludeInteractionEffect(Boolean includeInteractionEffect) {
    
    if(includeInteractionEffect==null) {
      this.includeInteractionEffect = true;
    } else {
      this.includeInteractionEffect = includeInteractionEffect;
    }
  }

  public  Boolean isReportCurrencyEffect() {
    return reportCurrencyEffect;
  }
  public  void setReportCurrencyEffect(Boolean reportCurrencyEffect) {
    if(reportCurrencyEffect==null) {
      this.reportCurrencyEffect = false;
    } else {
      this.reportCurrencyEffect = reportCurrencyEffect;
    }
    
  }
  
  /**
   * Returns the stored list itself, and the setter keeps the caller's list, so changes on either
   * side show in the parameters; the setter also accepts null, which ReturnsPAJob rejects at
   * construction.
   */
  public final List<String> getClassificationLevels() {
    return classificationLevels;
  }
  public final void setClassificationLevels(List<String> levels) {
    this.classificationLevels = levels;
  }

  public  String getMainAssetClassificationName() {
    return mainAssetClassificationName;
  }

  public  void setMainAssetClassificationName(String mainAssetClassificationId) {
    this.mainAssetClassificationName = mainAssetClassificationId;
  }

  public  static ReturnsPAParameters getInstance(Multimap<String, String> map) {
    ReturnsPAParameters params = new ReturnsPAParameters();
    return (ReturnsPAParameters)params.fromStringMultimap(map, params);
  }
}
