package com.teltavo.datapump.exporter.flatfile.util;

import com.teltavo.dataexport.ReportBuffer;
import com.teltavo.dataexport.ReportRow;
import com.teltavo.dataexport.ReportTable;
import com.teltavo.model.AbstractAttribute;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.riskmodel.SpecificCovariance;
import com.teltavo.utils.DateHelper;
import com.teltavo.utils.JodaDateUtils;
import com.teltavo.utils.OutputValueFormatter;
import com.teltavo.utils.OutputValueFormatter.DynamicFormat;
import com.teltavo.utils.StringInterpolator;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multimaps;
import com.google.common.collect.Sets;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateFormatUtils;
import org.apache.commons.math.linear.RealMatrix;
import org.apache.log4j.Logger;

/**
 * Exports a factor risk model to five pipe-delimited flat files (.cov, .exp, .isc, .ret and .rsk).
 */
public class FactorRiskModelExporter {

	public static final String RISK_ATTRIBUTES_FILENAME_EXTENSION = ".rsk";
    public static final String FACTOR_EXPOSURES_FILENAME_EXTENSION = ".exp";
    public static final String ISSUER_SPECIFIC_COVARIANCE_FILE_EXTENSION = ".isc";
    public static final String RETURNS_FILENAME_EXTENSION = ".ret";
    public static final String COVARIANCE_FILENAME_EXTENSION = ".cov";
    
    
    /**
     * String formats set their width through the second argument. Numeric formats set their
     * precision through the third.
     */
    static final OutputValueFormatter.DynamicFormat A64 = new OutputValueFormatter.DynamicFormat(OutputValueFormatter.DynamicFormatType.ConstrainedString, 64, 0);
    static final OutputValueFormatter.DynamicFormat A1 = new OutputValueFormatter.DynamicFormat(OutputValueFormatter.DynamicFormatType.ConstrainedString, 1, 0);
    static final OutputValueFormatter.DynamicFormat A12 = new OutputValueFormatter.DynamicFormat(OutputValueFormatter.DynamicFormatType.ConstrainedString, 12, 0);
    static final OutputValueFormatter.DynamicFormat A9 = new OutputValueFormatter.DynamicFormat(OutputValueFormatter.DynamicFormatType.ConstrainedString, 9, 0);
    static final OutputValueFormatter.DynamicFormat G12 = new OutputValueFormatter.DynamicFormat(OutputValueFormatter.DynamicFormatType.ConstrainedScientificNotation, 0, 12);
    static final OutputValueFormatter.DynamicFormat G8 = new OutputValueFormatter.DynamicFormat(OutputValueFormatter.DynamicFormatType.ConstrainedScientificNotation, 0, 8);
    static final OutputValueFormatter.DynamicFormat F_DOT_10 = new OutputValueFormatter.DynamicFormat(OutputValueFormatter.DynamicFormatType.ConstrainedFloatingPoint, 0, 10);
    static final OutputValueFormatter.DynamicFormat F_DOT_4 = new OutputValueFormatter.DynamicFormat(OutputValueFormatter.DynamicFormatType.ConstrainedFloatingPoint, 0, 4);
    
    // key for the riskModelName interpolation of the export location
    private static final String RISK_MODEL_NAME = "riskModelName";    
	
    private static final String EXPOSURES_TABLE_NAME = "-Exposures";
    private static final String RISK_ATTRIBUTES_TABLE_NAME = "-RiskAttributes";
    private static final String ISSUER_SPECIFIC_COVARIANCE_TABLE_NAME = "-IssuerSpecificCovariance";
    private static final String COVARIANCE_MATRIX_TABLE_NAME = "-CovarianceMatrix";
    private static final String RETURNS_TABLE_NAME = "-Returns";

	// risk attributes
    private static final String RISK_ATTR_EST_UVERSE = "Estimation Universe";
    private static final String RISK_ATTR_INDUSTRY_SOURCE ="Industry Source";
    private static final String RISK_ATTR_PREDICTED_BETA = "Predicted Beta";
    private static final String RISK_ATTR_TOTAL_RISK = "Total Risk";
    private static final String RISK_ATTR_SPECIFIC_RISK = "Specific Risk";

    private static final Logger LOG = Logger.getLogger(FactorRiskModelExporter.class);

	// Delimiter used in all exported files
	private static final char DELIM = '|';
	private static final String AXIOMAID = "TeltavoID";
	private static final String FACTOR_NAME = "FactorName";
	private static final String UNKNOWN = "UNKNOWN";
	private static final String ATTRIBUTE = "Attribute";
    /**
     * This holds the platform line separator and is used only in the constructor log message.
     */
    private static final String CRLF = System.getProperty("line.separator");

    /**
     * Keys are the risk attributes names, values are what we call the type, as seen in the header of
     * the .rsk file.
     */
    private static final Map<String, String> RISK_ATTR_TO_TYPE = Maps.newHashMap();

    /**
     * These are the units for the risk model attributes, as seen in the header of the .rsk file.
     */
    private static final Map<String, String> RISK_ATTR_TO_UNIT = Maps.newHashMap();

    /**
     * The path to where the files are saved. The riskModelName in it gets interpolated.
     */
    private final String exportLocation;
    private final FactorRiskModel factorRiskModel;
    private final Collection<FactorAttribute> factorAttributes;
    private final Collection<Attribute<?>> riskAttributes;
    private final List<OutputValueFormatter.DynamicFormat> riskAttributeFormats;

    /**
     * The data date header row, taken from the risk model's date.
     */
    private String dataDate;
    private String creationDate;
    /**
     * Creation time stamp that is used in the header of each file.
     */
    private String creationDateTime;


    static {
    	// Keys are unqualified attribute names. Risk attributes not listed here show UNKNOWN in
    	// the .rsk type and unit rows.
    	RISK_ATTR_TO_TYPE.put(RISK_ATTR_SPECIFIC_RISK, ATTRIBUTE);
    	RISK_ATTR_TO_UNIT.put(RISK_ATTR_SPECIFIC_RISK, "Percent");
    	RISK_ATTR_TO_TYPE.put(RISK_ATTR_TOTAL_RISK, ATTRIBUTE);
    	RISK_ATTR_TO_UNIT.put(RISK_ATTR_TOTAL_RISK, "Percent");
    	RISK_ATTR_TO_TYPE.put(RISK_ATTR_PREDICTED_BETA, ATTRIBUTE);
    	RISK_ATTR_TO_UNIT.put(RISK_ATTR_PREDICTED_BETA, "Number");
    	RISK_ATTR_TO_TYPE.put(RISK_ATTR_INDUSTRY_SOURCE, ATTRIBUTE);
    	RISK_ATTR_TO_UNIT.put(RISK_ATTR_INDUSTRY_SOURCE, "Text");
    	RISK_ATTR_TO_TYPE.put(RISK_ATTR_EST_UVERSE, "Set");
    	RISK_ATTR_TO_UNIT.put(RISK_ATTR_EST_UVERSE, "NA");
    }

    // Name and covariance formats for the .cov file
    private static final DynamicFormat COV_NAME_FORMAT = A64;
    private static final DynamicFormat COV_VALUE_FORMAT = G12;

    // Format for asset ids
    private static final DynamicFormat ASSETID_FORMAT = A9;

    // Format for factor exposure values in the .exp file
    private static final DynamicFormat EXP_VALUE_FORMAT = G8;

    private static final DynamicFormat ISC_ASSET_FORMAT = A9;
    private static final DynamicFormat ISC_COVAR_FORMAT = G12;

    private static final DynamicFormat RET_NAME_FORMAT = A64;
    private static final DynamicFormat RET_RETURNS_FORMAT = F_DOT_10;
    
    private static final Map<String, ValuePresentationConverter.Conversion> RISK_VALUE_PRESENTATION_MAP = Maps.newHashMap();
    static {
    	// Predicted Beta and Industry Source have no entry, so they are passed to the converter
    	// without a mapped conversion.
    	RISK_VALUE_PRESENTATION_MAP.put(RISK_ATTR_SPECIFIC_RISK, ValuePresentationConverter.Conversion.PERCENTAGE);
    	RISK_VALUE_PRESENTATION_MAP.put(RISK_ATTR_TOTAL_RISK, ValuePresentationConverter.Conversion.PERCENTAGE);
    	RISK_VALUE_PRESENTATION_MAP.put(RISK_ATTR_EST_UVERSE, ValuePresentationConverter.Conversion.ONOFF);
    }

    /**
     * Built with no conversion map. It is used for the factor exposures and factor attribute
     * values.
     */
    private static final ValuePresentationConverter AS_IS_VALUE_PRESN_CONVERTER = new ValuePresentationConverter(null);
    private static final ValuePresentationConverter RISK_ATTR_VALUE_PRESN_CONVERTER = new ValuePresentationConverter(RISK_VALUE_PRESENTATION_MAP);

    private static final String CUMULATIVE_RETURN_FIXUP = "Cumulative Return";
    
    /**
     * Constructs the factor risk model exporter.
     *
     * @param factorRiskModel
     * @param exportLocation
     * @param factorAttributes
     * @param riskAttributes
     * @param riskAttributeFormats one format per risk attribute, in the same order
     */
    public FactorRiskModelExporter(FactorRiskModel factorRiskModel, String exportLocation,
                                   Collection<FactorAttribute> factorAttributes, Collection<Attribute<?>> riskAttributes,
                                   List<DynamicFormat> riskAttributeFormats) {

    	Preconditions.checkArgument(exportLocation != null, "exportLocation cannot be null");
    	// StringUtils.isWhitespace is true for "" and for all-blank strings, and false for null.
    	// That is why the null check comes first.
    	Preconditions.checkArgument(!StringUtils.isWhitespace(exportLocation), "exportLocation cannot be blank");
    	
    	Preconditions.checkArgument(factorRiskModel != null, "factorRiskModel cannot be null");
    	Preconditions.checkArgument(factorAttributes != null, "factorAttributes cannot be null");
    	Preconditions.checkArgument(riskAttributes != null, "riskAttributes cannot be null");
    	Preconditions.checkArgument(riskAttributeFormats != null, "riskAttributeFormats cannot be null");
    	
    	// Risk attribute values are matched to formats by position, so the two sizes must agree.
    	Preconditions.checkArgument(riskAttributes.size() == riskAttributeFormats.size(), "size of riskAttributes and riskAttributeFormats must be the same");

    	this.factorRiskModel = factorRiskModel;
    	this.exportLocation = exportLocation;
    	this.factorAttributes = factorAttributes;
    	this.riskAttributes = riskAttributes;
       	this.riskAttributeFormats = riskAttributeFormats;

        // This must run after factorRiskModel is assigned, since it reads the model's date. The
        // creation timestamp is fixed here, at construction, so every file from this instance has
        // the same one.
        initializeCommonFields();
        LOG.info("Exporting data for risk model " + this.factorRiskModel.getName() +
                CRLF + dataDate + CRLF + creationDate);
    }

    /**
     * Exports all the files of the risk model.
     *
     * @param classificationScheme
     * @throws IOException indicates there was a problem writing one or more of the files
     */
    public void export(ClassificationScheme classificationScheme) throws IOException {
        doExport(classificationScheme);
    }

    private void initializeCommonFields() {
        java.util.Date d = JodaDateUtils.fromLocalDate(factorRiskModel.getDate());
        String datePart = DateFormatUtils.format(d, DateHelper.getExportDataDateFormat());
        dataDate = "#DataDate: " + datePart;
        java.util.Date now = new java.util.Date();
        datePart = DateFormatUtils.format(now, DateHelper.getExportCreationTimestampFormat());
        creationDateTime = "#CreationTimestamp: " + datePart;
        // creationDate uses the filename date format and appears only in the constructor log
        // message.
        creationDate = DateFormatUtils.format(now, DateHelper.getExportFilenameDateFormat());
    }

    /**
     * Runs each of the 5 exports, each of which writes its own file.
     *
     * @param classificationScheme
     * @throws IOException
     */
    private void doExport(ClassificationScheme classificationScheme) throws IOException {

    	// Each file is written as soon as it is built. An IOException stops the later exports, and
    	// files already written stay on disk.
    	doExportFactorCovarianceMatrix();
    	doExportAssetFactorExposures(classificationScheme);
    	doExportIssuerSpecificCovariance();
    	doExportFactorAttributes();
    	doExportAssetRiskAttributes();
    }


    /**
     * Writes the factor covariance matrix data to a file, using the .cov extension
     *
     * @throws IOException
     */
    protected void doExportFactorCovarianceMatrix()  throws IOException {
    	String filename = getFilename(COVARIANCE_FILENAME_EXTENSION);
    	LOG.debug("Starting export of covariance matrix data to " + filename);
		final ReportBuffer rb = buildFactorCovarianceReportBuffer();
    	String filepath = saveFile(rb, filename);
    	LOG.info("Exported factor covariance matrix for " + this.factorRiskModel.getName() + " to " + filepath);
    }


    /**
     * Writes the factor exposure data to a file, using the .exp extension.
     *
     * @param classScheme
     * @throws IOException
     */
    protected void doExportAssetFactorExposures(ClassificationScheme classScheme)  throws IOException {
    	String filename = getFilename(FACTOR_EXPOSURES_FILENAME_EXTENSION);
    	LOG.debug("Starting export of asset factor exposure data to " + filename);
		final ReportBuffer rb = buildAssetFactorExposuresReportBuffer(classScheme);
    	String filepath = saveFile(rb, filename);
    	LOG.info("Exported factor exposures for " + this.factorRiskModel.getName() + " to " + filepath);
    }

	/**
	 * This writes out the issuer specific covariances to a file with an .isc extension
	 */
    protected void doExportIssuerSpecificCovariance() throws IOException {
    	String filename = getFilename(ISSUER_SPECIFIC_COVARIANCE_FILE_EXTENSION);
    	LOG.debug("Starting export of issuer specific covariance data to " + filename);
		final ReportBuffer rb = buildIssuerSpecificCovarianceReportBuffer();
    	String filepath = saveFile(rb, filename);
    	LOG.info("Exported issuer specific covariances for " + this.factorRiskModel.getName() + " to " + filepath);
    }

    /**
     * Writes the factor attribute data to a file, using the .ret extension
     */
    protected void doExportFactorAttributes()  throws IOException {
    	String filename = getFilename(RETURNS_FILENAME_EXTENSION);
    	LOG.debug("Starting export of factor attributes data to " + filename);
		final ReportBuffer rb = buildFactorAttributeReportBuffer();
    	String filepath = saveFile(rb, filename);
    	LOG.info("Exported factor attributes for " + this.factorRiskModel.getName() + " to " + filepath);
    }

    /**
     * Writes the risk attributes  to a file, using the .rsk extension
     */
    protected void doExportAssetRiskAttributes() throws IOException {
    	String filename = getFilename(RISK_ATTRIBUTES_FILENAME_EXTENSION);
    	LOG.debug("Starting export of asset risk attributes data to " + filename);
		final ReportBuffer rb = buildAssetRiskAttributesReportBuffer();
    	String filepath = saveFile(rb, filename);
    	LOG.info("Exported asset risk attributes for " + this.factorRiskModel.getName() + " to " + filepath);
    }

    // The file names look like
    // <model name>.<date>.<extension>
    private String getFilename(String extension) {
        // File names use the model's date, not the creation time. So exporting the same model
        // again overwrites the same files.
        java.util.Date d = JodaDateUtils.fromLocalDate(factorRiskModel.getDate());
        String datePart = DateFormatUtils.format(d, DateHelper.getExportFilenameDateFormat());
        return factorRiskModel.getName() + "." + datePart + extension;
    }

    private void addCommonFileHeaderRows(ReportTable table, String[] columnNames, String prependColumnName) {
        table.addRow(dataDate);
        table.addRow(creationDateTime);
        String columnsRow = "#Columns: ";
        // Pass null or a blank name to leave out the leading column, as the .isc file does.
        if(!StringUtils.isBlank(prependColumnName)) {
        	columnsRow += prependColumnName + DELIM;
        }
        for(int i = 0; i < columnNames.length; i++ ) {
        	if(i > 0) {
        		columnsRow += DELIM;
        	}
        	columnsRow += unqualifyName(columnNames[i]);
        }
        table.addRow(columnsRow);
    }

    protected ReportBuffer buildFactorAttributeReportBuffer() {
        final ReportBuffer report = new ReportBuffer();
        final ReportTable table = report.addTable(factorRiskModel.getName() + RETURNS_TABLE_NAME);
        String[] columnNames = getFactorAttributeColumnNames();
        addCommonFileHeaderRows(table, columnNames, FACTOR_NAME);

		addFactorAttributeRows(table);

        return report;
    }

    private String[] getFactorAttributeColumnNames() {
    	// Header columns follow the iteration order of factorAttributes, one per attribute, so
    	// they line up with the value cells of each row.
    	List<String> columnNames = Lists.newArrayList();
    	for(FactorAttribute fa: factorAttributes) {
    		String factorName = unqualifyName(fa.getName());
    		// This fixes the typo in the names of the cumulative return columns
    		factorName = factorName.replace("Cumulative Returns", CUMULATIVE_RETURN_FIXUP);
    		columnNames.add(factorName);
    	}
		return columnNames.toArray(new String[columnNames.size()]);
	}

    /**
     * Returns the base name of a model qualified attribute name, i.e. the part after the first dot.
     * @return never null, might be the empty string
     */
    protected String unqualifyName(String modelDotAttribName) {
    	// A null name gives "". Everything after the first dot is kept, so "M.Industry.Banks"
    	// becomes "Industry.Banks", and a name with no dot is returned unchanged.
    	String attribName = "";
    	if(modelDotAttribName != null) {
	    	int dotSpot = modelDotAttribName.indexOf(".");
	    	if(dotSpot == -1) {
	    		attribName = modelDotAttribName;
	    	} else {
	    		attribName =modelDotAttribName.substring(dotSpot + 1);
	    	}
    	}
    	return attribName;
    }

    /**
     * For each key (Factor name) adds a row with the factor name followed by all the factor attribute values for that Factor.
     *
     * @param table in the report buffer
     */
    private void addFactorAttributeRows(ReportTable table) {
    	// Rows are keyed, and so ordered, by factor name. Each array has one slot per entry of
    	// factorAttributes, in iteration order.
    	Map<String, String[]> m = createAttributeData(factorAttributes, AS_IS_VALUE_PRESN_CONVERTER);

    	for(Map.Entry<String, String[]> entry: m.entrySet()) {
			ReportRow row = table.addRow();
			final String factorName = entry.getKey();
			row.addCell(OutputValueFormatter.formatValue(unqualifyName(factorName), RET_NAME_FORMAT));
			String[] factorAttribValues = entry.getValue();
			for(String value: factorAttribValues) {
				// A missing value is passed to the formatter as null. A value that is not a number
				// makes Double.valueOf throw NumberFormatException.
				Double dValue = (value == null) ? null: Double.valueOf(value);
				row.addCell(OutputValueFormatter.formatValue(dValue, RET_RETURNS_FORMAT));
			}

		}

    }

    // Builds the .cov table: a header row with the sorted factor names, then one row per factor
    protected ReportBuffer buildFactorCovarianceReportBuffer() {
        final ReportBuffer report = new ReportBuffer();
        final ReportTable table = report.addTable(factorRiskModel.getName() +  COVARIANCE_MATRIX_TABLE_NAME);
        String[] factorNames = getFactorNames();

        // This is a second, separate array. Sorting it for the header leaves factorNames in the
        // order that matches the covariance matrix indices.
        String[] factorToOrder = getFactorNames();
        Arrays.sort(factorToOrder);
        addCommonFileHeaderRows(table, factorToOrder, FACTOR_NAME);
        final RealMatrix covs = factorRiskModel.getCovarianceMatrix();

        addFactorCovarianceDataRows(table, factorNames, covs);

        return report;
    }

    private void addFactorCovarianceDataRows(ReportTable table, String[] factorNames, final RealMatrix covarianceMatrix) {

        int rowCount = getCovarianceRowCount(covarianceMatrix);

        SortedMap<String, Map<String, String>> data = Maps.newTreeMap();

        // convert data to a sorted map of factor name -> map<factor name, covariance value>
		if(rowCount == factorNames.length) {

			for(int i = 0; i < rowCount; i++) {
				SortedMap<String, String> sortedRow = Maps.newTreeMap();
				final double[] cvalues = covarianceMatrix.getRow(i);
				for(int j = 0; j < cvalues.length; j++) {
					// Each covariance is multiplied by 10000 before formatting, so 0.0004 is
					// written as 4.0. Cells are keyed by unqualified factor name so the column
					// loop below can find them after the names are sorted.
					sortedRow.put(unqualifyName(factorNames[j]),OutputValueFormatter.formatValue(cvalues[j] * 10000d, COV_VALUE_FORMAT));
				}
				// Rows are keyed, and so ordered, by the formatted, unqualified factor name.
				data.put(OutputValueFormatter.formatValue(unqualifyName(factorNames[i]), COV_NAME_FORMAT),sortedRow);
			}

			// use sorted map to add data to the table
			for(Entry<String, Map<String, String>> entry: data.entrySet()) {
				ReportRow row = table.addRow();
				row.addCell(entry.getKey());
				Map<String, String> values = entry.getValue();
				// This sorts factorNames in place. It must stay after the loop above, which
				// depends on factorNames being in the matrix's own row and column order.
				Arrays.sort(factorNames);
				for(int i=0; i < factorNames.length; i++ ) {
					row.addCell(values.get(unqualifyName(factorNames[i])));
				}
			}
		} else {
			// On a size mismatch the message is written as the only data row and logged, with no
			// exception. The .cov file is still saved and the export carries on.
			String msg =  "Error generating covariance data...number of factors ("
					+ factorNames.length + ") did not equal number of rows in covarianceMatrix (" + rowCount + ")";
			table.addRow(msg);
			LOG.error(msg);
		}
	}



	/**
	 * Gets the specific covariance data and formats it for the .isc file.
	 */
	protected ReportBuffer buildIssuerSpecificCovarianceReportBuffer() {
        final ReportBuffer report = new ReportBuffer();
        final ReportTable table = report.addTable(factorRiskModel.getName() +  ISSUER_SPECIFIC_COVARIANCE_TABLE_NAME);

        // The two TeltavoID columns hold the first and second asset of each pair.
        String[] columnNames = {AXIOMAID, AXIOMAID, "Covariance"};
        addCommonFileHeaderRows(table, columnNames, null);

        // each row: asset 1, asset 2, covariance
        for(FormattedCovariance formattedCovariance: getSpecificCovariances(factorRiskModel)) {
        	table.addRow(formattedCovariance.getAsset1(), formattedCovariance.getAsset2(), formattedCovariance.getCovarianceValue());
        }
        return report;
    }


	/**
	 * Formats the data and sorts it into the right order.
	 *
	 * @param factorRiskModel
	 * @return the formatted covariances, ordered by their row key
	 */
	private Collection<FormattedCovariance> getSpecificCovariances(FactorRiskModel factorRiskModel) {
		// Rows are ordered by the string key of asset1, asset2 and value. Two covariances with the
		// same formatted assets and value give the same key, so only the last one is kept.
		SortedMap<String, FormattedCovariance> data = Maps.newTreeMap();
		FormattedCovariance formattedCovariance = null;
		for(SpecificCovariance specificCovariance : factorRiskModel.getSpecificCovariances()) {
			formattedCovariance = new FormattedCovariance(specificCovariance.getAsset1(),specificCovariance.getAsset2(), specificCovariance.getCovariance());
			data.put(formattedCovariance.getRowKey(), formattedCovariance);
		}
		return data.values();
	}


	/**
	 * Writes the asset risk attributes table: header rows with the attribute names, types and units,
	 * then one row per asset.
	 */
	protected ReportBuffer buildAssetRiskAttributesReportBuffer() {
        final ReportBuffer report = new ReportBuffer();
        final ReportTable table = report.addTable(factorRiskModel.getName() + RISK_ATTRIBUTES_TABLE_NAME);

		String[] attributeNames = getRiskAttributeNames();
		addCommonFileHeaderRows(table, attributeNames, AXIOMAID);
		addRiskAttributeNameMappedCommentRow(table, RISK_ATTR_TO_TYPE, "#Type: ID");
		addRiskAttributeNameMappedCommentRow(table, RISK_ATTR_TO_UNIT, "#Unit: ID");

		addAssetAttributeDataRows(table, riskAttributes, riskAttributeFormats, RISK_ATTR_VALUE_PRESN_CONVERTER);

        return report;
	}

	private String[] getRiskAttributeNames() {
		List<String> attrNames = Lists.newArrayList();
		for(Attribute<?> attr: riskAttributes) {
			String attrName = unqualifyName(attr.getName());
			attrNames.add(attrName);
		}
		return attrNames.toArray(new String[attrNames.size()]);
	}

	/**
	 * Writes a comment row with, for each of the riskAttributes, the value the map gives for its name,
	 * or UNKNOWN if there is none. The map is e.g. RISK_ATTR_TO_TYPE.
	 *
	 * @param table
	 * @param map
	 * @param prepend what to prepend at the beginning of the row
	 */
	private void addRiskAttributeNameMappedCommentRow(ReportTable table, Map<String, String> map, String prepend) {
		String row = "";

		if(prepend != null) {
			row += prepend;
		}
		for(Attribute<?> attr: riskAttributes) {
			String attrName = unqualifyName(attr.getName());
			// A risk attribute with no entry in the map gets a null here. unqualifyName turns that
			// into "", which then becomes UNKNOWN. For example, the type row may read "#Type:
			// ID|Percent|UNKNOWN".
			String mappedName = unqualifyName(map.get(attrName));
			if(mappedName.isEmpty()) {
				mappedName = UNKNOWN;
			}
			row += (DELIM + mappedName);
		}
		table.addRow(row);
	}

    /**
     * Builds the .exp table: header rows with the factor names and the factor types from the
     * classification scheme, then the exposures of each asset.
     *
     * @param classScheme
     */
	protected ReportBuffer buildAssetFactorExposuresReportBuffer(ClassificationScheme classScheme) {
		ReportBuffer report = new ReportBuffer();
		final ReportTable table = report.addTable(factorRiskModel.getName() +  EXPOSURES_TABLE_NAME);
		String[] factorNames = getFactorNames();
		addCommonFileHeaderRows(table, factorNames, AXIOMAID);
		Collection<? extends Attribute<?>> exposures = factorRiskModel.getFactorExposures();
		addFactorTypeRow(table, exposures, classScheme);
		// All exposures use the same format, one per exposure
		List<DynamicFormat> exposureFormats = Lists.newArrayList();
		// Build one format per exposure, because addAssetAttributeDataRows looks up formats by
		// value position.
		for(int i = 0; i < exposures.size(); i++) {
			exposureFormats.add(EXP_VALUE_FORMAT);
		}
		addAssetAttributeDataRows(table, exposures, exposureFormats, AS_IS_VALUE_PRESN_CONVERTER);
		return report;
	}

	private void addFactorTypeRow(ReportTable table, Collection<? extends Attribute<?>> attributes, ClassificationScheme classScheme) {
		String typeRow = "#Type: TeltavoID";
		// With no classification scheme, the row holds only "#Type: TeltavoID".
		if(classScheme != null) {
			Multimap<String, String> typeToFactorMap = ClassificationUtils.getFirstLevelParentToChildrenMap(classScheme, null);
			Multimap<String, String> factorToTypeMap = HashMultimap.create();
			// This turns the type-to-factors map into factor-to-types. With a HashMultimap, a
			// repeated type and factor pair counts once.
			Multimaps.invertFrom(typeToFactorMap, factorToTypeMap);

			for(Attribute<?> exposure: attributes) {
				final String factorName = exposure.getName();
				// The lookup uses the full exposure name, not the unqualified one.
				Collection<String> typeNamesColl = factorToTypeMap.get(factorName);
				final String[] typeNames = typeNamesColl.toArray(new String[typeNamesColl.size()]);

				String typeName;
				if(typeNames.length > 1) {
					LOG.warn("Factor " + factorName + " had multiple types (" + typeNamesColl + "). Check the classification scheme named "
							+ classScheme.getName());
					// When a factor has several types, the first one is used. A HashMultimap gives
					// no fixed order, so which type wins is not fixed.
					typeName = unqualifyName(typeNames[0]);
				} else if(typeNames.length == 0) {
					LOG.warn("Factor " + factorName + " had no type. Check the classification scheme named "
							+ classScheme.getName());
					// An empty cell is still appended, which keeps the type columns aligned with
					// the factor columns.
					typeName = "";
				} else {
					typeName = unqualifyName(typeNames[0]);
				}
				typeRow += DELIM +  typeName;
			}
		}
		table.addRow(typeRow);
	}

    /**
     * Adds one row per asset to the table, with its attribute values formatted by the matching format.
     *
     *
     * @param table table to add the rows to
     * @param attributes original list of attributes that must be in the same order as attributeFormats
     * @param attributeFormats corresponding to attributes
     * @param converter converts the attribute values for presentation
     */
    private void addAssetAttributeDataRows(ReportTable table, Collection<? extends Attribute<?>> attributes, List<DynamicFormat> attributeFormats, ValuePresentationConverter converter) {

    	SortedMap<Asset, String[]> assetToFactorExposureValues = createAttributeData(attributes, converter);

		for(Entry<Asset, String[]> entry: assetToFactorExposureValues.entrySet()) {
			ReportRow row = table.addRow();
			Asset asset = entry.getKey();
			row.addCell(OutputValueFormatter.formatValue(asset.getSymbol(), ASSETID_FORMAT));
			String[] attributeValues = entry.getValue();
			for(int i = 0; i < attributeValues.length;i++) {
				// Formats are picked by position, so attributeFormats must have at least as many
				// entries as attributes. For the risk attributes, the constructor checks the sizes
				// are equal.
				DynamicFormat format = attributeFormats.get(i);
				Object value = null;

				// Numeric formats need a Double, other formats take the string as is
				if(format.getFormatType().isNumeric()) {
					// Numeric formats need the string parsed to a Double. A non-numeric string
					// makes Double.valueOf throw NumberFormatException.
					value = (attributeValues[i] == null)? null: Double.valueOf(attributeValues[i]);
				} else {
					value = (attributeValues[i] == null) ? null: attributeValues[i];
				}

				row.addCell(OutputValueFormatter.formatValue(value, format));
			}
		}
    }

    /**
     * Collects the values of several attributes by key.
     *
     * The return data is a map that is keyed by "T" with values at positions
     * corresponding to each attribute item in list "attributes". Missing values stay null.
     *
     * @param <T> the key type, an Asset or a factor name
     * @param attributes the list of attributes
     * @param converter converts each value for presentation
     * @return
     */
    private <T extends Comparable<T>> SortedMap<T, String[]> createAttributeData(Collection<? extends AbstractAttribute<T, ?>> attributes, ValuePresentationConverter converter) {
    	// The keys are the union of the keys of all attributes. A TreeMap is used, so T must be
    	// Comparable, and rows come out in key order.
    	SortedMap<T, String[]> data = Maps.newTreeMap();

    	final int numFactors = attributes.size();
    	int currentFactorIdx = 0;
    	for(AbstractAttribute<T,?> attrib: attributes) {
    		String attrName = unqualifyName(attrib.getName());
    		for(Map.Entry<T, ?> entry: attrib.entrySet()) {
    			T key = entry.getKey();
    			Object value = entry.getValue();
    			// set the values where only they exist, otherwise leave a null
    			String[] valuesForKey = data.get(key);
    			if(valuesForKey == null) {
    				// The array always has one slot per attribute. A key first seen in a later
    				// attribute keeps null in the earlier slots. For example, with attributes A
    				// and B and asset X only in B, X maps to [null, value of B].
    				valuesForKey = new String[numFactors];
    				data.put(key, valuesForKey);
    			}
        		if(value != null) {
        			// A null value leaves the slot null. The attribute name passed here is
        			// unqualified, matching the keys of RISK_VALUE_PRESENTATION_MAP.
        			valuesForKey[currentFactorIdx] = converter.operate(attrName, value.toString());
        		}
    		}
    		// The index advances even for an attribute with no entries, so each position stays
    		// tied to its attribute.
    		currentFactorIdx++;
    	}

    	return data;
    }

    /**
     * Returns the number of rows in the covariance matrix.
     *
     * @param covMatrix
     * @return
     */
    protected int getCovarianceRowCount(final RealMatrix covMatrix) {
    	return covMatrix.getRowDimension();

    }

    /**
     * Writes the report as a pipe-delimited file named filename in the export location, with the
     * riskModelName interpolated and missing directories created.
     * Returns the full path of the file.
     *
     * @throws IOException
     */
    protected String saveFile(ReportBuffer rb, String filename) throws IOException {
    	Map<String, String> siparams = Maps.newHashMapWithExpectedSize(1);
		siparams.put(RISK_MODEL_NAME, factorRiskModel.getName());
		// The riskModelName key in exportLocation is replaced with the model's name.
		String resolvedExportLocation = StringInterpolator.resolve(exportLocation, siparams);

    	File dir = new File(resolvedExportLocation);
    	// The result of mkdirs is not checked. A directory that already exists is fine.
    	dir.mkdirs();

    	// Joined with the platform's separator character.
    	String fullFilePath =  resolvedExportLocation + File.separatorChar + filename;
    	rb.emitAsCsvFile(fullFilePath, DELIM, false);
    	return fullFilePath;
    }

    protected String[] getFactorNames() {
    	Set<String> factorNameSet = factorRiskModel.getFactorNames();
    	// Factor names come out in the iteration order of the model's set. The .exp header columns
    	// use this order as they stand.
    	return factorNameSet.toArray(new String[factorNameSet.size()]);
    }

    /**
     * A specific covariance with its assets and value formatted for the .isc file.
     */
    private class FormattedCovariance {

    	private final String asset1;
    	private final String asset2;
    	private final String covarianceValue;


		public FormattedCovariance(Asset asset1, Asset asset2, double covarianceValue) {
			super();
			this.asset1 = OutputValueFormatter.formatValue(asset1.getSymbol(), ISC_ASSET_FORMAT);
			this.asset2 = OutputValueFormatter.formatValue(asset2.getSymbol(), ISC_ASSET_FORMAT);

			this.covarianceValue = OutputValueFormatter.formatValue(Double.valueOf(covarianceValue), ISC_COVAR_FORMAT);
		}

		public String getAsset1() {
			return asset1;
		}

		public String getAsset2() {
			return asset2;
		}

		public String getCovarianceValue() {
			return covarianceValue;
		}

		/**
		 * This is used only as the sort and dedup key in getSpecificCovariances.
		 */
		public String getRowKey() {
			return asset1 + asset2 + covarianceValue;
		}
    }
}
