package com.teltavo.datacontroller.entity;

import com.teltavo.datacontroller.IDataControllerCacheAware;
import com.teltavo.datacontroller.IDataControllerContextPass;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.ReportParameters;

import java.util.List;

/**
* Reads and writes report-related data
*/	
public interface IDataControllerReport extends IDataControllerContextPass, IDataControllerCacheAware {

	/**
	* Saves the passed report to the database.
	*/
	public abstract void saveRAReport (RAReportData reportData);

	/**
	* Retrieves the RAReportData object corresponding to the given 
	* criteria from the database.
	*/
	public abstract RAReportData getRAReport (ReportParameters criteria);


	/**
	* Saves the passed report to the database.
	*/
	public abstract void savePAReport (PAReportData reportData);

	/**
	* Retrieves the PAReportData object corresponding to the given 
	* criteria from the database.
	*/
	public abstract PAReportData getPAReport (ReportParameters criteria);
	
	/**
	* Retrieves a list of all report parameters that contain the non-null criteria in parametersIn,
	* where null fields in parametersIn are treated as wildcards, i.e.,
	* getReportParametersExcludingDates (new ReportParameters("PortfolioTest","RR-DTL"))
	* will return a list containing:
	*	- (PortfolioTest,RR-DTL,PA,PeriodBeginning01/01/2000,PeriodEnding01/01/2001)
	*	- (PortfolioTest,RR-DTL,RA,PeriodBeginning02/01/2000,PeriodEnding02/01/2001)
	*/
	public abstract List<ReportParameters> getReportParametersExcludingDates (ReportParameters parametersIn);

	/**
	* Gets the reportID for the report matching the given criteria
	*/
	public abstract Integer getReportId (ReportParameters criteria);

	/**
	* Deletes the report / specific period matching the given criteria.
	*/
	public abstract void deleteReport (ReportParameters criteria);

}
