/*
 * Holds the name, description, tags and ordered list of (source classification name, level) pairs
 * that a combined classification is built from, and checks them once when constructed. The
 * constructor copies the caller's list before validating, so later changes to that list have no
 * effect here, and the getter returns a read-only view of the copy.
 */
package com.teltavo.model.classification;

import com.teltavo.model.Tag;
import com.teltavo.model.TaggableElement;
import com.teltavo.utils.Pair;
import com.google.common.collect.Lists;

import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * The input parameters needed for creating a combined classification from multiple classifications
 */
public class CombinedClassificationInput extends TaggableElement {

    private static final long serialVersionUID = 1L;
   
    private final List<Pair<String, String>> classificationNamesAndLevels_;

    public CombinedClassificationInput(String name, String description, List<Pair<String, String>> classificationNamesAndLevels, Set<Tag> tags) {
        super(name, description, null, tags);

        // A null list becomes an empty list, which validate() then rejects, so null and empty
        // input both end in an IllegalArgumentException.
        if (classificationNamesAndLevels == null)
            classificationNamesAndLevels_ = Lists.newArrayList();
        else
            classificationNamesAndLevels_ = Lists.newArrayList(classificationNamesAndLevels);
        
        // Must run after the super call, since the check reads the inherited name field set there.
        validate();
    }

    private void validate() {
        if (name == null || name.trim().isEmpty())
            throw new IllegalArgumentException("Name cannot be empty");
        
        if (classificationNamesAndLevels_.isEmpty())
            throw new IllegalArgumentException("Classification name and levels list to combine cannot be empty");

        for (Pair<String, String> classificationLevel : classificationNamesAndLevels_) {
            String classificationName = classificationLevel.getFirst();
            // The match ignores case, so a combined classification named "sectors" is rejected if
            // any source is named "Sectors".
            if (name.equalsIgnoreCase(classificationName))
                throw new IllegalArgumentException("Cannot have this classification name in the list of source classification names"); 
        }
    }
   
    public List<Pair<String, String>> getClassificationNamesAndLevels(){
         return Collections.unmodifiableList(classificationNamesAndLevels_);
    }
}
