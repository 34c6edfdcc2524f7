package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ParserException;
import com.google.common.collect.Lists;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Handles parsing of IDM format attribute files.
 */
public class AttributeImporterIDMFormatParseDataCommand extends AbstractAttributeImporterParseDataCommand {

    private static final Logger LOG = Logger.getLogger(AttributeImporterIDMFormatParseDataCommand.class);

    /**
     * Header names are upper-cased before matching, so "Teltavo ID" and "axiomaid" both count as
     * the ID column.
     */
    private static final String TELTAVO_ID_1 = "TELTAVO ID";
    private static final String TELTAVO_ID_2 = "AXIOMAID";
    private static final List<String> TELTAVO_IDS = Lists.newArrayList(TELTAVO_ID_1, TELTAVO_ID_2);

    // formats the date like "yyyyMMdd";
    private static final DateTimeFormatter DT_FORMATTER = DateTimeFormat.forPattern("yyyyMMdd");
    private final FlatFileImporterParameters params;

    public AttributeImporterIDMFormatParseDataCommand(String taskName,
                                                      IDataController dc,
                                                      IAssetResolver assetResolver,
                                                      CurrencyResolver currencyResolver,
                                                      FlatFileImporterParameters params) {
        super("AttributeImporterIDMFormatParseDataCommand-" + System.nanoTime(),
              taskName,
              dc,
              params,
              ImportType.IDM,
              assetResolver,
              currencyResolver);
        this.params = params;
    }

    @Override
    public String getPurposeMessage() {
        return "IDM format import parser for file:" + params.getFilePath() + ".";
    }

    @Override
    protected void preProcess(ImporterCommandContext context) {
        super.preProcess(context);
        // A ParsedFile is built here only when none is set yet, for example by super.preProcess.
        if (getPf() == null) {
            ParsedFileParameters pfParams = new ParsedFileParameters();
            // Fields are split on '|', header lines start with '#', and no comment character is
            // set.
            pfParams.setSep('|');
            pfParams.setCommentCharacter(null);
            pfParams.setHeaderPrefix("#");
            setPf(FlatFileParseDataUtil.initParsedFile(params.getFilePath(), pfParams, eventHandler, eventFactory));

            // Stop if the parsed file could not be created.
            if (getPf() == null) {
                String message = "Unable to create ParsedFile from file:" + params.getFilePath() + ", for import task:" + getTaskName() + " (commandName:" + getName() + ").";
                LOG.error(message);
                eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
                // Stops the lifecycle so that process never runs with a null ParsedFile.
                lifecycleContinue = false;
            }
        }
    }

    @Override
    protected void process(ImporterCommandContext context) {
        super.process(context);

        String message = null;
        List<Attribute<?>> attributes = Lists.newArrayList();


        // The first column should contain the Teltavo IDs and each other column will be an attribute.
        LocalDate fileNameDate = extractDateFromFilename(params.getFilePath());
        String[] headerNames = getPf().getColumnHeaders("Columns");

        // At least two headers are needed: the ID column and one or more attribute columns.
        if (headerNames != null && headerNames.length > 1) {
            try {

                // Column 0 is taken as the IDs by position. Row j of every other column is matched
                // to assets.get(j).
                String[] teltavoIds = getPf().getDataColumn(0);
                message = "Building asset set for " + teltavoIds.length + " Teltavo IDs found in file.";
                LOG.info(message);
                eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));

                List<Asset> assets = createAssets(teltavoIds);

                // The assets are saved by a separate command.
                context.put(AssetImporterSaveDataCommand.ASSETS_TO_SAVE_LIST, assets);

                // Starts at 0 and skips the ID, COUNTRY and CURRENCY columns by name (ignoring
                // case), not by position.
                for (int i = 0; i < headerNames.length; i++) {
                    String headerName = headerNames[i];

                    if (!TELTAVO_IDS.contains(headerName.toUpperCase())
                            && !headerName.equalsIgnoreCase("COUNTRY")
                            && !headerName.equalsIgnoreCase("CURRENCY")) {

                        message = "Building Attribute from IDM file for column " + headerName + " using column index " + i + ".";
                        LOG.info(message);
                        eventHandler.broadcastEvent(eventFactory.getGeneralInfoEvent(null, message));

                        // Every attribute is TEXT and dated from the filename. The date is null
                        // when the filename has no date.
                        Attribute<String> attrib = Attribute.getStringInstance(headerNames[i], null, fileNameDate, UnitType.TEXT);

                        // Load data into this column
                        String[] colData = getPf().getDataColumn(i);
                        for (int j = 0; j < colData.length; j++) {
                            // A column with more rows than column 0 throws
                            // IndexOutOfBoundsException here.
                            attrib.put(assets.get(j), colData[j]);
                        }

                        attributes.add(attrib);
                    }
                }

                // Log if there are attributes with all empty values.
                boolean emptyAttributes = checkEmptyAttributes(context, attributes);

                // Add the attributes to the context to be saved in the next step of the flow.
                if (!emptyAttributes) {
                    // When checkEmptyAttributes returns true, no attribute list is stored.
                    context.put("ATTRIBUTES_LIST", attributes);
                }

            } catch (ParserException e) {
                // A ParserException is reported as an error and fails the command.
                message = "Unable to parse data from file " + params.getFilePath() + ", for import task:" + getTaskName() + " (commandName:" + getName() + ").";
                LOG.error(message, e);
                eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
                lifecycleContinue = false;
                commandResult = false;
                return;
            }

        } else {
            message = "Unable to find headers in file " + params.getFilePath() + ". Make sure you are using the correct file type format, for import task:" + getTaskName() + " (commandName:" + getName() + ").";
            LOG.warn(message);
            eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
        }

        // SUCCESS is set on every path except parser errors, including missing headers.
        context.setStatus(ICommandContext.Status.SUCCESS);
    }

    /**
     * Creates one simple asset per ID, in file order, keeping duplicates.
     */
    private List<Asset> createAssets(final String assetIds[]) {
        List<Asset> assets = Lists.newArrayList();

        for (int i = 0; i < assetIds.length; i++) {
            assets.add(AssetFactory.getSimpleAsset(assetIds[i]));
        }

        return assets;
    }

    /**
     * Parse date present in the filename.
     *
     * @return the parsed date
     */
    private LocalDate extractDateFromFilename(final String filePath) {

        // Stays null when no eight-digit date is found.
        LocalDate result = null;

        if (filePath != null && filePath.contains(".")) {

            // For f_YYYYMMDD.txt the last dot is at index 10, so substring(2, 10) yields YYYYMMDD.
            int lastDot = filePath.lastIndexOf('.');
            // The date is expected in the 8 characters before the last dot in the file name.
            if (lastDot >= 8) {
                String dateString = filePath.substring(lastDot - 8, lastDot);

                // Eight digits that do not form a valid date, such as month 13, leave the
                // result null.
                if (dateString != null && dateString.length() == 8 && StringUtils.isNumeric(dateString)) {
                    try {
                        result = DT_FORMATTER.parseDateTime(dateString).toLocalDate();
                    } catch (IllegalArgumentException e) {
                        LOG.warn("Invalid date " + dateString + " in file name " + filePath + ".");
                    }
                }
            }
        }

        return result;
    }
}
