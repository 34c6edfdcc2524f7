/*
 * Holds one dated occurrence of a classification, tied to a named scheme and that scheme's date,
 * plus the numeric id of the user who last changed it. The same two fields, classificationId and
 * classificationDate, feed both toKey and getCacheKey, so the two keys always name the same
 * occurrence.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ClassificationOccurrenceKey;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class ClassificationOccurrenceDTO extends BaseDTO implements IInstanceGenerationalDTO{
    
    private static final long serialVersionUID = 1L;
    private Integer classificationId;
    private LocalDate classificationDate;
    private String classificationSchemeName;
    private LocalDate classificationSchemeDate;
    /**
     * Unlike the username strings kept by the classification and scheme DTOs, the last modifier
     * here is an Integer, as the overridden IInstanceGenerationalDTO methods require.
     */
    private Integer lastModifiedByUser;
    
    public Integer getClassificationId() {
        return classificationId;
    }

    public void setClassificationId(Integer classificationId) {
        this.classificationId = classificationId;
    }

    public LocalDate getClassificationDate() {
        return classificationDate;
    }

    public void setClassificationDate(LocalDate date) {
        this.classificationDate = date;
    }

    public String getClassificationSchemeName() {
        return classificationSchemeName;
    }

    public void setClassificationSchemeName(String schemeName) {
        this.classificationSchemeName = schemeName;
    }

    public LocalDate getClassificationSchemeDate() {
        return classificationSchemeDate;
    }

    public void setClassificationSchemeDate(LocalDate date) {
        this.classificationSchemeDate = date;
    }
    
    public ClassificationOccurrenceKey toKey(){
        return new ClassificationOccurrenceKey(classificationId, classificationDate);
    }

    @Override
    public Integer getLastModifiedByUser() {
        return lastModifiedByUser;
    }

    @Override
    public void setLastModifiedByUser(Integer user) {
        this.lastModifiedByUser = user;
    }

    /**
     * The date comes first in the pair, the reverse of toKey's argument order; a null id or date
     * still yields a pair.
     */
    @Override
    public Pair<LocalDate, Integer> getCacheKey() {
        return Pair.of(getClassificationDate(), getClassificationId());
    }

}
