package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.BucketizedClassificationInput;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.CombinedClassificationInput;

import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

/**
 * Subset of IDataController interface which provides methods for managing Classifications
 * in the system.
 */
public interface IDataControllerClassification extends IDataControllerContextPass,
                                                       IDataControllerCacheAware {

    /**
     * Retrieves a Classification for the given name, version, and asset set.
     * 
     * @param header
     * @return
     */
    Classification getClassification(Classification header);
    
    /**
     * Retrieves a Classification for the given name, version, and asset set.
     * 
     * @param name
     * @param version
     * @return
     */
    Classification getClassification(String name, LocalDate version);

    /**
     * Retrieves a Classification for the given name, version, and asset set.
     * 
     * @param header
     * @param assetSet
     * @return
     */
    Classification getClassification(Classification header, Set<Asset> assetSet);
    
    /**
     * Retrieves a Classification for the given name, version, and asset set.
     * 
     * @param name
     * @param version
     * @param assetSet
     * @return
     */
    Classification getClassification(String name, LocalDate version, Set<Asset> assetSet);
    
    /**
     * Retrieves a Set of Classification Headers for the given Classification name, that are between the following time range.
     * 
     * @param name      Classification name 
     * @param startDate Include all Classification Headers with a version >= this date
     * @param endDate   Include all Classification Headers with a version <= this date
     * @return
     */
    SortedSet<Classification> getClassificationHeaders(String name, LocalDate startDate, LocalDate endDate);

    /**
     * Gets Classification Headers for the given Tag.
     * 
     * @param tag
     * @param startDate Include all Classification Headers with a version >= this date
     * @param endDate   Include all Classification Headers with a version <= this date
     * 
     * @return -- empty Set if no Classifications found
     */
    SortedSet<Classification> getClassificationHeadersForTag(Tag tag, LocalDate startDate, LocalDate endDate);
    
    /**
     * @param name
     * @return
     */
    SortedSet<LocalDate> getClassificationDates(String name, LocalDate startDate, LocalDate endDate);    
    
    /**
     * @return
     */
    SortedSet<String> getClassificationNames();

    /**
     * Retrieve the set of classification names that are considered active within the given date range.  An active classification is one 
     * that has a version date within the specified range.
     * 
     * @param startDate Start date of range
     * @param endDate End date of range
     * @return The set of active classification names
     */
    Set<String> getActiveClassificationNames(LocalDate startDate, LocalDate endDate);
    
    /**
     * @param tag
     * @return
     */
    SortedSet<String> getClassificationNamesForTag(Tag tag);
    
    /**
     * Retrieve the set of active classification names for the given tag and date range.  See {@link #getActiveClassificationNames(LocalDate, LocalDate)}.
     * 
     * @param tag The tag to query for
     * @param startDate Start date of range
     * @param endDate End date of range
     * @return The set of active classification names for the given tag and date range
     */
    Set<String> getActiveClassificationNamesForTag(Tag tag, LocalDate startDate, LocalDate endDate);
    
    /**
     * @param name
     * @return
     */
    Set<Tag> getTagsForClassificationName(String name);

    /**
     * @param name
     * @return
     */
    BucketizedClassificationInput getBucketizedClassificationInput(String name);
    
    /**
     * @param name
     * @return
     */
    CombinedClassificationInput getCombinedClassificationInput(String name);

    /**
     * @param classification
     */
    void saveClassification(Classification classification);

    /**
     * @param classificationSet
     */
    void saveClassificationSet(Set<? extends Classification> classificationSet);

    /**
     * @param bucketizedClassificationInput
     */
    void saveBucketizedClassificationInput(BucketizedClassificationInput bucketizedClassificationInput);
    
    /**
     * @param combinedClassificationInput
     */
    void saveCombinedClassificationInput(CombinedClassificationInput combinedClassificationInput);
    
    /**
     * @param oldName
     * @param newName
     */
    void renameClassification(String oldName, String newName);

    /**
     * @param classificationName
     * @param version
     */
    void deleteClassification(final String classificationName, LocalDate version);

    /**
     * @param classificationName
     */
    void deleteClassification(final String classificationName);
    
}
