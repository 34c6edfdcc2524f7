/*
 * Adds a nullable Integer classification type id to whatever BaseNameDescDTO carries, through a
 * plain getter and setter with no checks.
 */
package com.teltavo.dataaccess.dto;

public class ClassificationTypeDTO extends BaseNameDescDTO {

    private static final long serialVersionUID = 1L;

    private Integer classificationTypeId_;

    /**
     * @return the classificationTypeId
     */
    public Integer getClassificationTypeId() {
        return classificationTypeId_;
    }

    /**
     * @param classificationTypeId
     *            the classificationTypeId to set
     */
    public void setClassificationTypeId(Integer classificationTypeId) {
        this.classificationTypeId_ = classificationTypeId;
    }
   

}
