package com.teltavo.dataaccess.dto;

/**
 * Carries four independent values. No setter checks a value or derives another field from it, so
 * any of them may be null until set.
 */
public class CombinedClassificationDTO extends BaseDTO {
    private static final long serialVersionUID = 1L;
    private String classificationName_;
    /**
     * Integer rather than int, so an unset position reads as null. Unboxing it into an int throws
     * NullPointerException.
     */
    private Integer positionId_;
    private String sourceClassificationName_;
    private String sourceClassificationLevelName_;

    /**
     * @return the classificationName
     */
    public String getClassificationName() {
        return classificationName_;
    }

    /**
     * @param classificationName
     *            the classificationName to set
     */
    public void setClassificationName(String classificationName) {
        this.classificationName_ = classificationName;
    }

    /**
     * @return the positionId
     */
    public Integer getPositionId() {
        return positionId_;
    }

    /**
     * @param positionId
     *            the positionId to set
     */
    public void setPositionId(Integer positionId) {
        this.positionId_ = positionId;
    }

    /**
     * @return the sourceClassificationName
     */
    public String getSourceClassificationName() {
        return sourceClassificationName_;
    }

    /**
     * @param sourceClassificationName
     *            the sourceClassificationName to set
     */
    public void setSourceClassificationName(String sourceClassificationName) {
        this.sourceClassificationName_ = sourceClassificationName;
    }

    /**
     * @return the sourceClassificationLevelName
     */
    public String getSourceClassificationLevelName() {
        return sourceClassificationLevelName_;
    }

    /**
     * @param sourceClassificationLevelName
     *            the sourceClassificationLevelName to set
     */
    public void setSourceClassificationLevelName(String sourceClassificationLevelName) {
        this.sourceClassificationLevelName_ = sourceClassificationLevelName;
    }

}
