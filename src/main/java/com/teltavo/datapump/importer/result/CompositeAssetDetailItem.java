package com.teltavo.datapump.importer.result;

import org.joda.time.LocalDate;

/**
 * Immutable row reporting the outcome for one composite in an input file: its name, date, input
 * file and ID, a status text with any rejection reason, the accepted and rejected constituent
 * counts, and the line number. CompositeAssetDetailItemFactory fills it. A chunk-level rejection
 * leaves the date null and the ID and counts empty.
 */
public class CompositeAssetDetailItem
{
    private final String compositeName;
    private final LocalDate date;
    private final String inputFile;
    private final String inputID;
    private final String status;
    private final String reasonForRejection;
    /**
     * Held as text; the factory stores Integer counts through toString, or an empty string.
     */
    private final String constituentsAccepted;
    private final String constituentsRejected;
    /**
     * Boxed, so it can be null when the caller passes no line.
     */
    private final Integer lineNumber;
    
    public CompositeAssetDetailItem(String compositeName, LocalDate date, String inputFile, String inputID, String status,
            String reasonForRejection, String constituentsAccepted, String constituentsRejected, Integer lineNumber)
    {
        super();
        this.compositeName = compositeName;
        this.date = date;
        this.inputFile = inputFile;
        this.inputID = inputID;
        this.status = status;
        this.reasonForRejection = reasonForRejection;
        this.constituentsAccepted = constituentsAccepted;
        this.constituentsRejected = constituentsRejected;
        this.lineNumber = lineNumber;
    }

    public String getCompositeName()
    {
        return compositeName;
    }

    public LocalDate getDate()
    {
        return date;
    }

    public String getInputFile()
    {
        return inputFile;
    }

    public String getInputID()
    {
        return inputID;
    }

    public String getStatus()
    {
        return status;
    }

    public String getReasonForRejection()
    {
        return reasonForRejection;
    }

    public String getConstituentsAccepted()
    {
        return constituentsAccepted;
    }

    public String getConstituentsRejected()
    {
        return constituentsRejected;
    }

    public Integer getLineNumber()
    {
        return lineNumber;
    }
}
