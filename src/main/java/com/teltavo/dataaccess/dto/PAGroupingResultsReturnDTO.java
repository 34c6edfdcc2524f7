/*
 * Carries one row of classification-level attribution results on top of what ReportTenLevelsDTO
 * supplies: portfolio and benchmark weight, return and contribution, and active weight. It also
 * holds ten classification node names, each with an allocation effect at the same level, plus
 * selection, interaction and total effects and begin and end weights. Every Double setter routes
 * its argument through Utils.toNullIfNanOrInfinite and stores that helper's result, while the
 * Integer id and the String names are stored untouched. Getters only read fields, so no call order
 * is needed, and unset fields read as null.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Classification active return linked information return object
 *
 */

public class PAGroupingResultsReturnDTO extends ReportTenLevelsDTO {
	
	/**
	 * Boxed Integer, so the id stays null until setReportDataId is called, and the setter does no
	 * validation on it.
	 */
	private Integer reportDataId;
	/**
	 * Portfolio-side figures. Like every Double field here, each holds null until set and
	 * afterwards holds whatever Utils.toNullIfNanOrInfinite returned for the argument.
	 */
	private Double portfolioWeight;
	private Double portfolioReturn;
	private Double portfolioContrib;
	private Double benchmarkWeight;
	private Double benchmarkReturn;
	private Double benchmarkContrib;
	private Double activeWeight;	
	
	/**
	 * Node names are plain strings at indexes 1 to 10. The setters store them exactly as passed,
	 * null or empty included, and nothing here checks that level n is filled before level n+1.
	 */
	private String classificationNode1Name;
	private String classificationNode2Name;
	private String classificationNode3Name;
	private String classificationNode4Name;
	private String classificationNode5Name;
	private String classificationNode6Name;
	private String classificationNode7Name;
	private String classificationNode8Name;
	private String classificationNode9Name;
	private String classificationNode10Name;
	
	/**
	 * Allocation effect n goes with classificationNode{n}Name only by sharing the same index; this
	 * class keeps no link between the two.
	 */
	private Double allocationEffect1;
	private Double allocationEffect2;
	private Double allocationEffect3;
	private Double allocationEffect4;
	private Double allocationEffect5;
	private Double allocationEffect6;
	private Double allocationEffect7;
	private Double allocationEffect8;
	private Double allocationEffect9;
	private Double allocationEffect10;
	
	/**
	 * These three effects are stored independently. totalEffect is not computed here from the
	 * allocation, selection and interaction values, so a getter returns whatever the caller last
	 * set, after filtering.
	 */
	private Double selectionEffect;
	private Double interactionEffect;
	private Double totalEffect;	
	/**
	 * Begin and end weights pass through the same helper as the other Double fields.
	 */
	private Double beginWeight;
	private Double endWeight;
	
	public Integer getReportDataId() {
		return reportDataId;
	}
	public void setReportDataId(Integer reportDataId) {
		this.reportDataId = reportDataId;
	}

	public Double getPortfolioWeight() {
		return portfolioWeight;
	}

	/**
	 * Stores the helper's return value, not the argument itself, so a later getPortfolioWeight may
	 * differ from what was passed. The same holds for each Double setter below.
	 */
	public void setPortfolioWeight(Double portfolioWeight) {
		this.portfolioWeight = Utils.toNullIfNanOrInfinite(portfolioWeight);
	}

	public Double getPortfolioReturn() {
		return portfolioReturn;
	}

	public void setPortfolioReturn(Double portfolioReturn) {
		this.portfolioReturn = Utils.toNullIfNanOrInfinite(portfolioReturn);
	}

	public Double getPortfolioContrib() {
		return portfolioContrib;
	}

	public void setPortfolioContrib(Double portfolioContrib) {
		this.portfolioContrib = Utils.toNullIfNanOrInfinite(portfolioContrib);
	}

	public Double getBenchmarkWeight() {
		return benchmarkWeight;
	}

	public void setBenchmarkWeight(Double benchmarkWeight) {
		this.benchmarkWeight = Utils.toNullIfNanOrInfinite(benchmarkWeight);
	}

	public Double getBenchmarkReturn() {
		return benchmarkReturn;
	}

	public void setBenchmarkReturn(Double benchmarkReturn) {
		this.benchmarkReturn = Utils.toNullIfNanOrInfinite(benchmarkReturn);
	}

	public Double getBenchmarkContrib() {
		return benchmarkContrib;
	}

	public void setBenchmarkContrib(Double benchmarkContrib) {
		this.benchmarkContrib = Utils.toNullIfNanOrInfinite(benchmarkContrib);
	}

	public Double getActiveWeight() {
		return activeWeight;
	}

	public void setActiveWeight(Double activeWeight) {
		this.activeWeight = Utils.toNullIfNanOrInfinite(activeWeight);
	}

	public Double getSelectionEffect() {
		return selectionEffect;
	}

	public void setSelectionEffect(Double selectionEffect) {
		this.selectionEffect = Utils.toNullIfNanOrInfinite(selectionEffect);
	}

	public Double getInteractionEffect() {
		return interactionEffect;
	}

	public void setInteractionEffect(Double interactionEffect) {
		this.interactionEffect = Utils.toNullIfNanOrInfinite(interactionEffect);
	}

	public Double getTotalEffect() {
		return totalEffect;
	}

	public void setTotalEffect(Double totalEffect) {
		this.totalEffect = Utils.toNullIfNanOrInfinite(totalEffect);
	}
	
	public Double getBeginWeight() {
		return beginWeight;
	}
	
	public void setBeginWeight(Double beginWeight) {
		this.beginWeight = Utils.toNullIfNanOrInfinite(beginWeight);
	}
	
	public Double getEndWeight() {
		return endWeight;
	}
	
	public void setEndWeight(Double endWeight) {
		this.endWeight = Utils.toNullIfNanOrInfinite(endWeight);
	}	

	/**
	 * From here to the end of the class the accessors are not in index order; this setter for node
	 * 3, for example, comes well before its getter. Each of the ten names and ten allocation
	 * effects still has exactly one getter and one setter.
	 */
	public void setClassificationNode3Name(String classificationNode3Name) {
		this.classificationNode3Name = classificationNode3Name;
	}

	public String getClassificationNode4Name() {
		return classificationNode4Name;
	}

	public void setClassificationNode4Name(String classificationNode4Name) {
		this.classificationNode4Name = classificationNode4Name;
	}

	public String getClassificationNode5Name() {
		return classificationNode5Name;
	}

	public void setClassificationNode5Name(String classificationNode5Name) {
		this.classificationNode5Name = classificationNode5Name;
	}

	public String getClassificationNode6Name() {
		return classificationNode6Name;
	}

	public void setClassificationNode6Name(String classificationNode6Name) {
		this.classificationNode6Name = classificationNode6Name;
	}

	public String getClassificationNode7Name() {
		return classificationNode7Name;
	}

	public String getClassificationNode1Name() {
		return classificationNode1Name;
	}

	public void setClassificationNode1Name(String classificationNode1Name) {
		this.classificationNode1Name = classificationNode1Name;
	}

	public String getClassificationNode2Name() {
		return classificationNode2Name;
	}

	public void setClassificationNode2Name(String classificationNode2Name) {
		this.classificationNode2Name = classificationNode2Name;
	}

	public String getClassificationNode3Name() {
		return classificationNode3Name;
	}
	
	/**
	 * Allocation-effect setters use the same Utils.toNullIfNanOrInfinite call as the weight and
	 * return setters, unlike the node-name setters, which filter nothing.
	 */
	public void setAllocationEffect3(Double allocationEffect3) {
		this.allocationEffect3 = Utils.toNullIfNanOrInfinite(allocationEffect3);
	}

	public Double getAllocationEffect4() {
		return allocationEffect4;
	}

	public void setAllocationEffect4(Double allocationEffect4) {
		this.allocationEffect4 = Utils.toNullIfNanOrInfinite(allocationEffect4);
	}

	public Double getAllocationEffect5() {
		return allocationEffect5;
	}

	public void setAllocationEffect5(Double allocationEffect5) {
		this.allocationEffect5 = Utils.toNullIfNanOrInfinite(allocationEffect5);
	}

	public Double getAllocationEffect6() {
		return allocationEffect6;
	}

	public void setAllocationEffect6(Double allocationEffect6) {
		this.allocationEffect6 = Utils.toNullIfNanOrInfinite(allocationEffect6);
	}
	
	public Double getAllocationEffect7() {
		return allocationEffect7;
	}

	
	
	public void setAllocationEffect7(Double allocationEffect7) {
		this.allocationEffect7 = Utils.toNullIfNanOrInfinite(allocationEffect7);
	}

	public Double getAllocationEffect8() {
		return allocationEffect8;
	}

	public void setAllocationEffect8(Double allocationEffect8) {
		this.allocationEffect8 = Utils.toNullIfNanOrInfinite(allocationEffect8);
	}
	
	public void setClassificationNode7Name(String classificationNode7Name) {
		this.classificationNode7Name = classificationNode7Name;
	}

	public String getClassificationNode8Name() {
		return classificationNode8Name;
	}

	public void setClassificationNode8Name(String classificationNode8Name) {
		this.classificationNode8Name = classificationNode8Name;
	}

	public String getClassificationNode9Name() {
		return classificationNode9Name;
	}

	public void setClassificationNode9Name(String classificationNode9Name) {
		this.classificationNode9Name = classificationNode9Name;
	}

	public String getClassificationNode10Name() {
		return classificationNode10Name;
	}

	public void setClassificationNode10Name(String classificationNode10Name) {
		this.classificationNode10Name = classificationNode10Name;
	}

	public Double getAllocationEffect1() {
		return allocationEffect1;
	}

	public void setAllocationEffect1(Double allocationEffect1) {
		this.allocationEffect1 = Utils.toNullIfNanOrInfinite(allocationEffect1);
	}

	public Double getAllocationEffect2() {
		return allocationEffect2;
	}

	public void setAllocationEffect2(Double allocationEffect2) {
		this.allocationEffect2 = Utils.toNullIfNanOrInfinite(allocationEffect2);
	}

	public Double getAllocationEffect3() {
		return allocationEffect3;
	}

	/**
	 * Levels 9 and 10 come after the level 3 getter and complete the allocation accessors that
	 * begin near setAllocationEffect3.
	 */
	public Double getAllocationEffect9() {
		return allocationEffect9;
	}

	public void setAllocationEffect9(Double allocationEffect9) {
		this.allocationEffect9 = Utils.toNullIfNanOrInfinite(allocationEffect9);
	}

	public Double getAllocationEffect10() {
		return allocationEffect10;
	}

	/**
	 * Uses the same helper as the other nine allocation-effect setters, so all ten levels treat
	 * their input identically.
	 */
	public void setAllocationEffect10(Double allocationEffect10) {
		this.allocationEffect10 = Utils.toNullIfNanOrInfinite(allocationEffect10);
	}

		
}
