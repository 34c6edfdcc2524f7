/*
 * Holds one portfolio's figures for one period date of a time series: position values, name
 * counts, predicted risk and beta measures, and the period's realized return split several ways.
 * Every field is a nullable wrapper or reference set only through its setter, so a figure that was
 * never set reads as null rather than zero. Instances compare by value across all 35 fields.
 * hashCode reads every field except the count of assets without a return, and equal objects still
 * hash alike because the hash depends only on fields that equals also checks.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.LocalDate;

/**
 * Mutable and compared by value: changing any field of an instance already stored in a HashSet or
 * used as a HashMap key changes its hash, so that entry can no longer be found. Set every figure
 * before storing the object in such a collection.
 */
public class RATimeSeriesPeriodData {
  
  /**
   * Together with portfolio, this date is the only non-numeric data in the row, and both take part
   * in equals and hashCode exactly like the measures.
   */
  private LocalDate periodDate;
  private String portfolio;
  
  /**
   * Value figures are stored exactly as supplied and none is computed from another, so netValue is
   * not derived from longValue and shortValue here. Each is compared on its own in equals.
   */
  private Double referenceValue;
  private Double longValue;
  private Double shortValue;
  private Double netValue;
  private Double cashValueCurr;
  /**
   * Counts use Integer, so a count that was never set stays null, and equals treats that null as
   * different from a count of 0.
   */
  private Integer totalNamesRejected;
  private Integer totalNames;
  private Integer longNames;
  private Integer shortNames;
  /**
   * Every Double field is compared with Double.equals inside EqualsBuilder. For example, NaN
   * matches NaN, while 0.0 and -0.0 count as different values, so two rows with those zeros are
   * unequal.
   */
  private Double leverage;
  private Double predictedBeta;
  private Double totalPredictRisk;
  private Double totalPredictRiskWithAlpha;
  private Double specificRisk;
  private Double factorRisk;
  private Double benchmarkPredictRisk;
  private Double activePredictBeta;
  private Double activePredictRisk;
  private Double activePredictRiskWithAlpha;
  private Double activeSpecificRisk;
  private Double activeFactorRisk;
  
  /**
   * The only field that equals reads and hashCode skips. Two rows that differ only here get the
   * same hash but are unequal, which the equals/hashCode contract allows.
   */
  private Integer periodNumAssetNoReturn;
  /**
   * The period return and its splits by side, by factor versus specific, and by benchmark, active,
   * overweight and underweight are each kept independently. Nothing checks that the parts add up
   * to periodReturn.
   */
  private Double periodReturn;
  private Double periodLongReturn;
  private Double periodShortReturn;
  private Double periodFactorReturn;
  private Double periodSpecificReturn;
  private Double periodBenchmarkReturn;
  private Double periodActiveReturn;
  private Double periodOverweightReturn;
  private Double periodUnderweightReturn;
  private Double periodActiveFactorReturn;
  private Double periodActiveSpecificReturn;
  
  /**
   * Joda LocalDate is immutable, so handing out the stored date does not let a caller change this
   * row through it.
   */
  public LocalDate getPeriodDate() {
    return periodDate;
  }
  public void setPeriodDate(LocalDate periodDate) {
    this.periodDate = periodDate;
  }
  public String getPortfolio() {
    return portfolio;
  }
  public void setPortfolio(String portfolio) {
    this.portfolio = portfolio;
  }
  public Double getReferenceValue() {
    return referenceValue;
  }
  public void setReferenceValue(Double referenceValue) {
    this.referenceValue = referenceValue;
  }
  public Double getLongValue() {
    return longValue;
  }
  public void setLongValue(Double longValue) {
    this.longValue = longValue;
  }
  public Double getShortValue() {
    return shortValue;
  }
  public void setShortValue(Double shortValue) {
    this.shortValue = shortValue;
  }
  public Double getNetValue() {
    return netValue;
  }
  public void setNetValue(Double netValue) {
    this.netValue = netValue;
  }
  public Double getCashValueCurr() {
    return cashValueCurr;
  }
  public void setCashValueCurr(Double cashValueCurr) {
    this.cashValueCurr = cashValueCurr;
  }
  /**
   * Accessors return the stored wrapper as it is. For example, getTotalNames() + 1 unboxes the
   * result and throws NullPointerException when the count was never set.
   */
  public Integer getTotalNames() {
    return totalNames;
  }
  public void setTotalNames(Integer totalNames) {
    this.totalNames = totalNames;
  }
  public Integer getLongNames() {
    return longNames;
  }
  public void setLongNames(Integer longNames) {
    this.longNames = longNames;
  }
  public Integer getShortNames() {
    return shortNames;
  }
  public void setShortNames(Integer shortNames) {
    this.shortNames = shortNames;
  }
  public Double getLeverage() {
    return leverage;
  }
  public void setLeverage(Double leverage) {
    this.leverage = leverage;
  }
  public Double getPredictedBeta() {
    return predictedBeta;
  }
  public void setPredictedBeta(Double predictedBeta) {
    this.predictedBeta = predictedBeta;
  }
  public Double getTotalPredictRisk() {
    return totalPredictRisk;
  }
  public void setTotalPredictRisk(Double totalPredictRisk) {
    this.totalPredictRisk = totalPredictRisk;
  }
  public Double getTotalPredictRiskWithAlpha() {
    return totalPredictRiskWithAlpha;
  }
  public void setTotalPredictRiskWithAlpha(Double totalPredictRiskWithAlpha) {
    this.totalPredictRiskWithAlpha = totalPredictRiskWithAlpha;
  }
  public Double getSpecificRisk() {
    return specificRisk;
  }
  public void setSpecificRisk(Double specificRisk) {
    this.specificRisk = specificRisk;
  }
  public Double getFactorRisk() {
    return factorRisk;
  }
  public void setFactorRisk(Double factorRisk) {
    this.factorRisk = factorRisk;
  }
  public Double getBenchmarkPredictRisk() {
    return benchmarkPredictRisk;
  }
  public void setBenchmarkPredictRisk(Double benchmarkPredictRisk) {
    this.benchmarkPredictRisk = benchmarkPredictRisk;
  }
  public Double getActivePredictBeta() {
    return activePredictBeta;
  }
  public void setActivePredictBeta(Double activePredictBeta) {
    this.activePredictBeta = activePredictBeta;
  }
  public Double getActivePredictRisk() {
    return activePredictRisk;
  }
  public void setActivePredictRisk(Double activePredictRisk) {
    this.activePredictRisk = activePredictRisk;
  }
  public Double getActivePredictRiskWithAlpha() {
    return activePredictRiskWithAlpha;
  }
  public void setActivePredictRiskWithAlpha(Double activePredictRiskWithAlpha) {
    this.activePredictRiskWithAlpha = activePredictRiskWithAlpha;
  }
  public Double getPeriodReturn() {
    return periodReturn;
  }
  public void setPeriodReturn(Double periodReturn) {
    this.periodReturn = periodReturn;
  }
  public Double getPeriodLongReturn() {
    return periodLongReturn;
  }
  public void setPeriodLongReturn(Double periodLongReturn) {
    this.periodLongReturn = periodLongReturn;
  }
  public Double getPeriodShortReturn() {
    return periodShortReturn;
  }
  public void setPeriodShortReturn(Double periodShortReturn) {
    this.periodShortReturn = periodShortReturn;
  }
  public Double getPeriodFactorReturn() {
    return periodFactorReturn;
  }
  public void setPeriodFactorReturn(Double periodFactorReturn) {
    this.periodFactorReturn = periodFactorReturn;
  }
  public Double getPeriodSpecificReturn() {
    return periodSpecificReturn;
  }
  public void setPeriodSpecificReturn(Double periodSpecificReturn) {
    this.periodSpecificReturn = periodSpecificReturn;
  }
  public Double getPeriodOverweightReturn() {
    return periodOverweightReturn;
  }
  public void setPeriodOverweightReturn(Double periodOverweightReturn) {
    this.periodOverweightReturn = periodOverweightReturn;
  }
  public Double getPeriodUnderweightReturn() {
    return periodUnderweightReturn;
  }
  public void setPeriodUnderweightReturn(Double periodUnderweightReturn) {
    this.periodUnderweightReturn = periodUnderweightReturn;
  }
  @Override
  public int hashCode() {

    // HashCodeBuilder starts from 17. For each appended field it multiplies the running total by
    // 37 and adds that field's hash, and a null adds nothing, so a single null field gives 17 * 37
    // = 629. Because the result depends on order, a new field has to be appended here and compared
    // in equals at the same time.
    HashCodeBuilder builder = new HashCodeBuilder();
    builder.append(this.periodDate);
    builder.append(this.portfolio);
    builder.append(this.referenceValue);
    builder.append(this.longValue);
    builder.append(this.shortValue);
    builder.append(this.netValue);
    builder.append(this.cashValueCurr);
    builder.append(this.totalNamesRejected);
    builder.append(this.totalNames);
    builder.append(this.longNames);
    builder.append(this.shortNames);
    builder.append(this.leverage);
    builder.append(this.predictedBeta);
    builder.append(this.totalPredictRisk);
    builder.append(this.totalPredictRiskWithAlpha);
    builder.append(this.specificRisk);
    builder.append(this.factorRisk);
    builder.append(this.benchmarkPredictRisk);
    builder.append(this.activePredictBeta);
    builder.append(this.activePredictRisk);
    builder.append(this.activePredictRiskWithAlpha);
    builder.append(this.activeSpecificRisk);
    builder.append(this.activeFactorRisk);
    builder.append(this.periodReturn);
    builder.append(this.periodLongReturn);
    builder.append(this.periodShortReturn);
    builder.append(this.periodFactorReturn);
    builder.append(this.periodSpecificReturn);
    builder.append(this.periodBenchmarkReturn);
    builder.append(this.periodActiveReturn);
    builder.append(this.periodOverweightReturn);
    builder.append(this.periodUnderweightReturn);
    builder.append(this.periodActiveFactorReturn);
    builder.append(this.periodActiveSpecificReturn);

    return builder.toHashCode();
  }
  @Override
  public boolean equals(Object obj) {

    // Comparing the same reference returns at once, before any field comparison.
    if (this == obj)
      return true;

    if (obj == null)
      return false;

    // The check needs the exact same class rather than instanceof, so an instance of a subclass is
    // never equal to an instance of this class, and equals stays symmetric.
    if (getClass() != obj.getClass())
      return false;

    RATimeSeriesPeriodData other = (RATimeSeriesPeriodData) obj;

    // After one pair differs, EqualsBuilder skips the remaining comparisons. For each pair, two
    // nulls are equal, one null is unequal, and otherwise the left value's equals method decides.
    EqualsBuilder equalsBuilder = new EqualsBuilder();

    equalsBuilder.append(this.periodDate, other.periodDate);
    equalsBuilder.append(this.portfolio, other.portfolio);
    equalsBuilder.append(this.referenceValue, other.referenceValue);
    equalsBuilder.append(this.longValue, other.longValue);
    equalsBuilder.append(this.shortValue, other.shortValue);
    equalsBuilder.append(this.netValue, other.netValue);
    equalsBuilder.append(this.cashValueCurr, other.cashValueCurr);
    equalsBuilder.append(this.totalNamesRejected, other.totalNamesRejected);
    equalsBuilder.append(this.totalNames, other.totalNames);
    equalsBuilder.append(this.longNames, other.longNames);
    equalsBuilder.append(this.shortNames, other.shortNames);
    equalsBuilder.append(this.leverage, other.leverage);
    equalsBuilder.append(this.predictedBeta, other.predictedBeta);
    equalsBuilder.append(this.totalPredictRisk, other.totalPredictRisk);
    equalsBuilder.append(this.totalPredictRiskWithAlpha, other.totalPredictRiskWithAlpha);
    equalsBuilder.append(this.specificRisk, other.specificRisk);
    equalsBuilder.append(this.factorRisk, other.factorRisk);
    equalsBuilder.append(this.benchmarkPredictRisk, other.benchmarkPredictRisk);
    equalsBuilder.append(this.activePredictBeta, other.activePredictBeta);
    equalsBuilder.append(this.activePredictRisk, other.activePredictRisk);
    equalsBuilder.append(this.activePredictRiskWithAlpha, other.activePredictRiskWithAlpha);
    equalsBuilder.append(this.activeSpecificRisk, other.activeSpecificRisk);
    equalsBuilder.append(this.activeFactorRisk, other.activeFactorRisk);
    // Compared here even though hashCode leaves it out. This is allowed because rows that are
    // equal still agree on every field that is hashed.
    equalsBuilder.append(this.periodNumAssetNoReturn, other.periodNumAssetNoReturn);
    equalsBuilder.append(this.periodReturn, other.periodReturn);
    equalsBuilder.append(this.periodLongReturn, other.periodLongReturn);
    equalsBuilder.append(this.periodShortReturn, other.periodShortReturn);
    equalsBuilder.append(this.periodFactorReturn, other.periodFactorReturn);
    equalsBuilder.append(this.periodSpecificReturn, other.periodSpecificReturn);
    equalsBuilder.append(this.periodBenchmarkReturn, other.periodBenchmarkReturn);
    equalsBuilder.append(this.periodActiveReturn, other.periodActiveReturn);
    equalsBuilder.append(this.periodOverweightReturn, other.periodOverweightReturn);
    equalsBuilder.append(this.periodUnderweightReturn, other.periodUnderweightReturn);
    equalsBuilder.append(this.periodActiveFactorReturn, other.periodActiveFactorReturn);
    equalsBuilder.append(this.periodActiveSpecificReturn, other.periodActiveSpecificReturn);

    return equalsBuilder.isEquals();
  }
  /**
   * These accessors come after equals, but their fields are handled in hashCode and equals like
   * the ones above, apart from the asset-without-return count described earlier.
   */
  public Integer getTotalNamesRejected() {
    return totalNamesRejected;
  }
  public void setTotalNamesRejected(Integer totalNamesRejected) {
    this.totalNamesRejected = totalNamesRejected;
  }
  public Double getActiveSpecificRisk() {
    return activeSpecificRisk;
  }
  public void setActiveSpecificRisk(Double activeSpecificRisk) {
    this.activeSpecificRisk = activeSpecificRisk;
  }
  public Double getActiveFactorRisk() {
    return activeFactorRisk;
  }
  public void setActiveFactorRisk(Double activeFactorRisk) {
    this.activeFactorRisk = activeFactorRisk;
  }
  public Integer getPeriodNumAssetNoReturn() {
    return periodNumAssetNoReturn;
  }
  public void setPeriodNumAssetNoReturn(Integer periodNumAssetNoReturn) {
    this.periodNumAssetNoReturn = periodNumAssetNoReturn;
  }
  public Double getPeriodBenchmarkReturn() {
    return periodBenchmarkReturn;
  }
  public void setPeriodBenchmarkReturn(Double periodBenchmarkReturn) {
    this.periodBenchmarkReturn = periodBenchmarkReturn;
  }
  public Double getPeriodActiveReturn() {
    return periodActiveReturn;
  }
  public void setPeriodActiveReturn(Double periodActiveReturn) {
    this.periodActiveReturn = periodActiveReturn;
  }
  public Double getPeriodActiveFactorReturn() {
    return periodActiveFactorReturn;
  }
  public void setPeriodActiveFactorReturn(Double periodActiveFactorReturn) {
    this.periodActiveFactorReturn = periodActiveFactorReturn;
  }
  public Double getPeriodActiveSpecificReturn() {
    return periodActiveSpecificReturn;
  }
  public void setPeriodActiveSpecificReturn(Double periodActiveSpecificReturn) {
    this.periodActiveSpecificReturn = periodActiveSpecificReturn;
  }
  
  
}
