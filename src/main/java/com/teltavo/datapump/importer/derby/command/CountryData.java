/*
 * Reads the pipe-separated country file for a date and turns it into Country objects plus one
 * CountryAttribute for each extra Text or Number column. parse opens the file, then
 * createCountries fills countries and rowCountries. createAttributes then reads each extra column
 * through buildAttribute, which pairs value j with rowCountries entry j. rowCountries must be
 * filled first because it is the only link from data rows to countries, and each parse clears and
 * refills the results that the getters return.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.model.UnitType;
import com.teltavo.model.country.Country;
import com.teltavo.model.country.CountryAttribute;
import com.teltavo.utils.ParsedFile;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ParserException;
import com.google.common.collect.Lists;

import java.io.FileNotFoundException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * A class to parse the country file.
 * <p/>
 * All attributes implemented as {@link CountryAttribute}s.
 */
public class CountryData {
    public static final String COUNTRY_HEADER_ISO_CODE2 = "ISO Code2";
    public static final String COUNTRY_HEADER_ISO_CODE3 = "ISO Code3";
    public static final String COUNTRY_HEADER_DESCRIPTION = "Description";
    public static final String COUNTRY_HEADER_GMT_OFFSET = "GMT OffSet";

    /**
     * Put in front of each extra column header to name its attribute, so a column "Population"
     * becomes "country.Population".
     */
    public static final String COUNTRY_ATTRIBUTE_PREFIX = "country.";

    private static final Logger LOG = Logger.getLogger(CountryData.class);

    private final LocalDate date;
    private final String dataDirectory;
    private final EventHandler<Void> eventHandler;
    private final EventFactory<Void> eventFactory;
    // Parsed country data
    private final List<Country> countries = Lists.newArrayList();
    /**
     * Holds one attribute per extra column that yielded at least one value.
     */
    private final List<CountryAttribute<?>> attributes = Lists.newArrayList();
    // Country for each data row of the file, null where the row was skipped
    private final List<Country> rowCountries = Lists.newArrayList();

    /**
     * Uses a new EventHandler and its own EventFactory, for callers that do not pass in event
     * routing.
     */
    public CountryData(LocalDate date, String dataDirectory) {
        this(date, dataDirectory, new EventHandler<Void>(), new EventFactory<Void>("country importer", "Teltavo Data Importer"));
    }

    public CountryData(LocalDate date, String dataDirectory, EventHandler<Void> eventHandler, EventFactory<Void> eventFactory) {
        this.eventFactory = eventFactory;
        this.eventHandler = eventHandler;
        this.date = date;
        this.dataDirectory = dataDirectory;
    }

    public Collection<Country> getCountries() {
        // Returns the internal list itself, which a later parse clears and refills.
        return countries;
    }
    
    public Collection<CountryAttribute<?>> getCountryAttributes() {
        return attributes;
    }
    
    public void parse() throws ParserException, FileNotFoundException {
        String filePath = TeltavoDataType.COUNTRY.getFilePath(dataDirectory, "Countries", date);
 
        ParsedFileParameters pfParams = new ParsedFileParameters();
        // With no comment character set, rows are not dropped by the parser; header lines carry
        // the "#" prefix, and createCountries skips data rows whose ISO code2 starts with "#".
        pfParams.setSep('|');
        pfParams.setCommentCharacter(null);
        pfParams.setHeaderPrefix("#");
        
        ParsedFile pf = FlatFileParseDataUtil.initParsedFile(filePath, pfParams, eventHandler, eventFactory);

        // A null ParsedFile is reported as FileNotFoundException, which CountryImporterCommand
        // records as MISSING.
        if (pf == null) {
            throw new FileNotFoundException(filePath);
        }      
        String[] headerNames = pf.getColumnHeaders("Columns");
        // Requires a "Columns" header with at least two names; otherwise it throws DataException,
        // which is unchecked because parse does not declare it.
        if(headerNames != null && headerNames.length > 1) {
            // The order matters because createAttributes relies on the rowCountries list that
            // createCountries fills.
            createCountries(pf);
            createAttributes(pf);
        } else {
            throw new DataException("header missing");
        }
    }

    private List<Country> createCountries(ParsedFile pf) throws ParserException {
        countries.clear();
        rowCountries.clear();
        // get table columns
        String[] isoCode2s =  pf.getDataColumn(COUNTRY_HEADER_ISO_CODE2);
        String[] isoCode3s =  pf.getDataColumn(COUNTRY_HEADER_ISO_CODE3);
        String[] descriptions =  pf.getDataColumn(COUNTRY_HEADER_DESCRIPTION);
        Double[] gmtOffsets =  pf.getDataColumnAsDouble(COUNTRY_HEADER_GMT_OFFSET);

        LOG.info("Building " + isoCode2s.length   + " countries.");
        for(int i = 0; i < isoCode2s.length; i++)  {
            // A row starting with "#" still gets a null entry in rowCountries, so the row indexes
            // of later rows still match the attribute columns.
            if(isoCode2s[i] != null && isoCode2s[i].startsWith("#")) {
                LOG.debug("entry: " + isoCode2s[i] + " " + isoCode3s[i] + " " + descriptions[i] + " " + gmtOffsets[i]+ " skipped.");
                rowCountries.add(null);
                continue;
            }
            
            // Ensure not null
            if (isoCode2s[i] == null || isoCode3s[i] == null || descriptions[i] == null) {
                final String msg = "null value found in import file: " + isoCode2s[i] + "|" + isoCode3s[i] + "|" + descriptions[i] + "|" + gmtOffsets[i];
                LOG.error(msg);
                // One bad row aborts the whole parse, and the countries built before it stay in
                // the list until the next parse.
                throw new ParserException(msg);
            }
            // The GMT offset is not null-checked, so a country can have a null offset.
            Country country = new Country(isoCode2s[i], isoCode3s[i], descriptions[i], gmtOffsets[i]);
            countries.add(country);
            rowCountries.add(country);
        }
        return countries;
    }

    private void createAttributes(ParsedFile pf) throws ParserException {
        attributes.clear();// get headers to name attributes
        String[] headerNames = pf.getColumnHeaders("Columns");
        // The Unit header is read at the same index i as Columns, so it must have at least as many
        // entries.
        String[] units = pf.getColumnHeaders("Unit");

        for (int i = 0; i < headerNames.length; i++) {
            String headerName = headerNames[i];
            // skip core columns
            if (headerName.equalsIgnoreCase(COUNTRY_HEADER_ISO_CODE2) ||
                headerName.equalsIgnoreCase(COUNTRY_HEADER_ISO_CODE3) ||
                headerName.equalsIgnoreCase(COUNTRY_HEADER_DESCRIPTION) ||
                headerName.equalsIgnoreCase(COUNTRY_HEADER_GMT_OFFSET)
                ){
                continue;
            }
            LOG.info("Building CountryAttribute from country file for column " + headerName + " using column index " + i + ".");

            // name the attribute
            String attName = COUNTRY_ATTRIBUTE_PREFIX + headerName;
            // A column whose unit is neither Text nor Number, compared case-insensitively,
            // produces no attribute.
            if (units[i].equalsIgnoreCase("Text")) {
                // setup attribute
                CountryAttribute<String> attrib = CountryAttribute.getInstance(attName, null, date, UnitType.TEXT, new HashMap<>(), null, String.class);
                // get field for each Country for given column,  build map for that datatype
                buildAttribute(attrib, pf.getDataColumn(i));
            } else if (units[i].equalsIgnoreCase("Number")) {
                CountryAttribute<Double> attrib = CountryAttribute.getInstance(attName, null, date, UnitType.NUMBER, new HashMap<>(), null, Double.class);
                buildAttribute(attrib, pf.getDataColumnAsDouble(i, true));
            } 
        }
    }

    /**
     * Stops at the shorter of the column and the country rows, and skips null and blank-string
     * values. For example, ["x", " ", null] adds one value. An attribute with no values is not
     * kept.
     */
    private <T> void buildAttribute(CountryAttribute<T> attrib, T[] colData) {
        // populate attribute with values on country set, skipping null and blank values
        for (int j = 0; j < colData.length && j < rowCountries.size(); j++) {
            // A null rowCountries entry marks a skipped "#" row, so the value at that row is
            // dropped.
            if (colData[j] != null && rowCountries.get(j) != null) {
                // Non-string values such as Doubles are kept whenever they are not null; only
                // strings are checked for being blank.
                if (!(colData[j] instanceof String) || (!((String) colData[j]).trim().isEmpty())) {
                    attrib.put(rowCountries.get(j), colData[j]);
                }
            }
        }
        // If we could attach any country values
        if (attrib.size() > 0) {
            attributes.add(attrib);
        }
    }
}
