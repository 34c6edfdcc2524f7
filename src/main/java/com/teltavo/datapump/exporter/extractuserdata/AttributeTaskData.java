/*
 * Writes the properties file for one attribute import task. Callers set tag names, unit type and
 * file paths first. writeToDisk then either skips an existing file or writes the common and
 * attribute rows in a fixed order. The type is always SINGLE and the task type is always
 * IMPORT_ATTRIBUTE_DATA.
 */
package com.teltavo.datapump.exporter.extractuserdata;

import static com.teltavo.datapump.exporter.extractuserdata.ExportUtilConstants.*;

import com.teltavo.model.Tag;
import com.google.common.collect.Lists;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

public class AttributeTaskData extends AbstractTaskData
{

    private static final String DEFAULT_TAG_SEPARATOR = "|";
    private static final Logger LOG = Logger.getLogger(AttributeTaskData.class);
    private final static String IMPORT_ATTRIBUTE_DATA = "IMPORT_ATTRIBUTE_DATA";
    private final String attributeName;
    private String tagNames;
    private final String type;

    /**
     * setTagNames picks the first tag from this list that it meets while iterating the caller's
     * set.
     */
    private final List<String> acceptedTags = Lists.newArrayList(Tag.BENCHMARK.getName(), Tag.ALPHA.getName(), Tag.ATTRIBUTE.getName(),
            Tag.BETA.getName());

    public AttributeTaskData(String attributeName)
    {
        super(attributeName, TaskType.IMPORT_ATTRIBUTE_DATA, FileSource.SPECIFIC_LIST);
        this.attributeName = attributeName;
        this.type = AttributeType.SINGLE.name();
    }

    public String getTagNamesRow()
    {
        // Reads tagNames=null if setTagNames was never called.
        return getFormattedRow(TAG_NAMES_KEY, tagNames);
    }

    public void setTagNames(Set<Tag> tags)
    {
        // The ATTRIBUTE tag is the fallback, kept when the set is empty or holds no accepted tag.
        tagNames = Tag.ATTRIBUTE.getName();
        if (!tags.isEmpty())
        {
            // When the set holds several accepted tags, the set's iteration order decides which
            // one is kept. Only one is kept because of the break.
            for (Tag tag : tags)
            {
                if (acceptedTags.contains(tag.getName()))
                {
                    tagNames = tag.getName();
                    break;
                }
            }

            // DISPLAY_AS_PERCENT is never the chosen tag itself. It is only appended after the
            // chosen tag with a | separator.
            if (tags.contains(Tag.DISPLAY_AS_PERCENT))
            {
                tagNames += DEFAULT_TAG_SEPARATOR + Tag.DISPLAY_AS_PERCENT.getName();
            }
        }
    }

    public String getTypeRow()
    {
        return getFormattedRow(TYPE_KEY, type);
    }

    public String getAttributeNameRow()
    {

        return getFormattedRow(NAME_KEY, attributeName);
    }

    public void writeToDisk(String destDir) throws IOException
    {
        File file = getFile(new File(destDir));
        // An existing file is left untouched. The caller only sees a warning in the log, not an
        // exception.
        if (file.exists())
        {
            LOG.warn(file.getName() + " already exist. No attribute task export will be done for: " + attributeName);
        }
        else
        {
            LOG.info("Exporting attribute task" + file.getName() + " ... ...");
            // The writer is closed in the finally block, so the file handle is released even if a
            // write throws.
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            try
            {
                out.write(getTaskNameRow());
                out.write(getAttributeNameRow());
                out.write(getTypeRow());
                out.write(getTaskTypeNameRow());
                out.write(getFileSourceRow());
                out.write(getTagNamesRow());
                out.write(getUnitTypeRow());
                out.write(getFilePathsRows());
            }
            finally
            {
                out.close();
            }
        }
    }

    @Override
    protected String getFileSuffix()
    {
        return IMPORT_ATTRIBUTE_DATA;
    }

}
