/*
 * Links an objective term to an objective by name, alongside a strategy name, and records the
 * term's weight and its position. Every link field is a string name, not an id.
 */
package com.teltavo.dataaccess.dto;

/**
 * DTO for attaching objective terms to objectives.
 *
 */
public class ObjectiveTermInObjectiveDTO extends BaseDTO {
    private static final long serialVersionUID = 1L;

    private String objectiveName;
    private String objectiveTermName;
    private String strategyName;
    /**
     * Boxed types let weight and position stay null when unset. Unboxing a null one into double or
     * int throws NullPointerException.
     */
    private Double weight;
    private Integer objectiveTermPosition;

    public String getObjectiveName() {
        return objectiveName;
    }

    public void setObjectiveName(String objectiveName) {
        this.objectiveName = objectiveName;
    }

    public String getObjectiveTermName() {
        return objectiveTermName;
    }

    public void setObjectiveTermName(String objectiveTermName) {
        this.objectiveTermName = objectiveTermName;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public Double getWeight() {
        return weight;
    }

    public void setWeight(Double weight) {
        this.weight = weight;
    }

    public Integer getObjectiveTermPosition() {
        return objectiveTermPosition;
    }

    public void setObjectiveTermPosition(Integer objectiveTermPosition) {
        this.objectiveTermPosition = objectiveTermPosition;
    }

}
