/*
 * Writes each period's statistics to a text file named from a prefix and the period date. The file
 * starts with a task instance header line and then has one section per statistic, holding
 * name/value rows sorted by name. This writer does not output classification schemes.
 */
package com.teltavo.attribution.riskanalysis;

import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.task.TaskInstance;
import com.google.common.collect.Lists;

import java.io.FileWriter;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Outputs the Risk Analysis results to CSV files.
 * 
 */

public final class RiskAnalysisResultsFileWriter extends AbstractRiskAnalysisResultWriter {
	private static final Logger LOG = Logger.getLogger(RiskAnalysisResultsWriter.class);
	
	/**
	 * Path prefix for every output file, which may include a directory.
	 */
	private final String fileName;
	
    public RiskAnalysisResultsFileWriter(TaskInstance taskInstance, String filePrefix) {
        super(taskInstance);
        this.fileName = filePrefix;
    }
	
	@Override
	public void writePeriodStatistics(LocalDate date, Map<StatisticType, Map<String, Double>> data) {
		
		// The name is the prefix, an underscore, the date as eight digits in yyyyMMdd form, and
		// ".csv". Two periods with the same date target the same file.
		String fname = this.fileName + "_" + date.toString("yyyyMMdd") + ".csv";
		
		// FileWriter truncates an existing file, and try-with-resources closes it even if a write
		// throws.
		try (FileWriter wr = new FileWriter(fname)) {
			
			wr.write("#TaskInstance\n");
			
			String taskDesc = taskInstance.getDescription(); 

			// Keeps the literal text "null" out of the header line.
			if (taskDesc == null)
				taskDesc = "";
			
			wr.write(taskInstance.getName() + "," + taskDesc + "," + taskInstance.getType() + "\n");
			
			/* Write Summary Data */
			wr.write("#Summary\n");
			
			// Sections follow the map's iteration order, which is unspecified for the HashMap
			// built by RiskAnalysis; only the rows within a section are sorted.
			for(Map.Entry<StatisticType, Map<String, Double>> e: data.entrySet()){
	            
	            String statName = e.getKey().toName();
	            Map<String, Double> summaryData = e.getValue();
	            
	            wr.write("#StatisticType:" + statName + "\n");
	            
	            // Sorting a copy of the keys leaves the caller's map untouched and gives a stable
	            // row order across periods.
	            List<String> summaryNames = Lists.newArrayList(summaryData.keySet());
	            
	            Collections.sort(summaryNames);
	            
	            for(String name : summaryNames) {
	            	// Names are wrapped in double quotes so that commas inside a name do not split
	            	// the column; values are written with Double.toString.
	            	wr.write("\"" + name + "\"" +  ',' + summaryData.get(name).toString() + "\n");		            
	            }	     
			}
			
		}	catch (IOException e) {
			// Write failures reach the caller, which skips the period with a warning and does not
			// count it as saved; the remaining periods still run.
			LOG.error("Cannot write RA results to "+ fname, e);		
			throw new UncheckedIOException("Cannot write RA results to "+ fname, e);
		}
	}
	
	/**
	 * Does nothing, so the merged scheme from postProcess is dropped when output goes to files.
	 */
	@Override
	public void writeMergedClassificationScheme(LocalDate prevDate, LocalDate curDate, ClassificationScheme scheme) {
		//Nothing to do at this time.	
	}
}
