package com.teltavo.datapump.importer.flatfile.command;

import com.google.common.collect.Multimap;

import org.joda.time.LocalDate;

/**
 * Attribute import parameters.
 */
public class AttributeImporterBaseParameters extends FlatFileImporterParameters {

    /**
     * A null value means no date is forced on rows that lack one.
     */
    private LocalDate date;
    private String filenameDateFormat;
    private String unitType;
    private String tagNames;
    /**
     * Defaults to '|'. The constructor rejects an inherited column delimiter that equals this
     * default.
     */
    private char tagSeparator = '|';

    /**
     * Default save as user attributes to true, so that attributes are saved as user attributes.
     */
    private boolean saveAsUserAttributes = true;

    /**
     * Divides the attribute values by 100.
     */
    private boolean divideValuesBy100;

    /**
     * Creates a default instance.
     */
    public AttributeImporterBaseParameters() {
        // The inherited column delimiter must be set before the separator check below.
        super();
        // default to YYYYMMDD
        filenameDateFormat = "yyyyMMdd";
        // This check runs only at construction, against the default '|'. setTagSeparator does not
        // repeat it.
        if (getColumnDelimiter() == tagSeparator) {
            throw new IllegalArgumentException("Error, field separator and tag separator must be different characters.");
        }
    }

    /**
     * This static factory method was created in place of a copy constructor.
     *
     * @param map The string values to comprise the new instance.
     *
     * @return an instance of this class, built from the specified parameters.
     */
    public static AttributeImporterBaseParameters getInstance(Multimap<String, String> map) {
        // Starts from a default instance, so the delimiter check and all defaults apply before the
        // map values are read.
        AttributeImporterBaseParameters params = new AttributeImporterBaseParameters();

        // The cast assumes fromStringMultimap returns the params instance it was given.
        return (AttributeImporterBaseParameters) params.fromStringMultimap(map, params);
    }

    /**
     * Get UnitType.
     *
     * @return The UnitType.
     */
    public String getUnitType() {
        return unitType;
    }

    /**
     * Set the UnitType.
     *
     * @param unitType The UnitType.
     */
    public void setUnitType(String unitType) {
        this.unitType = unitType;
    }

    /**
     * Get the tagNames.
     *
     * @return The tagNames.
     */
    public String getTagNames() {
        return tagNames;
    }

    /**
     * Set the tagNames.
     *
     * @param tagNames The tagNames.
     */
    public void setTagNames(String tagNames) {
        this.tagNames = tagNames;
    }

    /**
     * Get the tag separator.
     *
     * @return The tag separator.
     */
    public char getTagSeparator() {
        return tagSeparator;
    }

    /**
     * Set the tag separator.
     *
     * @param tagSeparator The tag separator.
     */
    public void setTagSeparator(char tagSeparator) {
        // The new value is stored without being compared to the column delimiter.
        this.tagSeparator = tagSeparator;
    }

    /**
     * @returns date forced on rows that do not have a date on them
     */
    public LocalDate getDate() {
        return date;
    }

    /**
     * @param date the date to force
     */
    public void setDate(LocalDate date)  {
        this.date=date;
    }

    /**
     * Gets the format of the date in the filename.
     * @return the format
     */
    public String getFilenameDateFormat() {
        return filenameDateFormat;
    }

    /**
     * Sets the format to expect for the date in the filename.
     * @param filenameDateFormat
     *            to set
     */
    public void setFilenameDateFormat(String filenameDateFormat) {
        this.filenameDateFormat = filenameDateFormat;
    }

    /**
     * @return This value defaults to true.
     */
    public boolean isSaveAsUserAttributes() {
        return saveAsUserAttributes;
    }

    /**
     * @param saveAsUserAttributes
     *           True to save as user attributes, false to try to save as stock attributes.
     */
    public void setSaveAsUserAttributes(boolean saveAsUserAttributes) {
        this.saveAsUserAttributes = saveAsUserAttributes;
    }

    /**
     * @return the divideValuesBy100.
     */
    public boolean isDivideValuesBy100() {
        return divideValuesBy100;
    }

    /**
     * Set the divideValuesBy100.
     *
     * @param divideValuesBy100 the divideValuesBy100.
     */
    public void setDivideValuesBy100(boolean divideValuesBy100) {
        this.divideValuesBy100 = divideValuesBy100;
    }
}
