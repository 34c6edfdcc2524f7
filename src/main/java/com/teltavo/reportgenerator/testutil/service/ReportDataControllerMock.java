/*
 * Keeps saved RA and PA report data in two in-memory lists and finds them by comparing report
 * parameters with equals. Saving appends to the matching list and sets the report id to the new
 * element's index, so each list numbers its reports from 0 on its own. Lookups scan in insertion
 * order and return the first match. A flag lets tests make getReportId find nothing.
 */
package com.teltavo.reportgenerator.testutil.service;

import com.teltavo.datacontroller.IDataControllerContext;
import com.teltavo.datacontroller.entity.IDataControllerReport;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.ReportParameters;
import com.google.common.collect.Lists;

import java.util.List;

/**
 * In-memory implementation of the IDataControllerReport interface.
 *
 */
public class ReportDataControllerMock implements IDataControllerReport {

    private final List<RAReportData> raReportDataList = Lists.newArrayList();
    private final List<PAReportData> paReportDataList = Lists.newArrayList();
    private boolean simulateReportNotFound;
    
	@Override
    public void saveRAReport(final RAReportData reportData) {
        raReportDataList.add(reportData);
        // The id is the zero-based position in the RA list: the first RA report gets 0 and the
        // second gets 1, however many PA reports exist.
        reportData.setReportId(raReportDataList.size() - 1);
    }

    @Override
    public RAReportData getRAReport(final ReportParameters parameters) {
        for (final RAReportData raReportData : raReportDataList) {
            if (raReportData.getParameters().equals(parameters)) {
                return raReportData;
            }
        }
        return null;
    }

	@Override
	public Integer getReportId(final ReportParameters parameters) {
		// When the flag is set, null is returned before any list is searched, as if no report
		// matched.
		if(simulateReportNotFound) {
			return null;
		}
		// RA reports are searched first, so when an RA and a PA report share parameters, the RA id
		// wins. Because both lists start at 0, an id alone does not say which list a report came
		// from.
		for (final RAReportData raReportData : raReportDataList) {
            if (raReportData.getParameters().equals(parameters)) {
                return raReportData.getReportId();
            }
        } 
         for (final PAReportData paReportData : paReportDataList) {
            if (paReportData.getParameters().equals(parameters)) {
                return paReportData.getReportId();
            }
         }
		
		return null;
	}

	@Override
	public void setContext(IDataControllerContext context) {
	
	}

	@Override
	public IDataControllerContext getContext() {
		return null;
	}

	@Override
	public void clearCaches() {
	}
	
	public boolean isSimulateReportNotFound() {
		return simulateReportNotFound;
	}

	public void setSimulateReportNotFound(final boolean simulateReportNotFound) {
		this.simulateReportNotFound = simulateReportNotFound;
	}

	@Override
	public void savePAReport(final PAReportData reportData) {
		paReportDataList.add(reportData);
        // Numbered within the PA list only, so the first PA report also gets id 0.
        reportData.setReportId(paReportDataList.size() - 1);
	}

	@Override
	public PAReportData getPAReport(final ReportParameters parameters) {
		 for (final PAReportData paReportData : paReportDataList) {
	            if (paReportData.getParameters().equals(parameters)) {
	                return paReportData;
	            }
	        }
	        return null;
	}

	@Override
	public void deleteReport(ReportParameters parameters) {

	}

	@Override
	public List<ReportParameters> getReportParametersExcludingDates(ReportParameters parameters) {
		return Lists.newArrayList();
	}


}
