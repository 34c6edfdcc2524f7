/*
 * Builds, for one classification, a map from each requested level name to a map from asset to that
 * asset's value at the level, read from a time-series asset property table. The fluent setters
 * store the classification name, level names, report frequency and delimiter; build() checks that
 * they are set, makes one string column per level, has TableFactory create the table in a
 * portfolio-scoped context, and copies each row's non-null values into the per-level maps.
 * buildDefaultForRA and buildDefaultForFactorPA pick a classification name and find which of
 * Sectors, Industry Groups and Industries it has on its latest date. They then run a fresh builder
 * for those levels at ENTIRE frequency, or return null when nothing matches.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLevelAttribute;
import com.teltavo.ati.table.TSAssetPropTableConfiguration;
import com.teltavo.ati.table.TSAssetStringColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSAssetPropertyTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.reducer.PeriodMapDataReducer;
import com.teltavo.ati.table.timeseries.reducer.StringSetReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public final class AssetClassificationMapBuilder {
	public static final String SECTORS = "Sectors";
	public static final String INDUSTRIES = "Industries";
	public static final String INDUSTRY_GROUPS = "Industry Groups";
	/**
	 * Appended to the risk model name to form the default industry classification name, so a risk
	 * model "M" gives "M.Industry Classification".
	 */
	private static final String DOT_INDUSTRY_CLASSIFICATION = ".Industry Classification";
	private final ExporterEventManager eventManager;
	private final IDataController dataController;
	private final ReportSettingsParameters params;
	/**
	 * The classification name, level names and frequency have no default and must be set through
	 * the setters before build(), which rejects nulls.
	 */
	private String classificationName;
	private String[] classificationLevelNames;
	private Frequency reportFrequency;
	/**
	 * Applies when withClassificationLevelNamesDelimiter is never called; setting it to null makes
	 * build() fail its precondition check.
	 */
	private String classifLevelNamesDelimiter = ";";
	
	public AssetClassificationMapBuilder(ExporterEventManager eventManager,IDataController dataController,ReportSettingsParameters params) {
		this.eventManager = eventManager;
		this.dataController = dataController;
		this.params = params;
	}
	
	public AssetClassificationMapBuilder withClassificationName(String classificationName) {
		this.classificationName = classificationName;
		return this;
	}
	
	public AssetClassificationMapBuilder withClassificationLevelNames(String[] classificationLevelNames) {
		this.classificationLevelNames = classificationLevelNames;
		return this;
	}
	
	/**
	 * Set the reporting frequency for which to build the Map
	 *
	 * @param reportFrequency {@link Frequency}
	 * @return Builder Instance
	 */
	public AssetClassificationMapBuilder withReportingFrequency(Frequency reportFrequency) {
		this.reportFrequency = reportFrequency;
		return this;
	}

	/**
	 * Set the delimiter used to join multiple classification level names
	 *
	 * @param classifLevelNamesDelimiter String
	 * @return Builder Instance
	 */
	public AssetClassificationMapBuilder withClassificationLevelNamesDelimiter(String classifLevelNamesDelimiter) {
		this.classifLevelNamesDelimiter = classifLevelNamesDelimiter;
		return this;
	}
	
	
	/**
	 * Throws NullPointerException from Preconditions when a required setting is missing, and
	 * TableCreationException when table creation raises TimeSeriesException. The event manager is
	 * not checked.
	 */
	public Map<String, Map<Asset, String>> build(){
		Preconditions.checkNotNull(dataController, "Data Controller cannot be null");
		Preconditions.checkNotNull(params, "Report Parameters cannot be null");
		Preconditions.checkNotNull(classificationName, "Classification Name cannot be null");
		Preconditions.checkNotNull(classificationLevelNames, "Classification Level Names cannot be null");
		Preconditions.checkNotNull(reportFrequency, "Report Frequency cannot be null");
		Preconditions.checkNotNull(classifLevelNamesDelimiter, "Classification Level Names Delimiter cannot be null");
		
		// Every requested level gets an entry up front, so callers find a map for each level even
		// when no asset has a value for it.
		Map<String, Map<Asset, String>> assetMap = Maps.newHashMap();
		for(String level : classificationLevelNames){
			Map<Asset, String> levelMap = Maps.newHashMap();
			assetMap.put(level, levelMap);
		}
		
		List<TSAssetStringColumn> stringColumns = Lists.newArrayList();
		Map<String, Integer> stringColumnsMap = Maps.newHashMap();
		for(String level : classificationLevelNames){
			AssetStringAnalytic sectorNames = new ClassificationLevelAttribute(classificationName , level);
			// One column per level, filled by the ClassificationLevelAttribute analytic; its
			// values pass through a StringSetReducer built with the configured delimiter, wrapped
			// in a PeriodMapDataReducer.
			stringColumns.add(new TSAssetStringColumn(level, sectorNames, null, new PeriodMapDataReducer<>(new StringSetReducer(classifLevelNamesDelimiter)) ));
			// Records each level's column position for the lookup below; levels {Sectors,
			// Industries} give Sectors at 0 and Industries at 1. A repeated level name keeps only
			// the index of its last column.
			stringColumnsMap.put(level, stringColumns.size() - 1);
		}
		
		
		TSAssetPropTableConfiguration config = new TSAssetPropTableConfiguration(stringColumns, params.getPortfolioName(), params.getBenchmarkName());

		ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(reportFrequency, params);
		TimeSeriesContext context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(),params.getPriceAttributeName(), "Exchange Rate", "market.Description");
		// Scopes the table to the report's portfolio through the "portfolioId" context parameter.
		context.setParameter("portfolioId", params.getPortfolioName());
		TSAssetPropertyTable table = null;

		String errorMessage = "Error creating Asset Classification Map";
		try{
			// Create the asset property table holding the classification levels
			table = TableFactory.createTimeSeriesAssetPropertyTable(config, context, tsp, true);
			// Errors collected inside the table are only logged, so build() goes on with whatever
			// rows the table holds.
			eventManager.logTableErrors(errorMessage, table.getExceptions());
		} catch (TimeSeriesException e) {
			// The cause is kept, and its message is appended to the fixed error text.
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}
		
		for (TimeSeriesRowKey<Asset> rowKey : table.getRowKeys()) {
			Table.Row<TimeSeriesRowKey<Asset>> assetRow = table.getRow(rowKey);
			
			for(String level : classificationLevelNames){
				Map<Asset, String> levelMap = assetMap.get(level);
				
		    	// A null value means the asset has no classification at this level, so the asset
		    	// is left out of that level's map rather than mapped to null.
		    	Object value = assetRow.getValue(stringColumnsMap.get(level).intValue());
		    	if (value != null) {
		    		levelMap.put(rowKey.getKeyObject(),value.toString());
				}
			}
		}
		
		return assetMap;
	}
	
	/**
	 * Starts from all classification names, drops those tagged RA_INTERNAL, and keeps only names
	 * that begin with the risk model name followed by a dot.
	 */
	private Set<String> getClassificationTypesForRA() {
        SortedSet<String> factorClassfns = dataController.getClassificationNames();
        factorClassfns.removeAll(dataController.getClassificationNamesForTag(Tag.RA_INTERNAL));
        Set<String> types = Sets.newHashSet();
        for (String factorClassfn : factorClassfns) {
            if (!factorClassfn.startsWith(params.getRiskModelName() + ".")) {	// risk model name should be a prefix of classification name
                continue;
            }
            types.add(factorClassfn);
        }
        return types;
    }
	
	/**
	 * Same filtering as the RA variant, except that it starts from the classifications tagged
	 * GROUP_OF_FACTORS instead of from every classification.
	 */
	private Set<String> getClassificationTypesForFactorPA() {
        SortedSet<String> factorClassfns = dataController.getClassificationNamesForTag(Tag.GROUP_OF_FACTORS);
        factorClassfns.removeAll(dataController.getClassificationNamesForTag(Tag.RA_INTERNAL));
        Set<String> types = Sets.newHashSet();
        for (String factorClassfn : factorClassfns) {
            if (!factorClassfn.startsWith(params.getRiskModelName() + ".")) {	// risk model name should be a prefix of classification name
                continue;
            }
            types.add(factorClassfn);
        }
        return types;
    }
	
	/**
	 * Returns an empty set when the classification has no dates, or has no header on its latest
	 * date; otherwise it returns the levels of the first header's scheme.
	 */
	private Set<String> getClassificationLevels(String classificationType) {
	    String factorClassfn = classificationType;
	    Set<String> levelsFound = Sets.newHashSet();
        SortedSet<LocalDate> clsDates = dataController.getClassificationDates(factorClassfn, null, null);
        if (clsDates == null || clsDates.isEmpty()) {
            return levelsFound;
        }

        // Only the latest classification date is used, and it is queried as the one-day range d to
        // d.
        LocalDate d = clsDates.last();
        SortedSet<Classification> cls = dataController.getClassificationHeaders(factorClassfn, d, d);
        if (cls.isEmpty()) {	// has registered classification but not on given date
            return levelsFound;
        }
        Classification cs = cls.first();
        ClassificationScheme scheme = cs.getClassificationScheme();
        levelsFound.addAll(scheme.getLevels());
        return levelsFound;
	}
	
	/**
	 * Requests only the three standard levels that the classification actually has. A fresh
	 * builder is used, so this instance's own settings are untouched; the frequency is ENTIRE and
	 * the delimiter stays at its default ";".
	 */
	private Map<String, Map<Asset, String>> buildMap(String classificationType) {
        AssetClassificationMapBuilder builder;
        Map<String, Map<Asset, String>> assetMap;
        Set<String> classificationLevels = getClassificationLevels(classificationType);
        String[] classificationLevelNames;

        // Build Asset Classification Map including classification levels 'Sectors, Industry groups, Industries'
        Set<String> classificationLevelNamesSet = Sets.newHashSet();
        if (classificationLevels.contains(SECTORS)) {
            classificationLevelNamesSet.add(SECTORS);
        }
        if (classificationLevels.contains(INDUSTRY_GROUPS)) {
            classificationLevelNamesSet.add(INDUSTRY_GROUPS);
        }
        if (classificationLevels.contains(INDUSTRIES)) {
            classificationLevelNamesSet.add(INDUSTRIES);
        }

        // Returns null rather than an empty map when the classification has none of the three
        // standard levels.
        if (classificationLevelNamesSet.isEmpty()) {
            return null;
        }

        // The array order follows the HashSet and is not fixed, but build() looks up columns by
        // level name, so the order does not affect the result.
        classificationLevelNames = classificationLevelNamesSet.toArray(new String[classificationLevelNamesSet.size()]);
        builder = new AssetClassificationMapBuilder(eventManager, dataController, params);
        assetMap = builder.withReportingFrequency(Frequency.ENTIRE).withClassificationName(classificationType).withClassificationLevelNames(classificationLevelNames).build();
        return assetMap;
    }
	
	/**
	 * Only the "<risk model>.Industry Classification" classification is considered; when the RA
	 * filtering does not list it, the method returns null without building anything.
	 */
	public Map<String, Map<Asset, String>> buildDefaultForRA() {
        Set<String> classificationTypes = getClassificationTypesForRA();
        String classificationType = null;

        if (classificationTypes.contains(params.getRiskModelName() + DOT_INDUSTRY_CLASSIFICATION)) {
            classificationType = params.getRiskModelName() + DOT_INDUSTRY_CLASSIFICATION;
        } else {
            return null;
        }

        return buildMap(classificationType);
	}
	
	public Map<String, Map<Asset, String>> buildDefaultForFactorPA() {
        Set<String> classificationTypes = getClassificationTypesForFactorPA();
        String classificationType = null;

        // An explicit classification name in the parameters takes priority unless it is null or
        // "None" in any letter case. It is used without checking it against classificationTypes;
        // only the fallback industry classification has to appear there.
        if (params.getClassificationName() != null && !(params.getClassificationName().equalsIgnoreCase("None")) ) {
            classificationType = params.getClassificationName();
        } else if (classificationTypes.contains(params.getRiskModelName() + DOT_INDUSTRY_CLASSIFICATION)) {
            classificationType = params.getRiskModelName() + DOT_INDUSTRY_CLASSIFICATION;
        } else {
            return null;
        }

        return buildMap(classificationType);
	}

}
