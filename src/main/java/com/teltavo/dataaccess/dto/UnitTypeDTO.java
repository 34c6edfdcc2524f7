/*
 * Describes a unit type by id plus three plain type-name strings: a Java type, an SQL type and
 * sqlEncryptedDataType. Nothing here checks that these strings name real types, and each setter
 * stores its value as given.
 */
package com.teltavo.dataaccess.dto;

public class UnitTypeDTO extends BaseNameDescDTO {
	
	private Integer unitTypeId;
	private String javaDataType;
	private String sqlDataType;
	private String sqlEncryptedDataType;
	
	public Integer getUnitTypeId() {
		return unitTypeId;
	}

	public void setUnitTypeId(Integer unitTypeId) {
		this.unitTypeId = unitTypeId;
	}

	public String getJavaDataType() {
		return javaDataType;
	}

	public void setJavaDataType(String javaDataType) {
		this.javaDataType = javaDataType;
	}

	public String getSqlDataType() {
		return sqlDataType;
	}

	public void setSqlDataType(String sqlDataType) {
		this.sqlDataType = sqlDataType;
	}

	public String getSqlEncryptedDataType() {
		return sqlEncryptedDataType;
	}

	public void setSqlEncryptedDataType(String sqlEncryptedDataType) {
		this.sqlEncryptedDataType = sqlEncryptedDataType;
	}
}
