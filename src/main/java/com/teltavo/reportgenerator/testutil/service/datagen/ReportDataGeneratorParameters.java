/*
 * Provides a string-keyed map of untyped values that task generators pass to table generators; the
 * constants name the keys both sides use.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import com.google.common.collect.Maps;

import java.util.Map;

public class ReportDataGeneratorParameters {
	public static final String RISK_MODEL = "riskModelId";
	public static final String PORTFOLIO_ID = "portfolioId";
	public static final String NUM_ASSETS = "numAssets";
	public static final String BENCHMARK_SIZE = "benchmarkSize";
	public static final String COMPOSITE_SIZE = "compositeSize";
	public static final String ASSET_DETAILS_ID_GEN = "assetDetailsIdGen";
	public static final String FACTOR_ASSET_DETAILS_ID_GEN = "factorAssetDetailsIdGen";
	public static final String PERIOD_ID_GEN = "periodIdGen";
	public static final String FACTOR_TYPES_STARTING_ID = "factorTypesStartingId";
	public static final String NUM_DAYS = "numDays";
	public static final String FREQUENCY = "frequency";
	public static final int DEFAULT_FACTOR_TYPES_STARTING_OFFSET = 1;

	private final Map<String, Object> paramValues;

	public ReportDataGeneratorParameters() {
		paramValues = Maps.newHashMap();
	}

	/**
	 * The cast is unchecked, so a wrong type surfaces as a ClassCastException where the caller
	 * assigns the result. A missing key and a key stored with null both throw.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getRequired(String key) {
		T value = (T) paramValues.get(key);
		if (value == null) {
			throw new IllegalStateException("Required parameter missing: " + key);
		}
		return value;
	}

	/**
	 * Returns the previous value for the key, or null; a later put overwrites an earlier one.
	 */
	public Object put(String key, Object value) {
		return paramValues.put(key, value);
	}
}
