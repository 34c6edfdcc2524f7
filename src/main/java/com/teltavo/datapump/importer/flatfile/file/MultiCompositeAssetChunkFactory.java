/*
 * Turns the header rows of one chunk, already keyed by lowercased field name, together with its
 * parsed asset values, into a chunk object. build reads the asset name first, because most other
 * field readers put it into their error messages. It then reads each field through shared lookup
 * helpers that apply defaults, required checks and number, boolean or date parsing. Each of these
 * steps reports a problem by throwing IllegalArgumentException, and build turns that into an
 * invalid chunk holding the line number and the message, so a bad field yields an invalid chunk
 * instead of an exception.
 */
package com.teltavo.datapump.importer.flatfile.file;

import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetAdjustmentType;
import com.teltavo.datapump.importer.flatfile.command.transformer.calculator.CompositeAssetUnitType;
import com.teltavo.datapump.importer.flatfile.command.util.Parser;
import com.teltavo.utils.DateHelper;
import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.google.common.collect.Multimap;

import java.text.ParseException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;

public class MultiCompositeAssetChunkFactory {
    /**
     * Names whose length is exactly this value are rejected by getCompositeAssetName; shorter and
     * longer names both pass this check.
     */
    private static final int INVALID_ASSET_NAME_LENGTH = 9;
    /**
     * Lowercase header keys looked up in the chunk header; they must match the keys the iterator
     * stores, which it lowercases and trims. The same strings also name the field in error
     * messages.
     */
    private static final String COMPOSITE_ASSET_NAME = "composite asset name";
    private static final String COMPOSITION_ATTRIBUTE_NAME = "composition attribute name";
    private static final String COMPOSITION_ATTRIBUTE_UNIT = "composition attribute unit";
    private static final String COMPOSITION_ATTRIBUTE_BENCHMARK = "composition attribute benchmark flag";
    private static final String COMPOSITE_ASSET_PRICE = "composite asset price";
    private static final String COMPOSITE_ASSET_DESCRIPTION = "composite asset description";
    private static final String COMPOSITE_ASSET_SCALE_VALUE = "composite asset scale value";
    private static final String COMPOSITE_ASSET_ADJUSTMENT_TYPE = "composite asset adjustment type";
    private static final String COMPOSITION_ATTRIBUTE_DESCRIPTION = "composition attribute description";
    private static final String COMPOSITION_ATTRIBUTE_DATE = "composition attribute date";

    /**
     * Date used when a chunk has no composition attribute date; may be null, in which case such
     * chunks become invalid.
     */
    private final LocalDate fileDate;
    /**
     * Prefix joined with a dot to every composition attribute name.
     */
    private final String username;
    /**
     * Unit name used when a chunk has no composition attribute unit row.
     */
    private final String defaultUnitTypeName;


    public MultiCompositeAssetChunkFactory(LocalDate fileDate, DateTimeFormatter dateFormatter, 
            String username, String unitTypeName) {
        
        // Fails with NullPointerException at construction, rather than later when a chunk without
        // a unit row is built.
        this.defaultUnitTypeName = Preconditions.checkNotNull(unitTypeName);
    	this.fileDate = fileDate;
        this.username = username;
        
    }

    /**
     * Reads every header field in a fixed order and wraps them, with the values map and line
     * number, in a valid chunk. The first field to fail stops the rest, so an invalid chunk
     * reports only the first problem found. For example, a chunk missing both the price and the
     * benchmark flag is reported for the benchmark flag, because that field is read earlier.
     */
    public IMultiCompositeAssetChunk build(Multimap<String, String> headerForChunk,
                                           Map<String, MultiCompositeAssetData> map,
                                           int chunkLineNumber)
    {
        try {
            // Read first because its uppercased value is passed to later readers for their error
            // messages; a missing name fails here with the no-name message.
            String compositeAssetName = getCompositeAssetName(headerForChunk);
            LocalDate compositionAttributeDate = getCompositionAttributeDate(headerForChunk, compositeAssetName);
            String compositionAttributeName = getCompositionAttributeName(headerForChunk, compositeAssetName);
            CompositeAssetUnitType compositionAttributeUnit = getCompositionAttributeUnit(headerForChunk);
            boolean compositionAttributeBenchmarkFlag = getCompositionAttributeBenchmarkFlag(headerForChunk, compositeAssetName);
            Double compositeAssetPrice = getCompositeAssetPrice(headerForChunk, compositeAssetName);
            String compositeAssetDescription = getCompositeAssetDescription(headerForChunk);
            Double compositeAssetScaleValue = getCompositeAssetScaleValue(headerForChunk, compositeAssetName);
            CompositeAssetAdjustmentType compositeAssetAdjustmentType = getCompositeAssetAdjustmentType(headerForChunk);
            String compositionAttributeDescription = getCompositionAttributeDescription(headerForChunk);

            return new MultiCompositeAssetValidChunk(compositeAssetName,
                                                     compositionAttributeName,
                                                     compositionAttributeUnit,
                                                     compositionAttributeBenchmarkFlag,
                                                     compositeAssetPrice,
                                                     compositeAssetDescription,
                                                     compositeAssetScaleValue,
                                                     compositeAssetAdjustmentType,
                                                     compositionAttributeDescription,
                                                     compositionAttributeDate,
                                                     chunkLineNumber,
                                                     map);
        }
        catch(IllegalArgumentException e) {
            // Only IllegalArgumentException becomes an invalid chunk; any other exception type
            // thrown by the parsers or the name lookups reaches the caller.
            return new MultiCompositeAssetInvalidChunk(chunkLineNumber, e.getMessage());
        }
    }

    /**
     * Optional, so it returns null when absent. A repeated row for this field makes the lookup
     * throw, which invalidates the chunk.
     */
    protected String getCompositionAttributeDescription(Multimap<String, String> headerForChunk) {
        return getHeaderValue(headerForChunk, COMPOSITION_ATTRIBUTE_DESCRIPTION);
    }

    /**
     * Falls back to SCALE_BY when the row is missing; the name, whether supplied or defaulted, is
     * then resolved by CompositeAssetAdjustmentType.fromName.
     */
    protected CompositeAssetAdjustmentType getCompositeAssetAdjustmentType(Multimap<String, String> headerForChunk) {
        String name = getHeaderValue(headerForChunk,
                                     COMPOSITE_ASSET_ADJUSTMENT_TYPE,
                                     MultiCompositeAssetDefaultValues.COMPOSITE_ASSET_ADJUSTMENT_TYPE_DEFAULT);
        return CompositeAssetAdjustmentType.fromName(name);
    }

    /**
     * Optional number that defaults to 1.0. A value that parses to within 1e-6 of zero is
     * rejected, so "0.0000001" fails while "0.01" passes. Text that cannot be parsed fails in the
     * shared number helper.
     */
    protected Double getCompositeAssetScaleValue(Multimap<String, String> headerForChunk, String compositeAssetName) {
        Double scaleValue = getHeaderValue(headerForChunk,
                                        COMPOSITE_ASSET_SCALE_VALUE,
                                        MultiCompositeAssetDefaultValues.COMPOSITE_ASSET_SCALE_VALUE_DEFAULT,
                                        compositeAssetName);

        // scaleValue cannot be null here, because a missing row yields the non-null default, so
        // the toString call below always has a number.
        if(isZero(scaleValue)) {
            throw new IllegalArgumentException(MultiCompositeAssetMessages.getInvalidValueMessage(COMPOSITE_ASSET_SCALE_VALUE,
                                                                                                  scaleValue.toString(),
                                                                                                  compositeAssetName));
        }

        return scaleValue;
    }

    /**
     * Optional free text, null when absent.
     */
    protected String getCompositeAssetDescription(Multimap<String, String> headerForChunk) {
        return getHeaderValue(headerForChunk, COMPOSITE_ASSET_DESCRIPTION);
    }

    /**
     * Required, with no default unlike the scale value. An absent or empty row fails with the
     * required-field message. Text that Parser.parseDouble rejects fails with the invalid-number
     * message. A value within 1e-6 of zero fails as invalid.
     */
    protected Double getCompositeAssetPrice(Multimap<String, String> headerForChunk, String compositeAssetName) {
        String fieldName = COMPOSITE_ASSET_PRICE;
        String value = getRequiredHeaderValue(headerForChunk, COMPOSITE_ASSET_PRICE, compositeAssetName);
        Double price;
        try {
            price = Parser.parseDouble(value);
        } catch (ParseException e) {
        	 String msg = MultiCompositeAssetMessages.getInvalidNumberErrorMessage(value, compositeAssetName);
        	 
             // The parse exception is not chained, so only the message reaches the invalid chunk.
             throw new IllegalArgumentException(msg);
        }

        if(isZero(price)) {
            throw new IllegalArgumentException(MultiCompositeAssetMessages.getInvalidValueMessage(COMPOSITE_ASSET_PRICE,
                                                                                                 price.toString(),
                                                                                                 compositeAssetName));
        }
       

        return price;
    }

    /**
     * Required and parsed by Parser.parseBoolean; an unparseable value fails with the
     * invalid-value message and keeps the parse exception as the cause.
     */
    protected boolean getCompositionAttributeBenchmarkFlag(Multimap<String, String> headerForChunk, String compositeAssetName) {
        String fieldName = COMPOSITION_ATTRIBUTE_BENCHMARK;
        String value = getRequiredHeaderValue(headerForChunk, COMPOSITION_ATTRIBUTE_BENCHMARK, compositeAssetName);

        try {
            return Parser.parseBoolean(value);
        } catch (ParseException e) {
            throw new IllegalArgumentException(MultiCompositeAssetMessages.getInvalidValueMessage(COMPOSITION_ATTRIBUTE_BENCHMARK,
                                                                                                 value, compositeAssetName), e);
        }
    }

    /**
     * Uses the unit name given to the constructor when the row is missing, then resolves the name
     * through CompositeAssetUnitType.fromName.
     */
    protected CompositeAssetUnitType getCompositionAttributeUnit(Multimap<String, String> headerForChunk) {
        String name = getHeaderValue(headerForChunk, COMPOSITION_ATTRIBUTE_UNIT, defaultUnitTypeName);
        return CompositeAssetUnitType.fromName(name);
    }

    /**
     * Required; the stored name is qualified by the user, so user "u1" and value "yield" give
     * "u1.yield".
     */
    protected String getCompositionAttributeName(Multimap<String, String> headerForChunk, String compositeAssetName) {
        String compositionAttributeName = getRequiredHeaderValue(headerForChunk, COMPOSITION_ATTRIBUTE_NAME, compositeAssetName);
        return username + "." + compositionAttributeName;
    }

    /**
     * Delegates to the date helper, which falls back to the file date when the row is missing or
     * empty.
     */
    protected LocalDate getCompositionAttributeDate(Multimap<String, String> headerForChunk, String compositeAssetName) {
    	return getDateHeaderValue(headerForChunk, COMPOSITION_ATTRIBUTE_DATE, compositeAssetName);
    }

    /**
     * The length check runs on the raw text before uppercasing: "abc" becomes "ABC", while any
     * nine-character name is rejected.
     */
    protected String getCompositeAssetName(Multimap<String, String> headerForChunk) {
        String compositeAssetName = getNameValue(headerForChunk);
        if(compositeAssetName.length() == INVALID_ASSET_NAME_LENGTH) {
            throw new IllegalArgumentException(MultiCompositeAssetMessages.getInvalidAssetNameLengthErrorMessage(compositeAssetName));
        }

        return compositeAssetName.toUpperCase();
    }

    /**
     * Only a missing row (null) selects the default; any text that is present goes to
     * Parser.parseDouble, and a ParseException there raises the invalid-number message naming the
     * asset.
     */
    private Double getHeaderValue(Multimap<String, String> headerForChunk, String fieldName, Double defaultValue, String name) {
        Double headerValue = defaultValue;
        String value = getHeaderValue(headerForChunk, fieldName);

        try {
            headerValue = (value != null ? Parser.parseDouble(value) : defaultValue);
        } catch (ParseException e) {
            throw new IllegalArgumentException(MultiCompositeAssetMessages.getInvalidNumberErrorMessage(value, name));
        }

        return headerValue;
    }

    /**
     * Only a missing row selects the default; a value that is present but empty is returned as it
     * is.
     */
    private String getHeaderValue(Multimap<String, String> headerForChunk, String fieldName, String defaultValue) {
        String value = getHeaderValue(headerForChunk, fieldName);

        return (value != null ? value : defaultValue);
    }
    
    /**
     * Missing or empty text uses the file date when one was derived from the filename, and
     * otherwise fails as a required date. Text that is present goes to DateHelper.parseDate, and a
     * null result is treated as an invalid date.
     */
    private LocalDate getDateHeaderValue(Multimap<String, String> headerForChunk, String fieldName, String name) {
        String date = getHeaderValue(headerForChunk, fieldName);
        if(date == null || date.isEmpty()) {
        	if(fileDate != null) {
        		return fileDate;
        	}
        	else {
                throw new IllegalArgumentException(MultiCompositeAssetMessages.getRequiredDateError(name));
            }
        }
        

        LocalDate headerDate;
		Date parsedDate = DateHelper.parseDate(date);
		if(parsedDate != null) {
			headerDate = new LocalDate(parsedDate);
		}
		else {
			throw new IllegalArgumentException(MultiCompositeAssetMessages.getInvalidDateError(name));
		}
  
        return headerDate;
    }

    /**
     * Treats both a missing row and empty text as absent, and fails with the required-field
     * message naming the field and the asset.
     */
    private String getRequiredHeaderValue(Multimap<String, String> headerForChunk, String fieldName, String compositeAssetName) {
        String requiredField = getHeaderValue(headerForChunk, fieldName);
        if(requiredField == null || requiredField.isEmpty()) {
            throw new IllegalArgumentException(MultiCompositeAssetMessages.getRequiredFieldError(fieldName,
                                                                                                compositeAssetName));
        }

        return requiredField;
    }


    /**
     * Same check as the required-field helper, but with a message that needs no asset name, since
     * the name is not known yet.
     */
    private String getNameValue(Multimap<String, String> headerForChunk) {
        String name = getHeaderValue(headerForChunk, COMPOSITE_ASSET_NAME);
        if(name == null || name.isEmpty()) {
            throw new IllegalArgumentException(MultiCompositeAssetMessages.getNoNameError());
        }

        return name;
    }

    /**
     * Returns the single value stored under the key, or null when there is none.
     * Iterables.getOnlyElement throws IllegalArgumentException when the same field appears on two
     * rows, and build turns that into an invalid chunk.
     */
    private String getHeaderValue(Multimap<String, String> headerForChunk, String fieldName) {
        Collection<String> iterable = headerForChunk.get(fieldName);
        return iterable == null ? null : Iterables.getOnlyElement(iterable, null);
    }

    /**
     * Compares against zero with the 1e-6 tolerance of the equals method below; the Double is
     * unboxed for that call.
     */
    private boolean isZero(Double scaleValue) {
        return equals(scaleValue, 0);
    }

    /**
     * Values that are equal outright, or closer than 1e-6, count as equal: 0.0000004 and 0 are
     * equal, but 0.00001 and 0 are not. This overloads Object.equals rather than overriding it.
     */
    public boolean equals(double first, double second) {
        final double epsilon = 1.e-6;
        return (first == second) ? true : (Math.abs(first - second) < epsilon);
    }
}
