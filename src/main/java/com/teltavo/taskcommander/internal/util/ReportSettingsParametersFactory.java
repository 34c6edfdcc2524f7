/*
 * Turns the key/value data of an analysis task into the ReportSettingsParameters that configure a
 * generated report. createReportSettingsParameters first copies the time-series settings that
 * every task has. It then picks the task type's own parameter class, parses it from the same
 * multimap, and copies portfolio, currency, classification and model settings. It also adds fixed
 * values for asset identifier, return scaling and the top/bottom asset count. Risk analysis
 * settings also query the data controller to infer the date range and pick an alpha attribute, so
 * the controller given to the constructor must answer those lookups.
 */
package com.teltavo.taskcommander.internal.util;

import com.teltavo.analytics.ReturnScalingType;
import com.teltavo.analytics.RiskType;
import com.teltavo.attribution.jobs.AbstractParameters;
import com.teltavo.attribution.jobs.FactorPAParameters;
import com.teltavo.attribution.jobs.RAParameters;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.Tag;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.task.ITaskType;
import com.teltavo.model.task.TaskType;
import com.teltavo.reportgenerator.parameters.PeriodType;
import com.teltavo.reportgenerator.parameters.ReportSettingsParameters;
import com.teltavo.timeseries.TSParameters;
import com.google.common.base.Joiner;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Set;

import org.joda.time.LocalDate;

public class ReportSettingsParametersFactory {
	
	/**
	 * Asset identifier used by both attribution report kinds; risk analysis reports use
	 * market.CUSIP instead.
	 */
	private static final String ASSET_ID="market.Ticker";
	private static final String RETURN_SCALING=ReturnScalingType.CUMULATIVE.toString();
	private static final String RISK_TYPE=RiskType.REALIZED_RISK.toString();
	/**
	 * Number of assets listed at the top and bottom of attribution reports.
	 */
	private static final Integer TOP_BOTTOM_N_ASSETS=10;
	
	private final IDataController dataController;
	
	public ReportSettingsParametersFactory(IDataController dataController) {
		this.dataController = dataController;
	}

	public ReportSettingsParameters createReportSettingsParameters(ITaskType type, Multimap<String, String> taskData) {		
		final ReportSettingsParameters reportParams = new ReportSettingsParameters();
        final TSParameters tsParams = TSParameters.getInstance(taskData);
        initTSReportSettingsParameters(tsParams, reportParams);
        
        // Task types other than the three handled here get only the time-series settings.
        if (TaskType.RISK_ANALYSIS.equals(type)) {
            final RAParameters raParams = RAParameters.getInstance(taskData);
            initRAReportSettingsParameters(raParams, reportParams);
        } else if (TaskType.PERFORMANCE_ATTRIBUTION_FACTOR.equals(type)) {
            final FactorPAParameters fbPaParameters = FactorPAParameters.getInstance(taskData);
            initPAFactorBasedReportSettingsParameters(fbPaParameters, reportParams);
        } else if (TaskType.PERFORMANCE_ATTRIBUTION_RETURNS.equals(type)) {
            final ReturnsPAParameters returnPaParameters = ReturnsPAParameters.getInstance(taskData);
            initPAReturnsBasedReportSettingsParameters(returnPaParameters, reportParams);
        }
        return reportParams;
	}
	
	/**
	 * Each of the three type-specific initialisers calls this first, so its own setters can
	 * override any value set here.
	 */
	protected void initCommonReportSettingsParameters(AbstractParameters taskParams, ReportSettingsParameters reportSettingsParams) {
		reportSettingsParams.setPortfolioName(taskParams.getPortfolioName());
		reportSettingsParams.setBaseCurrencyCode(taskParams.getBaseCurrencyCode());
		reportSettingsParams.setBenchmarkName(taskParams.getBenchmarkName());
		reportSettingsParams.setLongOrShort(taskParams.getLongOrShort());
		reportSettingsParams.setNumberOfDataRollForwardDays(taskParams.getNumberOfDataRollForwardDays());
        reportSettingsParams.setIncludeCash(taskParams.isIncludeCash());
        reportSettingsParams.setPriceAttributeName(taskParams.getPriceAttributeName());
        reportSettingsParams.setReturnsAttributeName(taskParams.getReturnsAttributeName());
        // The number format (positive;negative;zero) and the dollar symbol are fixed and do not
        // come from the task's base currency code.
        reportSettingsParams.setCurrencyFormat("\"%s\"##,###,###,###,##0.00;-\"%s\"##,###,###,###,##0.00;0");
        reportSettingsParams.setCurrencySymbol("$");
	}

	protected void initRAReportSettingsParameters(RAParameters raParams, ReportSettingsParameters reportParameters) {
		initCommonReportSettingsParameters(raParams, reportParameters);
		
        reportParameters.setRiskModelName(raParams.getRiskModelName());
        // Must run before findAlphaId, which reads the start date that this call sets.
        reportParameters.inferAndInitStartAndEndDate(dataController);
        
        String alphaId = findAlphaId(reportParameters.getStartDate());
        reportParameters.setAlphaAttributeName(alphaId);
        reportParameters.setAssetIdentifier("market.CUSIP");
	}

	
    /**
     * Searches and returns the id of the first matching alpha in localDate
     * 
     * @param localDate
     * @return the alpha id or null if no alpha matched the localDate
     */
    private String findAlphaId(LocalDate localDate) {      
		// The first name in the set's iteration order that resolves to an attribute on the given
		// date wins. With an empty set or no match the result is null, and that null is stored as
		// the alpha attribute name.
		Set<String> alphaIds = dataController.getAttributeNamesForTag(Tag.ALPHA);
		Attribute<?> alpaha = null;
        for (String alphaId : alphaIds) {
            alpaha = dataController.getAttribute(alphaId, localDate);
            if (alpaha != null) {
                return alpaha.getName();
            }
        }
        return null;
    }

	protected void initPAFactorBasedReportSettingsParameters(FactorPAParameters factorParams, ReportSettingsParameters reportParameters) {
		initCommonReportSettingsParameters(factorParams, reportParameters);
		
        // The factor classification type and level are copied straight into the general
        // classification fields that the report reads.
        reportParameters.setClassificationName(factorParams.getFactorClassificationType());
        reportParameters.setClassificationLevels(factorParams.getFactorClassificationLevel());
        reportParameters.setRiskModelName(factorParams.getRiskModelName());
        reportParameters.setComputeMarketTiming(factorParams.getComputeMarketTiming());
        reportParameters.setLongTermMarketReturn(factorParams.getLongTermMarketReturn());
        reportParameters.setMarketPortfolioName(factorParams.getMarketPortfolioName());
        
        //default values
        reportParameters.setReturnScaling(RETURN_SCALING);
        // Factor reports use realized risk and cumulative return scaling. The returns-based
        // initialiser sets return scaling but no risk type.
        reportParameters.setRiskType(RISK_TYPE);
        reportParameters.setAssetIdentifier(ASSET_ID);
        reportParameters.setNumberOfTopBottomAssets(TOP_BOTTOM_N_ASSETS);
	}

	protected void initPAReturnsBasedReportSettingsParameters(ReturnsPAParameters returnsParams, ReportSettingsParameters reportParameters) {
		initCommonReportSettingsParameters(returnsParams, reportParameters);
		
        reportParameters.setClassificationName(returnsParams.getMainAssetClassificationName());
        reportParameters.setReportCurrencyEffect(returnsParams.isReportCurrencyEffect());
        reportParameters.setIncludeCash(returnsParams.isIncludeCash());
        
        // The classification levels are joined into one pipe-separated string; for example,
        // [Sector, Industry] becomes Sector|Industry.
        String classificationNodesStr = listToString(returnsParams.getClassificationLevels());
        reportParameters.setClassificationLevels(classificationNodesStr);
        
        //default values
        reportParameters.setReturnScaling(RETURN_SCALING);
        reportParameters.setAssetIdentifier(ASSET_ID);
        reportParameters.setNumberOfTopBottomAssets(TOP_BOTTOM_N_ASSETS);
        // The interaction effect is always off for returns-based reports, whatever the task data
        // holds.
        reportParameters.setIncludeInteractionEffect(false);
	}

	protected void initTSReportSettingsParameters(TSParameters params, ReportSettingsParameters reportParameters) {
		// The period is always custom, bounded by the task's own start and end dates.
		reportParameters.setPeriodType(PeriodType.CUSTOM_PERIOD.toString());
        reportParameters.setCustomStartDate(params.getStartDate());
        reportParameters.setCustomEndDate(params.getEndDate());
        reportParameters.setMostRecentDate(params.getMostRecentDate());
        reportParameters.setSamplingFrequency(params.getSamplingFrequency().toString());
        // The reporting frequency is copied from the sampling frequency; no separate reporting
        // frequency is read from the task.
        reportParameters.setReportingFrequency(params.getSamplingFrequency().toString());
        reportParameters.setIncludeTimestampInReportFilename(true);
        reportParameters.setTradingDayElementId(params.getTradingDayElementId());
        reportParameters.setTradingDayElementType(params.getTradingDayElementType().toName());
	}
	
    /**
     * Guava's Joiner throws on a null element, so the levels list must hold no nulls.
     */
    private static String listToString(List<String> nodes) {
        return Joiner.on("|").join(nodes);
    }
	
}
