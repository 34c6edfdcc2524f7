/*
 * Mutable bean for one row of a grouping result: seven portfolio and benchmark figures, ten level
 * names and ten matching effect values, three more effects, and begin and end weights. Every
 * numeric field is a Double wrapper, so null can stand for a value that was never set, and nothing
 * checks that the fields are consistent with each other. Equality and hashing take the superclass
 * state first and then every field declared here, so two rows match only when all of them match.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * Per-group result of the returns-based PA grouping report, a node of the classification tree.
 * Levels 1 to 10 pair a classification node name with the allocation effect of the same number.
 * ReportManagerUtil maps the DTO columns to the getters declared here by name.
 */
public class PAGroupingResultsReturn extends ReportTenLevelsModelEntry {
    /**
     * Each field starts as null; no constructor or setter fills defaults or validates ranges, so
     * callers must handle null from every getter before unboxing.
     */
    private Double portfolioWeight;
    private Double portfolioReturn;
    private Double portfolioContrib;
    private Double benchmarkWeight;
    private Double benchmarkReturn;
    private Double benchmarkContrib;
    private Double activeWeight;
    /**
     * A name may be set without the effect of the same level, or the reverse; nothing keeps the
     * pairs in step.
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
     * Effects are stored exactly as set, with no rounding and no check that they add up to
     * totalEffect.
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
     * Each of these three is stored as given; totalEffect is not computed from the allocation,
     * selection or interaction values.
     */
    private Double selectionEffect;
    private Double interactionEffect;
    private Double totalEffect;
    /**
     * Begin and end weights are separate from portfolioWeight; no code here relates them.
     */
    private Double beginWeight;
    private Double endWeight;

    /**
     * Unboxing the result, for example double w = getPortfolioWeight(), throws
     * NullPointerException while the field is unset.
     */
    public Double getPortfolioWeight() {
        return portfolioWeight;
    }

    /**
     * Storing a value replaces the reference; a row held in a hash-based collection should be
     * removed before calling any setter and re-added after.
     */
    public void setPortfolioWeight(Double portfolioWeight) {
        this.portfolioWeight = portfolioWeight;
    }

    /**
     * Returns the stored object itself; since Double is immutable, callers cannot change the row
     * through it.
     */
    public Double getPortfolioReturn() {
        return portfolioReturn;
    }

    public void setPortfolioReturn(Double portfolioReturn) {
        this.portfolioReturn = portfolioReturn;
    }

    public Double getPortfolioContrib() {
        return portfolioContrib;
    }

    public void setPortfolioContrib(Double portfolioContrib) {
        this.portfolioContrib = portfolioContrib;
    }

    public Double getBenchmarkWeight() {
        return benchmarkWeight;
    }

    public void setBenchmarkWeight(Double benchmarkWeight) {
        this.benchmarkWeight = benchmarkWeight;
    }

    public Double getBenchmarkReturn() {
        return benchmarkReturn;
    }

    public void setBenchmarkReturn(Double benchmarkReturn) {
        this.benchmarkReturn = benchmarkReturn;
    }

    public Double getBenchmarkContrib() {
        return benchmarkContrib;
    }

    public void setBenchmarkContrib(Double benchmarkContrib) {
        this.benchmarkContrib = benchmarkContrib;
    }

    /**
     * activeWeight is set independently of portfolioWeight and benchmarkWeight; nothing here
     * computes it from them.
     */
    public Double getActiveWeight() {
        return activeWeight;
    }

    public void setActiveWeight(Double activeWeight) {
        this.activeWeight = activeWeight;
    }

    /**
     * Getters return the stored reference as is; an unset level yields null, not an empty string.
     */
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

    /**
     * Level 10 is the last level with a field, so a row holds at most ten names.
     */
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
        this.allocationEffect1 = allocationEffect1;
    }

    public Double getAllocationEffect2() {
        return allocationEffect2;
    }

    public void setAllocationEffect2(Double allocationEffect2) {
        this.allocationEffect2 = allocationEffect2;
    }

    public Double getAllocationEffect3() {
        return allocationEffect3;
    }

    public void setAllocationEffect3(Double allocationEffect3) {
        this.allocationEffect3 = allocationEffect3;
    }

    public Double getAllocationEffect4() {
        return allocationEffect4;
    }

    public void setAllocationEffect4(Double allocationEffect4) {
        this.allocationEffect4 = allocationEffect4;
    }

    public Double getAllocationEffect5() {
        return allocationEffect5;
    }

    public void setAllocationEffect5(Double allocationEffect5) {
        this.allocationEffect5 = allocationEffect5;
    }

    public Double getAllocationEffect6() {
        return allocationEffect6;
    }

    public void setAllocationEffect6(Double allocationEffect6) {
        this.allocationEffect6 = allocationEffect6;
    }

    public Double getAllocationEffect7() {
        return allocationEffect7;
    }

    public void setAllocationEffect7(Double allocationEffect7) {
        this.allocationEffect7 = allocationEffect7;
    }

    public Double getAllocationEffect8() {
        return allocationEffect8;
    }

    public void setAllocationEffect8(Double allocationEffect8) {
        this.allocationEffect8 = allocationEffect8;
    }

    public Double getAllocationEffect9() {
        return allocationEffect9;
    }

    public void setAllocationEffect9(Double allocationEffect9) {
        this.allocationEffect9 = allocationEffect9;
    }

    /**
     * allocationEffect10 pairs with classificationNode10Name, yet it may hold a value even while
     * that name is null.
     */
    public Double getAllocationEffect10() {
        return allocationEffect10;
    }

    public void setAllocationEffect10(Double allocationEffect10) {
        this.allocationEffect10 = allocationEffect10;
    }

    /**
     * selectionEffect has no per-level counterpart; there is one value per row.
     */
    public Double getSelectionEffect() {
        return selectionEffect;
    }

    public void setSelectionEffect(Double selectionEffect) {
        this.selectionEffect = selectionEffect;
    }

    public Double getInteractionEffect() {
        return interactionEffect;
    }

    public void setInteractionEffect(Double interactionEffect) {
        this.interactionEffect = interactionEffect;
    }

    /**
     * Returns whatever was last set, which may be null even when every other effect is set.
     */
    public Double getTotalEffect() {
        return totalEffect;
    }

    public void setTotalEffect(Double totalEffect) {
        this.totalEffect = totalEffect;
    }

    /**
     * beginWeight and endWeight take part in equals and hashCode like every other field, so rows
     * that differ only in these are distinct.
     */
    public Double getBeginWeight() {
        return beginWeight;
    }

    /**
     * Setters accept null, which clears the field and makes later unboxing fail.
     */
    public void setBeginWeight(Double beginWeight) {
        this.beginWeight = beginWeight;
    }

    public Double getEndWeight() {
        return endWeight;
    }

    public void setEndWeight(Double endWeight) {
        this.endWeight = endWeight;
    }

    /**
     * Built with HashCodeBuilder over the same fields, in the same order, that equals compares,
     * which keeps hashCode consistent with equals for the fields declared here.
     */
    @Override
    public int hashCode() {
        HashCodeBuilder builder = new HashCodeBuilder();
        // super.hashCode() folds the inherited fields into the result, matching the
        // appendSuper(super.equals(obj)) step in equals.
        builder.appendSuper(super.hashCode());
        // For each Double the builder uses Double.hashCode, which comes from the value's bits;
        // null fields are allowed and do not throw.
        builder.append(portfolioWeight);
        builder.append(portfolioReturn);
        builder.append(portfolioContrib);
        builder.append(benchmarkWeight);
        builder.append(benchmarkReturn);
        builder.append(benchmarkContrib);
        builder.append(activeWeight);
        // Strings hash by content, so two rows with equal names at each level contribute the same
        // value.
        builder.append(classificationNode1Name);
        builder.append(classificationNode2Name);
        builder.append(classificationNode3Name);
        builder.append(classificationNode4Name);
        builder.append(classificationNode5Name);
        builder.append(classificationNode6Name);
        builder.append(classificationNode7Name);
        builder.append(classificationNode8Name);
        builder.append(classificationNode9Name);
        builder.append(classificationNode10Name);
        // The ten allocation effects are hashed in level order, so swapping the values of two
        // levels changes the hash.
        builder.append(allocationEffect1);
        builder.append(allocationEffect2);
        builder.append(allocationEffect3);
        builder.append(allocationEffect4);
        builder.append(allocationEffect5);
        builder.append(allocationEffect6);
        builder.append(allocationEffect7);
        builder.append(allocationEffect8);
        builder.append(allocationEffect9);
        builder.append(allocationEffect10);
        builder.append(selectionEffect);
        builder.append(interactionEffect);
        builder.append(totalEffect);
        builder.append(beginWeight);
        builder.append(endWeight);
        // Changing any field through a setter can change the result, so a row must not be mutated
        // while it sits in a HashSet or serves as a HashMap key.
        return builder.toHashCode();
    }

    /**
     * Equality requires the exact same class, so a subclass instance never equals a
     * PAGroupingResultsReturn, which keeps equals symmetric.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        PAGroupingResultsReturn other = (PAGroupingResultsReturn) obj;
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        // super.equals(obj) compares the inherited fields; if it returns false, EqualsBuilder
        // skips the remaining comparisons and the result stays false.
        equalsBuilder.appendSuper(super.equals(obj));
        // Doubles compare with Double.equals, so NaN equals NaN, 0.0 differs from -0.0, and two
        // nulls are equal while null and a number are not.
        equalsBuilder.append(portfolioWeight, other.portfolioWeight);
        equalsBuilder.append(portfolioReturn, other.portfolioReturn);
        equalsBuilder.append(portfolioContrib, other.portfolioContrib);
        equalsBuilder.append(benchmarkWeight, other.benchmarkWeight);
        equalsBuilder.append(benchmarkReturn, other.benchmarkReturn);
        equalsBuilder.append(benchmarkContrib, other.benchmarkContrib);
        equalsBuilder.append(activeWeight, other.activeWeight);
        // Name comparison is exact and case-sensitive through String.equals.
        equalsBuilder.append(classificationNode1Name, other.classificationNode1Name);
        equalsBuilder.append(classificationNode2Name, other.classificationNode2Name);
        equalsBuilder.append(classificationNode3Name, other.classificationNode3Name);
        equalsBuilder.append(classificationNode4Name, other.classificationNode4Name);
        equalsBuilder.append(classificationNode5Name, other.classificationNode5Name);
        equalsBuilder.append(classificationNode6Name, other.classificationNode6Name);
        equalsBuilder.append(classificationNode7Name, other.classificationNode7Name);
        equalsBuilder.append(classificationNode8Name, other.classificationNode8Name);
        equalsBuilder.append(classificationNode9Name, other.classificationNode9Name);
        equalsBuilder.append(classificationNode10Name, other.classificationNode10Name);
        // An effect of 0.0 and an unset effect count as different values.
        equalsBuilder.append(allocationEffect1, other.allocationEffect1);
        equalsBuilder.append(allocationEffect2, other.allocationEffect2);
        equalsBuilder.append(allocationEffect3, other.allocationEffect3);
        equalsBuilder.append(allocationEffect4, other.allocationEffect4);
        equalsBuilder.append(allocationEffect5, other.allocationEffect5);
        equalsBuilder.append(allocationEffect6, other.allocationEffect6);
        equalsBuilder.append(allocationEffect7, other.allocationEffect7);
        equalsBuilder.append(allocationEffect8, other.allocationEffect8);
        equalsBuilder.append(allocationEffect9, other.allocationEffect9);
        equalsBuilder.append(allocationEffect10, other.allocationEffect10);
        equalsBuilder.append(selectionEffect, other.selectionEffect);
        equalsBuilder.append(interactionEffect, other.interactionEffect);
        equalsBuilder.append(totalEffect, other.totalEffect);
        equalsBuilder.append(beginWeight, other.beginWeight);
        equalsBuilder.append(endWeight, other.endWeight);
        // True only when the superclass and all thirty-two fields declared here match.
        return equalsBuilder.isEquals();
    }
}
