package com.teltavo.dataaccess.dto;

/**
 * Data of an objective term of a strategy, by strategy name and objective term name.
 */
public class ObjectiveTermDataDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String strategyName;
	private String objectiveTermName;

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
