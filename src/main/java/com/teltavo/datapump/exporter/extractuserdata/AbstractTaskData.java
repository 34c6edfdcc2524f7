/*
 * Builds the key=value rows of a properties file that describes one import task, and works out
 * where that file goes. The constructor fixes the task name, task type and file source. Callers
 * then fill in the unit type and any number of file paths. Each subclass writes the rows in its
 * own order inside writeToDisk and supplies the file-name suffix through getFileSuffix. Every row
 * ends with the platform line separator.
 */
package com.teltavo.datapump.exporter.extractuserdata;

import static com.teltavo.datapump.exporter.extractuserdata.ExportUtilConstants.*;

import com.teltavo.model.UnitType;
import com.google.common.collect.Lists;

import java.io.File;
import java.io.IOException;
import java.util.List;

public abstract class AbstractTaskData
{
    private final String taskName;
    private final String taskType;
    private final String fileSource;
    private String unitType;
    private final List<String> filePaths = Lists.newArrayList();

    public AbstractTaskData(String name, ExportUtilConstants.TaskType taskType, ExportUtilConstants.FileSource fileSource)
    {
        // The prefixed name is both the taskName value and the start of the file name, so "Sales"
        // becomes "Import of Sales".
        this.taskName = "Import of " + name;
        this.taskType = taskType.name();
        this.fileSource = fileSource.name();
    }

    public String getTaskNameRow()
    {
        return getFormattedRow(TASK_NAME_KEY, taskName);
    }

    public String getTaskTypeNameRow()
    {
        return getFormattedRow(TASK_TYPE_NAME_KEY, taskType);
    }

    public String getFileSourceRow()
    {
        return getFormattedRow(FILE_SOURCE_KEY, fileSource);
    }

    public String getUnitTypeRow()
    {
        // If setUnitType was never called, String.format prints the null as text and the row reads
        // unitType=null.
        return getFormattedRow(UNIT_TYPE_NAME_KEY, unitType);
    }

    public void setUnitType(String unitType)
    {
        // Stores the looked-up description, not the name passed in.
        this.unitType = UnitType.fromName(unitType).getDescription();
    }

    public String getFilePathsRows()
    {
        String filePathRows = "";
        for (String filePath : filePaths)
        {
            // Properties syntax treats a backslash as an escape, so C:\out\a.csv is written as
            // C:\\out\\a.csv. There is one row per path, in insertion order, and an empty string
            // when no path was added.
            filePathRows += String.format("%s=%s", FILE_PATH_KEY, filePath).replace("\\", "\\\\") + System.getProperty("line.separator");
        }
        return filePathRows;
    }

    public void addFilePath(File destDir, String fileName)
    {
        // Joined with the platform separator here. Backslashes are doubled only in getFilePathsRows.
        filePaths.add(destDir + File.separator + fileName);
    }

    protected File getFile(File destDir)
    {
        // Slashes and the platform separator become underscores so the name stays a single file
        // directly under destDir, e.g. "Import of A/B" with suffix X gives "Import of
        // A_B_X.properties".
        String filename = String.format("%s_%s.properties", taskName, getFileSuffix())
                .replace('/', '_').replace(File.separatorChar, '_');
        return new File(destDir, filename);
    }

    abstract protected String getFileSuffix();

    protected String getFormattedRow(String key, String value)
    {
        return String.format("%s=%s", key, value) + System.getProperty("line.separator");
    }

    protected String getUnitType()
    {
        return unitType;
    }

    abstract protected void writeToDisk(String destDir) throws IOException;
}
