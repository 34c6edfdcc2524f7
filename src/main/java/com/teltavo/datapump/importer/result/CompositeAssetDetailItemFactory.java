/*
 * Static builders for CompositeAssetDetailItem that fix the status text and fill in blanks the
 * same way each time. Accepted and rejected items carry a date, an ID and both constituent counts,
 * while a chunk rejection has only a name, file, reason and line. The class cannot be
 * instantiated.
 */
package com.teltavo.datapump.importer.result;

import org.joda.time.LocalDate;

public final class CompositeAssetDetailItemFactory
{
    /**
     * The constant names, "REJECTED" and "ACCEPTED", become the status strings stored on each
     * item.
     */
    private enum status { REJECTED, ACCEPTED }
    
    private CompositeAssetDetailItemFactory(){}
    
    public static CompositeAssetDetailItem buildAccepted(String compositeName,
            LocalDate date, String inputFile, String inputID,
            Integer constituentsAccepted, Integer constituentsRejected, Integer lineNumber)
    {
        // The reason is left empty for an accepted item. Counts are converted with toString, so a
        // null count throws NullPointerException. For 3 accepted and 1 rejected, the item holds
        // "3" and "1".
        return new CompositeAssetDetailItem(compositeName,
                                            date,
                                            inputFile,
                                            inputID,
                                            status.ACCEPTED.name(),
                                            "",
                                            constituentsAccepted.toString(),
                                            constituentsRejected.toString(),
                                            lineNumber);
    }
    
    public static CompositeAssetDetailItem buildRejected(String compositeName, LocalDate date,
            String inputFile, String inputID, String reasonForRejection, Integer constituentsAccepted,
            Integer constituentsRejected, Integer lineNumber)
    {
        // Same as buildAccepted, but with REJECTED status and the given reason.
        return new CompositeAssetDetailItem(compositeName,
                                            date,
                                            inputFile,
                                            inputID,
                                            status.REJECTED.name(),
                                            reasonForRejection,
                                            constituentsAccepted.toString(),
                                            constituentsRejected.toString(),
                                            lineNumber);
    }
    
    public static CompositeAssetDetailItem buildRejectedChunk(String compositeName, String inputFile,
            String reasonForRejection, Integer lineNumber)
    {
        // No date, ID or counts are passed in, so the date is null and the ID and both counts are
        // empty strings.
        return new CompositeAssetDetailItem(compositeName,
                                            null,
                                            inputFile,
                                            "",
                                            status.REJECTED.name(),
                                            reasonForRejection,
                                            "",
                                            "",
                                            lineNumber);
    }
}
