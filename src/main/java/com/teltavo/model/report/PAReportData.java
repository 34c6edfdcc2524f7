/*
 * Aggregates one PA report: an int id, a Joda DateTime and twelve section objects such as
 * PAPortfolioResults, each held by reference through plain accessors. equals and hashCode combine
 * all of these plus the parameters field inherited from AbstractReportData. They delegate to each
 * section's own equals and hashCode, so report equality reaches as deep as those section classes
 * compare.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.joda.time.DateTime;

/**
 * This class represents the PA report data.
 *
 */
public class PAReportData extends AbstractReportData {

	/**
	 * A primitive int, so an id that was never set reads as 0 and takes part in equality like any
	 * other value.
	 */
	private int reportId;
	/**
	 * Compared with Joda's DateTime.equals, which checks the chronology and zone as well as the
	 * instant. Two reports stamped with the same instant in different zones are therefore unequal.
	 */
	private DateTime reportDateTime;	
	/**
	 * Any section reference may stay null. The builders treat two nulls as equal and never
	 * dereference them.
	 */
	private PAAssetContributionFactor paAssetContributionFactor;
	private PASubperiodResultsFactor paSubperiodResultsFactor;
	private PASubperiodResultsReturn paSubperiodResultsReturn;
	private PAPortfolioResults paPortfolioResults;
	private PAPortResultsDecompFactor paPortResultsDecompFactor;
	private PAAssetDetailsReturn paAssetDetailsReturn;
	private PAGroupingResultsFactor paGroupingResultsFactor;
	private PAGroupingResultsReturn paGroupingResultsReturn;
	private PAFactorStatsFactor paFactorStatsFactor;
	private PAClassifLinkedInfoReturn paClassifLinkedInfoReturn;
	private PAPortfolioSummaryReturns paPortfolioSummaryReturns;
	private PAPortfolioSummaryFactor paPortfolioSummaryFactor;
	

	/**
	 * Setters store the caller's object without copying. Later changes made through the caller's
	 * reference alter this report's equality and hash, which matters if the report sits in a
	 * hashed collection.
	 */
	public PAPortfolioSummaryReturns getPaPortfolioSummaryReturns() {
		return paPortfolioSummaryReturns;
	}

	public void setPaPortfolioSummaryReturns(
			PAPortfolioSummaryReturns paPortfolioSummaryReturns) {
		this.paPortfolioSummaryReturns = paPortfolioSummaryReturns;
	}

	public PAPortfolioSummaryFactor getPaPortfolioSummaryFactor() {
		return paPortfolioSummaryFactor;
	}

	public void setPaPortfolioSummaryFactor(
			PAPortfolioSummaryFactor paPortfolioSummaryFactor) {
		this.paPortfolioSummaryFactor = paPortfolioSummaryFactor;
	}

	/**
	 * Gets the report id.
	 * 
	 * @return int the report id
	 */
	public int getReportId() {
		return reportId;
	}

	/**
	 * Sets a report id.
	 * 
	 * @param reportId the report id
	 */
	public void setReportId(int reportId) {
		this.reportId = reportId;
	}

	public DateTime getReportDateTime() {
		return reportDateTime;
	}

	public void setReportDateTime(DateTime reportDateTime) {
		this.reportDateTime = reportDateTime;
	}

	public PAAssetContributionFactor getPaAssetContributionFactor() {
		return paAssetContributionFactor;
	}

	public void setPaAssetContributionFactor(PAAssetContributionFactor paAssetContributionFactor) {
		this.paAssetContributionFactor = paAssetContributionFactor;
	}

	public PASubperiodResultsFactor getPaSubperiodResultsFactor() {
		return paSubperiodResultsFactor;
	}

	public void setPaSubperiodResultsFactor(PASubperiodResultsFactor paSubperiodResultsFactor) {
		this.paSubperiodResultsFactor = paSubperiodResultsFactor;
	}

	public PAPortfolioResults getPaPortfolioResults() {
		return paPortfolioResults;
	}

	public void setPaPortfolioResults(PAPortfolioResults paPortfolioResults) {
		this.paPortfolioResults = paPortfolioResults;
	}

	public PAPortResultsDecompFactor getPaPortResultsDecompFactor() {
		return paPortResultsDecompFactor;
	}

	public void setPaPortResultsDecompFactor(PAPortResultsDecompFactor paPortResultsDecompFactor) {
		this.paPortResultsDecompFactor = paPortResultsDecompFactor;
	}

	public PASubperiodResultsReturn getPaSubperiodResultsReturn() {
		return paSubperiodResultsReturn;
	}

	public void setPaSubperiodResultsReturn(PASubperiodResultsReturn paSubperiodResultsReturn) {
		this.paSubperiodResultsReturn = paSubperiodResultsReturn;
	}

	public PAAssetDetailsReturn getPaAssetDetailsReturn() {
		return paAssetDetailsReturn;
	}

	public void setPaAssetDetailsReturn(PAAssetDetailsReturn paAssetDetailsReturn) {
		this.paAssetDetailsReturn = paAssetDetailsReturn;
	}

	public PAGroupingResultsFactor getPaGroupingResultsFactor() {
		return paGroupingResultsFactor;
	}

	public void setPaGroupingResultsFactor(PAGroupingResultsFactor paGroupingResultsFactor) {
		this.paGroupingResultsFactor = paGroupingResultsFactor;
	}

	public PAGroupingResultsReturn getPaGroupingResultsReturn() {
		return paGroupingResultsReturn;
	}

	public void setPaGroupingResultsReturn(PAGroupingResultsReturn paGroupingResultsReturn) {
		this.paGroupingResultsReturn = paGroupingResultsReturn;
	}

	public PAFactorStatsFactor getPaFactorStatsFactor() {
		return paFactorStatsFactor;
	}

	public void setPaFactorStatsFactor(PAFactorStatsFactor paFactorStatsFactor) {
		this.paFactorStatsFactor = paFactorStatsFactor;
	}

	public PAClassifLinkedInfoReturn getPaClassifLinkedInfoReturn() {
		return paClassifLinkedInfoReturn;
	}

	public void setPaClassifLinkedInfoReturn(PAClassifLinkedInfoReturn paClassifLinkedInfoReturn) {
		this.paClassifLinkedInfoReturn = paClassifLinkedInfoReturn;
	}

	/**
	 * Returns a hash code value for this object.
	 * 
	 * @return a hash code value for this object.
	 */
	@Override
	public int hashCode() {
		// Fields are appended in reverse declaration order. That only changes the resulting
		// number; it stays consistent with equals because exactly the same fields are used in both
		// methods.
		HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
		hashCodeBuilder.append(this.paPortfolioSummaryFactor);
		hashCodeBuilder.append(this.paPortfolioSummaryReturns);
		hashCodeBuilder.append(this.paClassifLinkedInfoReturn);
		hashCodeBuilder.append(this.paFactorStatsFactor);
		hashCodeBuilder.append(this.paGroupingResultsReturn);
		hashCodeBuilder.append(this.paGroupingResultsFactor);
		hashCodeBuilder.append(this.paAssetDetailsReturn);
		hashCodeBuilder.append(this.paSubperiodResultsReturn);
		hashCodeBuilder.append(this.paPortResultsDecompFactor);
		hashCodeBuilder.append(this.paPortfolioResults);
		hashCodeBuilder.append(this.paSubperiodResultsFactor);
		hashCodeBuilder.append(this.paAssetContributionFactor);
		// parameters is inherited from AbstractReportData and is hashed here and compared in
		// equals. Two reports that differ only in parameters are therefore unequal and usually
		// hash differently.
		hashCodeBuilder.append(this.parameters);
		hashCodeBuilder.append(this.reportDateTime);
		// reportId goes through the int overload, so no boxing or null handling is involved.
		hashCodeBuilder.append(this.reportId);
		return hashCodeBuilder.toHashCode();
	}

	/**
	 * Compares the specified object with this object.
	 * 
	 * @param obj the object to compare
	 * @return a boolean value indicating whether the specified object is equal to
	 *         this object
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// An exact class match keeps equals symmetric with any subclass. Fields added by a
		// subclass are not compared.
		if (getClass() != obj.getClass())
			return false;

		final PAReportData other = (PAReportData) obj;

		// Each append delegates to the section's equals. For paPortfolioResults that means its
		// full thirty-four-field comparison, and the builder skips the remaining checks after the
		// first mismatch.
		EqualsBuilder equalsBuilder = new EqualsBuilder();
		equalsBuilder.append(this.paPortfolioSummaryFactor, other.paPortfolioSummaryFactor);
		equalsBuilder.append(this.paPortfolioSummaryReturns, other.paPortfolioSummaryReturns);
		equalsBuilder.append(this.paClassifLinkedInfoReturn, other.paClassifLinkedInfoReturn);
		equalsBuilder.append(this.paFactorStatsFactor, other.paFactorStatsFactor);
		equalsBuilder.append(this.paGroupingResultsReturn, other.paGroupingResultsReturn);
		equalsBuilder.append(this.paGroupingResultsFactor, other.paGroupingResultsFactor);
		equalsBuilder.append(this.paAssetDetailsReturn, other.paAssetDetailsReturn);
		equalsBuilder.append(this.paSubperiodResultsReturn, other.paSubperiodResultsReturn);
		equalsBuilder.append(this.paPortResultsDecompFactor, other.paPortResultsDecompFactor);
		equalsBuilder.append(this.paPortfolioResults, other.paPortfolioResults);
		equalsBuilder.append(this.paSubperiodResultsFactor, other.paSubperiodResultsFactor);
		equalsBuilder.append(this.paAssetContributionFactor, other.paAssetContributionFactor);
		equalsBuilder.append(this.parameters, other.parameters);
		equalsBuilder.append(this.reportDateTime, other.reportDateTime);
		equalsBuilder.append(this.reportId, other.reportId);
		return equalsBuilder.isEquals();
	}

}
