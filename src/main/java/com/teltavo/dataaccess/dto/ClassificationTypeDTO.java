/*
 * Adds a nullable Integer classification type id to the state inherited from BaseNameDescDTO,
 * through a single getter and setter.
 */
package com.teltavo.dataaccess.dto;

/**
 * Data transfer object for classification types.
 *
 */
public class ClassificationTypeDTO extends BaseNameDescDTO {

    private Integer classificationTypeId_;

    public Integer getClassificationTypeId() {
        return classificationTypeId_;
    }

    public void setClassificationTypeId(Integer classificationTypeId) {
        classificationTypeId_ = classificationTypeId;
    }

}
