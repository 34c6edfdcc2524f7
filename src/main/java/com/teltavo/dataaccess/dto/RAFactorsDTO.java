package com.teltavo.dataaccess.dto;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * Risk analysis report: a factor, by name and factor type. A name can stand under several factor
 * types, each with its own factor id.
 */
public class RAFactorsDTO extends BaseDTO {

	private Integer factorId;
	private Integer factorTypeId;
	private String name;

	public Integer getFactorId() {
		return factorId;
	}

	public void setFactorId(Integer factorId) {
		this.factorId = factorId;
	}

	public Integer getFactorTypeId() {
		return factorTypeId;
	}

	public void setFactorTypeId(Integer factorTypeId) {
		this.factorTypeId = factorTypeId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Equal when name and factor type are; the factor id, which the database assigns, is left out.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj == null || obj.getClass() != getClass()) {
			return false;
		}
		RAFactorsDTO rhs = (RAFactorsDTO) obj;
		return new EqualsBuilder()
			.append(this.name, rhs.name)
			.append(this.factorTypeId, rhs.factorTypeId)
			.isEquals();
	}

	@Override
	public int hashCode() {
		return new HashCodeBuilder(17, 37)
			.append(name)
			.append(factorTypeId)
			.toHashCode();
	}
}
