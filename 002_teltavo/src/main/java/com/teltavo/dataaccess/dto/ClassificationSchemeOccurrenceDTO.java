/*
 * Holds one occurrence of a classification scheme: a scheme id paired with a date, plus the
 * Integer id of the user who last modified it. The id and date feed both toKey, which builds a
 * ClassificationSchemeOccurrenceKey, and getCacheKey, which builds a Pair. The two put the fields
 * in opposite order, so one cannot stand in for the other.
 */
package com.teltavo.dataaccess.dto;

import com.teltavo.dataaccess.key.ClassificationSchemeOccurrenceKey;

import org.apache.commons.lang3.tuple.Pair;
import org.joda.time.LocalDate;

public class ClassificationSchemeOccurrenceDTO extends BaseDTO implements IInstanceGenerationalDTO{
   
    private static final long serialVersionUID = 1L;
    private Integer classificationSchemeId;
    private LocalDate classificationSchemeDate;
    private Integer lastModifiedByUser;

    /**
     * @return the classificationSchemeId
     */
    public Integer getClassificationSchemeId() {
        return classificationSchemeId;
    }

    /**
     * @param the classificationSchemeId
     */
    public void setClassificationSchemeId(Integer classificationSchemeId){
        this.classificationSchemeId=classificationSchemeId;
    }

    /**
     * @return the classificationSchemeDate
     */
    public LocalDate getClassificationSchemeDate() {
        return classificationSchemeDate;
    }

    /**
     * @param the classification date
     */
    public void setClassificationSchemeDate(LocalDate date){
        this.classificationSchemeDate=date;
    }

    /**
     * Transform this instance of ClassificationSchemeOccurrenceDTO into an instance of
     * ClassificationSchemeOccurrenceKey.
     * 
     * @return a ClassificationSchemeOccurrenceKey
     */
    public ClassificationSchemeOccurrenceKey toKey() {
        // Fields are passed id first, then date; a field not yet set is passed as null.
        return new ClassificationSchemeOccurrenceKey(classificationSchemeId, classificationSchemeDate);
    }

    @Override
    public Integer getLastModifiedByUser(){
        return lastModifiedByUser; 
    }

    @Override
    public void setLastModifiedByUser(Integer last_modified_by){
        this.lastModifiedByUser=last_modified_by;
    }

    @Override
    public Pair<LocalDate, Integer> getCacheKey(){
        // Date comes first and id second, e.g. scheme 7 gives Pair(date, 7); two instances with
        // equal date and id give equal pairs, since Pair compares both elements.
        return Pair.of(getClassificationSchemeDate(),getClassificationSchemeId());
    }

}
