/*
 * Holds the enums and property keys shared by the task-data classes. Enum constants are written as
 * values through name(), and the string constants form the left side of each key=value row.
 */
package com.teltavo.datapump.exporter.extractuserdata;

public final class ExportUtilConstants
{
    /**
     * The private constructor means the class is only a holder for static members.
     */
    private ExportUtilConstants()
    {
    }

    public static enum AttributeType
    {
        SINGLE
    }

    public static enum PortfolioFormat
    {
        BACKTEST
    }

    /**
     * The constant names are written verbatim as taskType values, so renaming one changes the file
     * content.
     */
    public static enum TaskType
    {
        IMPORT_ATTRIBUTE_DATA, IMPORT_PORTFOLIO_DATA
    }

    public static enum FileSource
    {
        SPECIFIC_LIST
    }

    /**
     * These strings are the literal keys in every written file. Changing one changes the output
     * format.
     */
    public final static String NAME_KEY = "dataName";
    public final static String TASK_NAME_KEY = "taskName";
    public final static String TYPE_KEY = "importFileType";
    public final static String FORMAT_KEY = "fileType";
    public final static String TASK_TYPE_NAME_KEY = "taskType";
    public final static String FILE_SOURCE_KEY = "fileSource";
    public final static String FILE_PATH_KEY = "filePaths";
    public final static String TAG_NAMES_KEY = "tagNames";
    public final static String UNIT_TYPE_NAME_KEY = "unitType";
    public final static String DEFAULT_CURRENCY_KEY = "defaultCurrencyCode";
    public final static String DEFAULT_CURRENCY_VALUE = "USD";
    public final static String DESCRIPTION_KEY = "dataDescription";
    public final static String TASK_DESCRIPTION_KEY="taskDescription";
    public final static String REFERENCE_VALUE_TYPE_KEY = "referenceValueType";
    public final static String REFERENCE_CURRENCY_VALUE="referenceValueCurrencyCode";
    public final static String BASE_CURRENCY_KEY = "baseCurrencyCode";
    public final static String REFERENCE_VALUE_FILE_PATH_KEY="referenceValueFilePath";
}
