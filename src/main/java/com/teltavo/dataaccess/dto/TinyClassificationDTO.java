package com.teltavo.dataaccess.dto;

/**
 * DTO object for storing only the classificationId and classification typename
 * 
 *
 */
public class TinyClassificationDTO extends BaseDTO{
    
    private static final long serialVersionUID = 8746592257181621865L;
    
    /**
     * Only these two fields are held. Both may be null, and the setters store values without
     * checks.
     */
    private Integer classificationId;
    private String classificationTypeName;
    
    /**
     * @return the classificationId
     */
    public Integer getClassificationId() {
        return classificationId;
    }

    /**
     * @param classificationId the classificationId to set
     */
    public void setClassificationId(Integer classificationId) {
        this.classificationId = classificationId;
    }

    /**
     * @param classificationTypeName the classificationTypeName to set
     */
    public void setClassificationTypeName(String classificationTypeName) {
        this.classificationTypeName = classificationTypeName;
    }

    /**
     * @return the classificationTypeName
     */
    public String getClassificationTypeName() {
        return classificationTypeName;
    }

    
}
