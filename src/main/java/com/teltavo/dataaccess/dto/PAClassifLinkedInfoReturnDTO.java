package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.util.Utils;

/**
 * Classification classification linked information return object
 *
 */

public class PAClassifLinkedInfoReturnDTO extends ReportTenLevelsDTO {
	
	/**
	 * One row of classification-linked attribution output, carried alongside the fields inherited
	 * from ReportTenLevelsDTO. Every field is a boxed type, so each one is null until its setter
	 * runs. A caller unboxing an unset field into double or int gets a NullPointerException.
	 */
	private Integer reportDataId;
	private String description;
	private Double portfolioAvgWeight;
	private Double benchmarkAvgWeight;
	/**
	 * Set on its own; nothing here derives it from the two weights above. With portfolioAvgWeight
	 * 0.30 and benchmarkAvgWeight 0.25, this stays whatever setActiveAvgWeight was given. It is
	 * not 0.05 unless the caller passed 0.05.
	 */
	private Double activeAvgWeight;
	private Double portfolioReturn;
	private Double benchmarkReturn;
	/**
	 * The ten node names pair by index with allocationEffect1 to allocationEffect10. Nothing
	 * checks that both series are filled to the same depth, or that a name exists for each effect
	 * set.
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
	 * The allocation effects are stored exactly as given, with no Utils.toNullIfNaN call. The
	 * weight, return, selection, interaction and total setters do filter. A NaN passed here comes
	 * back from the getter unchanged.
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
	private Double selectionEffect;
	private Double interactionEffect;
	/**
	 * Not summed from the allocation, selection and interaction effects. Setting those leaves this
	 * field unchanged, so the parts and the total can disagree.
	 */
	private Double totalEffect;

	/**
	 *
	 * Gets the classificationNode1Name.
	 *
	 * @return the classificationNode1Name
	 */
	public String getClassificationNode1Name() {
		// Getters return the stored reference directly, so the result is null until the matching
		// setter runs.
		return classificationNode1Name;
	}
	
	/**
	 *
	 * Sets the classificationNode1Name.
	 *
	 * @param classificationNode1Name the classificationNode1Name to set
	 */
	public void setClassificationNode1Name(String classificationNode1Name) {
		// Name setters store the string as given, with no trimming or null check. Null and empty
		// strings are kept as they are.
		this.classificationNode1Name = classificationNode1Name;
	}
	
	/**
	 *
	 * Gets the classificationNode2Name.
	 *
	 * @return the classificationNode2Name
	 */
	public String getClassificationNode2Name() {
		return classificationNode2Name;
	}
	
	/**
	 *
	 * Sets the classificationNode2Name.
	 *
	 * @param classificationNode2Name the classificationNode2Name to set
	 */
	public void setClassificationNode2Name(String classificationNode2Name) {
		this.classificationNode2Name = classificationNode2Name;
	}
	
	/**
	 *
	 * Gets the classificationNode3Name.
	 *
	 * @return the classificationNode3Name
	 */
	public String getClassificationNode3Name() {
		return classificationNode3Name;
	}
	
	/**
	 *
	 * Sets the classificationNode3Name.
	 *
	 * @param classificationNode3Name the classificationNode3Name to set
	 */
	public void setClassificationNode3Name(String classificationNode3Name) {
		this.classificationNode3Name = classificationNode3Name;
	}
	
	/**
	 *
	 * Gets the classificationNode4Name.
	 *
	 * @return the classificationNode4Name
	 */
	public String getClassificationNode4Name() {
		return classificationNode4Name;
	}

	/**
	 *
	 * Sets the classificationNode4Name.
	 *
	 * @param classificationNode4Name the classificationNode4Name to set
	 */
	public void setClassificationNode4Name(String classificationNode4Name) {
		this.classificationNode4Name = classificationNode4Name;
	}
	
	/**
	 *
	 * Gets the classificationNode5Name.
	 *
	 * @return the classificationNode5Name
	 */
	public String getClassificationNode5Name() {
		return classificationNode5Name;
	}
	
	/**
	 *
	 * Sets the classificationNode5Name.
	 *
	 * @param classificationNode5Name the classificationNode5Name to set
	 */
	public void setClassificationNode5Name(String classificationNode5Name) {
		this.classificationNode5Name = classificationNode5Name;
	}
	
	/**
	 *
	 * Gets the classificationNode6Name.
	 *
	 * @return the classificationNode6Name
	 */
	public String getClassificationNode6Name() {
		return classificationNode6Name;
	}
	
	/**
	 *
	 * Sets the classificationNode6Name.
	 *
	 * @param classificationNode6Name the classificationNode6Name to set
	 */
	public void setClassificationNode6Name(String classificationNode6Name) {
		this.classificationNode6Name = classificationNode6Name;
	}
	
	/**
	 *
	 * Gets the classificationNode7Name.
	 *
	 * @return the classificationNode7Name
	 */
	public String getClassificationNode7Name() {
		return classificationNode7Name;
	}
	
	/**
	 *
	 * Sets the classificationNode7Name.
	 *
	 * @param classificationNode7Name the classificationNode7Name to set
	 */
	public void setClassificationNode7Name(String classificationNode7Name) {
		this.classificationNode7Name = classificationNode7Name;
	}
	
	/**
	 *
	 * Gets the classificationNode8Name.
	 *
	 * @return the classificationNode8Name
	 */
	public String getClassificationNode8Name() {
		return classificationNode8Name;
	}
	
	/**
	 *
	 * Sets the classificationNode8Name.
	 *
	 * @param classificationNode8Name the classificationNode8Name to set
	 */
	public void setClassificationNode8Name(String classificationNode8Name) {
		this.classificationNode8Name = classificationNode8Name;
	}
	
	/**
	 *
	 * Gets the classificationNode9Name.
	 *
	 * @return the classificationNode9Name
	 */
	public String getClassificationNode9Name() {
		return classificationNode9Name;
	}
	
	/**
	 *
	 * Sets the classificationNode9Name.
	 *
	 * @param classificationNode9Name the classificationNode9Name to set
	 */
	public void setClassificationNode9Name(String classificationNode9Name) {
		this.classificationNode9Name = classificationNode9Name;
	}	
	
	/**
	 *
	 * Gets the classificationNode10Name.
	 *
	 * @return the classificationNode10Name
	 */
	public String getClassificationNode10Name() {
		return classificationNode10Name;
	}
	
	/**
	 *
	 * Sets the classificationNode10Name.
	 *
	 * @param classificationNode10Name the classificationNode10Name to set
	 */
	public void setClassificationNode10Name(String classificationNode10Name) {
		this.classificationNode10Name = classificationNode10Name;
	}
	
	/**
	 *
	 * Gets the allocationEffect1.
	 *
	 * @return the allocationEffect1
	 */
	public Double getAllocationEffect1() {
		return allocationEffect1;
	}
	
	/**
	 *
	 * Sets the allocationEffect1.
	 *
	 * @param allocationEffect1 the allocationEffect1 to set
	 */
	public void setAllocationEffect1(Double allocationEffect1) {
		// No filtering on this setter or on allocationEffect2 to allocationEffect10. Keep that in
		// mind before copying a setter between the two blocks.
		this.allocationEffect1 = allocationEffect1;
	}
	
	/**
	 *
	 * Gets the allocationEffect2.
	 *
	 * @return the allocationEffect2
	 */
	public Double getAllocationEffect2() {
		return allocationEffect2;
	}
	
	/**
	 *
	 * Sets the allocationEffect2.
	 *
	 * @param allocationEffect2 the allocationEffect2 to set
	 */
	public void setAllocationEffect2(Double allocationEffect2) {
		this.allocationEffect2 = allocationEffect2;
	}
	
	/**
	 *
	 * Gets the allocationEffect3.
	 *
	 * @return the allocationEffect3
	 */
	public Double getAllocationEffect3() {
		return allocationEffect3;
	}
	
	/**
	 *
	 * Sets the allocationEffect3.
	 *
	 * @param allocationEffect3 the allocationEffect3 to set
	 */
	public void setAllocationEffect3(Double allocationEffect3) {
		this.allocationEffect3 = allocationEffect3;
	}

	/**
	 * 
	 * Gets the allocationEffect4.
	 * 
	 * @return the allocationEffect4
	 */
	public Double getAllocationEffect4() {
		return allocationEffect4;
	}

	/**
	 * 
	 * Sets the allocationEffect4.
	 * 
	 * @param allocationEffect4 the allocationEffect4 to set
	 */
	public void setAllocationEffect4(Double allocationEffect4) {
		this.allocationEffect4 = allocationEffect4;
	}

	/**
	 * 
	 * Gets the allocationEffect5.
	 * 
	 * @return the allocationEffect5
	 */
	public Double getAllocationEffect5() {
		return allocationEffect5;
	}

	/**
	 * 
	 * Sets the allocationEffect5.
	 * 
	 * @param allocationEffect5 the allocationEffect5 to set
	 */
	public void setAllocationEffect5(Double allocationEffect5) {
		this.allocationEffect5 = allocationEffect5;
	}	

	/**
	 * 
	 * Gets the allocationEffect6.
	 * 
	 * @return the allocationEffect6
	 */
	public Double getAllocationEffect6() {
		return allocationEffect6;
	}

	/**
	 * 
	 * Sets the allocationEffect6.
	 * 
	 * @param allocationEffect6 the allocationEffect6 to set
	 */
	public void setAllocationEffect6(Double allocationEffect6) {
		this.allocationEffect6 = allocationEffect6;
	}	

	/**
	 * 
	 * Gets the allocationEffect7.
	 * 
	 * @return the allocationEffect7
	 */
	public Double getAllocationEffect7() {
		return allocationEffect7;
	}

	/**
	 * 
	 * Sets the allocationEffect7.
	 * 
	 * @param allocationEffect7 the allocationEffect7 to set
	 */
	public void setAllocationEffect7(Double allocationEffect7) {
		this.allocationEffect7 = allocationEffect7;
	}	

	/**
	 * 
	 * Gets the allocationEffect8.
	 * 
	 * @return the allocationEffect8
	 */
	public Double getAllocationEffect8() {
		return allocationEffect8;
	}

	/**
	 * 
	 * Sets the allocationEffect8.
	 * 
	 * @param allocationEffect8 the allocationEffect8 to set
	 */
	public void setAllocationEffect8(Double allocationEffect8) {
		this.allocationEffect8 = allocationEffect8;
	}	
	
	/**
	 * 
	 * Gets the allocationEffect9.
	 * 
	 * @return the allocationEffect9
	 */
	public Double getAllocationEffect9() {
		return allocationEffect9;
	}

	/**
	 * 
	 * Sets the allocationEffect9.
	 * 
	 * @param allocationEffect9 the allocationEffect9 to set
	 */
	public void setAllocationEffect9(Double allocationEffect9) {
		this.allocationEffect9 = allocationEffect9;
	}
	
	/**
	 * 
	 * Gets the allocationEffect10.
	 * 
	 * @return the allocationEffect10
	 */
	public Double getAllocationEffect10() {
		return allocationEffect10;
	}

	/**
	 * 
	 * Sets the allocationEffect10.
	 * 
	 * @param allocationEffect10 the allocationEffect10 to set
	 */
	public void setAllocationEffect10(Double allocationEffect10) {
		this.allocationEffect10 = allocationEffect10;
	}	
	
	/**
	 * 
	 * Gets the activeAvgWeight.
	 * 
	 * @return the activeAvgWeight
	 */
	public Double getActiveAvgWeight() {
		// Null can mean either that the setter was never called, or that its Utils.toNullIfNaN
		// call returned null. Callers cannot tell these apart from this object.
		return activeAvgWeight;
	}

	/**
	 * 
	 * Gets the benchmarkAvgWeight.
	 * 
	 * @return the benchmarkAvgWeight
	 */
	public Double getBenchmarkAvgWeight() {
		return benchmarkAvgWeight;
	}

	/**
	 * 
	 * Gets the benchmarkReturn.
	 * 
	 * @return the benchmarkReturn
	 */
	public Double getBenchmarkReturn() {
		return benchmarkReturn;
	}

	/**
	 * 
	 * Gets the description.
	 * 
	 * @return the description
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * 
	 * Gets the interactionEffect.
	 * 
	 * @return the interactionEffect
	 */
	public Double getInteractionEffect() {
		return interactionEffect;
	}

	/**
	 * 
	 * Gets the portfolioAvgWeight.
	 * 
	 * @return the portfolioAvgWeight
	 */
	public Double getPortfolioAvgWeight() {
		return portfolioAvgWeight;
	}

	/**
	 * 
	 * Gets the portfolioReturn.
	 * 
	 * @return the portfolioReturn
	 */
	public Double getPortfolioReturn() {
		return portfolioReturn;
	}

	/**
	 * 
	 * Gets the reportDataId.
	 * 
	 * @return the reportDataId
	 */
	public Integer getReportDataId() {
		return reportDataId;
	}

	/**
	 * 
	 * Gets the selectionEffect.
	 * 
	 * @return the selectionEffect
	 */
	public Double getSelectionEffect() {
		return selectionEffect;
	}

	/**
	 * 
	 * Gets the totalEffect.
	 * 
	 * @return the totalEffect
	 */
	public Double getTotalEffect() {
		return totalEffect;
	}

	/**
	 * 
	 * Sets the activeAvgWeight.
	 * 
	 * @param activeAvgWeight the activeAvgWeight to set
	 */
	public void setActiveAvgWeight(Double activeAvgWeight) {
		// Stores the result of Utils.toNullIfNaN, not the argument itself, so the getter can
		// return something other than what was passed. Every Double setter from here down follows
		// this rule.
		this.activeAvgWeight = Utils.toNullIfNaN(activeAvgWeight);
	}

	/**
	 * 
	 * Sets the benchmarkAvgWeight.
	 * 
	 * @param benchmarkAvgWeight the benchmarkAvgWeight to set
	 */
	public void setBenchmarkAvgWeight(Double benchmarkAvgWeight) {
		this.benchmarkAvgWeight = Utils.toNullIfNaN(benchmarkAvgWeight);
	}

	/**
	 * 
	 * Sets the benchmarkReturn.
	 * 
	 * @param benchmarkReturn the benchmarkReturn to set
	 */
	public void setBenchmarkReturn(Double benchmarkReturn) {
		this.benchmarkReturn = Utils.toNullIfNaN(benchmarkReturn);
	}

	/**
	 * 
	 * Sets the description.
	 * 
	 * @param description the description to set
	 */
	public void setDescription(String description) {
		// Stored as given; passing null clears the description.
		this.description = description;
	}

	/**
	 * 
	 * Sets the interactionEffect.
	 * 
	 * @param interactionEffect the interactionEffect to set
	 */
	public void setInteractionEffect(Double interactionEffect) {
		this.interactionEffect = Utils.toNullIfNaN(interactionEffect);
	}

	/**
	 * 
	 * Sets the portfolioAvgWeight.
	 * 
	 * @param portfolioAvgWeight the PortfolioAvgWeight to set
	 */
	public void setPortfolioAvgWeight(Double portfolioAvgWeight) {
		this.portfolioAvgWeight = Utils.toNullIfNaN(portfolioAvgWeight);
	}

	/**
	 * 
	 * Sets the portfolioReturn.
	 * 
	 * @param portfolioReturn the portfolioReturn to set
	 */
	public void setPortfolioReturn(Double portfolioReturn) {
		this.portfolioReturn = Utils.toNullIfNaN(portfolioReturn);
	}

	/**
	 * 
	 * Sets the reportDataId.
	 * 
	 * @param reportDataId the reportDataId to set
	 */
	public void setReportDataId(Integer reportDataId) {
		// The id is stored as given, with no null or range check.
		this.reportDataId = reportDataId;
	}

	/**
	 * 
	 * Sets the selectionEffect.
	 * 
	 * @param selectionEffect the selectionEffect to set
	 */
	public void setSelectionEffect(Double selectionEffect) {
		this.selectionEffect = Utils.toNullIfNaN(selectionEffect);
	}

	/**
	 * 
	 * Sets the total Effect.
	 * 
	 * @param totalEffect the totalEffect to set
	 */
	public void setTotalEffect(Double totalEffect) {
		// Only the NaN filter runs here. Utils.toNullIfInfinite is not applied, unlike
		// informationRatio and tStat in the factor DTOs, so an infinite value reaching this setter
		// is handled only by toNullIfNaN.
		this.totalEffect = Utils.toNullIfNaN(totalEffect);
	}
}
