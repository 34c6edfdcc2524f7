/*
 * Describes how one element takes part in a named constraint of a strategy. It holds the element's
 * type and name, a multiplier, and bounds given either as numbers or as other elements named by
 * type and name. It also holds a penalty, a maximum violation and the element's position. All
 * fields are boxed, so each can be null. Every accessor only stores or returns its field, so no
 * relation, such as minimum not exceeding maximum, is enforced.
 */
package com.teltavo.dataaccess.dto;

public class ConstraintSelectionDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String constraintName;
    private String strategyName;
    private String elementType;
    private String elementName;
    /**
     * The Double fields use null for unset, distinct from 0.0; unboxing one that is null throws
     * NullPointerException, so callers must check first.
     */
    private Double multiplier;
    private Double minimum;
    private Double maximum;
    /**
     * Two type-and-name pairs identify other elements for the lower and upper bound. Nothing here
     * ties them to minimum and maximum or requires one form over the other.
     */
    private String minElementType;
    private String minElementName;
    private String maxElementType;
    private String maxElementName;
    private Double penalty;
    private Double maxViolation;
    /**
     * Integer, so null when unset; no range is checked.
     */
    private Integer elementPosition;


    
    public String getConstraintName() {
        return constraintName;
    }

    public void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public String getElementType() {
        return elementType;
    }

    public void setElementType(String elementType) {
        this.elementType = elementType;
    }

    public String getElementName() {
        return elementName;
    }

    public void setElementName(String elementName) {
        this.elementName = elementName;
    }

    public Double getMultiplier() {
        return multiplier;
    }

    public void setMultiplier(Double multiplier) {
        this.multiplier = multiplier;
    }

    public Double getMinimum() {
        return minimum;
    }

    public void setMinimum(Double minimum) {
        this.minimum = minimum;
    }

    public Double getMaximum() {
        return maximum;
    }

    public void setMaximum(Double maximum) {
        this.maximum = maximum;
    }

    public String getMinElementType() {
        return minElementType;
    }

    public void setMinElementType(String minElementType) {
        this.minElementType = minElementType;
    }

    public String getMinElementName() {
        return minElementName;
    }

    public void setMinElementName(String minElementName) {
        this.minElementName = minElementName;
    }

    public String getMaxElementType() {
        return maxElementType;
    }

    public void setMaxElementType(String maxElementType) {
        this.maxElementType = maxElementType;
    }

    public String getMaxElementName() {
        return maxElementName;
    }

    public void setMaxElementName(String maxElementName) {
        this.maxElementName = maxElementName;
    }

    public Double getPenalty() {
        return penalty;
    }

    public void setPenalty(Double penalty) {
        this.penalty = penalty;
    }

    public Double getMaxViolation() {
        return maxViolation;
    }

    public void setMaxViolation(Double maxViolation) {
        this.maxViolation = maxViolation;
    }

    public Integer getElementPosition() {
        return elementPosition;
    }

    public void setElementPosition(Integer elementPosition) {
        this.elementPosition = elementPosition;
    }

}
