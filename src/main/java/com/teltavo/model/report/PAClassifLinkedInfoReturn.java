/*
 * Carries one report row: a description, portfolio, benchmark and active average weights,
 * portfolio and benchmark returns, ten classification node names, ten allocation effects, and
 * selection, interaction and total effects, on top of ReportTenLevelsModelEntry. The class adds
 * only plain accessors and value-based equality. equals and hashCode take the superclass result
 * first. They then compare or hash the same 29 fields in the same order, so two rows match only
 * when the inherited state and every field agree.
 */
package com.teltavo.model.report;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * There is no constructor here, so every field starts null until its setter runs. Any setter
 * changes hashCode, so a row must not be changed while it sits in a HashSet or serves as a HashMap
 * key.
 */
public class PAClassifLinkedInfoReturn extends ReportTenLevelsModelEntry {
    /**
     * Compared with String.equals, so case and trailing spaces matter when two rows are compared.
     */
    private String description;
    /**
     * Weights, returns and effects are boxed Double rather than double, so a missing figure stays
     * null instead of reading as 0.0; equals treats a null field as equal only to another null.
     */
    private Double portfolioAvgWeight;
    private Double benchmarkAvgWeight;
    private Double activeAvgWeight;
    private Double portfolioReturn;
    private Double benchmarkReturn;
    /**
     * Ten node-name slots numbered 1 to 10, each with its own getter and setter; nothing here
     * checks that a lower-numbered slot is filled before a higher one.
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
     * Ten allocation-effect slots numbered like the node names; this class never relates one slot
     * to another.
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
     * Stored as given; totalEffect is not computed from selectionEffect, interactionEffect or the
     * allocation effects anywhere in this class, so callers must keep any such relation
     * themselves.
     */
    private Double selectionEffect;
    private Double interactionEffect;
    private Double totalEffect;

    
    /**
     * The accessors below are not in field order and only read or write their field, with no
     * validation or copying; a setter given null stores null.
     */
    public String getClassificationNode3Name() {
        return this.classificationNode3Name;
    }
    
    public void setClassificationNode3Name(String classificationNode3Name) {
        this.classificationNode3Name = classificationNode3Name;
    }
    
    public String getClassificationNode4Name() {
        return this.classificationNode4Name;
    }
    
    public String getClassificationNode1Name() {
        return this.classificationNode1Name;
    }
    
    public void setClassificationNode1Name(String classificationNode1Name) {
        this.classificationNode1Name = classificationNode1Name;
    }
    
    public String getClassificationNode2Name() {
        return this.classificationNode2Name;
    }
    
    public void setClassificationNode2Name(String classificationNode2Name) {
        this.classificationNode2Name = classificationNode2Name;
    }
    
    public void setClassificationNode6Name(String classificationNode6Name) {
        this.classificationNode6Name = classificationNode6Name;
    }
    
    public String getClassificationNode7Name() {
        return this.classificationNode7Name;
    }
    
    public void setClassificationNode7Name(String classificationNode7Name) {
        this.classificationNode7Name = classificationNode7Name;
    }
    
    public String getClassificationNode8Name() {
        return this.classificationNode8Name;
    }
    
    public void setClassificationNode4Name(String classificationNode4Name) {
        this.classificationNode4Name = classificationNode4Name;
    }
    
    public String getClassificationNode5Name() {
        return this.classificationNode5Name;
    }
    
    public void setClassificationNode5Name(String classificationNode5Name) {
        this.classificationNode5Name = classificationNode5Name;
    }
    
    public String getClassificationNode6Name() {
        return this.classificationNode6Name;
    }
    
    public String getClassificationNode10Name() {
        return this.classificationNode10Name;
    }
    
    public void setClassificationNode10Name(String classificationNode10Name) {
        this.classificationNode10Name = classificationNode10Name;
    }
    
    public Double getAllocationEffect1() {
        return this.allocationEffect1;
    }
    
    public void setAllocationEffect1(Double allocationEffect1) {
        this.allocationEffect1 = allocationEffect1;
    }
    
    public void setClassificationNode8Name(String classificationNode8Name) {
        this.classificationNode8Name = classificationNode8Name;
    }
    
    public String getClassificationNode9Name() {
        return this.classificationNode9Name;
    }
    
    public void setClassificationNode9Name(String classificationNode9Name) {
        this.classificationNode9Name = classificationNode9Name;
    }
    
    public Double getAllocationEffect2() {
        return this.allocationEffect2;
    }
    
    public void setAllocationEffect2(Double allocationEffect2) {
        this.allocationEffect2 = allocationEffect2;
    }
    
    public Double getAllocationEffect6() {
        return this.allocationEffect6;
    }
    
    public void setAllocationEffect6(Double allocationEffect6) {
        this.allocationEffect6 = allocationEffect6;
    }
    
    public Double getAllocationEffect7() {
        return this.allocationEffect7;
    }
    
    public void setAllocationEffect7(Double allocationEffect7) {
        this.allocationEffect7 = allocationEffect7;
    }
    
    public Double getAllocationEffect8() {
        return this.allocationEffect8;
    }
    
    public void setAllocationEffect8(Double allocationEffect8) {
        this.allocationEffect8 = allocationEffect8;
    }
    
    public Double getAllocationEffect3() {
        return this.allocationEffect3;
    }
    
    public void setAllocationEffect3(Double allocationEffect3) {
        this.allocationEffect3 = allocationEffect3;
    }
    
    public Double getAllocationEffect4() {
        return this.allocationEffect4;
    }
    
    public void setAllocationEffect4(Double allocationEffect4) {
        this.allocationEffect4 = allocationEffect4;
    }
    
    public Double getAllocationEffect5() {
        return this.allocationEffect5;
    }
    
    public void setAllocationEffect5(Double allocationEffect5) {
        this.allocationEffect5 = allocationEffect5;
    }
    
    public Double getAllocationEffect9() {
        return this.allocationEffect9;
    }
    
    public void setAllocationEffect9(Double allocationEffect9) {
        this.allocationEffect9 = allocationEffect9;
    }
    
    public Double getAllocationEffect10() {
        return this.allocationEffect10;
    }
    
    public void setAllocationEffect10(Double allocationEffect10) {
        this.allocationEffect10 = allocationEffect10;
    }
    
    public Double getPortfolioAvgWeight() {
        return this.portfolioAvgWeight;
    }
    
    public void setPortfolioAvgWeight(Double portfolioAvgWeight) {
        this.portfolioAvgWeight = portfolioAvgWeight;
    }
    
    public Double getBenchmarkAvgWeight() {
        return this.benchmarkAvgWeight;
    }
    
    public void setBenchmarkAvgWeight(Double benchmarkAvgWeight) {
        this.benchmarkAvgWeight = benchmarkAvgWeight;
    }
    
    public Double getActiveAvgWeight() {
        return this.activeAvgWeight;
    }
    
    public void setActiveAvgWeight(Double activeAvgWeight) {
        this.activeAvgWeight = activeAvgWeight;
    }
    
    public Double getPortfolioReturn() {
        return this.portfolioReturn;
    }
    
    public void setPortfolioReturn(Double portfolioReturn) {
        this.portfolioReturn = portfolioReturn;
    }
    
    public Double getBenchmarkReturn() {
        return this.benchmarkReturn;
    }
    
    public void setBenchmarkReturn(Double benchmarkReturn) {
        this.benchmarkReturn = benchmarkReturn;
    }
    
    public Double getInteractionEffect() {
        return this.interactionEffect;
    }
    
    public void setInteractionEffect(Double interactionEffect) {
        this.interactionEffect = interactionEffect;
    }
    
    public Double getTotalEffect() {
        return this.totalEffect;
    }
    
    public void setTotalEffect(Double totalEffect) {
        this.totalEffect = totalEffect;
    }
    
    public String getDescription() {
        return this.description;
    }
    
    public void setDescription(String description) {
        this.description = description;
    }
    
    public Double getSelectionEffect() {
        return this.selectionEffect;
    }
    
    public void setSelectionEffect(Double selectionEffect) {
        this.selectionEffect = selectionEffect;
    }
    
    @Override
    public int hashCode() {
        // HashCodeBuilder starts at 17 and, for each value, multiplies the running int by 37 and
        // adds that value's hash, with null adding 0; overflow wraps. Append order therefore
        // changes the result. For example, a row whose only non-null field is description hashes
        // as ((17*37 + super.hashCode())*37 + description.hashCode())*37^28.
        HashCodeBuilder hashCodeBuilder = new HashCodeBuilder();
        // The inherited hash goes in first, matching appendSuper in equals, so two rows that
        // differ only in superclass state can still hash apart.
        hashCodeBuilder.appendSuper(super.hashCode());
        hashCodeBuilder.append(description);
        hashCodeBuilder.append(portfolioAvgWeight);
        hashCodeBuilder.append(benchmarkAvgWeight);
        hashCodeBuilder.append(activeAvgWeight);
        hashCodeBuilder.append(portfolioReturn);
        hashCodeBuilder.append(benchmarkReturn);
        // Allocation effects 1 to 5 come before node names 1 to 5, and effects 6 to 10 before
        // names 6 to 10. This is not declaration order, but equals uses the same sequence, and a
        // field must be added in both places to keep them aligned.
        hashCodeBuilder.append(allocationEffect1);
        hashCodeBuilder.append(allocationEffect2);
        hashCodeBuilder.append(allocationEffect3);
        hashCodeBuilder.append(allocationEffect4);
        hashCodeBuilder.append(allocationEffect5);
        hashCodeBuilder.append(classificationNode1Name);
        hashCodeBuilder.append(classificationNode2Name);
        hashCodeBuilder.append(classificationNode3Name);
        hashCodeBuilder.append(classificationNode4Name);
        hashCodeBuilder.append(classificationNode5Name);
        hashCodeBuilder.append(allocationEffect6);
        hashCodeBuilder.append(allocationEffect7);
        hashCodeBuilder.append(allocationEffect8);
        hashCodeBuilder.append(allocationEffect9);
        hashCodeBuilder.append(allocationEffect10);
        hashCodeBuilder.append(classificationNode6Name);
        hashCodeBuilder.append(classificationNode7Name);
        hashCodeBuilder.append(classificationNode8Name);
        hashCodeBuilder.append(classificationNode9Name);
        hashCodeBuilder.append(classificationNode10Name);
        hashCodeBuilder.append(selectionEffect);
        hashCodeBuilder.append(interactionEffect);
        hashCodeBuilder.append(totalEffect);
        return hashCodeBuilder.toHashCode();
    }
    
    @Override
    public boolean equals(Object obj) {
        // Null gives false before the cast. Unlike the other report classes, there is no
        // same-instance shortcut, so x.equals(x) still runs every comparison and is true only if
        // super.equals(x) is true.
        if(obj==null) {
            return false;
        }
        // An exact class match rather than instanceof, so a subclass instance never equals a
        // PAClassifLinkedInfoReturn, and symmetry holds across the hierarchy.
        if (getClass() != obj.getClass()) {
            return false;
        }
        EqualsBuilder equalsBuilder = new EqualsBuilder();
        PAClassifLinkedInfoReturn other = (PAClassifLinkedInfoReturn)obj;
        // The superclass check counts like any field; once any comparison fails, EqualsBuilder
        // skips the remaining appends and isEquals stays false.
        equalsBuilder.appendSuper(super.equals(obj));
        equalsBuilder.append(description,other.description);
        // Double fields compare with Double.equals, so NaN matches NaN while 0.0 and -0.0 differ;
        // for example, activeAvgWeight 0.0 against -0.0 makes two otherwise identical rows
        // unequal.
        equalsBuilder.append(portfolioAvgWeight,other.portfolioAvgWeight);
        equalsBuilder.append(benchmarkAvgWeight,other.benchmarkAvgWeight);
        equalsBuilder.append(activeAvgWeight,other.activeAvgWeight);
        equalsBuilder.append(portfolioReturn,other.portfolioReturn);
        equalsBuilder.append(benchmarkReturn,other.benchmarkReturn);
        equalsBuilder.append(allocationEffect1,other.allocationEffect1);
        equalsBuilder.append(allocationEffect2,other.allocationEffect2);
        equalsBuilder.append(allocationEffect3,other.allocationEffect3);
        equalsBuilder.append(allocationEffect4,other.allocationEffect4);
        equalsBuilder.append(allocationEffect5,other.allocationEffect5);
        equalsBuilder.append(classificationNode1Name,other.classificationNode1Name);
        equalsBuilder.append(classificationNode2Name,other.classificationNode2Name);
        equalsBuilder.append(classificationNode3Name,other.classificationNode3Name);
        equalsBuilder.append(classificationNode4Name,other.classificationNode4Name);
        equalsBuilder.append(classificationNode5Name,other.classificationNode5Name);
        equalsBuilder.append(allocationEffect6,other.allocationEffect6);
        equalsBuilder.append(allocationEffect7,other.allocationEffect7);
        equalsBuilder.append(allocationEffect8,other.allocationEffect8);
        equalsBuilder.append(allocationEffect9,other.allocationEffect9);
        equalsBuilder.append(allocationEffect10,other.allocationEffect10);
        equalsBuilder.append(classificationNode6Name,other.classificationNode6Name);
        equalsBuilder.append(classificationNode7Name,other.classificationNode7Name);
        equalsBuilder.append(classificationNode8Name,other.classificationNode8Name);
        equalsBuilder.append(classificationNode9Name,other.classificationNode9Name);
        equalsBuilder.append(classificationNode10Name,other.classificationNode10Name);
        equalsBuilder.append(selectionEffect,other.selectionEffect);
        equalsBuilder.append(interactionEffect,other.interactionEffect);
        equalsBuilder.append(totalEffect,other.totalEffect);
        return equalsBuilder.isEquals();
    }
}
