/*
 * Builds a time-series asset property table with a classification column and, unless assets are
 * identified by "Teltavo ID", a symbol column, then turns each asset row into a
 * PAAssetDetailsReturnData entry of the report. createAnalyticTable must run before
 * createReportData, because it is the only place the params field is set and createReportData
 * reads the asset identifier from it. Columns are registered through the inherited addColumn and
 * handed to the table configuration through getColumns, while buildNewColumn supplies the concrete
 * string column type. Each row also records a Teltavo ID to symbol pair in a map that callers read
 * back through getTeltavoIdSymbolMap.
 */
package com.teltavo.reportgenerator.exporter;

import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.asset.AssetStringAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationAnalytic;
import com.teltavo.ati.analytics.classification.ClassificationLevelAttribute;
import com.teltavo.ati.table.TSAssetPropTableConfiguration;
import com.teltavo.ati.table.TSAssetStringColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.TableFactory;
import com.teltavo.ati.table.timeseries.ReportTsParameters;
import com.teltavo.ati.table.timeseries.TSAssetPropertyTable;
import com.teltavo.ati.table.timeseries.TimeSeriesRowKey;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.PeriodMapDataReducer;
import com.teltavo.ati.table.timeseries.reducer.StringSetReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.report.PAAssetDetailsReturn;
import com.teltavo.model.report.PAAssetDetailsReturnData;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.reportgenerator.util.TSParametersUtils;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;

public class ReturnsPAAssetPropertyExporter extends
		AbstractReturnsPAExporter<AssetStringAnalytic, TSAssetStringColumn, TSAssetPropertyTable, PeriodMapDataReducer<Asset, String, String>, String> {

	/**
	 * Delimiter given to the classification column's StringSetReducer; createReportData treats a
	 * value containing it as several classifications and splits on it, and since ";" has no
	 * special meaning in a regex, String.split splits on it literally.
	 */
	public static final String REDUCER_DELIM = ";";
	/**
	 * Column names used both when adding a column and when reading it back with
	 * getColumnValueString, so both uses must share the constant.
	 */
	private static final String CLASSIFICATION = "Classification";
	private static final String SYMBOL = "Symbol";

	private final AssetAnalyticBuilder builder;
	/**
	 * Assigned only at the end of a successful createAnalyticTable; createReportData dereferences
	 * it, so calling that first on a fresh instance throws a NullPointerException.
	 */
	private ReportParameters params;
	private final Map<String, String> teltavoIdSymbolMap = Maps.newHashMap();

	public ReturnsPAAssetPropertyExporter(final IDataController dataController, final IEventManager eventManager) {
		super(dataController, eventManager);
		builder = new AssetAnalyticBuilder(dataController);
	}

	@Override
	protected TSAssetPropertyTable createAnalyticTable(final ReportSettingsParameters params) {
		eventManager.logCreatingAnalyticTable();

		//Add Classification column
		final String[] classifLevels = getClassifLevels();
		final ClassificationAnalytic classificationAnalytic = getClassificationForAllLevels();
		final AssetStringAnalytic sectorNames = new ClassificationLevelAttribute(classificationAnalytic, classifLevels[0]);
		addColumn(CLASSIFICATION, sectorNames, null, new PeriodMapDataReducer<Asset, String, String>(new StringSetReducer(REDUCER_DELIM)), null);

		//A column for the Symbol if the user is not using Teltavo ID as their Asset Identifier
		if (!params.getAssetIdentifier().equals("Teltavo ID")) {
			addColumn(SYMBOL, builder.getAssetStringAttribute(params.getAssetIdentifier()));
		}

		final TSAssetPropTableConfiguration config = new TSAssetPropTableConfiguration(getColumns(), params.getPortfolioName(),
				params.getBenchmarkName());
		ReportTsParameters tsp = TSParametersUtils.createReportTsParameters(Frequency.ENTIRE, params);

		final TimeSeriesContext context = new TimeSeriesContext(dataController, params.getBaseCurrencyCode(), params.getPriceAttributeName(),
				"Exchange Rate", "market.Description");
		context.setParameter("portfolioId", params.getPortfolioName());

		TSAssetPropertyTable table = null;
		String errorMessage = "Error creating Returns PA Asset Properties table";
		try {
			// Errors the table collects are only logged; only a TimeSeriesException during
			// creation aborts, rethrown as TableCreationException with its message appended.
			table = TableFactory.createTimeSeriesAssetPropertyTable(config, context, tsp, true);
			eventManager.logTableErrors(errorMessage, table.getExceptions());
		} catch (TimeSeriesException e) {
			throw new TableCreationException(errorMessage + ": " + e.getMessage(), e);
		}

		// Stored after the table is built, so a failed creation leaves any earlier params in
		// place.
		this.params = params;
		return table;
	}

	@Override
	protected void createReportData(final PAReportData reportData, final TSAssetPropertyTable analyticTable, final ExplorerPrecomputedData precomputedData) {
		eventManager.logCreatingReportData();

		List<PAAssetDetailsReturnData> assetDetailsDataList = Lists.newArrayList();
		PAAssetDetailsReturn paAssetDetailsReturn = new PAAssetDetailsReturn();

		// One output entry per row key, in the order getRowKeys returns them; an empty table still
		// yields a PAAssetDetailsReturn holding an empty list.
		for (TimeSeriesRowKey<Asset> rowKey : analyticTable.getRowKeys()) {
			Asset asset = rowKey.getKeyObject();
			Table.Row<TimeSeriesRowKey<Asset>> row = analyticTable.getRow(rowKey);

			final PAAssetDetailsReturnData data = new PAAssetDetailsReturnData();

			//Add Teltavo ID
			data.setTeltavoId(asset.getSymbol());
			//Add Symbol
			final String symbol = getColumnValueString(SYMBOL, row);
			// The Symbol column exists only for identifiers other than "Teltavo ID". Otherwise the
			// Teltavo ID doubles as the symbol, so every row puts one entry in teltavoIdSymbolMap.
			if (!params.getAssetIdentifier().equals("Teltavo ID")) {
				data.setAssetSymbol(symbol);
				// The map is never cleared. Entries build up across calls, and a repeated Teltavo
				// ID keeps the last symbol written.
				teltavoIdSymbolMap.put(asset.getSymbol(), symbol);
			} else {
				data.setAssetSymbol(asset.getSymbol());
				teltavoIdSymbolMap.put(asset.getSymbol(), asset.getSymbol());
			}
			//Add Classification(s)
			final String classif = getColumnValueString(CLASSIFICATION, row);
			// With no classification value, neither setClassificationNode nor setChanged is called
			// for this entry.
			if (classif != null) {
				//If there is more than 1 classification, it's been changed during the period
				if (classif.contains(REDUCER_DELIM)) {
					// Changed is only ever set to TRUE; a single classification leaves setChanged
					// uncalled rather than writing FALSE.
					data.setChanged(Boolean.TRUE);
				}
				final StringBuilder sb = new StringBuilder();
				//Cleanup any possible spaces between the classifications
				String[] nodeNames = classif.split(REDUCER_DELIM);
				for (int i = 0; i < nodeNames.length; i++) {
					String name = nodeNames[i];
					sb.append(cleanupNodeName(name.trim()));
					// The delimiter goes between names only, never after the last one.
					if (i < nodeNames.length - 1) sb.append(REDUCER_DELIM);
				}
				data.setClassificationNode(sb.toString());
			}

			assetDetailsDataList.add(data);
		}

		paAssetDetailsReturn.setData(assetDetailsDataList);
		reportData.setPaAssetDetailsReturn(paAssetDetailsReturn);
	}

	@Override
	protected TSAssetStringColumn buildNewColumn(final String name, final AssetStringAnalytic analytic,
			final TSAccumulator<String> accumulator, final PeriodMapDataReducer<Asset, String, String> reducer,
			final TSLinker<LocalDate, String, String> linker) {
		// The linker argument is ignored: the string column takes only the analytic, accumulator
		// and reducer.
		return new TSAssetStringColumn(name, analytic, accumulator, reducer);
	}

	/**
	 * Returns the field itself, not a copy, so the caller sees entries added by later
	 * createReportData calls and can change the map.
	 */
	public Map<String, String> getTeltavoIdSymbolMap() {
		return teltavoIdSymbolMap;
	}
}
