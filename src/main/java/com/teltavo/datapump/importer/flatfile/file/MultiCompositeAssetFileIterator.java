/*
 * Reads a progressive parsed file as repeated chunks, each a header section followed by an asset
 * values section, and builds one chunk per call to next through the factory. Header rows are those
 * whose first column starts with "composite asset" or "composition attribute", in any case. A row
 * reading "asset values" ends the header, and the values run until the next header row or the end
 * of the file. The row that ends one values section is kept in lastLineRead and starts the next
 * header; a null there means the file has ended and makes hasNext false.
 */
package com.teltavo.datapump.importer.flatfile.file;

import com.teltavo.datapump.importer.flatfile.command.util.Parser;
import com.teltavo.datapump.importer.flatfile.exception.ImportFlatFileException;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.utils.ProgressiveParsedFile;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.text.ParseException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Implementation of the data file iterator. It encapsulates the logic to get the next record.
 * 
 */
public class MultiCompositeAssetFileIterator implements Iterator<IMultiCompositeAssetChunk> {
    private static final List<String> ALLOWED_HEADER_NAMES = Lists.newArrayList("composite asset",
                                                                                "composition attribute");
    private static final String VALUES_SEPARATOR = "asset values";
    private final ProgressiveParsedFile ppf;
    /**
     * Non-null so that hasNext is true before the first read; it does not look like a header row,
     * so the header loop skips it and moves on to the file's first row.
     */
    private String[] lastLineRead = { "init", "init" };

    private final MultiCompositeAssetChunkFactory multiCompositeAssetCSVFactory;

    public MultiCompositeAssetFileIterator(ProgressiveParsedFile progressiveParsedFile, String dateFormat,
            String username, String unitTypeName) {
        this.ppf = progressiveParsedFile;
        
        // Derives the fallback composition date from the file name; the factory uses it for chunks
        // that have no date row.
        LocalDate fileDate = ImporterUtil.parseDateFromFilename(ppf.getFilename());
        DateTimeFormatter dateFormatter = DateTimeFormat.forPattern(dateFormat);
        multiCompositeAssetCSVFactory = new MultiCompositeAssetChunkFactory(fileDate, dateFormatter, username,
                unitTypeName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#hasNext()
     */
    @Override
    public boolean hasNext() {
        return lastLineRead != null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#next()
     */
    @Override
    public IMultiCompositeAssetChunk next() {
       
        return getNextMultiCompositeAssetCSV();
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.util.Iterator#remove()
     */
    @Override
    public void remove() {
        throw new UnsupportedOperationException("Remove not allowed");
    }

    private IMultiCompositeAssetChunk getNextMultiCompositeAssetCSV() {
        try {
            // Captured before any row of this chunk is read, so it is the reader's current row at
            // entry; for every chunk after the first, this is the header row that ended the
            // previous values section.
            Integer lineNumber = ppf.getCurrentRowOriginalLineNumber();

            // Java evaluates the arguments left to right, so the header is read before the values,
            // which is the order the reader requires.
            return multiCompositeAssetCSVFactory.build(getHeaderForChunk(), getValuesForChunk(), lineNumber);
        } catch (IOException e) {
            throw new ImportFlatFileException("Error reading the file", e);
        }
    }

    /**
     * Rows before the first header-prefixed row are skipped. Once one is seen, every later row up
     * to the separator is stored, even without the prefix, under its lowercased, trimmed first
     * column. A row with a single column stores a null value.
     */
    private Multimap<String, String> getHeaderForChunk() throws IOException {
        Multimap<String, String> header = ArrayListMultimap.create();

        String[] line = lastLineRead;
        boolean processingHeader = false;

        while (line != null && startHeader(line) == false) {
            if (isPartOfHeader(line[0]) || processingHeader) {
                header.put(line[0].toLowerCase().trim(), getValueFromLine(line));
                processingHeader = true;
            }
            line = ppf.getNextRow();
        }

        return header;
    }

    /**
     * We know if a new header is starting, by knowing that we have reached the Asset values section
     * 
     * @param line the current row
     * @return true if the row marks the start of the asset values section
     */
    private boolean startHeader(String[] line) {
        // Accepts the separator in one cell or split over the first two cells, so "Asset" and
        // "Values" give "asset values".
        String first = line[0].toLowerCase().trim();
        String second = getValueFromLine(line);

        if (first.equals(VALUES_SEPARATOR)) {
            return true;
        }

        return VALUES_SEPARATOR.equalsIgnoreCase(first + " " + second);

    }

    private String getValueFromLine(String[] line) {
        return line.length > 1 ? line[1].trim() : null;
    }

    /**
     * Reads from the row after the separator until a header-prefixed row or the end of the file. A
     * row with the same trimmed asset name as an earlier one overwrites it. A missing or
     * unparseable value is stored as null, with that row's line number.
     */
    private Map<String, MultiCompositeAssetData> getValuesForChunk() throws IOException {
        Map<String, MultiCompositeAssetData> values = Maps.newHashMap();

        String[] line = ppf.getNextRow();

        while (line != null && isPartOfHeader(line[0]) == false) {
            MultiCompositeAssetData assetData = new MultiCompositeAssetData(getAssetValue(line), ppf.getCurrentRowOriginalLineNumber());
            values.put(line[0].trim(), assetData);
            line = ppf.getNextRow();
        }

        // Hands the stopping row to the next header read; null ends the iteration.
        lastLineRead = line;

        return values;
    }

    /**
     * Case-insensitive prefix test, so an asset value row whose name starts with one of these
     * prefixes also ends the values section.
     */
    private boolean isPartOfHeader(String headerName) {
        for (String allowedHeaderName : ALLOWED_HEADER_NAMES) {
            if (headerName.toLowerCase().startsWith(allowedHeaderName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Returns null instead of failing when the second column is absent or when Parser.parseDouble
     * rejects it.
     */
    private Double getAssetValue(String[] line) {
        Double assetValue = null;
        
        try {
            String value = getValueFromLine(line);
            assetValue = (value != null ? Parser.parseDouble(value) : null);
        } catch (ParseException e) {
            assetValue = null;
        }

        return assetValue;
    }

}
