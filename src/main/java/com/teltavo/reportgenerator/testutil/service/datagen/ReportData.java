/*
 * Collects generated rows by table name for one report. addTableData appends rather than replaces,
 * so rows added twice under one name accumulate in call order.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportData {	
	private final Map<String, List<ReportTableData>> tableValues;
	
	public ReportData() {
		tableValues = new HashMap<String, List<ReportTableData>>();
	}
	
	public void addTableData(String tableName, List<ReportTableData> tableData) {
		List<ReportTableData> existingData = tableValues.get(tableName);
		// An empty list still creates an entry for the table.
		if (existingData == null) {
			existingData = new ArrayList<ReportTableData>();
			tableValues.put(tableName, existingData);
		}
		existingData.addAll(tableData);
	}
	
	public Map<String, List<ReportTableData>> getTableData() {
		return tableValues;
	}
}
