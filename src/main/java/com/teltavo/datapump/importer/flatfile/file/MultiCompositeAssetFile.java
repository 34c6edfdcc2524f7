/*
 * Wraps one flat file as an iterable of chunks. The constructor only records settings and resolves
 * the user name; open creates the progressive parsed file; iterator hands that reader to a new
 * chunk iterator. Calls are meant to go open, iterate, close. Iterating before open yields
 * nothing, and close does nothing if open never ran.
 */
package com.teltavo.datapump.importer.flatfile.file;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.utils.IParsedFile;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ProgressiveParsedFile;

import java.io.IOException;
import java.util.Iterator;

public class MultiCompositeAssetFile implements Iterable<IMultiCompositeAssetChunk>, IParsedFile
{
    private final String filePath;
    private final ParsedFileParameters fileParams;
    private final EventHandler<Void> eventHandler;
    private final EventFactory<Void> eventFactory;
    private final String dateFormat;
    private final String filename;
    private final String username;
    private final String defaultUnitTypeName;
    
    private ProgressiveParsedFile file;

    public MultiCompositeAssetFile(ParsedFileParameters pfParams, String filePath, String dateFormat,
                                   EventHandler<Void> eventHandler, EventFactory<Void> eventFactory,
                                   IDataController dc, String defaultUnitTypeName) throws IOException {
    
        this.filePath = filePath;
        this.fileParams = pfParams;
        this.eventHandler = eventHandler;
        this.eventFactory = eventFactory;
        this.dateFormat = dateFormat;
        // The data controller must supply a context with credentials; the user name is read once
        // here and later prefixes composition attribute names.
        this.username = dc.getContext().getUserCredentials().getUsername();
        // Keeps the text after the last '/', so "in/comp.csv" gives "comp.csv"; with no '/' the
        // index is -1, the substring starts at 0 and the whole path is kept.
        this.filename = (filePath != null? filePath.substring(filePath.lastIndexOf('/') + 1) : null);
        this.defaultUnitTypeName = defaultUnitTypeName;
        
        this.file = null;
    }

    /**
     * Explicitly opens the file.
     */
    public void open() 
    {
        this.file = FlatFileParseDataUtil.initProgressiveParsedFile(filePath, fileParams, eventHandler, eventFactory);

    }

    /**
     * Closes the file.
     */
    public void close() 
    {
        if (file != null) {
            file.close();
        }
    }

    @Override
    public Iterator<IMultiCompositeAssetChunk> iterator() 
    {
        // Every call builds a new iterator over the same reader, so a second iterator continues
        // from the reader's current row, not from the start of the file.
        if (file != null) {
            return new MultiCompositeAssetFileIterator(file, dateFormat, username, defaultUnitTypeName);
        } else {
            return getEmptyIterator();
        }
    }

    /**
     * Iterator for the case where open has not run: hasNext is always false and remove is refused.
     */
    private Iterator<IMultiCompositeAssetChunk> getEmptyIterator() {
        return new Iterator<IMultiCompositeAssetChunk>() {
            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public IMultiCompositeAssetChunk next() {
                return null;  //no-op
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("Remove not allowed");
            }
        };
    }

    @Override
    public String getFilename() {
        return filename;
    }


}
