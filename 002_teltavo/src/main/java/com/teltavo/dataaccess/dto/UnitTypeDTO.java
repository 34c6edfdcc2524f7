/*
 * Describes a unit type by its numeric id plus three type names held as plain strings: one for
 * Java, one for SQL, and one for SQL when the value is encrypted. These sit on top of the
 * inherited name and description.
 */
package com.teltavo.dataaccess.dto;

public class UnitTypeDTO extends BaseNameDescDTO{

	private static final long serialVersionUID = 1L;

    private Integer unitTypeId;

    /**
     * These are text only; nothing here checks them against real Java or SQL types.
     */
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
