/*
 * Exports every portfolio by date. For each date the holdings go through the base class into their
 * own CSV, and the reference value is appended to a single file for the portfolio. File paths,
 * unit type, description and reference value type are collected in a PortfolioTaskData. That
 * object is written to the tasks directory once all dates are done.
 */
package com.teltavo.datapump.exporter.extractuserdata.strategy;

import com.teltavo.datacontroller.IDataController;
import com.teltavo.datapump.exporter.extractuserdata.PortfolioTaskData;
import com.teltavo.model.account.AbstractPortfolio;
import com.teltavo.model.account.ReferenceValueType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collection;
import java.util.SortedSet;

import org.joda.time.LocalDate;

public class ExportPortfoliosStrategy extends AbstractExportUserDataStrategy {
	private static final String OUTPUT_FOLDER = "portfolios";
	
	public ExportPortfoliosStrategy(IDataController aDataController, String anOutputDir) {
		// Portfolio output goes into a "portfolios" folder under the given directory.
		super(aDataController, anOutputDir + File.separator + OUTPUT_FOLDER);
	}
	
	@Override
	protected Collection<String> getUserDataNamesInternal() {
		return dataController.getPortfolioNames();
	}
	
	protected void exportUserDataInternal( String portfolioName, File destDir) throws IOException {
		// The set is sorted, so the loop below and the appended reference values run in ascending
		// date order.
		SortedSet<LocalDate> dates = dataController.getPortfolioDates(portfolioName, null, null);
		// dates.first() is called inside, so a portfolio with no dates throws
		// NoSuchElementException here.
		PortfolioTaskData portfolioTaskData = getPortfolioTaskData(portfolioName, dates, destDir);
		// Reference values are appended per date, so the file from an earlier run has to be
		// removed first, or its lines would appear twice.
		new File(destDir, getReferenceValuesFileName(portfolioName)).delete();
		
		for (LocalDate date : dates) {
			AbstractPortfolio portfolio = dataController.getPortfolio(portfolioName, date);
			// The path is recorded even when writeAttributeForDateToDisk skips an existing file,
			// so the task data lists every date.
			portfolioTaskData.addFilePath(destDir , generateFileName(portfolio.getHoldings()) );
			portfolioTaskData.addReferenceCurrencyValue(portfolio.getSpecificReferenceValue());
			writeAttributeForDateToDisk(portfolio.getHoldings(), destDir);
			writePortfolioReferenceValue(portfolio, destDir);
		}

		// Written only after the loop, so it holds the paths of all dates.
		portfolioTaskData.writeToDisk( taskOutputDirectory ); 
	}
	
	private PortfolioTaskData getPortfolioTaskData(String portfolioName,
			SortedSet<LocalDate> dates, File destDir) {
		PortfolioTaskData portfolioTaskData = new PortfolioTaskData(portfolioName);
		
		// Metadata comes from the portfolio on the earliest date only.
		AbstractPortfolio firstPortfolio = dataController.getPortfolio(portfolioName, dates.first());
		portfolioTaskData.setUnitType(firstPortfolio.getUnitType().name());
		portfolioTaskData.setDescription(firstPortfolio.getDescription());
		// A missing reference value type is written as NET_VALUE.
		ReferenceValueType portfolioRvt = firstPortfolio.getReferenceValueType() == null 
				? ReferenceValueType.NET_VALUE 
				: firstPortfolio.getReferenceValueType();

		portfolioTaskData.setReferenceValueType( portfolioRvt );
		
		portfolioTaskData.setReferenceValueFilePath(destDir, getReferenceValuesFileName(portfolioName));
		
		return portfolioTaskData;
	}

	/**
	 * Opens in append mode, so one file per portfolio gathers a "yyyyMMdd,amount" line per date in
	 * ascending order. A file left by an earlier run is removed before the export. Dates without a reference value add
	 * nothing, but the file is still created.
	 */
	private void writePortfolioReferenceValue(AbstractPortfolio portfolio, File destDir) throws IOException {
		String filename = getReferenceValuesFileName(portfolio.getName());
		BufferedWriter out = new BufferedWriter(new FileWriter(new File(destDir, filename), true));
		try {
		    //Output file format (no column headers):
		    //date,amount
			if(portfolio.getSpecificReferenceValue() != null) {
		    	String eol = System.getProperty("line.separator");
		    	
		    	// For example a value of 1500.0 gives "<yyyyMMdd>,1500.0".
		    	String line = portfolio.getDate().toString("yyyyMMdd") + "," + portfolio.getSpecificReferenceValue().getValue() + eol;
				out.write(line);
			}
		} finally {
			out.close();
		}
	}

	private String getReferenceValuesFileName(String portfolioName) {
		// A name like "a/b" gives "a_b_referencevalues.csv".
		return String.format("%s_referencevalues.csv", portfolioName.replace('/', '_').replace(File.separatorChar, '_') );
	}
}
