/*
 * Carries one tag within a classification scheme: the scheme name, the tag name and a free-text
 * description. toKey builds a ClassificationSchemeTagKey from the scheme and tag names only.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ClassificationSchemeTagKey;

public class ClassificationSchemeTagDTO extends BaseDTO implements ITagDTO{
    private static final long serialVersionUID = 1L;
    private String classificationSchemeName;
    private String tagName;
    private String tagDescription;

    public String getTagDescription() {
        return tagDescription;
    }

    public void setTagDescription(String tagDescription) {
        this.tagDescription = tagDescription;
    }


    public String getClassificationSchemeName() {
        return classificationSchemeName;
    }

    public void setClassificationSchemeName(String schemeName) {
        this.classificationSchemeName= schemeName;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    /**
     * Transform this instance of ClassificationSchemeTagDTO into an instance of
     * ClassificationSchemeTagKey.
     * 
     * @return a ClassificationSchemeTagKey
     */
    public ClassificationSchemeTagKey toKey() {
        // The description is not part of the key, so two instances that differ only in description
        // produce keys from identical arguments.
        return new ClassificationSchemeTagKey(classificationSchemeName, tagName);
    }
}
