/*
 * Checks that the valid chunks of a multi-composite file are grouped by date and name each
 * composite at most once per date, and throws InvalidFileException at the first breach. The two
 * sets are instance fields that validate never resets, so they carry over between calls on one
 * object.
 */
package com.teltavo.datapump.importer.flatfile.validator;

import com.teltavo.datapump.importer.flatfile.exception.InvalidFileException;
import com.teltavo.datapump.importer.flatfile.file.IMultiCompositeAssetChunk;
import com.teltavo.datapump.importer.flatfile.file.MultiCompositeAssetFile;
import com.google.common.collect.Sets;

import java.util.Set;

import org.joda.time.LocalDate;

/**
 * Class to validate the Flat Files
 * 
 *
 */
public final class MultiCompositeFileValidator
{
    private final Set<LocalDate> datesFound = Sets.newHashSet();
    private final Set<String> namesFoundForADate = Sets.newHashSet();
    
    public void validate(MultiCompositeAssetFile multiCompositeAssetFile)
    {
        LocalDate last = null;  
        
        for (IMultiCompositeAssetChunk currentChunk : multiCompositeAssetFile)
        {
            // Invalid chunks are skipped and leave last unchanged.
            if (currentChunk.isValid())
            {
                final LocalDate currentDate = currentChunk.getCompositionAttributeDate();
                // Upper-casing makes the duplicate-name check case-insensitive.
                final String currentName = currentChunk.getCompositeAssetName().toUpperCase();
                
                if (currentDate.equals(last))
                {
                    if (namesFoundForADate.contains(currentName))
                        throw new InvalidFileException("Same Composite for same date ");
                    
                    namesFoundForADate.add(currentName);
                }
                else
                {
                    if (datesFound.contains(currentDate))
                        throw new InvalidFileException("The file must be grouped by date ");
                    
                    // a new date starts a new set of composite names
                    namesFoundForADate.clear();
                    namesFoundForADate.add(currentName);
                }
                
                // Adds the previous date, so a date group counts as seen once the next chunk
                // arrives. For dates A, B, A, the third chunk finds A in the set and throws.
                datesFound.add(last);
                
                last = currentDate;
            }
        }
    }
}
