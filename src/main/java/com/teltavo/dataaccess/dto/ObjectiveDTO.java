package com.teltavo.dataaccess.dto;

/**
 * An objective of a strategy, by strategy name and objective name.
 */
public class ObjectiveDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String strategyName;
	private String objectiveName;

	public String getStrategyName() {
		return strategyName;
	}

	public void setStrategyName(String strategyName) {
		this.strategyName = strategyName;
	}

	public String getObjectiveName() {
		return objectiveName;
	}

	public void setObjectiveName(String objectiveName) {
		this.objectiveName = objectiveName;
	}
}
