/*
 * Holds the settings for one TeltavoDataImporter run: a data path and an entity name list for each
 * data type, plus the catch-up flag and last imported file timestamp that drive the catch-up
 * filter. It also holds the risk model encryption type name, while the date comes from
 * AbstractTeltavoDataImporterParameters. Instances are filled either through the setters or from a
 * string multimap via getInstance.
 */
package com.teltavo.datapump.importer.derby.command.chain;

import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.datapump.importer.derby.command.AbstractTeltavoDataImporterParameters;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Multimap;

import java.util.Collections;
import java.util.List;

/**
 * Settings for TeltavoDataImporter. Each data type needs a non-blank path, and every type except
 * country also needs a non-empty name list. Otherwise the importer skips that type. catchUp
 * defaults to false and latestFileTimestamp to 0.
 */
public class TeltavoDataImporterParameters extends AbstractTeltavoDataImporterParameters {
  private boolean catchUp;
  /**
   * Defaults to the name of EncryptionType.HIDE_VALUE. The importer passes it unchanged to the
   * factor risk model command.
   */
  private String riskModelEncryptionType = EncryptionType.HIDE_VALUE.getName();
  /**
   * Passed to CatchUpFilterUtil.includeFile as the reference timestamp for every entity the
   * importer checks.
   */
  private long latestFileTimestamp;
  private String masterDataPath;
  private String riskModelDataPath;
  private String benchmarkDataPath;
  private String classificationDataPath;
  private String compositeRegionDataPath;
  private String countryDataPath;
  private List<String> riskModelNames;
  private List<String> benchmarkFamilyNames;
  private List<String> classificationNames;
  private List<String> compositeRegionNames;
  
  /**
   * Hands a fresh instance to the inherited fromStringMultimap and casts the result. That method
   * must therefore return a TeltavoDataImporterParameters, or the cast throws ClassCastException.
   */
  public static TeltavoDataImporterParameters getInstance(final Multimap<String, String> map) {
    TeltavoDataImporterParameters params = new TeltavoDataImporterParameters();
    return (TeltavoDataImporterParameters) params.fromStringMultimap(map, params);
  }

  public boolean isCatchUp() {
    return catchUp;
  }

  public void setCatchUp(boolean catchUp) {
    this.catchUp = catchUp;
  }

  public String getCountryDataPath() {
    return countryDataPath;
  }

  public void setcountryDataPath(String countryDataPath) {
    this.countryDataPath = countryDataPath;
  }
  
  public long getLatestFileTimestamp() {
    return latestFileTimestamp;
  }

  public void setLatestFileTimestamp(long latestFileTimestamp) {
    this.latestFileTimestamp = latestFileTimestamp;
  }

  public String getBenchmarkDataPath() {
    return benchmarkDataPath;
  }

  public void setBenchmarkDataPath(String benchmarkDataPath) {
    this.benchmarkDataPath = benchmarkDataPath;
  }

  /**
   * Never returns null. An unset list reads as empty, which makes the importer skip benchmarks. A
   * set list comes back as an immutable copy, so callers cannot change the stored list through it,
   * and later setter calls do not affect copies already handed out. ImmutableList.copyOf throws
   * NullPointerException if the list holds a null.
   */
  public List<String> getBenchmarkFamilyNames() {
    if(benchmarkFamilyNames == null)
      return Collections.emptyList();
    return ImmutableList.copyOf(benchmarkFamilyNames);
  }

  public void setBenchmarkFamilyNames(List<String> benchmarkFamilyNames) {
    this.benchmarkFamilyNames = benchmarkFamilyNames;
  }

  public String getClassificationDataPath() {
    return classificationDataPath;
  }

  public void setClassificationDataPath(String classificationDataPath) {
    this.classificationDataPath = classificationDataPath;
  }

  public String getMasterDataPath() {
    return masterDataPath;
  }

  public void setMasterDataPath(String masterDataPath) {
    this.masterDataPath = masterDataPath;
  }

  public String getRiskModelDataPath() {
    return riskModelDataPath;
  }

  public void setRiskModelDataPath(String riskModelDataPath) {
    this.riskModelDataPath = riskModelDataPath;
  }

  /**
   * Same empty-or-copy rule as the benchmark names. This one list feeds three importers: master,
   * master corporate action and factor risk model.
   */
  public List<String> getRiskModelNames() {
    if(riskModelNames == null)
      return Collections.emptyList();
    return ImmutableList.copyOf(riskModelNames);
  }

  public void setRiskModelNames(List<String> riskModelNames) {
    this.riskModelNames = riskModelNames;
  }

  public List<String> getClassificationNames() {
    if(classificationNames == null)
      return Collections.emptyList();
    return ImmutableList.copyOf(classificationNames);
  }

  public void setClassificationNames(List<String> classificationNames) {
    this.classificationNames = classificationNames;
  }

  public void setCompositeRegionDataPath(String compositeRegionDataPath) {
    this.compositeRegionDataPath = compositeRegionDataPath;
  }

  public String getCompositeRegionDataPath() {
    return compositeRegionDataPath;
  }

  public void setCompositeRegionNames(List<String> compositeRegionNames) {
    this.compositeRegionNames = compositeRegionNames;
  }

  public List<String> getCompositeRegionNames() {
    if(compositeRegionNames == null)
      return Collections.emptyList();
    return ImmutableList.copyOf(compositeRegionNames);
  }
  
  public String getRiskModelEncryptionType() {
    return riskModelEncryptionType;
  }
  
  public void setRiskModelEncryptionType(String riskModelEncryptionType) {
    this.riskModelEncryptionType = riskModelEncryptionType;
  }
}
