/*
 * Imports the country file for a date in two phases. process parses the file into a CountryData
 * held in a field; when parsing fails it records a MISSING or CORRUPT summary item and sets the
 * field to null. persist saves the countries and then their attributes, and records SUCCESS only
 * after both saves succeed. postPersist drops the parsed data, and a parse failure never fails the
 * command, because process returns true unless cancelled.
 */
package com.teltavo.datapump.importer.derby.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.summary.file.FileImportStatus;
import com.teltavo.datapump.parser.TeltavoDataType;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.utils.ParserException;

import java.io.FileNotFoundException;
import java.util.HashSet;

import org.apache.log4j.Logger;

/**
 * Command to load country data into derby.
 */
public class CountryImporterCommand extends AbstractTeltavoDataImporterCommand {
    /**
     * Serves as the file name part passed to getFilePath and as the region name in the file
     * summary items.
     */
    public static final String COUNTRIES = "Countries";
    private static final Logger LOG = Logger.getLogger(CountryImporterCommand.class);
    
    private final CountryImporterParameters params;
    /**
     * Set by process; it is null when parsing failed or after postPersist, and persist treats null
     * as nothing to save.
     */
    private CountryData countryData;
    /**
     * Computed in process and reused in the summary item and messages that persist writes.
     */
    private String filePath;

    public CountryImporterCommand(String taskName, IDataController dataController, CountryImporterParameters params) {
        super("CountryImporter-" + System.nanoTime(), taskName, dataController, params);
        this.params = params;
    }

    @Override
    protected boolean persist(ImporterCommandContext context) {
        // This local flag shadows the inherited result summary, which is why the summary is
        // reached as this.result.
        boolean result = true;
        String message = null;

        if (countryData == null) {
            message = "country data can not be found. Nothing to save for date:" + params.getDate();
            broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
            LOG.info(message);
            // Having nothing parsed is not an error here, because process already recorded the
            // failure.
            return result;
        }

        long startTime = System.currentTimeMillis();
        // Save country data into database
        message = "Saving countries.";
        try {
            LOG.info(message);
            broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
            dataController.saveCountrySet(new HashSet<>(countryData.getCountries()));
            
            message = "Saving country attributes.";
            LOG.info(message);
            broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
            // Attributes are saved after the countries and updated against the same parsed country
            // list.
            dataController.saveCountryAttributes(TeltavoDataImporterUtil.createUpdatedCountryAttributes(countryData.getCountryAttributes(), dataController, countryData.getCountries()));
            // Reached only when both saves succeed, so a save error leaves no SUCCESS item.
            this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), COUNTRIES, filePath, FileImportStatus.SUCCESS));
        } catch (DataException e) {
            message = "Error saving country data:" + e.getLocalizedMessage() + ".";
            LOG.error(message);
            broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
            result = false;
        }
        
        long endTime = System.currentTimeMillis();
        // This completion message is sent on both paths, including after a save error.
        message = "Completed country import for date:" + params.getDate() + " from file: " + filePath + " (total duration:" + ImporterUtil.millisToString(endTime - startTime) + ").";
        broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));
        LOG.info(message);
        
        // persist() returns false after a save error.
        return result;
    }

    @Override
    protected boolean postPersist(ImporterCommandContext context) {
        countryData = null;
        return true;
    }

    @Override
    protected boolean preProcess(ImporterCommandContext context) {
        return true;
    }

    @Override
    protected boolean process(ImporterCommandContext context) {
        if (isCancelled()) {
            broadcastEvent(eventFactory.getCancelWarningEvent(null, "Processing cancelled"));
            return false;
        }
        filePath = TeltavoDataType.COUNTRY.getFilePath(params.getDataPath(), COUNTRIES, params.getDate());
        // Load country data into memory
        String message = null;
        // Never changed below, so process returns true whenever it was not cancelled.
        boolean result = true;
        
        try {
            countryData = new CountryData(params.getDate(), params.getDataPath(), eventHandler, eventFactory);
            countryData.parse();
        } catch (FileNotFoundException e) {
            message = "File not found or cannot be read: " + filePath;
            LOG.warn(message);
            eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
            this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), COUNTRIES, filePath, FileImportStatus.MISSING));
            countryData = null;
        } catch (ParserException e) {
            message = "File parsing error: " + filePath;
            eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
            this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), COUNTRIES, filePath, FileImportStatus.CORRUPT));
            countryData = null;
        } catch(DataException de){
            message = "Unable to find headers in file " + filePath + ". Make sure you are using the correct file type format, for import task:" + getTaskName() + " (commandName:" + getName() + ").";
            LOG.warn(message);
            eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
            // Missing headers are recorded as MISSING, not as CORRUPT.
            this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), COUNTRIES, filePath, FileImportStatus.MISSING));
            countryData = null;
        } catch (IndexOutOfBoundsException otherException) {
            // Catchall to avoid other index out of bounds exceptions.
            message = "Error processing file: " + filePath;
            LOG.error(message);
            eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
            this.result.addFileSummaryItem(TeltavoDataImporterUtil.createTeltavoDataFileSummaryItem(params.getDate(), COUNTRIES, filePath, FileImportStatus.CORRUPT));
            countryData = null;
        }
        // The status is set to success even when one of the catch blocks above ran.
        context.setStatus(ICommandContext.Status.SUCCESS);

        return result;
    }

    @Override
    public String getPurposeMessage() {
        return "Country import parser for file:" + params.getDataPath() + " for date:" + params.getDate();
    }
}
