/*
 * Carries one constraint: its type name, the strategy it belongs to, its own name, and two Integer
 * fields for position and hierarchy priority. Every accessor only stores or returns a field. This
 * class applies no ordering by position or priority and checks no range.
 */
package com.teltavo.dataaccess.dto;

public class ConstraintDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;

    private String constraintTypeName;
    private String strategyName;
    private String constraintName;
    /**
     * Boxed Integer, so null means an unset position, distinct from 0; the same holds for
     * hierarchyPriority.
     */
    private Integer constraintPosition;
    private Integer hierarchyPriority;

    public String getConstraintTypeName() {
        return constraintTypeName;
    }

    public void setConstraintTypeName(String constraintTypeName) {
        this.constraintTypeName = constraintTypeName;
    }

    public String getStrategyName() {
        return strategyName;
    }

    public void setStrategyName(String strategyName) {
        this.strategyName = strategyName;
    }

    public String getConstraintName() {
        return constraintName;
    }

    public void setConstraintName(String constraintName) {
        this.constraintName = constraintName;
    }

    public Integer getConstraintPosition() {
        return constraintPosition;
    }

    public void setConstraintPosition(Integer constraintPosition) {
        this.constraintPosition = constraintPosition;
    }

    public Integer getHierarchyPriority() {
        return hierarchyPriority;
    }

    public void setHierarchyPriority(Integer hierarchyPriority) {
        this.hierarchyPriority = hierarchyPriority;
    }

}
