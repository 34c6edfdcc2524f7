package com.teltavo.dataaccess.dto;

public class ClassificationSchemeDTO extends BaseAuthorizationDTO implements IEntityGenerationalDTO {

    private static final long serialVersionUID = 1L;
    private Integer classificationSchemeId;
    private String lastModifiedByUsername;

    /**
     * Gets the classification scheme Id.
     *
     * @return the classification scheme Id.
     */
    public Integer getClassificationSchemeId() {
        return classificationSchemeId;
    }

    /**
     * Sets the classification scheme Id.
     *
     * @param schemeId the classification scheme Id to set.
     */
    public void setClassificationSchemeId(Integer schemeId) {
        this.classificationSchemeId = schemeId;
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
        // Cached by name only, so classificationSchemeId plays no part in the cache key.
        return getName();
    }

}
