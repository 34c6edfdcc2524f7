/*
 * Imports a flat file whose rows hold name, date, asset id and value, reading it progressively one
 * run of rows at a time so the whole file is never held in memory. preProcess makes sure a
 * validated parsed file is in place; process then loops over chunks. For each chunk,
 * buildAttribMapForChunk groups the rows by name, then date, then asset; populateAttributesFromMap
 * resolves the assets and fills typed attributes; and the transform, save and report commands run
 * on the shared context. lastLine and newLine carry the read position between chunk calls, and
 * assetMap carries counts of skipped rows so they are included in the rejected totals.
 */
package com.teltavo.datapump.importer.flatfile.command;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.exception.ValidationException;
import com.teltavo.datapump.importer.command.ImporterCommandContext;
import com.teltavo.datapump.importer.flatfile.command.util.FlatFileParseDataUtil;
import com.teltavo.datapump.importer.flatfile.validator.MultiPortfolioFileValidator;
import com.teltavo.datapump.importer.result.AssetDetailItem;
import com.teltavo.datapump.importer.result.ImportType;
import com.teltavo.datapump.importer.result.writer.IImportResultsWriter;
import com.teltavo.datapump.util.ImporterUtil;
import com.teltavo.event.IEventObserver;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.currency.Currency;
import com.teltavo.resolver.CurrencyResolver;
import com.teltavo.resolver.asset.IAssetResolver;
import com.teltavo.utils.ParsedFileParameters;
import com.teltavo.utils.ProgressiveParsedFile;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 *
 * Attribute Importer Command for the multirow attribute layout
 */

public class AttributeImporterMultiRowFormatParseTransformSaveDataCommand extends AbstractAttributeImporterProgressiveParseDataCommand {

    private static final Logger LOG = Logger.getLogger(AttributeImporterMultiRowFormatParseTransformSaveDataCommand.class);
    /**
     * Eight-digit year-month-day pattern, used to parse row dates, to format the date part of
     * assetMap keys and by the validator.
     */
    private static final DateTimeFormatter DT_FORMATTER = DateTimeFormat.forPattern("YYYYMMdd");
    /**
     * Held here with its concrete type, as well as passed to super, so the format-specific getters
     * can be read.
     */
    private final AttributeImporterSingleFormatParameters params;
    private final IImportResultsWriter importResultsWriter;
    /**
     * Counts rows that had a name and date but lacked an asset id or value, keyed by name plus the
     * date text as written in the file. populateAttributesFromMap looks keys up with the formatted
     * date, so a count is only found when the file's date text matches that format exactly.
     */
    private Map<String, Integer> assetMap = null;
    /**
     * Reference row whose name and date define the current chunk; it is null before the first read
     * and after end of file.
     */
    private String[] lastLine;
    /**
     * Row read ahead but not yet consumed; it is null at end of file or after a read error, and
     * that is part of what ends the loop in process.
     */
    private String[] newLine;

    /**
     * Instantiates a new attribute importer parse data command.
     */
    public AttributeImporterMultiRowFormatParseTransformSaveDataCommand(String taskName
            , IDataController dc
            , IAssetResolver assetResolver
            , CurrencyResolver currencyResolver
            , AttributeImporterSingleFormatParameters params
            , ImportType importType
            , IImportResultsWriter importResultsWriter) {

        // System.nanoTime makes the command name differ between instances.
        super("AttributeImporterMultiRowFormatParseData-" + System.nanoTime()
                , taskName
                , dc
                , params
                , importType
                , assetResolver
                , currencyResolver);
        this.params = params;
        this.importResultsWriter = importResultsWriter;
    }

    @Override
    public String getPurposeMessage() {
        return "Multi row format multi attribute import parser for file:" + params.getFilePath() + ".";
    }

    @Override
    protected void preProcess(ImporterCommandContext context) {
        super.preProcess(context);

        // file should be validated, but if it has not been we must validate it here
        if (getPf() == null) {
            ParsedFileParameters pfParams = new ParsedFileParameters();
            pfParams.setSep(params.getColumnDelimiter());

            // Two independent instances are opened so that whatever the validator reads does not
            // move the position of the one kept for parsing.
            ProgressiveParsedFile instanceForValidation = FlatFileParseDataUtil.initProgressiveParsedFile(params.getFilePath(), pfParams, eventHandler, eventFactory);
            ProgressiveParsedFile instanceForParsing = FlatFileParseDataUtil.initProgressiveParsedFile(params.getFilePath(), pfParams, eventHandler, eventFactory);
            if ((instanceForValidation == null) || (instanceForParsing == null)) {
                LOG.error(getErrorCreatingProgressiveParsedFileMessage());
                eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, getErrorCreatingProgressiveParsedFileMessage()));
                // Clearing lifecycleContinue tells the command lifecycle not to go on, so process
                // never runs on an unreadable file.
                lifecycleContinue = false;
            } else if (isValidFile(instanceForValidation)) {
                // isValidFile pointed pf at the validation instance; pf is swapped here for the
                // fresh one so parsing starts from its own position.
                setPf(instanceForParsing);
            } else {
                lifecycleContinue = false;
            }
        }
    }

    /** {@inheritDoc} */
    @Override
    protected void process(ImporterCommandContext context) {
        super.process(context);
        // Resolved once and reused for every chunk; it may be null when no default currency code
        // is configured.
        Currency defaultCurrencyValueCurrency = getDefaultCurrency();

        // The three sub-commands are built once and executed again for every chunk; each call to
        // convertParams gives transform and save their own parameter object.
        PortfolioImporterTransformAttributesCommand transformAttributeCommand = getTransformAttributeCommand();
        PortfolioImporterSaveDataCommand saveDataCommand = new PortfolioImporterSaveDataCommand(getTaskName(), dc, convertParams());
        ImporterAssetDetailReportCommand reportCommand = new ImporterAssetDetailReportCommand(getTaskName(), dc, params, importResultsWriter);

        // Forwarding the observers makes events from the sub-commands reach the same listeners as
        // this command.
        for (IEventObserver<Void> observer : eventHandler.getObservers()) {
            transformAttributeCommand.addObserver(observer);
            reportCommand.addObserver(observer);
            saveDataCommand.addObserver(observer);
        }
        // Reset on every process call so empty-value counts from an earlier run are not carried
        // over.
        assetMap = new HashMap<String, Integer>();
        // Starts true and is ANDed with each chunk's result; for chunks that are empty, non-empty
        // and empty, it ends false.
        boolean allEmpty = true;
        // On the first call lastLine is null, so this call also reads the first row and makes it
        // the reference row.
        Map<String, Map<LocalDate, Multimap<AssetIdLineNumberBean, String>>> attribMap = buildAttribMapForChunk();
        // Each chunk holds one run of consecutive rows with the same name and date, and the loop
        // ends once the chunk is empty and no row is left to read.
        while (!attribMap.isEmpty() || newLine != null) {
            List<Attribute<?>> attributes = populateAttributesFromMap(defaultCurrencyValueCurrency, attribMap);

            boolean emptyAttributes = checkEmptyAttributes(context, attributes);

            if (!emptyAttributes) {
                // The sub-commands read the chunk's attributes from the context under this key, so
                // it is overwritten for every chunk.
                context.put("ATTRIBUTES_LIST", attributes);
                transformAttributeCommand.execute(context);
                saveDataCommand.execute(context);
            }
            // The report runs even for an empty chunk so that rejected rows recorded during
            // parsing are still written out.
            reportCommand.execute(context);
            allEmpty &= emptyAttributes;
            attribMap = buildAttribMapForChunk();
        }

        alertIfAllAssetsEmpty(context, allEmpty);
    }

    /**
     * When every chunk was empty, logs and broadcasts an error and writes back the flag it read,
     * leaving the context's value unchanged; otherwise it clears the flag.
     */
    private void alertIfAllAssetsEmpty(ImporterCommandContext context, boolean allEmpty) {
        boolean allAssetsDropped = context.isAllAssetsDropped();
        if (allEmpty) {
            String message = new StringBuilder().append("All assets in the file ").append(params.getFilePath())
                    .append(" are dropped. Make sure you are using the correct file type format and have identifier data ")
                    .append("for asset resolution, for import task:").append(getTaskName())
                    .append(" (commandName:").append(getName()).append(").").toString();
            LOG.error(message);
            eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
            context.setAllAssetsDropped(allAssetsDropped);
        } else {
            context.setAllAssetsDropped(false);
        }
    }


    /**
     * Builds one attribute per name and date, fills it with the values of matched assets, and adds
     * a file summary item with the number of rows rejected for it.
     */
    private List<Attribute<?>> populateAttributesFromMap(Currency defaultCurrencyValueCurrency,
            Map<String, Map<LocalDate, Multimap<AssetIdLineNumberBean, String>>> attribMap) {
        List<Attribute<?>> attributes = Lists.newArrayList();

        for (Map.Entry<String, Map<LocalDate, Multimap<AssetIdLineNumberBean, String>>> entry : attribMap.entrySet()) {
            LOG.debug("NAME KEY:" + entry.getKey());
            String name = entry.getKey();
            // Blank names are dropped without a message, while names that ImporterUtil rejects are
            // reported below.
            if (StringUtils.isEmpty(name)) {
                continue;
            }
            if (!ImporterUtil.isValidAttributeName(name)) {
                String msg = "Attribute name \"" + name + "\" is illegal (contains a period).  Skipping import of this attribute.";
                LOG.error(msg);
                eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, msg));
                continue;
            }
            for (Map.Entry<LocalDate, Multimap<AssetIdLineNumberBean, String>> subEntry : entry.getValue().entrySet()) {
                // The shared static duplicate counter is zeroed for each date so that the value
                // subtracted when computing assetsRejected belongs to this name and date only.
                FlatFileParseDataUtil.numberOfDuplicateAssets = 0;
                LOG.debug("   DATE:" + subEntry.getKey());
                LocalDate date = subEntry.getKey();
                if (date == null) {
                    continue;
                }

                // The date used for the attribute may be shifted by the risk model's market-data
                // date check; subEntry.getKey() still holds the unshifted date that is used
                // further down.
                if (params.getDefaultRiskModelName() != null) {
                    date = ImporterUtil.checkForMarketDataDateShift(date, dc, params.getDefaultRiskModelName(), params.getDataName(), eventHandler, eventFactory);
                }

                Attribute<?> attrib = createAttribute(name, date);
                if (attrib == null) {
                    continue;
                }
                // entries() visits every row, including repeated asset ids, because each row has
                // its own key object; repeats are handled inside populateTypedAttributeValue
                // according to the aggregate flag.
                for (Map.Entry<AssetIdLineNumberBean, String> subSubEntry : subEntry.getValue().entries()) {
                    LOG.debug("      ASSETID:" + subSubEntry.getKey() + " VALUE:" + subSubEntry.getValue());
                    int lineNumber = subSubEntry.getKey().lineNumber;
                    String assetId = subSubEntry.getKey().assetId;
                    String value = subSubEntry.getValue();
                    // Only assets that resolve to a match with a symbol receive a value; other
                    // rows end up counted among the rejected.
                    AssetDetailItem assetDetailItem = resolveAsset(assetId, attrib, lineNumber);
                    Asset asset = assetDetailItem.getMatchedAsset();
                    // Rows that fail this check add nothing to attrib, so they make up the gap
                    // between the row count and attrib.size() used below.
                    if ((asset != null) && (asset.getSymbol() != null)) {
                        LOG.debug("Populating attribute " + attrib.getName() + " asset:" + asset.getSymbol() + " value:" + value);
                        FlatFileParseDataUtil.populateTypedAttributeValue(attrib , asset, value, defaultCurrencyValueCurrency, true
                                , params.isAggregateDuplicateAssets(), getPf().getFilename()
                                , getPf().getDataRowOriginalLineNumber(lineNumber), eventHandler, eventFactory);
                    }
                }

                // Only numeric attributes are passed on; divideBy100 is given the required tags
                // set, and the decision whether to divide is made inside it.
                if (UnitType.NUMBER.equals(attrib.getUnitType())) {

                    FlatFileParseDataUtil.divideBy100(
                            attrib
                            , eventHandler
                            , eventFactory
                            , params
                            , FlatFileParseDataUtil.REQUIRED_DIVIDE_BY_100_TAGS, true);
                }

                attributes.add(attrib);
                // The unshifted file date is formatted here so the key matches the ones built from
                // the raw date text in buildAttribMapForChunk.
                String dateString = (subEntry.getKey() != null ? subEntry.getKey().toString(DT_FORMATTER) : "");
                // Rejected equals rows minus values set minus duplicates plus skipped empty-value
                // rows; for example 10 rows, 7 values, 1 duplicate and 2 skipped rows give 10 - 7
                // - 1 + 2 = 4.
                int assetsRejected = subEntry.getValue().size() - attrib.size() - FlatFileParseDataUtil.numberOfDuplicateAssets
                        + (assetMap.get(name + dateString) == null ? 0 : assetMap.get(name + dateString));
                result.addFileSummaryItem(FlatFileParseDataUtil.createSummaryItem(attrib, getPf().getFilename(), assetsRejected));
            }
        }
        return attributes;
    }

    /**
     * Create an attribute with the specified name and date, tag it
     * appropriately according to the parameters.
     *
     * @return The Attribute object for further population
     */
    private Attribute<?> createAttribute(String name, LocalDate date) {
        // The unit type and value class come from the parameters, so every attribute in one import
        // shares them.
        UnitType unitType = UnitType.fromName(params.getUnitType());
        Class<?> clazz = ImporterUtil.determineClazz(unitType);
        LocalDate attribDate = date;

        // The same market-data date check is applied to the date this method receives.
        if (params.getDefaultRiskModelName() != null) {
            attribDate = ImporterUtil.checkForMarketDataDateShift(attribDate, dc, params.getDefaultRiskModelName(), params.getDataName(), eventHandler, eventFactory);
        }

        Attribute<?> attrib = Attribute.getInstance(name, null, attribDate, unitType, clazz);
        // Without tag names the attribute gets no tags; otherwise the delimited string is split
        // using the configured separator.
        if (params.getTagNames() != null) {
            Set<Tag> tags = ImporterUtil.parseDelimtedTagString(params.getTagNames(), params.getTagSeparator());
            attrib.setTags(tags);
        }
        return attrib;
    }

    /**
     * Collects consecutive rows that share lastLine's name and date, or that lack a name or date,
     * into a name to date to asset map. It stops at the first row that differs and leaves that row
     * in newLine for the next call.
     */
    private Map<String, Map<LocalDate, Multimap<AssetIdLineNumberBean, String>>> buildAttribMapForChunk() {
        Map<String, Map<LocalDate, Multimap<AssetIdLineNumberBean, String>>> attribMap = Maps.newHashMap();


        try {
            if (lastLine == null) {
                newLine = getPf().getNextRow();
                lastLine = newLine;
            }

            // A row without a name or date passes this test, so it is consumed in the current
            // chunk and then skipped by the empty-field check below.
            while ((newLine != null) && areSamePortfolioAndDate()) {
                String name = null;
                String dateString = null;
                String assetId = null;
                String value = null;

                // If our line doesn't contain 4 elements of the specified delimiter, we cannot process it.
                try {
                    name = newLine[0];
                    dateString = newLine[1];
                    assetId = newLine[2];
                    value = newLine[3];
                } catch (ArrayIndexOutOfBoundsException e) {
                    // When the row is short, the fields that were not reached stay null, so the
                    // empty-field check below skips the row.
                    String message = "Expected array length of at least 4 ([name, date, assetId, value]), but line " + getPf().getCurrentRowOriginalLineNumber() + " in file:" + getPf().getFilename() + " did not parse into 4 elements.";
                    LOG.warn(message);
                }

                if (StringUtils.isEmpty(name) || StringUtils.isEmpty(dateString) || StringUtils.isEmpty(assetId) || StringUtils.isEmpty(value)) {


                    // Only rows with both a name and a date can be tied to an attribute, so only
                    // they are counted in assetMap and recorded as rejected detail items.
                    if (!StringUtils.isEmpty(name) && !StringUtils.isEmpty(dateString)) {

                        int numberOfAssetsWithEmptyValues = assetMap.get(name + dateString) == null ? 0 : assetMap.get(name + dateString);
                        assetMap.put(name + dateString, Integer.valueOf(++numberOfAssetsWithEmptyValues));
                        try {

                            AssetDetailItem assetDetailItem = new AssetDetailItem(name,
                                    (StringUtils.isEmpty(dateString) ? null : DT_FORMATTER.parseDateTime(dateString).toLocalDate()),
                                    getPf().getFilename(),
                                    getPf().getCurrentRowOriginalLineNumber().intValue(),
                                    assetId,
                                    params.getAssetResolutionCountryCode(),
                                    AssetDetailItem.MatchStatus.Rejected,
                                    "No Match Found",
                                    null,
                                    null);
                            result.addAssetDetailItem(assetDetailItem);

                        } catch (IllegalArgumentException e) {
                            // Only IOException is caught around this loop, so a date that fails to
                            // parse here propagates out of process.
                            throw new IllegalArgumentException("This line does not contain the specified delimiter", e);
                        }

                    }
                    String message = "Cannot parse data row " + getPf().getCurrentRowOriginalLineNumber() +
                            " into a name, date, and value while processing file " +
                            params.getFilePath()
                            + ". This row will be skipped.";
                    LOG.warn(message);
                    eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));

                    // The reference row only moves when it is itself incomplete, so a chunk that
                    // started on a bad row takes the next row as its name and date.
                    newLine = getPf().getNextRow();
                    if (isLastLineIncomplete()) {
                        lastLine = newLine;
                    }

                    continue;
                }

                // The name entry is created before the date is checked, so a name whose rows all
                // have bad dates keeps an empty date map and yields no attribute.
                Map<LocalDate, Multimap<AssetIdLineNumberBean, String>> dateMap = attribMap.get(name);
                if (dateMap == null) {
                    dateMap = Maps.newHashMap();
                    attribMap.put(name, dateMap);
                }

                LocalDate date = null;
                try {
                    // A bad date skips the row without updating lastLine or assetMap and without
                    // adding a detail item.
                    date = DT_FORMATTER.parseDateTime(dateString).toLocalDate();
                } catch (IllegalArgumentException e) {
                    String message = "Unable to parse date from row " +
                            getPf().getCurrentRowOriginalLineNumber() + " while processing file " +
                            params.getFilePath() + ". This row will be skipped.";
                    LOG.warn(message);
                    eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
                    newLine = getPf().getNextRow();
                    continue;
                }
                Multimap<AssetIdLineNumberBean, String> assetValueMap = dateMap.get(date);
                if (assetValueMap == null) {
                    assetValueMap = ArrayListMultimap.create();
                    dateMap.put(date, assetValueMap);
                }
                // Pairing the asset id with the original line number keeps each row's value
                // separate and lets later messages report that line.
                assetValueMap.put(new AssetIdLineNumberBean(assetId, getPf().getCurrentRowOriginalLineNumber()), value);

                // The consumed row becomes the reference, and the next row is read ahead for the
                // loop test.
                lastLine = newLine;
                newLine = getPf().getNextRow();
            }
        } catch (IOException e) {
            String message = "Error parsing csv file";
            LOG.error(message, e);
            eventHandler.broadcastEvent(eventFactory.getGeneralErrorEvent(null, message));
            // Discarding the partial chunk and clearing newLine makes the loop in process end
            // straight after this call.
            attribMap.clear();
            newLine = null;
        }

        // The look-ahead row becomes the reference. For rows A/d1, A/d1, B/d1, the first call
        // collects two rows and leaves B as lastLine, so the next call starts with B matching
        // itself.
        lastLine = newLine;

        return attribMap;
    }

    private boolean isLastLineIncomplete() {
        // Rows with fewer than four fields are incomplete, rows split into exactly four fields are
        // checked, and longer rows count as complete here.
        if (lastLine.length < 4) {
            return true;
        }
        if (lastLine.length == 4) {
            return lastLine[0].isEmpty() || lastLine[1].isEmpty() || lastLine[2].isEmpty() || lastLine[3].isEmpty();
        }
        return false;
    }

    /**
     * Determines if both last line and new line have same portfolio and date
     * values, or if the new line lacks them
     */
    private boolean areSamePortfolioAndDate() {
        // True when the new row lacks a name or date, or when its name and date equal those of
        // lastLine.
        if (!(isNewLineInvalid() || areLinesEquals())) {
            return false;
        }

        return true;
    }

    private boolean areLinesEquals() {
        // The name and date are compared as raw text, so the same date written in a different form
        // starts a new chunk.
        return lastLine[0].equals(newLine[0]) && (lastLine[1].equals(newLine[1]));
    }

    private boolean isNewLineInvalid() {
        // Rows with two or fewer fields, or with an empty name or date, count as lacking a name
        // and date.
        return newLine.length <= 2 || newLine[0].isEmpty() || newLine[1].isEmpty();
    }

    /**
     * It does not override equals or hashCode, so every instance is a distinct multimap key even
     * when asset ids repeat.
     */
    private class AssetIdLineNumberBean {
        public final String assetId;
        public final int lineNumber;

        public AssetIdLineNumberBean(String assetId, int lineNumber) {
            this.assetId = assetId;
            this.lineNumber = lineNumber;
        }

    }

    /**
     * Points pf at the validation instance because the validator reads it through getPf; a
     * ValidationException becomes a warning event and a false result.
     */
    private boolean isValidFile(ProgressiveParsedFile instanceForValidation) {
        setPf(instanceForValidation);
        try {
            new MultiPortfolioFileValidator().validate(getPf(), DT_FORMATTER);
            return true;
        } catch (ValidationException e) {

            String message = String.format("%s %s", getWarnValidationMessage(), e.getMessage());
            LOG.warn(message);
            eventHandler.broadcastEvent(eventFactory.getGeneralWarningEvent(null, message));
            return false;
        }
    }

    private String getWarnValidationMessage() {
        return "Invalid file:" + params.getFilePath()
                + ", for import task:" + getTaskName()
                + " (commandName:" + getName() + ").";
    }

    private String getErrorCreatingProgressiveParsedFileMessage() {
        return "Unable to create ProgressiveParsedFile from file:" + params.getFilePath()
                + ", for import task:" + getTaskName()
                + " (commandName:" + getName() + ").";
    }

    /**
     * Copies the attribute import settings into a new PortfolioImporterParameters on each call, so
     * the transform and save commands never share one object.
     */
    private PortfolioImporterParameters convertParams() {
        PortfolioImporterParameters pParams = new PortfolioImporterParameters();
        AttributeImporterSingleFormatParameters dayParams = this.params;
        pParams.setFilePath(dayParams.getFilePath());
        pParams.setColumnDelimiter(dayParams.getColumnDelimiter());
        pParams.setReportPath(dayParams.getReportPath());
        pParams.setAssetResolutionCurrencyCode(dayParams.getAssetResolutionCurrencyCode());
        pParams.setAssetResolutionCountryCode(dayParams.getAssetResolutionCountryCode());
        pParams.setNumberOfAssetIdentifierExtendedAvailabilityDays(dayParams.getNumberOfAssetIdentifierExtendedAvailabilityDays());
        pParams.setDefaultRiskModelName(dayParams.getDefaultRiskModelName());
        pParams.setDefaultCurrencyCode(dayParams.getDefaultCurrencyCode());
        pParams.setAggregateDuplicateAssets(dayParams.isAggregateDuplicateAssets());
        pParams.setSkipAssetResolution(dayParams.isSkipAssetResolution());
        pParams.setSkipCurrencyResolution(dayParams.isSkipCurrencyResolution());
        pParams.setAssetAliases(dayParams.getAssetAliases());
        pParams.setDivideValuesBy100(dayParams.isDivideValuesBy100());


        pParams.setBaseCurrencyCode(dayParams.getBaseCurrencyCode());
        pParams.setReferenceValueFilePath(dayParams.getReferenceValueFilePath());
        pParams.setReferenceValueCurrencyCode(dayParams.getReferenceValueCurrencyCode());
        pParams.setReferenceValueType(dayParams.getReferenceValueType());
        pParams.setFileType(dayParams.getFileType());
        pParams.setCashBalanceCurrencyCode(dayParams.getCashBalanceCurrencyCode());
        pParams.setDate(dayParams.getDate());
        pParams.setFilenameDateFormat(dayParams.getFilenameDateFormat());

        pParams.setUnitType(dayParams.getUnitType());
        pParams.setTagNames(dayParams.getTagNames());
        pParams.setTagSeparator(dayParams.getTagSeparator());
        pParams.setSaveAsUserAttributes(dayParams.isSaveAsUserAttributes());
        pParams.setDefaultCurrencyCode(dayParams.getDefaultCurrencyCode());
        pParams.setDataName(dayParams.getDataName());
        pParams.setDataDescription(dayParams.getDataDescription());

        return pParams;
    }

    private PortfolioImporterTransformAttributesCommand getTransformAttributeCommand() {
        return new PortfolioImporterTransformAttributesCommand(getTaskName(), dc, assetResolver, currencyResolver, convertParams());
    }

    /**
     * Returns null when no code is set; when currency resolution is skipped, a Currency is built
     * straight from the code with a null second argument; otherwise the resolver is asked.
     */
    private Currency getDefaultCurrency() {
        Currency defaultCurrencyValueCurrency = null;
        if (params.getDefaultCurrencyCode() != null && !params.getDefaultCurrencyCode().isEmpty()) {
            if (params.isSkipCurrencyResolution()) {
                defaultCurrencyValueCurrency = new Currency(params.getDefaultCurrencyCode(), null);
            } else {
                defaultCurrencyValueCurrency = currencyResolver.getCurrencyFor(params.getDefaultCurrencyCode());
            }
        }
        return defaultCurrencyValueCurrency;
    }

    @Override
    protected boolean checkEmptyAttributes(ImporterCommandContext context, List<Attribute<?>> attributes) {
        //check if all attributes are empty
        boolean emptyAttributes = true;
        for (Attribute<?> attribute : attributes) {
            if (attribute != null) {
                if (!attribute.isEmpty()) {
                    emptyAttributes = false;
                    break;
                }

            }
        }
        return emptyAttributes;
    }
}
