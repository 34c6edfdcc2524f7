/*
 * Holds the settings for a bulk flat-file import: a per-file template of type T, plus the files to
 * process. The files come either as an explicit sorted path list or as a dated series chosen by
 * pattern, date range and catch-up flags. toStringMultimap flattens the template's entries into
 * the bulk map, and the bulk importers copy that map to build each file's own parameters.
 * Rebuilding from a multimap must go through the Class-taking fromStringMultimap or getInstance,
 * which instantiate the template class reflectively, parse a typed template from the same map and
 * then apply the fileSource and files keys.
 */
package com.teltavo.datapump.importer.flatfile.command.chain;

import com.teltavo.command.AbstractStringMultimapCommandParameters;
import com.teltavo.command.IStringMultimapCommandParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterBaseParameters;
import com.teltavo.datapump.importer.flatfile.command.AttributeImporterSingleFormatParameters;
import com.teltavo.datapump.importer.flatfile.command.MultiCompositeImporterParameters;
import com.teltavo.datapump.importer.flatfile.command.PortfolioImporterParameters;
import com.teltavo.utils.CollectionHelper;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterators;
import com.google.common.collect.Multimap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joda.time.LocalDate;

/**
 * @param <T>
 *            The parameter class to use for each file.
 */
public final class BulkImporterParameters<T extends IStringMultimapCommandParameters> extends AbstractStringMultimapCommandParameters
{
    /**
     * These strings equal the FileSource constant names, so FileSource.valueOf accepts them
     * unchanged.
     */
    public static final String SPECIFIC_LIST = "SPECIFIC_LIST";
    public static final String DATED_SERIES  = "DATED_SERIES";
    
    /**
     * Per-file template; null until set or rebuilt from a map, and while it is null
     * toStringMultimap leaves the inherited entries as they are.
     */
    private T paramTemplate;

    /**
     * Defaults to SPECIFIC_LIST; fromStringMultimap overrides it only when the map has a
     * fileSource key.
     */
    private FileSource fileSource = FileSource.SPECIFIC_LIST;

    // sorted before they are imported
    private List<String> filePaths;

    private boolean importSpecificDateRange;
    
    private boolean importAllDatesIndirectory;

    private String filePattern;
        
    private LocalDate startDate;
    
    private LocalDate endDate;
    
    private boolean importUpToMostRecentDate;
    
    private boolean catchUp;
    
    private long latestFileTimestamp;
    
    public enum FileSource
    {
        DATED_SERIES, 
        SPECIFIC_LIST
    };
    
    /**
     * Private, so callers outside this class create instances through the getInstance factories.
     */
    @SuppressWarnings("unused")
    private BulkImporterParameters()
    {
    }

    public static <T extends IStringMultimapCommandParameters> BulkImporterParameters<T> getInstance()
    {
        return new BulkImporterParameters<T>();
    }

    /**
     * @return the template parameters for processing an individual file
     */
    public T getParamTemplate()
    {
        return paramTemplate;
    }
    
    public void setParamTemplate(T paramTemplate)
    {
        this.paramTemplate = paramTemplate;
    }

    public boolean isCatchUp()
    {
        return catchUp;
    }

    public void setCatchUp(boolean catchUp)
    {
        this.catchUp = catchUp;
    }
    
    public long getLatestFileTimestamp()
    {
        return latestFileTimestamp;
    }

    public void setLatestFileTimestamp(long latestFileTimestamp)
    {
        this.latestFileTimestamp = latestFileTimestamp;
    }
    
    /**
     * Never returns null: a null list yields an empty list, otherwise an immutable copy, so
     * callers cannot alter the stored sorted order.
     */
    public List<String> getFilePaths()
    {
        if (filePaths == null)
            return Collections.emptyList();
        
        return ImmutableList.copyOf(filePaths);
    }
    
    /**
     * A null argument is stored as null, which getFilePaths then reports as an empty list.
     */
    public void setFilePaths(List<String> filePaths)
    {
        // sort the files so that the processing order is consistent
        this.filePaths = filePaths != null ? CollectionHelper.asSortedList(filePaths) : filePaths;;
    }
    
    public FileSource getFileSource()
    {
        return fileSource;
    }

    public void setFileSource(FileSource fileSource)
    {
        this.fileSource = fileSource;
    }

    public boolean isImportSpecificDateRange()
    {
        return importSpecificDateRange;
    }

    public void setImportSpecificDateRange(boolean importSpecificDateRange)
    {
        this.importSpecificDateRange = importSpecificDateRange;
    }

    public boolean isImportAllDatesIndirectory()
    {
        return importAllDatesIndirectory;
    }

    public void setImportAllDatesIndirectory(boolean importAllDatesIndirectory)
    {
        this.importAllDatesIndirectory = importAllDatesIndirectory;
    }

    public String getFilePattern()
    {
        return filePattern;
    }

    public void setFilePattern(String filePattern)
    {
        this.filePattern = filePattern;
    }
    
    public LocalDate getStartDate()
    {
        return startDate;
    }

    public void setStartDate(LocalDate startDate)
    {
        this.startDate = startDate;
    }

    public LocalDate getEndDate()
    {
        return endDate;
    }

    public void setEndDate(LocalDate endDate)
    {
        this.endDate = endDate;
    }

    public boolean isImportUpToMostRecentDate()
    {
        return importUpToMostRecentDate;
    }

    public void setImportUpToMostRecentDate(boolean importUpToMostRecentDate)
    {
        this.importUpToMostRecentDate = importUpToMostRecentDate;
    }
    
    @Override
    public Multimap<String, String> toStringMultimap()
    {
        Multimap<String, String> map = super.toStringMultimap();
        // Per-file parameter classes parse this flat map directly, so template keys sit beside the
        // bulk keys; where both use the same key, the multimap can hold values from both under it.
        if (paramTemplate != null)
        {
            // replace the serialized paramTemplate entry with the template's own entries
            map.removeAll("paramTemplate");
            map.putAll(paramTemplate.toStringMultimap());
        }
        return map;
    }

    /**
     * @param map
     * @param paramTemplateClass the class that should be used to instantiate the {@link #paramTemplate}, this is required here (and not in
     *            {@link #fromStringMultimap(Multimap, IStringMultimapCommandParameters)}) because of type erasure
     * @return
     */
    @SuppressWarnings("unchecked")
    public static <T extends IStringMultimapCommandParameters> BulkImporterParameters<T>
            getInstance(Multimap<String, String> map, Class<? extends IStringMultimapCommandParameters> paramTemplateClass)
    {
        BulkImporterParameters<T> params = new BulkImporterParameters<T>();
        return params.fromStringMultimap(map, paramTemplateClass);
    }

    /**
     * This doesn't work since the paramTemplate can't be set as the method isn't parameterized, but the
     * paramTemplateClass is. It will throw an exception.
     * 
     * @param map
     * @param params
     * @throws UnsupportedOperationException
     */
    @Override
    public BulkImporterParameters<T> fromStringMultimap(Multimap<String, String> map, IStringMultimapCommandParameters params)
    {
        throw new UnsupportedOperationException("ERROR, use fromStringMultimap(Multimap<String, String>, Class)");
    }

    /**
     * Builds this object from a map in three steps: the template class is instantiated so the
     * instanceof chain can pick a parser, the base class fills the inherited fields, and then the
     * parsed template, fileSource and files are applied to the result.
     */
    @SuppressWarnings("unchecked")
    public BulkImporterParameters<T>
            fromStringMultimap(Multimap<String, String> map, Class<? extends IStringMultimapCommandParameters> paramTemplateClass)
    {
        IStringMultimapCommandParameters paramTemplate = null;
        
        try
        {
            // Requires an accessible no-arg constructor; reflection failures are rethrown as
            // IllegalStateException. This instance only selects the parser below, and the result's
            // template is set to the parsed object afterwards.
            this.paramTemplate = (T)paramTemplateClass.newInstance();
        }
        catch (IllegalAccessException e)
        {
            throw new IllegalStateException(e);
        }
        catch (InstantiationException e)
        {
            throw new IllegalStateException(e);
        }
        // Branches are tested in this order, so a class that passes more than one instanceof test
        // uses the first matching parser; any other class raises IllegalArgumentException.
        if (this.paramTemplate instanceof PortfolioImporterParameters)
        {
            paramTemplate = PortfolioImporterParameters.getInstance(map);
        }
        else if (this.paramTemplate instanceof AttributeImporterSingleFormatParameters)
        {
            paramTemplate = AttributeImporterSingleFormatParameters.getInstance(map);
        }
        else if (this.paramTemplate instanceof AttributeImporterBaseParameters)
        {
            paramTemplate = AttributeImporterBaseParameters.getInstance(map);
        }
        else if (this.paramTemplate instanceof MultiCompositeImporterParameters)
        {
            paramTemplate = MultiCompositeImporterParameters.getInstance(map);
        }
        else
        {
            throw new IllegalArgumentException("Unknown bulk parameter type, cannot build fromStringMap");
        }

        // The base class fills the shared fields from the map; its result is cast back to this
        // generic type before the parsed template is attached.
        BulkImporterParameters<T> bulkParams = (BulkImporterParameters<T>) super.fromStringMultimap(map, this);
        bulkParams.setParamTemplate((T)paramTemplate);
        
        if (map.containsKey("fileSource"))
        {
            // Only the first fileSource value is used, upper-cased before lookup, so
            // "dated_series" becomes DATED_SERIES; an unmatched name makes valueOf throw
            // IllegalArgumentException.
            String fileSourceString = Iterators.get(map.get("fileSource").iterator(), 0);
            bulkParams.setFileSource(BulkImporterParameters.FileSource.valueOf(fileSourceString.toUpperCase()));
        }
        
        // add the files from the first pass to the files from the second pass.
        if (map.containsKey("files"))
        {
            // Paths already set by the base-class pass are kept and the map's files values are
            // appended; setFilePaths then re-sorts the combined list.
            List<String> filePaths = new ArrayList<String>(bulkParams.getFilePaths());
            filePaths.addAll(map.get("files"));
            bulkParams.setFilePaths(filePaths);
        }
        return bulkParams;
    }
}
