package com.teltavo.reportgenerator.exporter;

import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.timeseries.linker.CarinoLinker;
import com.teltavo.ati.table.timeseries.reducer.CarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.CumulativeReturnReducer;
import com.teltavo.ati.table.timeseries.reducer.SummaryCarinoLinkerReducer;
import com.teltavo.ati.table.timeseries.reducer.TSRiskFactorTablePeriodReducer;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.AbstractReportData;
import com.teltavo.model.report.RAFactorType;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.google.common.base.Preconditions;

import java.util.Arrays;

import org.apache.log4j.Logger;

/**
 * Basic functionality that all of the {@link ReportExporter} subclasses will need.
 * <p>
 * This class uses @formatter:off and @formatter:on tags to disable the format of the code in Eclipse.
 *
 */
public abstract class AbstractReportExporter<T extends AbstractReportData, A extends AbstractTable<?, ?>> implements ReportExporter<T> {
    // @formatter:off
    protected static final String COVARIANCE_STRING    = "Covariance";
    protected static final String EMPTY_STRING         = "";
    protected static final String AXIOMAID             = "Teltavo ID";
    
    protected IDataController dataController;
    protected ExporterEventManager eventManager;

    public AbstractReportExporter(IDataController dataController, IEventManager eventManager) {

        this.dataController = dataController;
        // The caller's event manager is wrapped with a logger named after the concrete subclass,
        // so log lines identify which exporter wrote them.
        this.eventManager = new ExporterEventManager(eventManager, Logger.getLogger(this.getClass()));
    }

    // @formatter:on
    @Override
    public void doExport(T reportData, ReportSettingsParameters params, ExplorerPrecomputedData precomputedData) {
        // init runs first because subclasses cache per-run settings there that createAnalyticTable
        // relies on. If no table is created, reportData is left untouched.
        init(params);

        A analyticTable = createAnalyticTable(params);

        if (analyticTable != null) {
            createReportData(reportData, analyticTable, precomputedData);
        }
    }

    /*
     * Prepare the run time cached information required of the class before executing the workflow.
     */
    protected abstract void init(ReportSettingsParameters params);

    /*
     * This method will set up all the required analytic specific dependencies required to handle creating the analytic table
     */
    protected abstract A createAnalyticTable(ReportSettingsParameters params);

    /*
     * This method will extract specific information from the analytic table and repackage it appropriately as report data.
     */
    protected abstract void createReportData(T reportData, A analyticTable, ExplorerPrecomputedData precomputedData);

    /**
     * Remove the risk model prefix from the string.
     *
     * @param riskModelId the id of the risk model to strip off
     * @param fullString the full name
     * @return the String with the risk model prefix trimmed
     */
    protected String cleanupRiskModelPrefix(String riskModelId, String fullString) {

        // The prefix includes the dot. For example, with id "M1", "M1.Value" becomes "Value",
        // while "M1Value" is returned unchanged.
        String prefix = riskModelId + ".";

        if (fullString.startsWith(prefix)) return fullString.substring(prefix.length());
        return fullString;
    }

    /**
     * Return true of false, depending on whether the factor specified is of RAFactorType.
     *
     * @param factor the factor name
     * @return whether the factor is of RAFactor type
     */
    protected boolean isRAFactorType(String factor) {

        // True whenever fromName maps the name to any RAFactorType constant.
        if (Arrays.asList(RAFactorType.values()).contains(RAFactorType.fromName(factor))) return true;
        return false;
    }

    /**
     * Returns an instance of {@link CarinoLinkerReducer} used for column values
     * 
     * @param params ReportSettingsParameters
     * @param linker CarinoLinker
     * @param isSubperiodTable whether it is a subperiod table
     * @return the instance of {@link CarinoLinkerReducer} or null if reduction is not needed.
     */
    protected CarinoLinkerReducer getCarinoLinkerReducer(ReportSettingsParameters params, CarinoLinker linker, boolean isSubperiodTable) {
        // Subperiod tables always use CUMULATIVE scaling and ignore the return scaling parameter.
        ReturnScalingType returnScalingType = isSubperiodTable ? ReturnScalingType.CUMULATIVE : ReturnScalingType.fromName(params.getReturnScaling());

        if (isSubperiodTable) {
            // For subperiod tables, a reducer is built only when reporting and sampling
            // frequencies differ, compared ignoring case. Equal frequencies return null, so
            // callers must handle a null reducer.
            if (!params.getReportingFrequency().equalsIgnoreCase(params.getSamplingFrequency())) {
                return new CarinoLinkerReducer(linker, returnScalingType);
            }   
        } else {
          return new CarinoLinkerReducer(linker, returnScalingType);
        }
        
        return null;
    }
    
    /**
     * Non-subperiod variant, which never returns null.
     */
    protected CarinoLinkerReducer getCarinoLinkerReducer(ReportSettingsParameters params, CarinoLinker linker) {
        return getCarinoLinkerReducer(params, linker, false);
    }

    /**
     * Returns an instance of {@link SummaryCarinoLinkerReducer} used for column values
     * 
     * @param params ReportSettingsParameters
     * @param linker CarinoLinker
     * @param isSubperiodTable whether it is a subperiod table
     * @return the instance of {@link SummaryCarinoLinkerReducer}
     */
    protected SummaryCarinoLinkerReducer getSummaryCarinoLinkerReducer(ReportSettingsParameters params, CarinoLinker linker, boolean isSubperiodTable) {
        // Unlike getCarinoLinkerReducer, this always builds a reducer, including for subperiod
        // tables with equal frequencies.
        ReturnScalingType returnScalingType = isSubperiodTable ? ReturnScalingType.CUMULATIVE : ReturnScalingType.fromName(params.getReturnScaling());
        return new SummaryCarinoLinkerReducer(linker, returnScalingType);
    }
    
    /**
     * Returns an instance of {@link CumulativeReturnReducer} with period reduction wrapped around it.
     * 
     * @param params ReportSettingsParameters
     * @param isSubperiodTable whether it is a subperiod table
     * 
     * @return the instance of {@link TSRiskFactorTablePeriodReducer}
     */
    protected TSRiskFactorTablePeriodReducer getWrappedCumulativeReturnReducer(ReportSettingsParameters params, boolean isSubperiodTable) {
        ReturnScalingType returnScalingType = isSubperiodTable ? ReturnScalingType.CUMULATIVE : ReturnScalingType.fromName(params.getReturnScaling());
        CumulativeReturnReducer cumulativeReturnColumnReducer = new CumulativeReturnReducer(returnScalingType);
        
        return new TSRiskFactorTablePeriodReducer(cumulativeReturnColumnReducer);
    }
    
    @Override
    public String toString() {
        // Uses the full class name so log and debug output names the concrete exporter.
        return getClass().getName();
    }
    
    /**
     * Cleanup the node names by removing a trailing dash-letter suffix such as "-R".
     *
     * @param name cell header name
     * @return header cell value after cleanup.
     */
    protected String cleanupNodeName(String name) {
        if (name == null) {
            return null;
        }
        String nameTrimmed = name.trim();
        // The trimmed name must be longer than two characters, or an IllegalArgumentException is
        // thrown; "-R" alone fails. For example, "Energy-R" becomes "Energy", while "Abc-9" is
        // kept because the last character is a digit.
        Preconditions.checkArgument(nameTrimmed.length() > 2);
        return nameTrimmed.substring(nameTrimmed.length() - 2).matches("-[a-zA-Z]") ?
                nameTrimmed.substring(0, nameTrimmed.length() - 2) : nameTrimmed;
    }
}
