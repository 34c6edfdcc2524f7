package com.teltavo.dataaccess.dto;

/**
 * Cached by name, so two classifications with the same name share one cache entry.
 */
public class ClassificationDTO extends BaseAuthorizationDTO implements IEntityGenerationalDTO{

    private static final long serialVersionUID = 1L;
    private Integer classificationId;
    private String classificationTypeName_;
    private String classificationTypeDescription_;
    /**
     * Unlike ClassificationOccurrenceDTO, this class records the last modifier as a username
     * String, not an Integer id.
     */
    private String lastModifiedByUsername;

    /**
     * Gets the classification Id.
     *
     * @return the classification Id.
     */
    public Integer getClassificationId() {
        return classificationId;
    }

    /**
     * Sets the classification Id.
     *
     * @param classificationId the classification Id to set.
     */
    public void setClassificationId(Integer classificationId) {
        this.classificationId = classificationId;
    }

    /**
     * @param classificationTypeName the classificationTypeName_ to set
     */
    public void setClassificationTypeName(String classificationTypeName) {
        this.classificationTypeName_ = classificationTypeName;
    }

    /**
     * @return the classificationTypeName_
     */
    public String getClassificationTypeName() {
        return classificationTypeName_;
    }

    /**
     * @param classificationTypeDescription the classificationTypeDescription_ to set
     */
    public void setClassificationTypeDescription(String classificationTypeDescription) {
        this.classificationTypeDescription_ = classificationTypeDescription;
    }

    /**
     * @return the classificationTypeDescription_
     */
    public String getClassificationTypeDescription() {
        return classificationTypeDescription_;
    }

    @Override
    public String getLastModifiedByUser() {
        return lastModifiedByUsername;
    }

    @Override
    public void setLastModifiedByUser(String username) {
        this.lastModifiedByUsername = username;
    }

    @Override
    public String getCacheKey() {
        // getName comes from the base class, so classificationId plays no part in the cache key.
        return getName();
    }
    
    
}
