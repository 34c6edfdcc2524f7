/*
 * Exposes report operations by forwarding RA and PA report reads, writes and deletes to two
 * injected managers. Saves add the current user's name and the active-transaction flag, both taken
 * from the inherited context. Reads, id lookup and parameter listing go only to the RA manager,
 * while deletion goes to both.
 */
package com.teltavo.datacontroller.internal.entity;

import com.teltavo.datacontroller.entity.IDataControllerReport;
import com.teltavo.datacontroller.internal.AbstractDataController;
import com.teltavo.datacontroller.internal.manager.PAReportManager;
import com.teltavo.datacontroller.internal.manager.RAReportManager;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.ReportParameters;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.util.List;

public final class DataControllerReport extends AbstractDataController implements IDataControllerReport
{
	private final RAReportManager raManager;
	private final PAReportManager paManager;	
	
	/*
	 * ---------- Constructors ----------
	 */
	@Inject
	private DataControllerReport(RAReportManager raManager, PAReportManager paManager)
	{
		this.raManager = raManager;
		this.paManager = paManager;
	}
	
	@Override
	public void saveRAReport(RAReportData report)
	{
		// A null report fails here with a NullPointerException before the context is read, so
		// nothing reaches the manager.
		Preconditions.checkNotNull(report, "report cannot be null");
		this.raManager.save(report, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public void deleteReport(ReportParameters params)
	{
		// RA data is removed before PA data for the same parameters; if the first call throws, the
		// second never runs.
		this.raManager.deleteRAReportData(params);
		this.paManager.deletePAReportData(params);
	}

	@Override
	public void clearCaches()
	{
		// Only the RA manager is asked to clear its caches here; the PA manager is not called.
		this.raManager.clearCaches();
	}

	@Override
	public RAReportData getRAReport(ReportParameters params)
	{
		return this.raManager.getRaReport(params);
	}
	
	@Override
	public Integer getReportId(ReportParameters params)
	{
		return this.raManager.getReportId(params);
	}

	@Override
	public void savePAReport(PAReportData report)
	{
		Preconditions.checkNotNull(report, "report cannot be null");
		this.paManager.save(report, this.getContext().getUserCredentials().getUsername(), this.getContext().isActiveTransaction());
	}

	@Override
	public PAReportData getPAReport(ReportParameters params)
	{
		return this.paManager.getPaReport(params);
	}

	@Override
	public List<ReportParameters> getReportParametersExcludingDates(ReportParameters reportParameters)
	{
		// The list of matching parameters comes from the RA manager alone.
		return this.raManager.getReportParametersExcludingDates(reportParameters);
	}
}
