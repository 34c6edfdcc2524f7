/*
 * Holds an objective term's name and type together with a strategy name, all as strings, so the
 * term is identified by names rather than by numeric ids.
 */
package com.teltavo.dataaccess.dto;

/**
 * DTO for objective terms.
 *
 */
public class ObjectiveTermDTO extends BaseDTO {
    private static final long serialVersionUID = 1L;

    /**
     * All three fields start null, and no constructor or check requires any of them to be set.
     */
    private String objectiveTermType;
    private String strategyName;
    private String objectiveTermName;

    public String getObjectiveTermType() {
        return objectiveTermType;
    }

    public void setObjectiveTermType(String objectiveTermType) {
        this.objectiveTermType = objectiveTermType;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public String getObjectiveTermName() {
        return objectiveTermName;
    }

    public void setObjectiveTermName(String objectiveTermName) {
        this.objectiveTermName = objectiveTermName;
    }

}
