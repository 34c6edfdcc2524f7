package com.teltavo.model.classification;

import com.teltavo.utils.Pair;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

/**
 * A class to create a combined classification by combining classification levels from one or more classifications
 */
public class CombinedClassification extends Classification {

    /**
     * Copied from the caller so later changes to the caller's list do not reach this object.
     */
    private static final long serialVersionUID = 1L;

    private final CombinedClassificationInput combinedClassificationInput_;
    private final List<Pair<Classification, String>> classificationLevels_;

    /**
     * Constructs a new Combined Classification data object from a Combined Classification Input object and a list of 
     * classification levels to create the combined classification.
     *
     * If <code>fillHierarchy</code> is <code>true</code>, then a full classification will be created from the input classification 
     * levels, with all the intermediate levels filled up when required. Subclassification of each unique branch of the 
     * Combined Classification level hierarchy of the Combined Classification will be filled up, as required, the all 
     * classification hierarchy levels from that classification in the input to the start of that branch.
     *
     * If <code>fillHierarchy</code> is <code>false</code>, then only a level hierarchy of the combined classification 
     * is created. An Empty Combined Classification is created with the set of input classification levels as its 
     * level hierarchy (in the same order as input),
     *
     * The combined classification name, description and tags are taken from the input.
     *
     * @param combinedClassificationInput the input values to create the Combined Classification from
     * @param classificationLevels the list of classification levels (in order) to create the combined classification hierarchy from
     * @param fillHierarchy if <code>true</code> a full classification will be created, if <code>false</code>, then a classification 
     *                      with only the hierarchy of the input classification levels will be created 
     */
    public CombinedClassification(CombinedClassificationInput combinedClassificationInput, List<Pair<Classification, String>> classificationLevels, boolean fillHierarchy) {
    	
    	super(combinedClassificationInput.getName(), combinedClassificationInput.getDescription(), null, null, null, combinedClassificationInput.getTags());
    	
        combinedClassificationInput_ = combinedClassificationInput;
        
        // A null list becomes an empty list so validate() rejects it with its own message instead
        // of failing later with a NullPointerException.
        if (classificationLevels == null)
            classificationLevels_ = Lists.newArrayList();
        else
            classificationLevels_ = Lists.newArrayList(classificationLevels);
        
        // Must run before getDate(), which reads the first entry and would fail on an empty list.
        validate();

        // After validate() every level shares one date, so the first entry's date stands for all.
        // It is set before the scheme is built because the non-filled branch reads the date field.
        setDate(getDate(classificationLevels_));
        
        createCombinedClassification(fillHierarchy);
    }

    /**
     * Gets the combined classification input
     * 
     * @return the combined classification input to create the Combined Classification from
     */
    public CombinedClassificationInput getCombinedClassificationInput() {
        return combinedClassificationInput_;
    }

    /**
     * Gets the list of classification levels to create the combined classification (in order) from
     * 
     * @return the list of classification levels to create the combined classification (in order) from
     */
    public List<Pair<Classification, String>> getClassificationLevels() {
        return Collections.unmodifiableList(classificationLevels_);
    }

    /**
     * The levels must match the input pairwise and in order: the same count, and the same
     * classification name and level name at each position. Each level must be a non-root level of
     * its classification's scheme, and all classifications must carry the same date.
     */
    private void validate() {
        if (classificationLevels_.isEmpty())
            throw new IllegalArgumentException("Classification levels to combine cannot be empty");
        
        List<Pair<String, String>> classificationNamesAndLevels = combinedClassificationInput_.getClassificationNamesAndLevels();
        if (classificationNamesAndLevels.size() != classificationLevels_.size())
            throw new IllegalArgumentException("Number of classifications to combine is different from the input");
        
        // The first entry (i == 0) has no previous date to compare against.
        LocalDate prevDate = null;
        
        int i = 0;
        Map<Classification, Integer> classificationMaxLevelMap = Maps.newHashMap();
        for(Pair<Classification, String> classificationLevel : classificationLevels_) {
            Classification classification = classificationLevel.getFirst();
            String level = classificationLevel.getSecond();
            
            ClassificationScheme scheme = classification.getClassificationScheme();        
            if (!scheme.getNonRootLevels().contains(level))
                throw new IllegalArgumentException("Classification " + classification.getName() + " does not have the level " + level);
            
            LocalDate date = classification.getDate();
            if (i > 0 && !date.equals(prevDate))
                throw new IllegalArgumentException("All classifications to combine should have the same date");
            
            prevDate = date;
            
            Pair<String, String> classificationNameLevel = classificationNamesAndLevels.get(i);
            
            if (!classification.getName().equals(classificationNameLevel.getFirst()))
                throw new IllegalArgumentException("Classification names in input is different from the classifications to combine");
            
            if (!level.equals(classificationNameLevel.getSecond()))
                throw new IllegalArgumentException("Classification levels in input is different from the classification levels to combine");
            
            // A classification may appear more than once, but each later use must take a strictly
            // deeper level of its scheme. For example, after a level at index 2, a later entry
            // from the same classification at index 1 or 2 is rejected and one at index 3 is
            // accepted. The map is keyed by the Classification object itself.
            Integer currentMaxLevel = classificationMaxLevelMap.get(classification);
            int levelInt = scheme.getLevels().indexOf(level);
            if (currentMaxLevel != null && levelInt <= currentMaxLevel)
                throw new IllegalArgumentException("Cannot combine " + scheme.getLevelName(levelInt) + " after " +
                        scheme.getLevelName(currentMaxLevel) + " from classification " + classification.getName());
            
            classificationMaxLevelMap.put(classification, levelInt);
            
            i++;
        }
    }

    /**
     * Expects a non-empty list; the constructor calls it only after validate().
     */
    private LocalDate getDate(List<Pair<Classification, String>> classificationLevels) {
        Pair<Classification, String> firstclassification = classificationLevels.get(0);
        return firstclassification.getFirst().getDate();
    }

    private void createCombinedClassification(boolean fillHierarchy) {
        // Builds the full classification and takes over only its scheme and constituents. The
        // name, description and tags stay those taken from the input.
        if (fillHierarchy) {
            Classification combinedClassification = ClassificationUtils.combineClassifications(getName(), getDescription(), 
            		getTags(), classificationLevels_, fillHierarchy);
            
            scheme = combinedClassification.getClassificationScheme();
            constituents = combinedClassification.getConstituents();
        }
        else {
            // Only a level hierarchy is built: one level per input entry, named by its level name,
            // in input order. No constituents are set in this branch.
            List<String> levelNames = Lists.newArrayList();
            for (Pair<Classification, String> classificationLevel : classificationLevels_) {
                levelNames.add(classificationLevel.getSecond());
            }
            
            scheme = new ClassificationScheme(getName(), getDescription(), date, null, 
            		levelNames, getTags());
        }       
    }
}
