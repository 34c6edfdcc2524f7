/*
 * Writes the properties file for one portfolio import task. Besides the common rows, it writes the
 * portfolio name, the BACKTEST format, a fixed task description and an optional description. The
 * reference-value rows depend on how many distinct currencies were added. With none, a reference
 * value type row is written. With one, currency and base-currency rows plus the reference value
 * file path are written. With more, only the path is written and a warning is logged.
 */
package com.teltavo.datapump.exporter.extractuserdata;

import static com.teltavo.datapump.exporter.extractuserdata.ExportUtilConstants.*;

import com.teltavo.model.account.ReferenceValueType;
import com.teltavo.model.currency.CurrencyValue;
import com.google.common.collect.Maps;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;

import org.apache.log4j.Logger;

public class PortfolioTaskData extends AbstractTaskData
{
    private static final String TASK_DESCRIPTION = "task for portfolio";
    private static final Logger LOG = Logger.getLogger(PortfolioTaskData.class);
    private final static String IMPORT_PORTFOLIO_DATA = "IMPORT_PORTFOLIO_DATA";
    private final String porfolioName;
    private final String format;
    private String description;
    private ReferenceValueType referenceValueType;
    private String referenceValueFilePath;
    /**
     * Each currency ID is both key and value, so the map works as a set. Adding two values in the
     * same currency leaves a size of 1.
     */
    private final Map<String, String> currencies= Maps.newHashMap();

    public PortfolioTaskData(String portfolioName)
    {
        super(portfolioName, TaskType.IMPORT_PORTFOLIO_DATA, FileSource.SPECIFIC_LIST);
        this.porfolioName = portfolioName;
        this.format = PortfolioFormat.BACKTEST.name();
    }

    public String getPortfolioNameRow()
    {
        return getFormattedRow(NAME_KEY, porfolioName);
    }

    public String getPortfolioFormatRow()
    {
        return getFormattedRow(FORMAT_KEY, format);
    }

    public void setDescription(String description)
    {
        this.description = description;
    }

    private String getTaskDescription()
    {
        // Always the same constant text, whatever the portfolio.
        return getFormattedRow(TASK_DESCRIPTION_KEY, TASK_DESCRIPTION);
    }

    public String getDescriptionFormatRow()
    {
        // A null or empty description writes no row at all.
        return description != null && !description.isEmpty() ? getFormattedRow(DESCRIPTION_KEY, description) : "";
    }
    
    public void setReferenceValueType(ReferenceValueType referenceValueType)
    {
        this.referenceValueType = referenceValueType;
    }
    
    public void setReferenceValueFilePath(File destDir, String fileName)
    {
        // Joined with the platform separator. Backslashes are doubled only when the row is written.
        referenceValueFilePath =  destDir + File.separator + fileName;
    }

    public void addReferenceCurrencyValue(CurrencyValue specificReferenceValue)
    {
        // A null value is ignored and does not count as a currency.
        if (specificReferenceValue != null)
        {
            currencies.put(specificReferenceValue.getCurrency().getID(), specificReferenceValue.getCurrency().getID());
        }
    }

    public String getReferenceValueTypeRowFormat()
    {
        // When no currency was added, referenceValueType must have been set, otherwise toString
        // throws a NullPointerException.
        return (currencies.size() == 0) ? getFormattedRow(REFERENCE_VALUE_TYPE_KEY, referenceValueType.toString()) : "";
    }
    public String getReferenceCurrencyValueRowFormat()
    {
        // Zero currencies gives no row and one gives its ID, as the reference value currency and as
        // the portfolio's base currency. Two or more cannot be expressed, so there is no row, only a
        // warning.
        switch (currencies.size())
        {
            case 0:
                return "";
            case 1:
                // The single currency ID fills both the reference value currency and the base
                // currency.
                return getFormattedRow(REFERENCE_CURRENCY_VALUE, currencies.values().iterator().next())
                        + getFormattedRow(BASE_CURRENCY_KEY, currencies.values().iterator().next());
            default:
                LOG.warn("You have to set manually the reference value currency, because not all portfolios have the same currency");
                return "";
        }

        
    }
  
    public String getReferenceValueFilePath()
    {
        // Written only when at least one currency was added. In that case
        // setReferenceValueFilePath must have been called first, or replace hits a null.
        // Backslashes are doubled as in the file path rows.
        return (currencies.size() != 0) ? getFormattedRow(REFERENCE_VALUE_FILE_PATH_KEY, referenceValueFilePath.replace("\\", "\\\\")) : "";
    }

    @Override
    public void writeToDisk(String destDir) throws IOException
    {
        // As in the attribute task, an existing file is kept and only a warning is logged.
        File file = getFile(new File(destDir));
        if (file.exists())
        {
            LOG.warn(file.getName() + " already exist. No attribute task export will be done for: " + porfolioName);
        }
        else
        {
            LOG.info("Exporting portfolio task" + file.getName() + " ... ...");
            BufferedWriter out = new BufferedWriter(new FileWriter(file));
            try
            {
                // The rows that return an empty string simply drop out, so the file contains only
                // the rows that apply.
                out.write(getTaskNameRow());
                out.write(getPortfolioNameRow());
                out.write(getPortfolioFormatRow());
                out.write(getTaskTypeNameRow());
                out.write(getFileSourceRow());
                out.write(getUnitTypeRow());
                out.write(getReferenceValueTypeRowFormat());
                out.write(getReferenceCurrencyValueRowFormat());
                out.write(getReferenceValueFilePath());
                out.write(getFilePathsRows());
                out.write(getTaskDescription());
                out.write(getDescriptionFormatRow());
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
        return IMPORT_PORTFOLIO_DATA;
    }

}
