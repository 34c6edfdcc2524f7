/*
 * A command-line tool that writes generated report data as one CSV file per schema table. main
 * parses flags, creates the output directory and runs generateReports. That method opens a writer
 * per table, writes static data once, then for each day and portfolio asks the report generator
 * for reports, which call back into writeReport. Writers live in a map keyed by table name until
 * the finally block closes them, and run statistics print there even when generation fails.
 */
package com.teltavo.reportgenerator.testutil.service.datagen;

import com.teltavo.reportgenerator.testutil.service.datagen.tables.ReportingDatabaseSchemaFactory;
import com.google.common.base.Stopwatch;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class TeltavoReportDataGenerator implements ReportDataWriter {
	private static final char SEP = File.separatorChar;

	private static final int DEFAULT_START_NUMBER = 1;

	private static final int DEFAULT_NUM_DAYS = 1;

	private static final int DEFAULT_NUM_PORTFOLIOS = 1;

	private static final int DEFAULT_NUM_ASSETS = 200;
	private static final int DEFAULT_NUM_ASSETS_BENCHMARK = 1000;
	private static final int DEFAULT_NUM_ASSETS_COMPOSITE = 0;

	private static final int DEFAULT_NUM_RA_DAYS = 169;
	private static final int DEFAULT_NUM_PA_DAYS = 206;

	private static final String DEFAULT_BASE_DIR = "C:\\Teltavo\\ReportData" + SEP;
	private static final String FILE_NAME_FORMAT = "%s.csv";

	private final Map<String, BufferedWriter> tableFileMap = new HashMap<String, BufferedWriter>();

	private TeltavoReportDataGenerator() {
	}

	/**
	 * Order matters: files must be open before any write, init must seed the id counters before
	 * generation, and REPORT_DATA_ID is reset after the static data is written.
	 */
	protected void generateReports(ReportGeneratorParameters parameters) throws IOException {
		Stopwatch stopwatch = Stopwatch.createUnstarted();
		stopwatch.start();
		int numReportsWritten = 0;
		DatabaseSchemaDescription dbSchema = ReportingDatabaseSchemaFactory.getReportingDatabaseSchema();
		try {
			openFiles(dbSchema, parameters.getOutputDirectory());

			ReportDataGenerator reportGenerator = new ReportDataGenerator(dbSchema);
			ReportDataParameters dataParam = new ReportDataParameters(
				parameters.getNumAssets(),
				parameters.getNumBenchmark(),
				parameters.getNumComposite(),
				"US2Teltavo",
				parameters.getStartReportDataId(),
				parameters.getStartAssetDetailsId(),
				parameters.getStartPeriodId(),
				parameters.getNumRaDays(),
				parameters.getNumPaDays());
			reportGenerator.init(dataParam);

			ReportData staticReportData = reportGenerator.generateStaticData();
			writeReport(dbSchema, staticReportData);

			// Set to the start minus one because each report takes its id with incrementAndGet;
			// with the default start of 1, the first report gets id 1.
			ReportDataParameters.REPORT_DATA_ID.set(parameters.getStartReportDataId() - 1);
			// Each day repeats every portfolio, so -numDay 2 with -numPort 3 gives six passes.
			// Portfolio names run from Portfolio 0 upward and repeat each day.
			for (int dayNum = 0; dayNum < parameters.getNumDays(); dayNum++) {
				for (int portfolioNum = 0; portfolioNum < parameters.getNumPortfolios(); portfolioNum++) {
					dataParam.setPortfolioName("Portfolio " + portfolioNum);
					numReportsWritten += reportGenerator.generateReports(dataParam, this);
				}
			}
		} finally {
			// Runs even on failure, so rows already buffered are flushed to disk when the writers
			// close.
			closeFiles();

			stopwatch.stop();
			// The count grows only after generateReports returns, so a failed pass is not counted.
			// With 0 ms elapsed, the float division prints Infinity, or NaN when no reports were
			// written.
			float numReportsPerSec = (numReportsWritten * 1000f) / stopwatch.elapsed(TimeUnit.MILLISECONDS);
			System.out.println(numReportsWritten + " reports generated.");
			System.out.println("Elapsed time: " + stopwatch.elapsed(TimeUnit.MILLISECONDS) + "ms");
			System.out.println(String.format("Number of reports per second: %.1f", numReportsPerSec));
		}
	}

	private void openFiles(DatabaseSchemaDescription dbSchema, String outDir) throws IOException {
		for (DatabaseTableDescription table : dbSchema.getTables()) {
			openFile(table, outDir);
		}
	}

	private void openFile(DatabaseTableDescription table, String outDir) throws IOException {
		// Locale.US keeps the file name independent of the default locale; a table named X is
		// written to X.csv in outDir, which is created or truncated.
		String fileName = String.format(Locale.US, FILE_NAME_FORMAT, table.getName());
		BufferedWriter out = new BufferedWriter(new FileWriter(new File(outDir, fileName)));
		tableFileMap.put(table.getName(), out);
	}

	/**
	 * An IOException from one writer is printed and the loop moves on, so the remaining files are
	 * still closed.
	 */
	private void closeFiles() {
		for (BufferedWriter out : tableFileMap.values()) {
			try {
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void writeReport(DatabaseSchemaDescription dbSchema, ReportData reportData) throws IOException {
		Map<String, List<ReportTableData>> reportTableData = reportData.getTableData();
		for (Map.Entry<String, List<ReportTableData>> entry : reportTableData.entrySet()) {
			DatabaseTableDescription dbTable = dbSchema.getTable(entry.getKey());
			writeReportTable(dbTable, entry.getValue());
		}
	}

	private void writeReportTable(DatabaseTableDescription dbTable, List<ReportTableData> tableData) throws IOException {
		BufferedWriter out = tableFileMap.get(dbTable.getName());
		if (out == null) {
			throw new IllegalStateException("The table " + dbTable.getName() + " was not specified in the database schema.");
		}
		for (ReportTableData data : tableData) {
			out.write(buildRowDataString(dbTable, data));
		}
	}

	/**
	 * Builds one line with values in the table's column order; a missing or null field leaves an
	 * empty slot, so a three-column row with only the middle value x becomes ,x, .
	 */
	private String buildRowDataString(DatabaseTableDescription table, ReportTableData data) {
		StringBuilder strBuild = new StringBuilder();
		boolean needComma = false;
		for (DatabaseColumnDescription column : table.getColumns()) {
			if (needComma) {
				strBuild.append(",");
			}

			String value = "";
			Object fieldValue = data.getFieldValue(column.getName());
			if (fieldValue != null) {
				value = column.formatValue(fieldValue);
			}
			strBuild.append(value);

			needComma = true;
		}
		// Ends with the platform line separator, so files written on different operating systems
		// differ.
		strBuild.append(System.getProperty("line.separator"));
		return strBuild.toString();
	}

	public static void main(String[] args) throws IOException {
		ReportGeneratorParameters parameters = parseParameters(args);
		File f = new File(parameters.getOutputDirectory());
		// The result of mkdirs is ignored, so a directory that cannot be created shows up as an
		// IOException when the files are opened.
		f.mkdirs();

		TeltavoReportDataGenerator dataGenerator = new TeltavoReportDataGenerator();
		dataGenerator.generateReports(parameters);
	}

	/**
	 * Each flag consumes the next argument as its value, and unknown arguments are skipped. A flag
	 * with no value after it throws ArrayIndexOutOfBoundsException, and a non-numeric value throws
	 * NumberFormatException. Values not given keep their defaults.
	 */
	private static ReportGeneratorParameters parseParameters(String[] args) {
		String outDir = DEFAULT_BASE_DIR;
		int startReportDataId = DEFAULT_START_NUMBER;
		int startAssetDetailsId = DEFAULT_START_NUMBER;
		int startPeriodId = DEFAULT_START_NUMBER;
		int numDays = DEFAULT_NUM_DAYS;
		int numPortfolios = DEFAULT_NUM_PORTFOLIOS;
		int numAssets = DEFAULT_NUM_ASSETS;
		int numBenchmark = DEFAULT_NUM_ASSETS_BENCHMARK;
		int numComposite = DEFAULT_NUM_ASSETS_COMPOSITE;
		int numRaDays = DEFAULT_NUM_RA_DAYS;
		int numPaDays = DEFAULT_NUM_PA_DAYS;

		for (int i = 0; i < args.length; i++) {
			if (args[i].equals("-out")) {
				outDir = args[++i];
			} else if (args[i].equals("-reportDataId")) {
				startReportDataId = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-assetDetailsId")) {
				startAssetDetailsId = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-periodId")) {
				startPeriodId = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-numDay")) {
				numDays = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-numPort")) {
				numPortfolios = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-numAsset")) {
				numAssets = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-numBenchmark")) {
				numBenchmark = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-numComposite")) {
				numComposite = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-numRaDay")) {
				numRaDays = Integer.parseInt(args[++i]);
			} else if (args[i].equals("-numPaDay")) {
				numPaDays = Integer.parseInt(args[++i]);
			}
		}
		return new ReportGeneratorParameters(outDir, startReportDataId, startAssetDetailsId, startPeriodId, numDays, numPortfolios, numAssets,
				numBenchmark, numComposite, numRaDays, numPaDays);
	}
}
