package com.teltavo.dataaccess.dto;

/**
 * One bucket of the classification named by classificationName. All fields are boxed, so any of
 * them may be null.
 */
public class BucketDetailsDTO extends BaseDTO {

    private static final long serialVersionUID = 1L;
    private String classificationName_;
    private Integer bucketPositionId_;
    private String bucketName_;
    /**
     * This stays null when no cut-off is set. Nothing here checks the ordering of cut-offs against
     * bucketPositionId.
     */
    private Double cutOffValue_;

    /**
     * @return the classificationName_
     */
    public String getClassificationName() {
        return classificationName_;
    }

    /**
     * @param classificationName the classificationName_ to set
     */
    public void setClassificationName(String classificationName) {
        this.classificationName_ = classificationName;
    }

    /**
     * @return the bucketPositionId_
     */
    public Integer getBucketPositionId() {
        return bucketPositionId_;
    }

    /**
     * @param bucketPositionId the bucketPositionId_ to set
     */
    public void setBucketPositionId(Integer bucketPositionId) {
        this.bucketPositionId_ = bucketPositionId;
    }

    /**
     * @return the bucketName_
     */
    public String getBucketName() {
        return bucketName_;
    }

    /**
     * @param bucketName the bucketName to set
     */
    public void setBucketName(String bucketName) {
        this.bucketName_ = bucketName;
    }

    /**
     * @return the cutOffValue_
     */
    public Double getCutOffValue() {
        return cutOffValue_;
    }

    /**
     * @param cutOffValue the cutOffValue_ to set
     */
    public void setCutOffValue(Double cutOffValue) {
        this.cutOffValue_ = cutOffValue;
    }

}
