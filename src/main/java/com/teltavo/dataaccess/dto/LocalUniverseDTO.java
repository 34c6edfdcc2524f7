package com.teltavo.dataaccess.dto;

/**
 * Describes one element in a strategy's local universe: the strategy name, the element's type and
 * name, an action to apply and a position.
 */
public class LocalUniverseDTO extends BaseDTO {

	private static final long serialVersionUID = 1L;

	private String strategyName;
	private String elementType;
	private String elementName;
	private String elementAction;
	/**
	 * A boxed Integer, so an element without a position reads as null rather than 0. The class
	 * does not check the range.
	 */
	private Integer elementPosition;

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

	public String getElementAction() {
		return elementAction;
	}

	public void setElementAction(String elementAction) {
		this.elementAction = elementAction;
	}

	public Integer getElementPosition() {
		return elementPosition;
	}

	public void setElementPosition(Integer elementPosition) {
		this.elementPosition = elementPosition;
	}
}
