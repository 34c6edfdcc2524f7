package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.Tag;
import com.teltavo.model.classification.ClassificationScheme;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Subset of IDataController interface which provides methods for managing ClassificationSchemes
 * in the system.
 */
public interface IDataControllerClassificationScheme extends IDataControllerContextPass,
                                                             IDataControllerCacheAware {

    /**
     * Retrieves a ClassificationScheme for the given name, version, and asset set.
     * 
     * @param header
     * @return
     */
    ClassificationScheme getClassificationScheme(ClassificationScheme header);

    /**
     * Retrieves a ClassificationScheme for the given name, version, and asset set.
     * 
     * @param name
     * @param version
     * @return
     */
    ClassificationScheme getClassificationScheme(String name, LocalDate version);
    
    /**
     * Retrieves a Set of ClassificationScheme Headers for the given Classification name, that are between the following time range.
     * 
     * @param name      ClassificationScheme name
     * @param startDate Include all ClassificationScheme Headers with a version >= this date
     * @param endDate   Include all ClassificationScheme Headers with a version <= this date
     * @return
     */
    SortedSet<ClassificationScheme> getClassificationSchemeHeaders(String name, LocalDate startDate, LocalDate endDate);

    /**
     * Gets ClassificationScheme Headers for the given Tag.
     * 
     * @param tag
     * @param startDate Include all ClassificationScheme Headers with a version >= this date
     * @param endDate   Include all ClassificationScheme Headers with a version <= this date
     * 
     * @return -- empty Set if no ClassificationSchemes found
     */
    SortedSet<ClassificationScheme> getClassificationSchemeHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate);
    
    /**
     * @param name
     * @return
     */
    SortedSet<LocalDate> getClassificationSchemeDates(String name, LocalDate startDate, LocalDate endDate);    
    
    /**
     * @return
     */
    SortedSet<String> getClassificationSchemeNames();
    
    /**
     * @param tag
     * @return
     */
    SortedSet<String> getClassificationSchemeNamesForTag(Tag tag);
    
    /**
     * @param name
     * @return
     */
    Set<Tag> getTagsForClassificationSchemeName(String name);    

    /**
     * @param name
     * @return
     */
    boolean classificationSchemeExists(String name);

    /**
     * @param classificationScheme
     */
    void saveClassificationScheme(ClassificationScheme classificationScheme);

    /**
     * @param classificationSchemeSet
     */
    void saveClassificationSchemeSet(Set<? extends ClassificationScheme> classificationSchemeSet);
    
    /**
     * @param oldName
     * @param newName
     */
    void renameClassificationScheme(String oldName, String newName);

    /**
     * @param classificationSchemeName
     * @param version
     */
    void deleteClassificationScheme(final String classificationSchemeName, LocalDate version);

    /**
     * @param classificationSchemeName
     */
    void deleteClassificationScheme(final String classificationSchemeName);
    
}
