package com.teltavo.dataaccess.dto;

/**
 * Data of a constraint of a strategy, by strategy name and constraint name.
 */
public class ConstraintDataDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String strategyName;
	private String constraintName;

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
}
