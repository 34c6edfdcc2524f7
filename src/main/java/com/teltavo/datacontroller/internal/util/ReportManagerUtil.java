/*
 * Converts report data between model objects and persistence DTOs in both directions, mostly by
 * copying fields one by one. Flat reports map each model row or period to one DTO. Tree-shaped
 * reports are flattened depth-first into rows whose level1..level10 columns hold the path of entry
 * names. They are rebuilt by reading the deepest filled level of each row and attaching that row
 * under the entry keyed by the level above. Rebuilding needs every parent row to come before its
 * children, which the parent-before-children flattening order provides. Factor names, factor types
 * and period dates are resolved by id through the DAOs, and the exposure builders rely on the name
 * multimap from populateFactorNamesMap and on DTOs that already carry their asset details ids.
 */
package com.teltavo.datacontroller.internal.util;

import com.teltavo.dataaccess.dao.RAFactorTypeDAO;
import com.teltavo.dataaccess.dao.RAFactorsDAO;
import com.teltavo.dataaccess.dao.RATimeSeriesDAO;
import com.teltavo.dataaccess.dto.PAAssetContributionFactorDTO;
import com.teltavo.dataaccess.dto.PAAssetDetailsReturnDTO;
import com.teltavo.dataaccess.dto.PAClassifLinkedInfoReturnDTO;
import com.teltavo.dataaccess.dto.PAFactorStatsFactorDTO;
import com.teltavo.dataaccess.dto.PAGroupingResultsFactorDTO;
import com.teltavo.dataaccess.dto.PAGroupingResultsReturnDTO;
import com.teltavo.dataaccess.dto.PAPortResultsDecompFactorDTO;
import com.teltavo.dataaccess.dto.PAPortfolioResultsDTO;
import com.teltavo.dataaccess.dto.PASubperiodResultsFactorPeriodDTO;
import com.teltavo.dataaccess.dto.PASubperiodResultsReturnPeriodDTO;
import com.teltavo.dataaccess.dto.RAAssetDetailsDTO;
import com.teltavo.dataaccess.dto.RAAssetDetailsFactorExposureDTO;
import com.teltavo.dataaccess.dto.RAFactorTimeSeriesPeriodDTO;
import com.teltavo.dataaccess.dto.RAFactorTypeDTO;
import com.teltavo.dataaccess.dto.RAFactorTypeTimeSeriesDTO;
import com.teltavo.dataaccess.dto.RAFactorsDTO;
import com.teltavo.dataaccess.dto.RARiskDecompositionDTO;
import com.teltavo.dataaccess.dto.RASummaryDTO;
import com.teltavo.dataaccess.dto.RATimeSeriesPeriodDTO;
import com.teltavo.dataaccess.dto.ReportParametersDTO;
import com.teltavo.dataaccess.dto.ReportTenLevelsDTO;
import com.teltavo.model.report.PAAssetContributionFactor;
import com.teltavo.model.report.PAAssetContributionFactorData;
import com.teltavo.model.report.PAAssetDetailsReturn;
import com.teltavo.model.report.PAAssetDetailsReturnData;
import com.teltavo.model.report.PAClassifLinkedInfoReturn;
import com.teltavo.model.report.PAFactorStatsFactor;
import com.teltavo.model.report.PAFactorStatsFactorPeriodData;
import com.teltavo.model.report.PAGroupingResultsFactor;
import com.teltavo.model.report.PAGroupingResultsReturn;
import com.teltavo.model.report.PAPortResultsDecompFactor;
import com.teltavo.model.report.PAPortfolioResults;
import com.teltavo.model.report.PAPortfolioSummaryFactor;
import com.teltavo.model.report.PAPortfolioSummaryReturns;
import com.teltavo.model.report.PASubperiodResultsFactor;
import com.teltavo.model.report.PASubperiodResultsFactorPeriodData;
import com.teltavo.model.report.PASubperiodResultsReturn;
import com.teltavo.model.report.PASubperiodResultsReturnPeriodData;
import com.teltavo.model.report.RAAssetDetails;
import com.teltavo.model.report.RAAssetDetailsData;
import com.teltavo.model.report.RAFactorTimeSeries;
import com.teltavo.model.report.RAFactorTimeSeriesPeriodData;
import com.teltavo.model.report.RAFactorType;
import com.teltavo.model.report.RAFactorTypeTimeSeries;
import com.teltavo.model.report.RAFactorTypeTimeSeriesPeriodData;
import com.teltavo.model.report.RAFactors;
import com.teltavo.model.report.RARiskDecomposition;
import com.teltavo.model.report.RARiskDecompositionEntry;
import com.teltavo.model.report.RASummary;
import com.teltavo.model.report.RATimeSeries;
import com.teltavo.model.report.RATimeSeriesPeriodData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.model.report.ReportTenLevelsModelEntry;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import org.joda.time.LocalDate;

/**
 * This class is a template library which is responsible for converting DTO to/from model
 * 
 */
public final class ReportManagerUtil {

    /**
     * Message for the Preconditions checks that the topmost entry found by getRootEntry is present
     * before a ten-level tree is flattened into DTO rows.
     */
    private static String rootEntryError = "root entry cannot be null";

    /**
     * Message used when the topmost entry's name is null or only whitespace; that name fills the
     * level1 column of every flattened row, so a blank one would leave every row without a first
     * level.
     */
    private static String rootEntryNameError = "root entry name cannot be null or empty";

    /**
     * Shared message for both failures of the batch factor lookup in populateFactorNamesMap: a
     * null list and an empty list from the DAO.
     */
    private static String factorError = "error in retrieving factor names";

    /**
     * Private so the class, which holds only static helpers, cannot be instantiated.
     */
    private ReportManagerUtil() {

    }

    /**
     * Builds a model object from a DTO object
     * 
     * @param dto dto to build from
     * @return model object built from a DTO
     */
    public static ReportParameters buildReportParametersModel(ReportParametersDTO dto) {
        // Copies every parameter field one to one with no transformation. A null dto throws
        // NullPointerException at the first getter, unlike the reverse direction, which checks its
        // arguments with Preconditions. A field added to ReportParameters has to be added here and
        // in buildReportDtoFromParameters, or it is dropped on one leg of the round trip.
        ReportParameters rptParm = new ReportParameters();

        rptParm.setAssetIdentifier(dto.getAssetIdentifier());
        rptParm.setBaseCurrencyCode(dto.getBaseCurrencyCode());
        rptParm.setBayesianHalfLife(dto.getBayesianHalfLife());
        rptParm.setBenchmarkName(dto.getBenchmarkName());
        rptParm.setClassificationName(dto.getClassificationName());
        rptParm.setClassificationLevels(dto.getClassificationLevels());
        rptParm.setSamplingFrequency(dto.getSamplingFrequency());
        rptParm.setReportingFrequency(dto.getReportingFrequency());
        rptParm.setIncludeCash(dto.isIncludeCash());
        rptParm.setIncludeInteractionEffect(dto.isIncludeInteractionEffect());
        rptParm.setLongOrShort(dto.getLongOrShort());
        rptParm.setLongTermMarketReturn(dto.getLongTermMarketReturn());
        rptParm.setMarketPortfolioName(dto.getMarketPortfolioName());
        rptParm.setComputeMarketTiming(dto.isComputeMarketTiming());
        rptParm.setPortfolioName(dto.getPortfolioName());
        rptParm.setPriceAttributeName(dto.getPriceAttributeName());
        rptParm.setReportCurrencyEffect(dto.isReportCurrencyEffect());
        rptParm.setReturnsAttributeName(dto.getReturnsAttributeName());
        rptParm.setReturnScaling(dto.getReturnScaling());
        rptParm.setRiskModelName(dto.getRiskModelName());
        rptParm.setRiskType(dto.getRiskType());
        rptParm.setNumberOfDataRollForwardDays(dto.getNumberOfDataRollForwardDays());
        rptParm.setNumberOfTopBottomAssets(dto.getNumberOfTopBottomAssets());
        rptParm.setAlphaAttributeName(dto.getAlphaAttributeName());
        rptParm.setStartDate(dto.getStartDate());
        rptParm.setEndDate(dto.getEndDate());

        return rptParm;
    }

    /**
     * Builds a DTO object from a model object
     * 
     * @param parameters the model object
     * @return a DTO object built from a model object
     */
    public static ReportParametersDTO buildReportParameters(ReportParameters parameters) {
        // Delegates so the field-by-field copy lives in one place; buildReportDtoFromParameters
        // also serves callers that already hold a DTO instance to fill.
        ReportParametersDTO dto = new ReportParametersDTO();
        buildReportDtoFromParameters(dto, parameters);
        return dto;
    }

    /**
     * Copies the values of a model object into a ReportParametersDTO.
     * 
     * @param reportDto container object
     * @param rptParm data object
     */
    public static void buildReportDtoFromParameters(ReportParametersDTO reportDto, ReportParameters rptParm) {
        // Both arguments are checked before anything is copied, so a null fails fast with
        // IllegalArgumentException and never leaves a half-filled DTO behind.
        Preconditions.checkArgument(rptParm != null, "ReportParameters rptParam cannot be null");
        Preconditions.checkArgument(reportDto != null, "ReportParametersDTO reportDto cannot be null");

        // The field list mirrors buildReportParametersModel in the same order; keeping the two in
        // step is what lets a model go to a DTO and back with the same values.
        reportDto.setAssetIdentifier(rptParm.getAssetIdentifier());
        reportDto.setBaseCurrencyCode(rptParm.getBaseCurrencyCode());
        reportDto.setBayesianHalfLife(rptParm.getBayesianHalfLife());
        reportDto.setBenchmarkName(rptParm.getBenchmarkName());
        reportDto.setClassificationName(rptParm.getClassificationName());
        reportDto.setClassificationLevels(rptParm.getClassificationLevels());
        reportDto.setSamplingFrequency(rptParm.getSamplingFrequency());
        reportDto.setReportingFrequency(rptParm.getReportingFrequency());
        reportDto.setIncludeCash(rptParm.isIncludeCash());
        reportDto.setIncludeInteractionEffect(rptParm.isIncludeInteractionEffect());
        reportDto.setLongOrShort(rptParm.getLongOrShort());
        reportDto.setLongTermMarketReturn(rptParm.getLongTermMarketReturn());
        reportDto.setMarketPortfolioName(rptParm.getMarketPortfolioName());
        reportDto.setComputeMarketTiming(rptParm.isComputeMarketTiming());
        reportDto.setPortfolioName(rptParm.getPortfolioName());
        reportDto.setPriceAttributeName(rptParm.getPriceAttributeName());
        reportDto.setReportCurrencyEffect(rptParm.isReportCurrencyEffect());
        reportDto.setReturnsAttributeName(rptParm.getReturnsAttributeName());
        reportDto.setReturnScaling(rptParm.getReturnScaling());
        reportDto.setRiskModelName(rptParm.getRiskModelName());
        reportDto.setRiskType(rptParm.getRiskType());
        reportDto.setNumberOfDataRollForwardDays(rptParm.getNumberOfDataRollForwardDays());
        reportDto.setNumberOfTopBottomAssets(rptParm.getNumberOfTopBottomAssets());
        reportDto.setAlphaAttributeName(rptParm.getAlphaAttributeName());
        reportDto.setStartDate(rptParm.getStartDate());
        reportDto.setEndDate(rptParm.getEndDate());
    }

    /**
     * Retrieve factor mapping information from database
     * 
     * @param factorMap map contains the factors information to find in database
     * @param reportFactorsDao
     * @return map contains information got from database
     * @throws SQLException if failed in find by batch
     */
    public static Multimap<String, RAFactorsDTO> populateFactorNamesMap(Map<String, Integer> factorMap, RAFactorsDAO reportFactorsDao)
        throws SQLException {
        // The whole name-to-type-id map goes to the DAO in one batch call, so the number of calls
        // does not grow with the number of factors.
        List<RAFactorsDTO> raFactorsDTOList = reportFactorsDao.findByFactorsBatch(factorMap);
        // A null list fails with NullPointerException and an empty one with
        // IllegalArgumentException, both carrying factorError, so callers never receive an empty
        // multimap.
        Preconditions.checkNotNull(raFactorsDTOList, factorError);
        Preconditions.checkArgument(!raFactorsDTOList.isEmpty(), factorError);
        // A multimap because the same factor name can come back once per factor type;
        // getFactorIdFromDB later picks among these rows by type id.
        Multimap<String, RAFactorsDTO> factorNamesMap = ArrayListMultimap.create();
        for (RAFactorsDTO dto : raFactorsDTOList) {
            // Every row must carry an id, since ids read from this map are written into exposure
            // DTOs; the name is not checked, and ArrayListMultimap accepts a null name as a key.
            Preconditions.checkNotNull(dto.getFactorId(), "Factor ID cannot be null");
            factorNamesMap.put(dto.getName(), dto);
        }

        return factorNamesMap;
    }

    /**
     * Retrieve a factors ID from mapping information
     * 
     * @param factorName factor name for which to find factor ID
     * @param factorNamesFromDB map contains factor information
     * @param factorNamesAndTypes map of factor names to factor type IDs
     * @return the factor ID Integer value
     */
    public static Integer getFactorIdFromDB(String factorName, Multimap<String, RAFactorsDTO> factorNamesFromDB,
        Map<String, Integer> factorNamesAndTypes) {

        // Stays null when no candidate row has the requested type, and also when the name is
        // unknown, because Multimap.get returns an empty collection rather than null for a missing
        // key.
        Integer factorId = null;
        // If the name is absent from the type map this is null, and since equals(null) is false no
        // row can match, so the method returns null.
        Integer factorType = factorNamesAndTypes.get(factorName);
        // Every candidate is scanned without breaking, so if two rows share both name and type the
        // last one in the multimap's order wins. Example: rows (Momentum, type 3, id 10) and
        // (Momentum, type 5, id 11) with factorType 5 give 11.
        for (RAFactorsDTO factorDTO : factorNamesFromDB.get(factorName)) {
            if (factorDTO.getFactorTypeId().equals(factorType)) {
                factorId = factorDTO.getFactorId();
            }
        }

        return factorId;
    }

    /**
     * Retrieve factor types mapping information from database
     * 
     * @param factorTypes map contains the factors types information to find in database
     * @param reportFactorTypeDao
     * @return map contains information got from database
     * @throws SQLException if a factor type lookup or save fails
     */
    public static Map<String, Integer> populateFactorTypesMap(Set<String> factorTypes, RAFactorTypeDAO reportFactorTypeDao)
        throws SQLException {

        // The result maps each requested type name to its database id, and type names not yet
        // stored are created on the way.
        Map<String, Integer> factorTypesMap = Maps.newHashMap();

        for (String factorType : factorTypes) {
            // One lookup per name, so n type names cost n DAO calls plus one save for each name
            // that is missing.
            RAFactorTypeDTO factorTypeDTO = reportFactorTypeDao.findByName(factorType);

            // A missing type is inserted with its name also used as description; the DTO returned
            // by saveOrUpdate replaces the null lookup result, so the id read below comes from the
            // saved row.
            if (factorTypeDTO == null) {
                RAFactorTypeDTO dto = new RAFactorTypeDTO();
                dto.setName(factorType);
                dto.setDescription(factorType.toString());

                factorTypeDTO = reportFactorTypeDao.saveOrUpdate(dto);
            }

            // Evaluated only when the JVM runs with assertions enabled; otherwise a null id would
            // go into the map as it is.
            assert factorTypeDTO.getFactorTypeId() != null;
            factorTypesMap.put(factorType, factorTypeDTO.getFactorTypeId());
        }

        return factorTypesMap;
    }

    /**
     * Builds a DTO from a data object.
     * 
     * @param data model object
     * @return a DTO built from a model object
     */
    public static RAFactorTimeSeriesPeriodDTO buildFactorTimeSeriesDtoFromData(RAFactorTimeSeriesPeriodData data) {
        // Copies only the six risk and exposure measures; the period and factor ids, which
        // buildFactorTimeSeriesModel reads from this DTO type, are not set here.
        RAFactorTimeSeriesPeriodDTO factorTimeSeriesDto = new RAFactorTimeSeriesPeriodDTO();

        factorTimeSeriesDto.setRisk(data.getRisk());
        factorTimeSeriesDto.setExposure(data.getExposure());
        factorTimeSeriesDto.setPercentOfVariance(data.getPercentOfVariance());
        factorTimeSeriesDto.setActiveRisk(data.getActiveRisk());
        factorTimeSeriesDto.setActiveExposure(data.getActiveExposure());
        factorTimeSeriesDto.setActivePercentOfVariance(data.getActivePercentOfVariance());

        return factorTimeSeriesDto;
    }

    /**
     * Copies the same six risk and exposure measures as the one-argument overload, and likewise
     * leaves the period and factor ids unset.
     */
    public static RAFactorTimeSeriesPeriodDTO buildFactorTimeSeriesDtoFromData(RAFactorTimeSeriesPeriodData data,
        Map<String, Integer> raFactorTimeSeriesMap) {
        RAFactorTimeSeriesPeriodDTO factorTimeSeriesDto = new RAFactorTimeSeriesPeriodDTO();

        factorTimeSeriesDto.setRisk(data.getRisk());
        factorTimeSeriesDto.setExposure(data.getExposure());
        factorTimeSeriesDto.setPercentOfVariance(data.getPercentOfVariance());
        factorTimeSeriesDto.setActiveRisk(data.getActiveRisk());
        factorTimeSeriesDto.setActiveExposure(data.getActiveExposure());
        factorTimeSeriesDto.setActivePercentOfVariance(data.getActivePercentOfVariance());

        return factorTimeSeriesDto;
    }

    /**
     * Builds from a data object to a DTO.
     * 
     * @param data the data object
     * @return a DTO from a data object
     */
    public static RAFactorTypeTimeSeriesDTO buildFactorTypeTimeSeriesDtoFromData(RAFactorTypeTimeSeriesPeriodData data) {
        // Copies the two risk and two return measures; the factor type and period ids are not set
        // here, and buildFactorTypeTimeSeriesModel resolves the type from the factor type id it
        // reads off this DTO type.
        RAFactorTypeTimeSeriesDTO factorTypeTimeSeriesDto = new RAFactorTypeTimeSeriesDTO();

        factorTypeTimeSeriesDto.setRisk(data.getRisk());
        factorTypeTimeSeriesDto.setActiveRisk(data.getActiveRisk());
        factorTypeTimeSeriesDto.setFactorReturn(data.getFactorReturn());
        factorTypeTimeSeriesDto.setActiveFactorReturn(data.getActiveFactorReturn());

        return factorTypeTimeSeriesDto;
    }

    /**
     * Builds a RASummaryDTO from a model object.
     * 
     * @param summary the model object
     * @return the DTO from a model object
     */
    public static RASummaryDTO buildSummaryDto(RASummary summary) {
        // Plain copy of the thirty-one summary measures in the same order as buildSummaryModel; a
        // null summary throws NullPointerException on the first getter.
        RASummaryDTO summaryDto = new RASummaryDTO();

        summaryDto.setActiveRSquared(summary.getActiveRSquared());
        summaryDto.setActiveFactorRisk(summary.getActiveFactorRisk());
        summaryDto.setActiveFactorRiskVariance(summary.getActiveFactorRiskVariance());
        summaryDto.setActivePredictedBeta(summary.getActivePredictedBeta());
        summaryDto.setActiveReturnAtRiskCurrency(summary.getActiveReturnAtRiskCurrency());
        summaryDto.setActiveReturnAtRiskPercent(summary.getActiveReturnAtRiskPercent());
        summaryDto.setActiveRisk(summary.getActiveRisk());
        summaryDto.setActiveRiskWithAlpha(summary.getActiveRiskWithAlpha());
        summaryDto.setActiveSpecificRisk(summary.getActiveSpecificRisk());
        summaryDto.setActiveSpecificRiskVariance(summary.getActiveSpecificRiskVariance());
        summaryDto.setAdjustedRSquared(summary.getAdjustedRSquared());
        summaryDto.setBenchmarkRisk(summary.getBenchmarkRisk());
        summaryDto.setCashValueCurrency(summary.getCashValueCurrency());
        summaryDto.setRSquared(summary.getRSquared());
        summaryDto.setHistoricalBeta(summary.getHistoricalBeta());
        summaryDto.setLongCount(summary.getLongCount());
        summaryDto.setLongShortRatio(summary.getLongShortRatio());
        summaryDto.setLongValueCurrency(summary.getLongValueCurrency());
        summaryDto.setNetValue(summary.getNetValue());
        summaryDto.setPredictedBeta(summary.getPredictedBeta());
        summaryDto.setReferenceValue(summary.getReferenceValue());
        summaryDto.setShortCount(summary.getShortCount());
        summaryDto.setShortValueCurrency(summary.getShortValueCurrency());
        summaryDto.setTotalFactorRisk(summary.getTotalFactorRisk());
        summaryDto.setTotalFactorRiskVariance(summary.getTotalFactorRiskVariance());
        summaryDto.setTotalReturnAtRisk(summary.getTotalReturnAtRisk());
        summaryDto.setTotalRisk(summary.getTotalRisk());
        summaryDto.setTotalRiskWithAlpha(summary.getTotalRiskWithAlpha());
        summaryDto.setTotalSpecificRisk(summary.getTotalSpecificRisk());
        summaryDto.setTotalSpecificRiskVariance(summary.getTotalSpecificRiskVariance());
        summaryDto.setTotalValueAtRisk(summary.getTotalValueAtRisk());

        return summaryDto;
    }

    /**
     * Builds a RATimeSeriesPeriodDTO list from a model object.
     * 
     * @param timeSeries the model object
     * @return a DTO list from a model object
     */
    public static List<RATimeSeriesPeriodDTO> buildTimeSeriesDto(int reportDataId, RATimeSeries timeSeries) {
        // A null time series yields an empty list rather than an exception, so an absent section
        // simply produces no rows.
        List<RATimeSeriesPeriodDTO> raTimeSeriesPeriodDTO = Lists.newArrayList();

        if (timeSeries != null) {
            // One DTO per map entry in the map's own iteration order. The map key is not copied;
            // the period date comes from the value itself, so key and value date should agree, as
            // buildTimeSeriesModel keys the map by that same date.
            Map<LocalDate, RATimeSeriesPeriodData> dataMap = timeSeries.getDataMap();
            for (Entry<LocalDate, RATimeSeriesPeriodData> data : dataMap.entrySet()) {
                RATimeSeriesPeriodDTO dto = new RATimeSeriesPeriodDTO();
                dto.setPeriodDate(data.getValue().getPeriodDate());
                dto.setPortfolio(data.getValue().getPortfolio());
                dto.setReferenceValue(data.getValue().getReferenceValue());
                dto.setLongValue(data.getValue().getLongValue());
                dto.setShortValue(data.getValue().getShortValue());
                dto.setNetValue(data.getValue().getNetValue());
                dto.setCashValueCurr(data.getValue().getCashValueCurr());
                dto.setTotalNamesRejected(data.getValue().getTotalNamesRejected());
                dto.setTotalNames(data.getValue().getTotalNames());
                dto.setLongNames(data.getValue().getLongNames());
                dto.setShortNames(data.getValue().getShortNames());
                dto.setLeverage(data.getValue().getLeverage());
                dto.setPredictedBeta(data.getValue().getPredictedBeta());
                dto.setTotalPredictRisk(data.getValue().getTotalPredictRisk());
                dto.setTotalPredictRiskWithAlpha(data.getValue().getTotalPredictRiskWithAlpha());
                dto.setSpecificRisk(data.getValue().getSpecificRisk());
                dto.setFactorRisk(data.getValue().getFactorRisk());
                dto.setBenchmarkPredictRisk(data.getValue().getBenchmarkPredictRisk());
                dto.setActivePredictBeta(data.getValue().getActivePredictBeta());
                dto.setActivePredictRisk(data.getValue().getActivePredictRisk());
                dto.setActivePredictRiskWithAlpha(data.getValue().getActivePredictRiskWithAlpha());
                dto.setActiveSpecificRisk(data.getValue().getActiveSpecificRisk());
                dto.setActiveFactorRisk(data.getValue().getActiveFactorRisk());
                dto.setPeriodNumAssetNoReturn(data.getValue().getPeriodNumAssetNoReturn());
                dto.setPeriodReturn(data.getValue().getPeriodReturn());
                dto.setPeriodLongReturn(data.getValue().getPeriodLongReturn());
                dto.setPeriodShortReturn(data.getValue().getPeriodShortReturn());
                dto.setPeriodFactorReturn(data.getValue().getPeriodFactorReturn());
                dto.setPeriodSpecificReturn(data.getValue().getPeriodSpecificReturn());
                dto.setPeriodBenchmarkReturn(data.getValue().getPeriodBenchmarkReturn());
                dto.setPeriodActiveReturn(data.getValue().getPeriodActiveReturn());
                dto.setPeriodOverweightReturn(data.getValue().getPeriodOverweightReturn());
                dto.setPeriodUnderweightReturn(data.getValue().getPeriodUnderweightReturn());
                dto.setPeriodActiveFactorReturn(data.getValue().getPeriodActiveFactorReturn());
                dto.setPeriodActiveSpecificReturn(data.getValue().getPeriodActiveSpecificReturn());
                // Every row gets the same report data id, which ties all periods of this series to
                // one stored report.
                dto.setReportDataId(reportDataId);

                raTimeSeriesPeriodDTO.add(dto);
            }
        }

        return raTimeSeriesPeriodDTO;
    }

    /**
     * Builds a RASummary model from a RASummaryDTO.
     * 
     * @param dto the DTO object
     * @return a model object from a RASummaryDTO
     */
    public static RASummary buildSummaryModel(RASummaryDTO dto) {
        // Inverse of buildSummaryDto, copying the same thirty-one fields back; a null dto fails
        // with NullPointerException.
        RASummary summary = new RASummary();
        summary.setActiveRSquared(dto.getActiveRSquared());
        summary.setActiveFactorRisk(dto.getActiveFactorRisk());
        summary.setActiveFactorRiskVariance(dto.getActiveFactorRiskVariance());
        summary.setActivePredictedBeta(dto.getActivePredictedBeta());
        summary.setActiveReturnAtRiskCurrency(dto.getActiveReturnAtRiskCurrency());
        summary.setActiveReturnAtRiskPercent(dto.getActiveReturnAtRiskPercent());
        summary.setActiveRisk(dto.getActiveRisk());
        summary.setActiveRiskWithAlpha(dto.getActiveRiskWithAlpha());
        summary.setActiveSpecificRisk(dto.getActiveSpecificRisk());
        summary.setActiveSpecificRiskVariance(dto.getActiveSpecificRiskVariance());
        summary.setAdjustedRSquared(dto.getAdjustedRSquared());
        summary.setBenchmarkRisk(dto.getBenchmarkRisk());
        summary.setCashValueCurrency(dto.getCashValueCurrency());
        summary.setRSquared(dto.getRSquared());
        summary.setHistoricalBeta(dto.getHistoricalBeta());
        summary.setLongCount(dto.getLongCount());
        summary.setLongShortRatio(dto.getLongShortRatio());
        summary.setLongValueCurrency(dto.getLongValueCurrency());
        summary.setNetValue(dto.getNetValue());
        summary.setPredictedBeta(dto.getPredictedBeta());
        summary.setReferenceValue(dto.getReferenceValue());
        summary.setShortCount(dto.getShortCount());
        summary.setShortValueCurrency(dto.getShortValueCurrency());
        summary.setTotalFactorRisk(dto.getTotalFactorRisk());
        summary.setTotalFactorRiskVariance(dto.getTotalFactorRiskVariance());
        summary.setTotalReturnAtRisk(dto.getTotalReturnAtRisk());
        summary.setTotalRisk(dto.getTotalRisk());
        summary.setTotalRiskWithAlpha(dto.getTotalRiskWithAlpha());
        summary.setTotalSpecificRisk(dto.getTotalSpecificRisk());
        summary.setTotalSpecificRiskVariance(dto.getTotalSpecificRiskVariance());
        summary.setTotalValueAtRisk(dto.getTotalValueAtRisk());

        return summary;
    }

    /**
     * Builds a RATimeSeries model from a RATimeSeriesPeriodDTO list.
     * 
     * @param timeSeriesDTOList the DTO list object
     * @return a model object from a RATimeSeriesPeriodDTO list
     */
    public static RATimeSeries buildTimeSeriesModel(List<RATimeSeriesPeriodDTO> timeSeriesDTOList) {
        // Rows are keyed by period date, so two DTOs with the same date collapse into one entry
        // and the later row in the list wins.
        RATimeSeries timeSeries = new RATimeSeries();
        Map<LocalDate, RATimeSeriesPeriodData> dataMap = Maps.newHashMap();
        for (RATimeSeriesPeriodDTO raTimeSeriesPeriodDTO : timeSeriesDTOList) {

            RATimeSeriesPeriodData data = new RATimeSeriesPeriodData();
            data.setPeriodDate(raTimeSeriesPeriodDTO.getPeriodDate());
            data.setPortfolio(raTimeSeriesPeriodDTO.getPortfolio());
            data.setReferenceValue(raTimeSeriesPeriodDTO.getReferenceValue());
            data.setLongValue(raTimeSeriesPeriodDTO.getLongValue());
            data.setShortValue(raTimeSeriesPeriodDTO.getShortValue());
            data.setNetValue(raTimeSeriesPeriodDTO.getNetValue());
            data.setCashValueCurr(raTimeSeriesPeriodDTO.getCashValueCurr());
            data.setTotalNamesRejected(raTimeSeriesPeriodDTO.getTotalNamesRejected());
            data.setTotalNames(raTimeSeriesPeriodDTO.getTotalNames());
            data.setLongNames(raTimeSeriesPeriodDTO.getLongNames());
            data.setShortNames(raTimeSeriesPeriodDTO.getShortNames());
            data.setLeverage(raTimeSeriesPeriodDTO.getLeverage());
            data.setPredictedBeta(raTimeSeriesPeriodDTO.getPredictedBeta());
            data.setTotalPredictRisk(raTimeSeriesPeriodDTO.getTotalPredictRisk());
            data.setTotalPredictRiskWithAlpha(raTimeSeriesPeriodDTO.getTotalPredictRiskWithAlpha());
            data.setSpecificRisk(raTimeSeriesPeriodDTO.getSpecificRisk());
            data.setFactorRisk(raTimeSeriesPeriodDTO.getFactorRisk());
            data.setBenchmarkPredictRisk(raTimeSeriesPeriodDTO.getBenchmarkPredictRisk());
            data.setActivePredictBeta(raTimeSeriesPeriodDTO.getActivePredictBeta());
            data.setActivePredictRisk(raTimeSeriesPeriodDTO.getActivePredictRisk());
            data.setActivePredictRiskWithAlpha(raTimeSeriesPeriodDTO.getActivePredictRiskWithAlpha());
            data.setActiveSpecificRisk(raTimeSeriesPeriodDTO.getActiveSpecificRisk());
            data.setActiveFactorRisk(raTimeSeriesPeriodDTO.getActiveFactorRisk());
            data.setPeriodNumAssetNoReturn(raTimeSeriesPeriodDTO.getPeriodNumAssetNoReturn());
            data.setPeriodLongReturn(raTimeSeriesPeriodDTO.getPeriodLongReturn());
            data.setPeriodReturn(raTimeSeriesPeriodDTO.getPeriodReturn());
            data.setPeriodLongReturn(raTimeSeriesPeriodDTO.getPeriodLongReturn());
            data.setPeriodShortReturn(raTimeSeriesPeriodDTO.getPeriodShortReturn());
            data.setPeriodFactorReturn(raTimeSeriesPeriodDTO.getPeriodFactorReturn());
            data.setPeriodSpecificReturn(raTimeSeriesPeriodDTO.getPeriodSpecificReturn());
            data.setPeriodBenchmarkReturn(raTimeSeriesPeriodDTO.getPeriodBenchmarkReturn());
            data.setPeriodActiveReturn(raTimeSeriesPeriodDTO.getPeriodActiveReturn());
            data.setPeriodOverweightReturn(raTimeSeriesPeriodDTO.getPeriodOverweightReturn());
            data.setPeriodUnderweightReturn(raTimeSeriesPeriodDTO.getPeriodUnderweightReturn());
            data.setPeriodActiveFactorReturn(raTimeSeriesPeriodDTO.getPeriodActiveFactorReturn());
            data.setPeriodActiveSpecificReturn(raTimeSeriesPeriodDTO.getPeriodActiveSpecificReturn());

            // The Joda LocalDate constructor accepts the stored date object directly; a null
            // period date is read by Joda as the current date rather than failing.
            dataMap.put(new LocalDate(raTimeSeriesPeriodDTO.getPeriodDate()), data);
        }
        // A HashMap is attached, so the series carries no date order of its own and readers
        // needing chronology have to sort the keys.
        timeSeries.setDataMap(dataMap);
        return timeSeries;
    }

    /**
     * Builds a RAFactorTimeSeries model from a RAFactorTimeSeriesPeriodDTO list
     * 
     * @param raFactorTimeSeriesPeriodDTOList the DTO list
     * @param reportTimeSeriesDao
     * @param reportFactorsDao
     * @return a model object from a RAFactorTimeSeriesPeriodDTO list
     * @throws SQLException if failed find by batch
     */
    public static RAFactorTimeSeries buildFactorTimeSeriesModel(List<RAFactorTimeSeriesPeriodDTO> raFactorTimeSeriesPeriodDTOList,
        RATimeSeriesDAO reportTimeSeriesDao, RAFactorsDAO reportFactorsDao, RAFactorTypeDAO reportFactorsTypeDao)
        throws SQLException {

        // Three DAO reads happen in a fixed order: dates for the distinct period ids, all factor
        // types, then the factors by id. Each result is checked or mapped before the rows are
        // grouped by date.
        RAFactorTimeSeries factorTimeSeries = new RAFactorTimeSeries();

        // A sorted set removes repeated ids, since many factor rows share one period; 40 rows over
        // 4 periods give 4 ids to look up. A null period id throws NullPointerException, as a
        // natural-order TreeSet rejects null.
        Set<Integer> periodIds = Sets.newTreeSet();
        for (RAFactorTimeSeriesPeriodDTO raFactorTimeSeriesPeriodDTO : raFactorTimeSeriesPeriodDTOList) {
            periodIds.add(raFactorTimeSeriesPeriodDTO.getPeriodId());
        }

        Map<Integer, LocalDate> datesIdMap = Maps.newHashMap();

        // One batch call resolves every distinct period id to its date.
        List<RATimeSeriesPeriodDTO> raTimeSeriesPeriodDTOList = reportTimeSeriesDao.findByPeriodIdsBatch(periodIds);
        for (RATimeSeriesPeriodDTO dto : raTimeSeriesPeriodDTOList) {
            datesIdMap.put(dto.getPeriodId(), new LocalDate(dto.getPeriodDate()));
        }
        // Fails unless the resolved ids match the requested ones in number; ids {1,2,3} with only
        // 1 and 2 found give sizes 2 versus 3 and an IllegalArgumentException, so no row is later
        // filed under a null date.
        Preconditions.checkArgument(datesIdMap.size() == periodIds.size(), "error in datesIdMap");

        Set<Integer> factorIds = Sets.newTreeSet();
        for (RAFactorTimeSeriesPeriodDTO raFactorTimeSeriesPeriodDTO : raFactorTimeSeriesPeriodDTOList) {
            factorIds.add(raFactorTimeSeriesPeriodDTO.getFactorId());
        }

        Map<Integer, RAFactorType> factorTypeIdAndTypeMap = Maps.newHashMap();
        // All types are loaded rather than only those referenced, so every type id resolves with
        // one call; fromName turns each stored name into an RAFactorType value.
        List<RAFactorTypeDTO> factorsTypeDtos = reportFactorsTypeDao.findAll();
        for (RAFactorTypeDTO dto : factorsTypeDtos) {
            factorTypeIdAndTypeMap.put(dto.getFactorTypeId(), RAFactorType.fromName(dto.getName()));
        }

        Map<Integer, String> factorsIdMap = Maps.newHashMap();
        Multimap<String, RAFactorType> factorNameAndTypeMap = ArrayListMultimap.create();
        // factorsIdMap resolves ids to names for the output keys, and factorNameAndTypeMap keeps
        // every type seen for a name, because names key the output and one name may occur with
        // several types.
        List<RAFactorsDTO> raFactorsDTOList = reportFactorsDao.findByFactorIdsBatch(factorIds);
        for (RAFactorsDTO dto : raFactorsDTOList) {
            factorsIdMap.put(dto.getFactorId(), dto.getName());
            factorNameAndTypeMap.put(dto.getName(), factorTypeIdAndTypeMap.get(dto.getFactorTypeId()));
        }
        // Same completeness rule as for periods: every referenced factor id must resolve,
        // otherwise a row would be filed under a null factor name.
        Preconditions.checkArgument(factorsIdMap.size() == factorIds.size(), "error in factorsIdMap");

        // The output is shaped date to (factor name to measures); each inner map is created the
        // first time its date is seen.
        Map<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> factorDataMap = Maps.newHashMap();

        for (RAFactorTimeSeriesPeriodDTO raFactorTimeSeriesPeriodDTO : raFactorTimeSeriesPeriodDTOList) {
            Integer periodId = raFactorTimeSeriesPeriodDTO.getPeriodId();
            LocalDate periodDate = datesIdMap.get(periodId);
            Map<String, RAFactorTimeSeriesPeriodData> map = factorDataMap.get(periodDate);
            if (map == null) {
                map = Maps.newHashMap();
                factorDataMap.put(periodDate, map);
            }
            // The helper rejects a second row for the same factor name on the same date, so each
            // period and factor pairing must occur once in the input.
            addFactorTimeSeriesPeriodDTODataToMap(raFactorTimeSeriesPeriodDTO, map, factorsIdMap, factorNameAndTypeMap);
        }

        factorTimeSeries.setFactorDataMap(factorDataMap);

        return factorTimeSeries;
    }

    /**
     * Adds one factor's measures to the map of a single date. The factor name is the key, which is
     * why a second row with the same name on that date is an error rather than an overwrite. When
     * a name has several types in the multimap the first one listed is taken, so the recorded type
     * depends on the order the factors DAO returned its rows.
     */
    private static void addFactorTimeSeriesPeriodDTODataToMap(RAFactorTimeSeriesPeriodDTO raFactorTimeSeriesPeriodDTO,
        Map<String, RAFactorTimeSeriesPeriodData> map, Map<Integer, String> factorsIdMap,
        Multimap<String, RAFactorType> factorNameAndTypeMap) {
        String factorName = factorsIdMap.get(raFactorTimeSeriesPeriodDTO.getFactorId());

        Preconditions.checkArgument(!map.containsKey(factorName), "duplicated factor found");

        RAFactorTimeSeriesPeriodData factorData = new RAFactorTimeSeriesPeriodData();
        factorData.setRisk(raFactorTimeSeriesPeriodDTO.getRisk());
        factorData.setExposure(raFactorTimeSeriesPeriodDTO.getExposure());
        factorData.setPercentOfVariance(raFactorTimeSeriesPeriodDTO.getPercentOfVariance());
        factorData.setActiveRisk(raFactorTimeSeriesPeriodDTO.getActiveRisk());
        factorData.setActiveExposure(raFactorTimeSeriesPeriodDTO.getActiveExposure());
        factorData.setActivePercentOfVariance(raFactorTimeSeriesPeriodDTO.getActivePercentOfVariance());

        // Always finds a value, because every name in factorsIdMap was also put into this multimap
        // in the same loop; the value is null when the factor's type id was missing from the
        // loaded type table.
        factorData.setFactorType(factorNameAndTypeMap.get(factorName).iterator().next());

        map.put(factorName, factorData);
    }

    /**
     * Builds a RAFactorTypeTimeSeries model from a RAFactorTypeTimeSeriesDTO list and RATimeSeriesPeriodDTO list.
     * 
     * @param raFactorTimeSeriesDtoList the DTO list
     * @param raTimeSeriesDtoList the DTO list
     * @param reportFactorsDao
     * @return a model object from RAFactorTypeTimeSeriesDTO and RATimeSeriesPeriodDTO
     * @throws SQLException if a factor type lookup fails
     */
    public static RAFactorTypeTimeSeries buildFactorTypeTimeSeriesModel(List<RAFactorTypeTimeSeriesDTO> raFactorTimeSeriesDtoList,
        List<RATimeSeriesPeriodDTO> raTimeSeriesDtoList, RAFactorTypeDAO reportFactorsDao) throws SQLException {
        // Builds a date-keyed map of per-type measures by matching every period against every
        // factor-type row; the work is periods times rows comparisons plus one findById call per
        // matched row.
        RAFactorTypeTimeSeries factorTimeSeries = new RAFactorTypeTimeSeries();

        Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> factorDataMap = Maps.newHashMap();
        List<RAFactorTypeTimeSeriesPeriodData> periodList;

        for (RATimeSeriesPeriodDTO timeSeriesDTO : raTimeSeriesDtoList) {

            // A fresh list per period, so a period with no matching rows still appears in the map,
            // holding an empty list.
            periodList = Lists.newArrayList();

            for (RAFactorTypeTimeSeriesDTO factorTimeSeriesDTO : raFactorTimeSeriesDtoList) {
                // A factor-type row belongs to this period when its period id equals the time
                // series row's id; a null id on the factor-type row throws NullPointerException
                // here.
                if (factorTimeSeriesDTO.getPeriodId().equals(timeSeriesDTO.getPeriodId())) {
                    RAFactorTypeTimeSeriesPeriodData factorData = new RAFactorTypeTimeSeriesPeriodData();
                    factorData.setRisk(factorTimeSeriesDTO.getRisk());
                    factorData.setActiveRisk(factorTimeSeriesDTO.getActiveRisk());
                    factorData.setFactorReturn(factorTimeSeriesDTO.getFactorReturn());
                    factorData.setActiveFactorReturn(factorTimeSeriesDTO.getActiveFactorReturn());

                    // One DAO call per matched row with no caching, so the same type id is fetched
                    // again for each period it appears in.
                    RAFactorTypeDTO factorTypeDto = reportFactorsDao.findById(factorTimeSeriesDTO.getFactorTypeId());
                    factorData.setFactorType(RAFactorType.fromName(factorTypeDto.getName()));
                    periodList.add(factorData);
                }
            }

            // Keyed by date, so two time series rows with the same date leave only the later
            // period's list in the map.
            factorDataMap.put(new LocalDate(timeSeriesDTO.getPeriodDate()), periodList);

        }

        factorTimeSeries.setFactorDataMap(factorDataMap);

        return factorTimeSeries;
    }

    /**
     * Builds RARiskDecompositionDTO list from a RARiskDecomposition object.
     * 
     * @param reportDataId
     * @param riskDecomposition the model object
     * @return RARiskDecompositionDTO list
     */
    public static List<RARiskDecompositionDTO> buildRiskDecompositionDtos(Integer reportDataId, RARiskDecomposition riskDecomposition) {
        // Returns an empty list for a null decomposition; otherwise flattens the whole tree from
        // its root, depth-first, each parent before its children.
        List<RARiskDecompositionDTO> riskDecompositionDTOs = Lists.newArrayList();
        if (riskDecomposition != null) {
            RARiskDecompositionEntry rootEntry = riskDecomposition.getRootEntry();

            // Starting from an empty path makes the root's own name land in level1 of its row, and
            // in level1 of every descendant row.
            addChildren(reportDataId, new ArrayList<String>(), rootEntry, riskDecompositionDTOs);
        }

        return riskDecompositionDTOs;
    }

    /***
     * Builds PAClassifLinkedInfoReturnDTO list from a PAClassifLinkedInfoReturn object.
     * 
     * @param reportDataId
     * @param paClassifLinkedInfoReturn the model object
     * @return PAClassifLinkedInfoReturnDTO list
     */
    public static List<PAClassifLinkedInfoReturnDTO> buildClassifLinkedInfoReturnDtos(Integer reportDataId,
        PAClassifLinkedInfoReturn paClassifLinkedInfoReturn) {

        // Unlike the risk builders, which return empty lists, this one requires a non-null model
        // and fails with NullPointerException otherwise.
        Preconditions.checkNotNull(paClassifLinkedInfoReturn, "PAClassifLinkedInfoReturn cannot be null");

        List<PAClassifLinkedInfoReturnDTO> paClassifLinkedInfoReturndDtos = Lists.newArrayList();

        // The argument may be any node of the tree; getRootEntry climbs the parent links, so the
        // whole tree is converted, not just the subtree below the node given.
        ReportTenLevelsModelEntry rootEntry = getRootEntry(paClassifLinkedInfoReturn);

        Preconditions.checkNotNull(rootEntry, rootEntryError);

        // The root name fills level1 of every row, so a null or blank root name is rejected before
        // any conversion starts.
        Preconditions.checkArgument(rootEntry.getEntryName() != null && !rootEntry.getEntryName().trim().isEmpty(), rootEntryNameError);

        try {
            // The class object tells the reflective copier which DTO type to create for each node;
            // every DTO property is filled from the model getter of the same name.
            addChildren(reportDataId, new ArrayList<String>(), (PAClassifLinkedInfoReturn) rootEntry, paClassifLinkedInfoReturndDtos,
                PAClassifLinkedInfoReturnDTO.class);
        } catch (Exception e) {
            // Any failure during conversion is rethrown, so no partial list is returned.
            throw new IllegalStateException(e);
        }

        return paClassifLinkedInfoReturndDtos;
    }

    /***
     * Builds PAGroupingResultsReturnDTO list from a PAGroupingResultsReturn object.
     * 
     * @param reportDataId
     * @param paGroupingResultsReturn the model object
     * @return PAGroupingResultsReturnDTO list
     */
    public static List<PAGroupingResultsReturnDTO> buildGroupingResultsReturnDtos(Integer reportDataId,
        PAGroupingResultsReturn paGroupingResultsReturn) {

        Preconditions.checkNotNull(paGroupingResultsReturn, "PAGroupingResultsReturn cannot be null");

        List<PAGroupingResultsReturnDTO> paGroupingResultsReturnDtos = Lists.newArrayList();

        // Any node of the grouping tree can be passed in; the climb reaches the topmost entry, so
        // the complete tree is flattened.
        ReportTenLevelsModelEntry rootEntry = getRootEntry(paGroupingResultsReturn);
        Preconditions.checkNotNull(rootEntry, rootEntryError);

        Preconditions.checkArgument(rootEntry.getEntryName() != null && !rootEntry.getEntryName().trim().isEmpty(), rootEntryNameError);

        try {
            // Each node becomes one PAGroupingResultsReturnDTO in parent-first order, which
            // buildGroupingResultsReturnModel needs when it rebuilds the tree.
            addChildren(reportDataId, new ArrayList<String>(), (PAGroupingResultsReturn) rootEntry, paGroupingResultsReturnDtos,
                PAGroupingResultsReturnDTO.class);
        } catch (Exception e) {
            // Any failure is rethrown, so no partial list is returned.
            throw new IllegalStateException(e);
        }

        return paGroupingResultsReturnDtos;
    }

    /***
     * Builds PAGroupingResultsFactorDTO list from a PAGroupingResultsFactor object.
     * 
     * @param reportDataId
     * @param paGroupingResultsFactor the model object
     * @return PAGroupingResultsFactorDTO list
     */
    public static List<PAGroupingResultsFactorDTO> buildGroupingResultsFactorDtos(Integer reportDataId,
        PAGroupingResultsFactor paGroupingResultsFactor) {

        Preconditions.checkNotNull(paGroupingResultsFactor, "PAGroupingResultsFactor cannot be null");

        List<PAGroupingResultsFactorDTO> paGroupingResultsFactorDtos = Lists.newArrayList();

        // As with the other tree builders, the climb to the topmost entry means the full factor
        // grouping tree is converted whichever node was passed.
        ReportTenLevelsModelEntry rootEntry = getRootEntry(paGroupingResultsFactor);
        Preconditions.checkNotNull(rootEntry, rootEntryError);

        Preconditions.checkArgument(rootEntry.getEntryName() != null && !rootEntry.getEntryName().trim().isEmpty(), rootEntryNameError);

        try {
            // Rows come out parent first; buildGroupingResultsFactorModel reverses this by
            // treating rows whose deepest filled level is 1 as top-level entries.
            addChildren(reportDataId, new ArrayList<String>(), (PAGroupingResultsFactor) rootEntry, paGroupingResultsFactorDtos,
                PAGroupingResultsFactorDTO.class);
        } catch (Exception e) {
            // Any failure is rethrown, so no partial list is returned.
            throw new IllegalStateException(e);
        }

        return paGroupingResultsFactorDtos;
    }

    /***
     * Builds PAFactorStatsFactorDTO list from a PAFactorStatsFactor object.
     * 
     * @param reportDataId
     * @param paFactorStatsFactor the model object
     * @return PAFactorStatsFactorDTO list
     */
    public static List<PAFactorStatsFactorDTO> buildFactorStatsFactorDtos(Integer reportDataId,
        PAFactorStatsFactor paFactorStatsFactor) {

        Preconditions.checkNotNull(paFactorStatsFactor, "PAFactorStatsFactor cannot be null");

        List<PAFactorStatsFactorDTO> dtos = Lists.newArrayList();

        // Dates are sorted ascending, so every row of an earlier date precedes any row of a later
        // one, whatever order the model's map iterates in.
        List<LocalDate> entryList = new ArrayList<>(paFactorStatsFactor.getDataMap().keySet());
        Collections.sort(entryList);

        for (LocalDate date : entryList) {
            PAFactorStatsFactorPeriodData data = paFactorStatsFactor.getDataMap().get(date);

            // Each date has its own list, appended only after its whole tree has converted. A
            // failure on any date is rethrown and ends the conversion.
            List<PAFactorStatsFactorDTO> paFactorStatsFactorDtos = Lists.newArrayList();

            // Each date maps to one tree, climbed to its root like the other builders; a null
            // value for a date makes getRootEntry return null and fails the root check.
            ReportTenLevelsModelEntry rootEntry = getRootEntry(data);
            Preconditions.checkNotNull(rootEntry, rootEntryError);

            Preconditions.checkArgument(rootEntry.getEntryName() != null && !rootEntry.getEntryName().trim().isEmpty(),
                rootEntryNameError);

            try {
                // Cast back to the period-data type so the generic copier creates a
                // PAFactorStatsFactorDTO for every node of this date's tree.
                addChildren(reportDataId, new ArrayList<String>(), (PAFactorStatsFactorPeriodData) rootEntry, paFactorStatsFactorDtos,
                    PAFactorStatsFactorDTO.class);

                dtos.addAll(paFactorStatsFactorDtos);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        return dtos;
    }

    /***
     * Builds PAPortResultsDecompFactorDTO list from a PAPortResultsDecompFactor object.
     * 
     * @param reportDataId
     * @param paPortResultsDecompFactor the model object
     * @return PAPortResultsDecompFactorDTO list
     */
    public static List<PAPortResultsDecompFactorDTO> buildPortResultsDecompFactorDtos(Integer reportDataId,
        PAPortResultsDecompFactor paPortResultsDecompFactor) {

        Preconditions.checkNotNull(paPortResultsDecompFactor, "PAPortResultsDecompFactor cannot be null");

        List<PAPortResultsDecompFactorDTO> paPortResultsDecompFactorDtos = Lists.newArrayList();

        // A decomposition node taken from deep in the tree still yields the full decomposition,
        // because conversion starts from the topmost ancestor.
        ReportTenLevelsModelEntry rootEntry = getRootEntry(paPortResultsDecompFactor);
        Preconditions.checkNotNull(rootEntry, rootEntryError);
        Preconditions.checkArgument(rootEntry.getEntryName() != null && !rootEntry.getEntryName().trim().isEmpty(), rootEntryNameError);

        try {
            // Rows come out parent first; buildPortResultsDecompFactorModel reverses this by
            // treating rows whose deepest filled level is 1 as top-level entries.
            addChildren(reportDataId, new ArrayList<String>(), (PAPortResultsDecompFactor) rootEntry, paPortResultsDecompFactorDtos,
                PAPortResultsDecompFactorDTO.class);
        } catch (Exception e) {
            // Any failure is rethrown, so no partial list is returned.
            throw new IllegalStateException(e);
        }

        return paPortResultsDecompFactorDtos;
    }

    /**
     * Builds a RAAssetDetailsDTO list from a RAAssetDetails model object
     * 
     * @param reportDataId
     * @param raAssetDetails a model object
     * @return a RAAssetDetailsDTO list
     */
    public static List<RAAssetDetailsDTO> buildAssetDetailsDtos(int reportDataId, RAAssetDetails raAssetDetails) {

        // A null model gives an empty list. The asset details id is not set on these DTOs;
        // buildAssetDetailsFactorExposureDtos reads it back from them, so they need ids assigned
        // before that call.
        List<RAAssetDetailsDTO> raAssetDetailsDtos = new ArrayList<RAAssetDetailsDTO>();

        if (raAssetDetails != null) {
            // One DTO per data row, in list order; each row's factorValueMap is not copied here,
            // and buildAssetDetailsFactorExposureDtos turns it into separate exposure rows.
            for (RAAssetDetailsData data : raAssetDetails.getData()) {
                RAAssetDetailsDTO dto = new RAAssetDetailsDTO();
                dto.setReportDataId(reportDataId);
                dto.setTeltavoId(data.getTeltavoId());
                dto.setSymbol(data.getSymbol());
                dto.setDescription(data.getDescription());
                dto.setIsBenchmark(data.getIsBenchmark());
                dto.setIsComposite(data.getIsComposite());
                dto.setAlpha(data.getAlpha());
                dto.setBeta(data.getBeta());
                dto.setPrice(data.getPrice());
                dto.setShares(data.getShares());
                dto.setAdjustedShares(data.getAdjustedShares());
                dto.setLongShares(data.getLongShares());
                dto.setAdjustedLongShares(data.getAdjustedLongShares());
                dto.setShortShares(data.getShortShares());
                dto.setAdjustedShortShares(data.getAdjustedShortShares());
                dto.setLongValueCurr(data.getLongValueCurr());
                dto.setShortValueCurr(data.getShortValueCurr());
                dto.setNetValueCurr(data.getNetValueCurr());
                dto.setActiveValueCurr(data.getActiveValueCurr());
                dto.setBenchmarkValueCurr(data.getBenchmarkValueCurr());
                dto.setNetWeight(data.getNetWeight());
                dto.setLongWeight(data.getLongWeight());
                dto.setShortWeight(data.getShortWeight());
                dto.setActiveWeight(data.getActiveWeight());
                dto.setBenchmarkWeight(data.getBenchmarkWeight());
                dto.setMctr(data.getMctr());
                dto.setMcar(data.getMcar());
                dto.setPctOfRisk(data.getPctOfRisk());
                dto.setPctOfActiveRisk(data.getPctOfActiveRisk());
                dto.setAdjustedPctOfRisk(data.getAdjustedPctOfRisk());
                dto.setAdjustedPctOfActiveRisk(data.getAdjustedPctOfActiveRisk());
                dto.setImpliedAlpha(data.getImpliedAlpha());
                dto.setPredictedBeta(data.getPredictedBeta());
                dto.setAlphaFactorExposure(data.getAlphaFactorExposure());
                dto.setNetNameCount(data.getNetNameCount());
                dto.setLongNameCount(data.getLongNameCount());
                dto.setShortNameCount(data.getShortNameCount());
                dto.setNetExposureCurr(data.getNetExposureCurr());
                dto.setNetExposurePct(data.getNetExposurePct());
                dto.setActiveExposureCurr(data.getActiveExposureCurr());
                dto.setActiveExposurePct(data.getActiveExposurePct());
                dto.setBenchmarkExposureCurr(data.getBenchmarkExposureCurr());
                dto.setBenchmarkExposurePct(data.getBenchmarkExposurePct());
                dto.setLongExposureCurr(data.getLongExposureCurr());
                dto.setLongExposurePct(data.getLongExposurePct());
                dto.setShortExposureCurr(data.getShortExposureCurr());
                dto.setShortExposurePct(data.getShortExposurePct());
                dto.setIndustry(data.getIndustry());
                dto.setSector(data.getSector());
                dto.setCountry(data.getCountry());
                dto.setCurrency(data.getCurrency());
                dto.setTotalRiskPct(data.getTotalRiskPct());
                dto.setSpecificRiskPct(data.getSpecificRiskPct());
                dto.setMcfr(data.getMcfr());
                dto.setMcafr(data.getMcafr());
                dto.setPctOfFactorRisk(data.getPctOfFactorRisk());
                dto.setPctOfActiveFactorRisk(data.getPctOfActiveFactorRisk());
                dto.setMcsr(data.getMcsr());
                dto.setMcasr(data.getMcasr());
                dto.setPctOfSpecificRisk(data.getPctOfSpecificRisk());
                dto.setPctOfActiveSpecificRisk(data.getPctOfActiveSpecificRisk());

                raAssetDetailsDtos.add(dto);
            }
        }

        return raAssetDetailsDtos;
    }

    /**
     * Turns each asset's factor exposure map into rows that point at a stored asset details row
     * and a stored factor. The DTO list supplies asset details ids, while the name multimap from
     * populateFactorNamesMap and the name-to-type-id map supply factor ids. raAssetDetails
     * supplies the exposures and must be non-null, unlike in buildAssetDetailsDtos.
     */
    public static List<RAAssetDetailsFactorExposureDTO> buildAssetDetailsFactorExposureDtos(int reportDataId,
        List<RAAssetDetailsDTO> raAssetDetailsDtos, Multimap<String, RAFactorsDTO> factorNamesMap, RAAssetDetails raAssetDetails,
        Map<String, Integer> factorNamesAndTypeIdMap) {
        List<RAAssetDetailsFactorExposureDTO> raAssetDetailsFactorExposureDtos = new ArrayList<RAAssetDetailsFactorExposureDTO>();

        // teltavoId alone is not enough as a key. The same asset can appear in several rows with
        // different benchmark and composite flags, and each row has its own id.
        Map<AssetDetailsFactorExposureKey, Integer> map = Maps.newHashMap();

        // A later DTO with the same id and flag triple overwrites an earlier one, so for a
        // repeated key only the last asset details id is kept.
        for (RAAssetDetailsDTO raAssetDetailsDto : raAssetDetailsDtos) {
            AssetDetailsFactorExposureKey key = new AssetDetailsFactorExposureKey(raAssetDetailsDto.getTeltavoId(),
                raAssetDetailsDto.getIsBenchmark(), raAssetDetailsDto.getIsComposite());
            map.put(key, raAssetDetailsDto.getAssetDetailsId());
        }

        for (RAAssetDetailsData data : raAssetDetails.getData()) {
            AssetDetailsFactorExposureKey key = new AssetDetailsFactorExposureKey(data.getTeltavoId(), data.getIsBenchmark(),
                data.getIsComposite());
            // Null when no DTO carries this row's key; the exposure rows are still produced, with
            // a null asset details id.
            Integer assetDetailsId = map.get(key);

            // One row per factor entry: the map key is the factor name, and the pair's second
            // element is the exposure value written to the row.
            for (Entry<String, Pair<RAFactors, Double>> entry : data.getFactorValueMap().entrySet()) {
                RAAssetDetailsFactorExposureDTO dto = new RAAssetDetailsFactorExposureDTO();
                dto.setReportDataId(reportDataId);
                dto.setAssetDetailsId(assetDetailsId);
                // Resolves the name to the id whose type matches factorNamesAndTypeIdMap; an
                // unknown name or type leaves the row with a null factor id.
                Integer factorId = getFactorIdFromDB(entry.getKey(), factorNamesMap, factorNamesAndTypeIdMap);

                dto.setFactorId(factorId);
                dto.setExposure(entry.getValue().getSecond());

                raAssetDetailsFactorExposureDtos.add(dto);
            }
        }

        return raAssetDetailsFactorExposureDtos;
    }

    /**
     * Composite map key built from an asset's id and its two flags, with equals and hashCode that
     * treat null fields as values, so rows missing a flag still match each other.
     */
    private static class AssetDetailsFactorExposureKey {
        private final String teltavoId;

        private final Boolean isBenchmark;

        private final Boolean isComposite;

        @Override
        public int hashCode() {
            // Standard fold with multiplier 31 over the three fields, a null field counting as 0;
            // with all three null the hash is ((1·31)·31)·31 = 29791.
            final int prime = 31;
            int result = 1;
            result = prime * result + ((teltavoId == null) ? 0 : teltavoId.hashCode());
            result = prime * result + ((isBenchmark == null) ? 0 : isBenchmark.hashCode());
            result = prime * result + ((isComposite == null) ? 0 : isComposite.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) return true;
            if (obj == null) return false;
            // Exact class comparison rather than instanceof, so only keys of this class can be
            // equal; two keys match when each of the three fields is equal or null in both.
            if (getClass() != obj.getClass()) return false;
            AssetDetailsFactorExposureKey other = (AssetDetailsFactorExposureKey) obj;
            if (teltavoId == null) {
                if (other.teltavoId != null) return false;
            } else if (!teltavoId.equals(other.teltavoId)) return false;
            if (isBenchmark == null) {
                if (other.isBenchmark != null) return false;
            } else if (!isBenchmark.equals(other.isBenchmark)) return false;
            if (isComposite == null) {
                if (other.isComposite != null) return false;
            } else if (!isComposite.equals(other.isComposite)) return false;
            return true;
        }

        public AssetDetailsFactorExposureKey(String teltavoId, Boolean isBenchmark, Boolean isComposite) {
            this.teltavoId = teltavoId;
            this.isBenchmark = isBenchmark;
            this.isComposite = isComposite;
        }
    }

    /**
     * The get RADecomposition model to DTO logic reused in recursive loop for all levels of entries.
     * 
     * @param levelNames level names with children levels, each time will be passed to the children as parent level names.
     * @param entry the model entry to convert
     * @param riskDecompositionDTOs DTO list container
     */
    private static void addChildren(Integer reportDataId, List<String> levelNames, RARiskDecompositionEntry entry,
        List<RARiskDecompositionDTO> riskDecompositionDTOs) {

        // A fresh copy per call, so siblings each extend their parent's path instead of appending
        // to one shared list. The path [Total] and entry Style give [Total, Style], and its child
        // Momentum gets [Total, Style, Momentum].
        List<String> levelWithChild = Lists.newArrayList(levelNames);
        levelWithChild.add(entry.getEntryName());

        // Only ten level columns exist, so a path of eleven names is rejected; the check runs
        // after this entry's name is appended, hence at most 10.
        Preconditions.checkArgument(levelWithChild.size() <= 10, "only 10 levels of entries are allowed");

        RARiskDecompositionDTO dto = new RARiskDecompositionDTO();

        // Calls setLevel1..setLevelN by name through reflection; for [Total, Style, Momentum] this
        // sets levels 1 to 3 and leaves the deeper ones unset. A failed call is only printed, and
        // the row is still added.
        for (int i = 0; i < levelWithChild.size(); i++) {
            try {
                int level = i + 1;
                Method levelSetter = RARiskDecompositionDTO.class.getMethod("setLevel" + level, String.class);
                levelSetter.invoke(dto, levelWithChild.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        dto.setReportDataId(reportDataId);
        dto.setFactorVolatility(entry.getFactorVolatility());
        dto.setNetExposure(entry.getNetExposure());
        dto.setActiveExposure(entry.getActiveExposure());
        dto.setFactorMctr(entry.getFactorMctr());
        dto.setFactorMcar(entry.getFactorMcar());
        dto.setRiskDecompStdDev(entry.getRiskDecompStdDev());
        dto.setRiskDecompPctVariance(entry.getRiskDecompPctVariance());
        dto.setRiskDecompCovDistConVar(entry.getRiskDecompCovDistConVar());
        dto.setRiskDecompCovDistPctVar(entry.getRiskDecompCovDistPctVar());

        // Added before the children are visited, so the list is in parent-first order;
        // buildRiskDecompositionModel depends on that to find each parent already registered.
        riskDecompositionDTOs.add(dto);

        for (ReportTenLevelsModelEntry child : entry.getChildren()) {
            // Children are held as the general entry type and cast back; a child of any other
            // entry class throws ClassCastException.
            RARiskDecompositionEntry typedChild = (RARiskDecompositionEntry) child;
            addChildren(reportDataId, levelWithChild, typedChild, riskDecompositionDTOs);
        }
    }

    /**
     * Reflective flattener for the ten-level report trees. For each entry it creates one V, fills
     * the level columns from the path and copies each DTO field from the model getter with the
     * same property name. It then sets the report data id, appends the row and recurses, giving
     * parent-first order. Failures on creation, a level setter or a missing DTO setter are only
     * printed, while a DTO field without a matching model getter throws NullPointerException.
     */
    public static <U extends ReportTenLevelsModelEntry, V extends ReportTenLevelsDTO> void addChildren(Integer reportDataId,
        List<String> levelNames, U entry, List<V> dtos, Class<V> clazz) throws IllegalArgumentException, IllegalAccessException,
        InvocationTargetException {

        Preconditions.checkNotNull(levelNames, "levelNames cannot be null");

        // The parent path must leave room for this entry's own name within the ten level columns.
        Preconditions.checkArgument(levelNames.size() < 10, "only 10 levels of entries are allowed");

        Preconditions.checkNotNull(dtos, "dto cannot be null");

        // Parent path plus this entry's name, as in the risk version; the parent path [All,
        // Europe] and entry France give [All, Europe, France].
        List<String> levelWithChild = Lists.newArrayList(levelNames);
        levelWithChild.add(entry.getEntryName());

        V dto = null;

        try {
            // Needs an accessible no-argument constructor on the DTO class; if creation fails the
            // exception is printed and dto stays null.
            dto = clazz.newInstance();
        } catch (InstantiationException e1) {
            e1.printStackTrace();
        } catch (IllegalAccessException e1) {
            e1.printStackTrace();
        }

        // A public setLevelN taking a String must exist for each level used; a three-name path
        // sets only levels 1 to 3.
        for (int i = 0; i < levelWithChild.size(); i++) {
            try {
                int level = i + 1;
                Method levelSetter = clazz.getMethod("setLevel" + level, String.class);
                levelSetter.invoke(dto, levelWithChild.get(i));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Iteratively read each field of the DTO and use the property name to match the getter in the entry class for assignment
         * The setter of the DTO and the getter of the entry should have the same name except for the getter or setter prefix,
         * therefore the field name can be used to indicate the old and new data field
         */
        Method[] methods = entry.getClass().getDeclaredMethods();

        // Maps property names to model getters. getDeclaredMethods lists only methods declared on
        // the entry's own class, so a getter inherited from a superclass is not found here.
        Map<String, Method> entryNamesMap = Maps.newHashMap();

        for (Method method : methods) {
            final String DOT = ".";
            int pos = -1;
            // Method.toString ends with the qualified name and the parameter list, as in public
            // java.lang.Double pkg.Entry.getPortfolioReturn(), so the text after the last dot is
            // getPortfolioReturn(). For a method with parameters the last dot falls inside the
            // parameter list, and the text is the tail of a type name.
            if (method.toString().contains(DOT)) pos = method.toString().lastIndexOf(DOT);

            String sub = method.toString().substring(pos + 1, method.toString().length());
            pos = sub.length();
            // Cutting at the last opening parenthesis leaves the bare method name, here
            // getPortfolioReturn.
            if (sub.contains("(")) pos = sub.lastIndexOf("(");

            sub = sub.substring(0, pos).trim();

            String prefixGet = "get";
            String prefixIs = "is";

            String name = null;
            // Strips get (3 characters) or is (2 characters), so getPortfolioReturn gives
            // PortfolioReturn. Other methods, setters included, are ignored, and a later method
            // with the same stripped name replaces an earlier one in the map.
            if (sub.startsWith(prefixGet)) {
                name = sub.substring(3, sub.length());
            } else if (sub.startsWith(prefixIs)) {
                name = sub.substring(2, sub.length());
            }

            if (name != null) {
                entryNamesMap.put(name, method);
            }
        }

        // The report data id comes from the reportDataId argument, not from the model, so that
        // property is skipped in the field loop and set on its own below.
        List<String> excludedNames = Arrays.asList("ReportDataId");

        // Only fields declared on the DTO class itself are visited, so fields inherited from a
        // superclass are not copied by this loop.
        Field[] fields = clazz.getDeclaredFields();
        for (Field field : fields) {
            String fieldName = field.getName().trim();

            // Capitalises the first letter to form the property name: the field portfolioReturn
            // gives PortfolioReturn, which names setPortfolioReturn on the DTO and
            // getPortfolioReturn on the model.
            String newFieldName = Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1, fieldName.length());

            if (excludedNames.contains(newFieldName)) continue;

            try {
                String setterName = "set" + newFieldName;
                // The setter must take exactly the field's declared type; a field with no such
                // setter raises NoSuchMethodException, which is printed, and the field is skipped.
                Method fieldSetter = clazz.getMethod(setterName, field.getType());

                Method m = entryNamesMap.get(newFieldName);

                // A DTO property that the model lacks ends the conversion: this
                // NullPointerException is not caught here and reaches the caller, which wraps it
                // in IllegalStateException.
                Preconditions.checkNotNull(m, "column [" + newFieldName + "] is not found in its model");

                // The getter's value is passed on unchanged, so model and DTO property types must
                // agree; a mismatch makes invoke throw IllegalArgumentException, which propagates.
                Object fieldValue = m.invoke(entry);
                fieldSetter.invoke(dto, fieldValue);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            }
        }

        try {
            // Looked up with parameter type Integer, so the DTO's setter must take Integer rather
            // than int for the id to be set.
            Method fieldSetter = clazz.getMethod("setReportDataId", Integer.class);
            fieldSetter.invoke(dto, reportDataId);
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        // Appended before the children are visited, which gives the parent-first order that the
        // model rebuilders rely on.
        dtos.add(dto);

        for (ReportTenLevelsModelEntry child : entry.getChildren()) {
            // Each child receives this entry's full path, so every step down fills one more level
            // column.
            addChildren(reportDataId, levelWithChild, child, dtos, clazz);
        }
    }

    /**
     * RARiskDecompositionDTO list to RARiskDecomposition object.
     * 
     * @param dtos DTO list
     * @return RARiskDecomposition object
     */
    public static RARiskDecomposition buildRiskDecompositionModel(List<RARiskDecompositionDTO> dtos) {
        RARiskDecomposition riskDecomposition;
        RARiskDecompositionEntry parentEntry;
        String currentMaxLevelName;
        String previousMaxLevelName;
        int maxLevel;

        // Rebuilds the tree from parent-first rows. For each row the deepest non-null level gives
        // the entry name and the level above gives its parent's name; parents are found in
        // parentMap under a key made of depth and name.
        currentMaxLevelName = null;
        previousMaxLevelName = null;
        maxLevel = 0;
        parentEntry = null;
        riskDecomposition = new RARiskDecomposition();

        // Keys are the depth followed by the name, as in 2Style, so equal names at different
        // depths stay apart; equal names at the same depth share a key, and the later entry
        // replaces the earlier one.
        Map<String, RARiskDecompositionEntry> parentMap = Maps.newHashMap();

        for (RARiskDecompositionDTO raRiskDecompositionDTO : dtos) {
            // Each level test runs independently, so after the ten checks the variables describe
            // the deepest non-null level. Levels [Total, Style, Momentum] end with current
            // Momentum, previous Style and maxLevel 3.
            if (raRiskDecompositionDTO.getLevel1() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel1();
                previousMaxLevelName = null;
                maxLevel = 1;
            }

            if (raRiskDecompositionDTO.getLevel2() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel2();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel1();
                maxLevel = 2;
            }

            if (raRiskDecompositionDTO.getLevel3() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel3();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel2();
                maxLevel = 3;
            }

            if (raRiskDecompositionDTO.getLevel4() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel4();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel3();
                maxLevel = 4;
            }

            if (raRiskDecompositionDTO.getLevel5() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel5();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel4();
                maxLevel = 5;
            }

            if (raRiskDecompositionDTO.getLevel6() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel6();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel5();
                maxLevel = 6;
            }

            if (raRiskDecompositionDTO.getLevel7() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel7();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel6();
                maxLevel = 7;
            }

            if (raRiskDecompositionDTO.getLevel8() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel8();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel7();
                maxLevel = 8;
            }

            if (raRiskDecompositionDTO.getLevel9() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel9();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel8();
                maxLevel = 9;
            }

            if (raRiskDecompositionDTO.getLevel10() != null) {
                currentMaxLevelName = raRiskDecompositionDTO.getLevel10();
                previousMaxLevelName = raRiskDecompositionDTO.getLevel9();
                maxLevel = 10;
            }

            RARiskDecompositionEntry entry;
            // The first row becomes the root whatever its depth, so the list must start with the
            // root row, as the flattening produces.
            if (parentEntry == null) {
                parentEntry = createEntryFromDTO(raRiskDecompositionDTO);

                // The root takes its name from its deepest level, which for a root row produced by
                // the flattening is level1.
                parentEntry.setEntryName(currentMaxLevelName);

                // The root is stored directly as the decomposition's root entry, whereas the PA
                // rebuilders collect top entries under a container and return its first child.
                riskDecomposition.setRootEntry(parentEntry);

                // An int plus a String concatenates, so maxLevel 1 and the name Total give the key
                // 1Total.
                parentMap.put(maxLevel + currentMaxLevelName, parentEntry);

                continue;
            }

            entry = createEntryFromDTO(raRiskDecompositionDTO);

            entry.setEntryName(currentMaxLevelName);

            // The parent key is one level up with the previous name, so the row [Total, Style,
            // Momentum] looks up 2Style. If that parent has not appeared yet, levelParent is null
            // and addChild throws NullPointerException.
            RARiskDecompositionEntry levelParent = parentMap.get((maxLevel - 1) + previousMaxLevelName);
            levelParent.addChild(entry);

            // Registered after being attached, so later rows one level deeper can hang below it.
            parentMap.put(maxLevel + currentMaxLevelName, entry);
        }

        return riskDecomposition;
    }

    /**
     * Copies the nine measures only; the entry name comes from the deepest level and the tree
     * links from addChild, both handled in buildRiskDecompositionModel.
     */
    private static RARiskDecompositionEntry createEntryFromDTO(RARiskDecompositionDTO dto) {
        RARiskDecompositionEntry entry = new RARiskDecompositionEntry();
        entry.setFactorVolatility(dto.getFactorVolatility());
        entry.setNetExposure(dto.getNetExposure());
        entry.setActiveExposure(dto.getActiveExposure());
        entry.setFactorMctr(dto.getFactorMctr());
        entry.setFactorMcar(dto.getFactorMcar());
        entry.setRiskDecompStdDev(dto.getRiskDecompStdDev());
        entry.setRiskDecompPctVariance(dto.getRiskDecompPctVariance());
        entry.setRiskDecompCovDistConVar(dto.getRiskDecompCovDistConVar());
        entry.setRiskDecompCovDistPctVar(dto.getRiskDecompCovDistPctVar());

        return entry;
    }

    /**
     * Builds a PAAssetContributionFactorDTO list from PAAssetContributionFactor model object
     * 
     * @param reportDataId
     * @param paAssetContributionFactor a model object
     * @return a PAAssetContributionFactorDTO list
     */
    public static List<PAAssetContributionFactorDTO> buildAssetContributionFactorDtos(int reportDataId,
        PAAssetContributionFactor paAssetContributionFactor) {

        // No null check: a null model throws NullPointerException at getData. One DTO per row in
        // list order, each carrying reportDataId.
        List<PAAssetContributionFactorDTO> paAssetContributionFactorDtos = new ArrayList<PAAssetContributionFactorDTO>();
        for (PAAssetContributionFactorData data : paAssetContributionFactor.getData()) {
            PAAssetContributionFactorDTO dto = new PAAssetContributionFactorDTO();
            dto.setReportDataId(reportDataId);
            dto.setTeltavoId(data.getTeltavoId());
            dto.setAssetSymbol(data.getAssetSymbol());
            dto.setName(data.getName());
            dto.setIndustry(data.getIndustry());
            dto.setSector(data.getSector());
            dto.setTotalReturn(data.getTotalReturn());
            dto.setAvgPortfolioWeight(data.getAvgPortfolioWeight());
            dto.setAvgBenchmarkWeight(data.getAvgBenchmarkWeight());
            dto.setAvgActiveWeight(data.getAvgActiveWeight());
            dto.setTotalContrib(data.getTotalContrib());
            dto.setActiveContrib(data.getActiveContrib());
            dto.setMarketContrib(data.getMarketContrib());
            dto.setStockSelectionContrib(data.getStockSelectionContrib());
            dto.setStyleContrib(data.getStyleContrib());
            dto.setIndustryContrib(data.getIndustryContrib());
            dto.setHitRate(data.getHitRate());
            dto.setNumPeriodInPortfolio(data.getNumPeriodInPortfolio());

            paAssetContributionFactorDtos.add(dto);
        }

        return paAssetContributionFactorDtos;
    }

    /**
     * Builds a PASubperiodResultsReturnPeriodDTO list from a PASubperiodResultsReturn model object
     * 
     * @param reportDataId
     * @param paSubperiodResultsReturn a model object of the PASubperiodResultsReturn
     * @return a PASubperiodResultsReturnPeriodDTO list
     */
    public static List<PASubperiodResultsReturnPeriodDTO> buildSubperiodResultsReturnDtos(int reportDataId,
        PASubperiodResultsReturn paSubperiodResultsReturn) {
        // One DTO per period row in list order; the ten classification node names and the ten
        // allocation effects with their cumulative values are copied as fixed numbered columns.
        List<PASubperiodResultsReturnPeriodDTO> paSubperiodResultsReturnPeriodDtos = new ArrayList<PASubperiodResultsReturnPeriodDTO>();

        for (PASubperiodResultsReturnPeriodData data : paSubperiodResultsReturn.getData()) {
            PASubperiodResultsReturnPeriodDTO dto = new PASubperiodResultsReturnPeriodDTO();
            dto.setReportDataId(reportDataId);
            dto.setPeriodDate(data.getPeriodDate());
            dto.setPortfolioReturn(data.getPortfolioReturn());
            dto.setCumPortfolioReturn(data.getCumPortfolioReturn());
            dto.setTradingEffect(data.getTradingEffect());
            dto.setCumTradingEffect(data.getCumTradingEffect());
            dto.setBenchmarkReturn(data.getBenchmarkReturn());
            dto.setCumBenchmarkEffect(data.getCumBenchmarkEffect());
            dto.setSelectionEffect(data.getSelectionEffect());
            dto.setCumSelectionEffect(data.getCumSelectionEffect());
            dto.setInteractionEffect(data.getInteractionEffect());
            dto.setCumInteractionEffect(data.getCumInteractionEffect());
            dto.setTotalEffect(data.getTotalEffect());
            dto.setCumTotalEffect(data.getCumTotalEffect());
            dto.setClassificationNode1Name(data.getClassificationNode1Name());
            dto.setClassificationNode2Name(data.getClassificationNode2Name());
            dto.setClassificationNode3Name(data.getClassificationNode3Name());
            dto.setClassificationNode4Name(data.getClassificationNode4Name());
            dto.setClassificationNode5Name(data.getClassificationNode5Name());
            dto.setClassificationNode6Name(data.getClassificationNode6Name());
            dto.setClassificationNode7Name(data.getClassificationNode7Name());
            dto.setClassificationNode8Name(data.getClassificationNode8Name());
            dto.setClassificationNode9Name(data.getClassificationNode9Name());
            dto.setClassificationNode10Name(data.getClassificationNode10Name());
            dto.setAllocationEffect1(data.getAllocationEffect1());
            dto.setCumAllocationEffect1(data.getCumAllocationEffect1());
            dto.setAllocationEffect2(data.getAllocationEffect2());
            dto.setCumAllocationEffect2(data.getCumAllocationEffect2());
            dto.setAllocationEffect3(data.getAllocationEffect3());
            dto.setCumAllocationEffect3(data.getCumAllocationEffect3());
            dto.setAllocationEffect4(data.getAllocationEffect4());
            dto.setCumAllocationEffect4(data.getCumAllocationEffect4());
            dto.setAllocationEffect5(data.getAllocationEffect5());
            dto.setCumAllocationEffect5(data.getCumAllocationEffect5());
            dto.setAllocationEffect6(data.getAllocationEffect6());
            dto.setCumAllocationEffect6(data.getCumAllocationEffect6());
            dto.setAllocationEffect7(data.getAllocationEffect7());
            dto.setCumAllocationEffect7(data.getCumAllocationEffect7());
            dto.setAllocationEffect8(data.getAllocationEffect8());
            dto.setCumAllocationEffect8(data.getCumAllocationEffect8());
            dto.setAllocationEffect9(data.getAllocationEffect9());
            dto.setCumAllocationEffect9(data.getCumAllocationEffect9());
            dto.setAllocationEffect10(data.getAllocationEffect10());
            dto.setCumAllocationEffect10(data.getCumAllocationEffect10());

            paSubperiodResultsReturnPeriodDtos.add(dto);
        }

        return paSubperiodResultsReturnPeriodDtos;
    }

    /**
     * Builds a PAAssetDetailsReturnDTO list from a PAAssetDetailsReturn model object
     * 
     * @param reportDataId
     * @param paAssetDetailsReturn a model object of the PAAssetDetailsReturn
     * @return a PAAssetDetailsReturnDTO list
     */
    public static List<PAAssetDetailsReturnDTO> buildAssetDetailsReturnDtos(int reportDataId, PAAssetDetailsReturn paAssetDetailsReturn) {
        // Row-by-row copy in list order, each row carrying reportDataId; a null model throws
        // NullPointerException at getData.
        List<PAAssetDetailsReturnDTO> paAssetDetailsReturnDtos = new ArrayList<PAAssetDetailsReturnDTO>();

        for (PAAssetDetailsReturnData data : paAssetDetailsReturn.getData()) {
            PAAssetDetailsReturnDTO dto = new PAAssetDetailsReturnDTO();
            dto.setReportDataId(reportDataId);
            dto.setTeltavoId(data.getTeltavoId());
            dto.setAssetSymbol(data.getAssetSymbol());
            dto.setName(data.getName());
            dto.setClassificationNode(data.getClassificationNode());
            dto.setChanged(data.getChanged());
            dto.setTotalReturn(data.getTotalReturn());
            dto.setPortfolioWeight(data.getPortfolioWeight());
            dto.setPortfolioContrib(data.getPortfolioContrib());
            dto.setBenchmarkWeight(data.getBenchmarkWeight());
            dto.setBenchmarkContrib(data.getBenchmarkContrib());
            dto.setActiveWeight(data.getActiveWeight());
            dto.setActiveContrib(data.getActiveContrib());
            dto.setSelectionEffect(data.getSelectionEffect());
            dto.setHitRate(data.getHitRate());
            dto.setCapturedReturn(data.getCapturedReturn());
            dto.setNumPeriodInPortfolio(data.getNumPeriodInPortfolio());
            dto.setTopOrBottomAsset(data.getTopOrBottomAsset());

            paAssetDetailsReturnDtos.add(dto);
        }

        return paAssetDetailsReturnDtos;
    }

    /***
     * Builds PAAssetContributionFactor model object from PAAssetContributionFactorDTO list.
     * 
     * @param dtos PAAssetContributionFactorDTO list
     * @return a PAAssetContributionFactor model object
     */
    public static PAAssetContributionFactor buildAssetContributionFactorModel(List<PAAssetContributionFactorDTO> dtos) {

        // Reverse of buildAssetContributionFactorDtos; the DTOs' report data id has no counterpart
        // on the model rows and is not carried over.
        PAAssetContributionFactor paAssetContributionFactor = new PAAssetContributionFactor();
        List<PAAssetContributionFactorData> dataList = new ArrayList<PAAssetContributionFactorData>();

        for (PAAssetContributionFactorDTO dto : dtos) {
            PAAssetContributionFactorData data = new PAAssetContributionFactorData();
            data.setTeltavoId(dto.getTeltavoId());
            data.setAssetSymbol(dto.getAssetSymbol());
            data.setName(dto.getName());
            data.setIndustry(dto.getIndustry());
            data.setSector(dto.getSector());
            data.setTotalReturn(dto.getTotalReturn());
            data.setAvgPortfolioWeight(dto.getAvgPortfolioWeight());
            data.setAvgBenchmarkWeight(dto.getAvgBenchmarkWeight());
            data.setAvgActiveWeight(dto.getAvgActiveWeight());
            data.setTotalContrib(dto.getTotalContrib());
            data.setActiveContrib(dto.getActiveContrib());
            data.setMarketContrib(dto.getMarketContrib());
            data.setStockSelectionContrib(dto.getStockSelectionContrib());
            data.setStyleContrib(dto.getStyleContrib());
            data.setIndustryContrib(dto.getIndustryContrib());
            data.setHitRate(dto.getHitRate());
            data.setNumPeriodInPortfolio(dto.getNumPeriodInPortfolio());

            dataList.add(data);
        }

        paAssetContributionFactor.setData(dataList);

        return paAssetContributionFactor;
    }

    /***
     * Builds PAAssetDetailsReturn model object from PAAssetDetailsReturnDTO list.
     * 
     * @param dtos PAAssetDetailsReturnDTO list
     * @return a PAAssetDetailsReturn model object
     */
    public static PAAssetDetailsReturn buildAssetDetailsReturnModel(List<PAAssetDetailsReturnDTO> dtos) {

        // Reverse of buildAssetDetailsReturnDtos, row by row in list order; the report data id is
        // not carried into the model.
        PAAssetDetailsReturn paAssetDetailsReturn = new PAAssetDetailsReturn();
        List<PAAssetDetailsReturnData> dataList = new ArrayList<PAAssetDetailsReturnData>();

        for (PAAssetDetailsReturnDTO dto : dtos) {
            PAAssetDetailsReturnData data = new PAAssetDetailsReturnData();
            data.setTeltavoId(dto.getTeltavoId());
            data.setAssetSymbol(dto.getAssetSymbol());
            data.setName(dto.getName());
            data.setClassificationNode(dto.getClassificationNode());
            data.setChanged(dto.getChanged());
            data.setTotalReturn(dto.getTotalReturn());
            data.setPortfolioWeight(dto.getPortfolioWeight());
            data.setPortfolioContrib(dto.getPortfolioContrib());
            data.setBenchmarkWeight(dto.getBenchmarkWeight());
            data.setBenchmarkContrib(dto.getBenchmarkContrib());
            data.setActiveWeight(dto.getActiveWeight());
            data.setActiveContrib(dto.getActiveContrib());
            data.setSelectionEffect(dto.getSelectionEffect());
            data.setHitRate(dto.getHitRate());
            data.setCapturedReturn(dto.getCapturedReturn());
            data.setNumPeriodInPortfolio(dto.getNumPeriodInPortfolio());
            data.setTopOrBottomAsset(dto.getTopOrBottomAsset());

            dataList.add(data);
        }

        paAssetDetailsReturn.setData(dataList);

        return paAssetDetailsReturn;
    }

    /***
     * Builds PASubperiodResultsFactor model object from PASubperiodResultsFactorPeriodDTO list.
     * 
     * @param dtos PASubperiodResultsFactorPeriodDTO list
     * @return a PASubperiodResultsFactor model object
     */
    public static PASubperiodResultsFactor buildSubperiodResultsFactorModel(List<PASubperiodResultsFactorPeriodDTO> dtos) {

        // Builds the model list in DTO order, so the period order of the model is whatever order
        // the DTO list arrives in.
        PASubperiodResultsFactor paSubperiodResultsFactor = new PASubperiodResultsFactor();
        List<PASubperiodResultsFactorPeriodData> dataList = new ArrayList<PASubperiodResultsFactorPeriodData>();

        for (PASubperiodResultsFactorPeriodDTO dto : dtos) {
            PASubperiodResultsFactorPeriodData data = new PASubperiodResultsFactorPeriodData();
            data.setPeriodDate(dto.getPeriodDate());
            data.setTotalReturn(dto.getTotalReturn());
            data.setCumTotalReturn(dto.getCumTotalReturn());
            data.setBenchmarkReturn(dto.getBenchmarkReturn());
            data.setCumBenchmarkReturn(dto.getCumBenchmarkReturn());
            data.setActiveReturn(dto.getActiveReturn());
            data.setCumActiveReturn(dto.getCumActiveReturn());
            data.setActiveRisk(dto.getActiveRisk());
            data.setCumActiveRisk(dto.getCumActiveRisk());
            data.setFactorContrib(dto.getFactorContrib());
            data.setCumFactorContrib(dto.getCumFactorContrib());
            data.setFactorRisk(dto.getFactorRisk());
            data.setCumFactorRisk(dto.getCumFactorRisk());
            data.setSpecificReturnContrib(dto.getSpecificReturnContrib());
            data.setCumSpecificReturnContrib(dto.getCumSpecificReturnContrib());
            data.setSpecificRisk(dto.getSpecificRisk());
            data.setCumSpecificRisk(dto.getCumSpecificRisk());
            data.setMarketTiming(dto.getMarketTiming());
            data.setCumMarketTiming(dto.getCumMarketTiming());
            data.setSpecificReturn(dto.getSpecificReturn());
            data.setCumSpecificReturn(dto.getCumSpecificReturn());
            data.setTradingEffectContrib(dto.getTradingEffectContrib());
            data.setCumTradingEffectContrib(dto.getCumTradingEffectContrib());

            dataList.add(data);
        }

        paSubperiodResultsFactor.setData(dataList);

        return paSubperiodResultsFactor;
    }

    /***
     * Builds PASubperiodResultsReturn model object from PASubperiodResultsReturnPeriodDTO list.
     * 
     * @param dtos PASubperiodResultsReturnPeriodDTO list
     * @return a PASubperiodResultsReturn model object
     */
    public static PASubperiodResultsReturn buildSubperiodResultsReturnModel(List<PASubperiodResultsReturnPeriodDTO> dtos) {

        // Reverse of buildSubperiodResultsReturnDtos, row by row in list order, with the numbered
        // node and allocation columns copied back one to one.
        PASubperiodResultsReturn paSubperiodResultsReturn = new PASubperiodResultsReturn();
        List<PASubperiodResultsReturnPeriodData> dataList = new ArrayList<PASubperiodResultsReturnPeriodData>();

        for (PASubperiodResultsReturnPeriodDTO dto : dtos) {

            PASubperiodResultsReturnPeriodData data = new PASubperiodResultsReturnPeriodData();
            data.setPeriodDate(dto.getPeriodDate());
            data.setPortfolioReturn(dto.getPortfolioReturn());
            data.setCumPortfolioReturn(dto.getCumPortfolioReturn());
            data.setTradingEffect(dto.getTradingEffect());
            data.setCumTradingEffect(dto.getCumTradingEffect());
            data.setBenchmarkReturn(dto.getBenchmarkReturn());
            data.setCumBenchmarkEffect(dto.getCumBenchmarkEffect());
            data.setSelectionEffect(dto.getSelectionEffect());
            data.setCumSelectionEffect(dto.getCumSelectionEffect());
            data.setInteractionEffect(dto.getInteractionEffect());
            data.setCumInteractionEffect(dto.getCumInteractionEffect());
            data.setTotalEffect(dto.getTotalEffect());
            data.setCumTotalEffect(dto.getCumTotalEffect());
            data.setClassificationNode1Name(dto.getClassificationNode1Name());
            data.setClassificationNode2Name(dto.getClassificationNode2Name());
            data.setClassificationNode3Name(dto.getClassificationNode3Name());
            data.setClassificationNode4Name(dto.getClassificationNode4Name());
            data.setClassificationNode5Name(dto.getClassificationNode5Name());
            data.setClassificationNode6Name(dto.getClassificationNode6Name());
            data.setClassificationNode7Name(dto.getClassificationNode7Name());
            data.setClassificationNode8Name(dto.getClassificationNode8Name());
            data.setClassificationNode9Name(dto.getClassificationNode9Name());
            data.setClassificationNode10Name(dto.getClassificationNode10Name());
            data.setAllocationEffect1(dto.getAllocationEffect1());
            data.setCumAllocationEffect1(dto.getCumAllocationEffect1());
            data.setAllocationEffect2(dto.getAllocationEffect2());
            data.setCumAllocationEffect2(dto.getCumAllocationEffect2());
            data.setAllocationEffect3(dto.getAllocationEffect3());
            data.setCumAllocationEffect3(dto.getCumAllocationEffect3());
            data.setAllocationEffect4(dto.getAllocationEffect4());
            data.setCumAllocationEffect4(dto.getCumAllocationEffect4());
            data.setAllocationEffect5(dto.getAllocationEffect5());
            data.setCumAllocationEffect5(dto.getCumAllocationEffect5());
            data.setAllocationEffect6(dto.getAllocationEffect6());
            data.setCumAllocationEffect6(dto.getCumAllocationEffect6());
            data.setAllocationEffect7(dto.getAllocationEffect7());
            data.setCumAllocationEffect7(dto.getCumAllocationEffect7());
            data.setAllocationEffect8(dto.getAllocationEffect8());
            data.setCumAllocationEffect8(dto.getCumAllocationEffect8());
            data.setAllocationEffect9(dto.getAllocationEffect9());
            data.setCumAllocationEffect9(dto.getCumAllocationEffect9());
            data.setAllocationEffect10(dto.getAllocationEffect10());
            data.setCumAllocationEffect10(dto.getCumAllocationEffect10());

            dataList.add(data);
        }

        paSubperiodResultsReturn.setData(dataList);

        return paSubperiodResultsReturn;
    }

    /***
     * Builds PAPortfolioSummaryReturns model object from PAPortfolioResultsDTO.
     * 
     * @param dto PAPortfolioResultsDTO DTO object
     * @return a PAPortfolioSummaryReturns model object
     */
    public static PAPortfolioSummaryReturns buildPortfolioSummaryReturnsModel(PAPortfolioResultsDTO dto) {

        // Copies the headline return, risk and asset count figures and also the outperform,
        // underperform and relative contribution counts and weights;
        // buildPortfolioSummaryReturnsDto writes this same set back.
        PAPortfolioSummaryReturns paPortfolioSummaryReturns = new PAPortfolioSummaryReturns();

        paPortfolioSummaryReturns.setPortfolioReturn(dto.getPortfolioReturn());
        paPortfolioSummaryReturns.setPortfolioRisk(dto.getPortfolioRisk());
        paPortfolioSummaryReturns.setPortfolioBeginNumAssets(dto.getPortfolioBeginNumAssets());
        paPortfolioSummaryReturns.setPortfolioEndNumAssets(dto.getPortfolioEndNumAssets());
        paPortfolioSummaryReturns.setBenchmarkReturn(dto.getBenchmarkReturn());
        paPortfolioSummaryReturns.setBenchmarkRisk(dto.getBenchmarkRisk());
        paPortfolioSummaryReturns.setBenchmarkBeginNumAssets(dto.getBenchmarkBeginNumAssets());
        paPortfolioSummaryReturns.setBenchmarkEndNumAssets(dto.getBenchmarkEndNumAssets());
        paPortfolioSummaryReturns.setActiveReturn(dto.getActiveReturn());
        paPortfolioSummaryReturns.setActiveRisk(dto.getActiveRisk());
        paPortfolioSummaryReturns.setActiveInformationRatio(dto.getActiveInformationRatio());
        paPortfolioSummaryReturns.setActiveTStat(dto.getActiveTStat());
        paPortfolioSummaryReturns.setActiveBeginNumAssets(dto.getActiveBeginNumAssets());
        paPortfolioSummaryReturns.setActiveEndNumAssets(dto.getActiveEndNumAssets());
        paPortfolioSummaryReturns.setOverwtContribReturn(dto.getOverwtContribReturn());
        paPortfolioSummaryReturns.setOverwtContribRisk(dto.getOverwtContribRisk());
        paPortfolioSummaryReturns.setOverwtContribIR(dto.getOverwtContribIR());
        paPortfolioSummaryReturns.setOverwtContribTStat(dto.getOverwtContribTStat());
        paPortfolioSummaryReturns.setUnderwtContribReturn(dto.getUnderwtContribReturn());
        paPortfolioSummaryReturns.setUnderwtContribRisk(dto.getUnderwtContribRisk());
        paPortfolioSummaryReturns.setUnderwtContribIR(dto.getUnderwtContribIR());
        paPortfolioSummaryReturns.setUnderwtContribTStat(dto.getUnderwtContribTStat());
        paPortfolioSummaryReturns.setFactorContribution(dto.getFactorContribution());
        paPortfolioSummaryReturns.setSpecificReturnContribution(dto.getSpecificReturnContribution());
        paPortfolioSummaryReturns.setRiskFreeRate(dto.getRiskFreeRate());
        paPortfolioSummaryReturns.setTradingEffect(dto.getTradingEffect());
        paPortfolioSummaryReturns.setOutperformNumAssets(dto.getOutperformNumAssets());
        paPortfolioSummaryReturns.setOutperformAvgPorWeight(dto.getOutperformAvgPorWeight());
        paPortfolioSummaryReturns.setUnderperformNumAssets(dto.getUnderperformNumAssets());
        paPortfolioSummaryReturns.setUnderperformAvgPorWeight(dto.getUnderperformAvgPorWeight());
        paPortfolioSummaryReturns.setPosRelContribNumAssets(dto.getPosRelContribNumAssets());
        paPortfolioSummaryReturns.setPosRelContribAvgPorWeight(dto.getPosRelContribAvgPorWeight());
        paPortfolioSummaryReturns.setNegRelContribNumAssets(dto.getNegRelContribNumAssets());
        paPortfolioSummaryReturns.setNegRelContribAvgPorWeight(dto.getNegRelContribAvgPorWeight());

        return paPortfolioSummaryReturns;
    }

    /***
     * Builds PAPortfolioSummaryFactor model object from PAPortfolioResultsDTO.
     * 
     * @param dto PAPortfolioResultsDTO DTO object
     * @return a PAPortfolioSummaryFactor model object
     */
    public static PAPortfolioSummaryFactor buildPortfolioSummaryFactorModel(PAPortfolioResultsDTO dto) {

        // Reads the same fields as buildPortfolioSummaryReturnsModel;
        // buildPortfolioSummaryFactorDto, going the other way, writes only the core columns and
        // leaves the outperform and relative contribution columns unset.
        PAPortfolioSummaryFactor paPortfolioSummaryFactor = new PAPortfolioSummaryFactor();
        paPortfolioSummaryFactor.setPortfolioReturn(dto.getPortfolioReturn());
        paPortfolioSummaryFactor.setPortfolioRisk(dto.getPortfolioRisk());
        paPortfolioSummaryFactor.setPortfolioBeginNumAssets(dto.getPortfolioBeginNumAssets());
        paPortfolioSummaryFactor.setPortfolioEndNumAssets(dto.getPortfolioEndNumAssets());
        paPortfolioSummaryFactor.setBenchmarkReturn(dto.getBenchmarkReturn());
        paPortfolioSummaryFactor.setBenchmarkRisk(dto.getBenchmarkRisk());
        paPortfolioSummaryFactor.setBenchmarkBeginNumAssets(dto.getBenchmarkBeginNumAssets());
        paPortfolioSummaryFactor.setBenchmarkEndNumAssets(dto.getBenchmarkEndNumAssets());
        paPortfolioSummaryFactor.setActiveReturn(dto.getActiveReturn());
        paPortfolioSummaryFactor.setActiveRisk(dto.getActiveRisk());
        paPortfolioSummaryFactor.setActiveInformationRatio(dto.getActiveInformationRatio());
        paPortfolioSummaryFactor.setActiveTStat(dto.getActiveTStat());
        paPortfolioSummaryFactor.setActiveBeginNumAssets(dto.getActiveBeginNumAssets());
        paPortfolioSummaryFactor.setActiveEndNumAssets(dto.getActiveEndNumAssets());
        paPortfolioSummaryFactor.setOverwtContribReturn(dto.getOverwtContribReturn());
        paPortfolioSummaryFactor.setOverwtContribRisk(dto.getOverwtContribRisk());
        paPortfolioSummaryFactor.setOverwtContribIR(dto.getOverwtContribIR());
        paPortfolioSummaryFactor.setOverwtContribTStat(dto.getOverwtContribTStat());
        paPortfolioSummaryFactor.setUnderwtContribReturn(dto.getUnderwtContribReturn());
        paPortfolioSummaryFactor.setUnderwtContribRisk(dto.getUnderwtContribRisk());
        paPortfolioSummaryFactor.setUnderwtContribIR(dto.getUnderwtContribIR());
        paPortfolioSummaryFactor.setUnderwtContribTStat(dto.getUnderwtContribTStat());
        paPortfolioSummaryFactor.setFactorContribution(dto.getFactorContribution());
        paPortfolioSummaryFactor.setSpecificReturnContribution(dto.getSpecificReturnContribution());
        paPortfolioSummaryFactor.setRiskFreeRate(dto.getRiskFreeRate());
        paPortfolioSummaryFactor.setTradingEffect(dto.getTradingEffect());
        paPortfolioSummaryFactor.setOutperformNumAssets(dto.getOutperformNumAssets());
        paPortfolioSummaryFactor.setOutperformAvgPorWeight(dto.getOutperformAvgPorWeight());
        paPortfolioSummaryFactor.setUnderperformNumAssets(dto.getUnderperformNumAssets());
        paPortfolioSummaryFactor.setUnderperformAvgPorWeight(dto.getUnderperformAvgPorWeight());
        paPortfolioSummaryFactor.setPosRelContribNumAssets(dto.getPosRelContribNumAssets());
        paPortfolioSummaryFactor.setPosRelContribAvgPorWeight(dto.getPosRelContribAvgPorWeight());
        paPortfolioSummaryFactor.setNegRelContribNumAssets(dto.getNegRelContribNumAssets());
        paPortfolioSummaryFactor.setNegRelContribAvgPorWeight(dto.getNegRelContribAvgPorWeight());

        return paPortfolioSummaryFactor;
    }

    /***
     * Builds PAPortResultsDecompFactor model object from PAPortResultsDecompFactorDTO list.
     * 
     * @param dtos PAPortResultsDecompFactorDTO list
     * @return a PAPortResultsDecompFactor model object
     */
    public static PAPortResultsDecompFactor buildPortResultsDecompFactorModel(List<PAPortResultsDecompFactorDTO> dtos) {
        PAPortResultsDecompFactor paPortResultsDecompFactor;
        PAPortResultsDecompFactor parentEntry;
        String currentMaxLevelName;
        String previousMaxLevelName;
        int maxLevel;

        // Rebuilds the decomposition tree under a temporary container: rows whose deepest level is
        // 1 become top-level entries, and deeper rows attach to the entry one level up that bears
        // the previous level's name.
        currentMaxLevelName = null;
        previousMaxLevelName = null;
        maxLevel = 0;
        parentEntry = null;
        paPortResultsDecompFactor = new PAPortResultsDecompFactor();

        Map<String, PAPortResultsDecompFactor> parentMap = Maps.newHashMap();

        for (PAPortResultsDecompFactorDTO dto : dtos) {
            PAPortResultsDecompFactor entry;

            LevelInfo levelInfo = null;
            try {
                // A reflection failure is only printed; levelInfo then stays null, and the field
                // reads below throw NullPointerException.
                levelInfo = processLevelInfo(dto);
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentMaxLevelName = levelInfo.currentMaxLevelName;
            previousMaxLevelName = levelInfo.previousMaxLevelName;
            maxLevel = levelInfo.maxLevel;

            // Unlike buildGroupingResultsReturnModel, a top entry is recognised by depth 1 rather
            // than by coming first, so several level-1 rows each start their own top-level entry.
            if (1 == maxLevel) {
                parentEntry = createEntryFromDTO(dto);

                parentEntry.setEntryName(currentMaxLevelName);

                paPortResultsDecompFactor.addChild(parentEntry);

                parentMap.put(maxLevel + currentMaxLevelName, parentEntry);

                continue;
            }

            entry = createEntryFromDTO(dto);

            entry.setEntryName(currentMaxLevelName);

            // The key is the depth minus one plus the parent's name, as in 1Total for a level-2
            // row under Total; a parent not seen earlier leaves levelParent null.
            PAPortResultsDecompFactor levelParent = parentMap.get((maxLevel - 1) + previousMaxLevelName);
            levelParent.addChild(entry);

            parentMap.put(maxLevel + currentMaxLevelName, entry);
        }

        PAPortResultsDecompFactor result = null;
        // Only the first top-level entry is returned, and an empty input list gives null.
        if (paPortResultsDecompFactor.getChildren() != null && paPortResultsDecompFactor.getChildren().size() > 0) {
            result = (PAPortResultsDecompFactor) paPortResultsDecompFactor.getChildren().get(0);
        }

        return result;
    }

    /***
     * Builds PAGroupingResultsFactor model object from PAGroupingResultsFactorDTO list.
     * 
     * @param dtos PAGroupingResultsFactorDTO list
     * @return a PAGroupingResultsFactor model object
     */
    public static PAGroupingResultsFactor buildGroupingResultsFactorModel(List<PAGroupingResultsFactorDTO> dtos) {
        PAGroupingResultsFactor paGroupingResultsFactor;
        PAGroupingResultsFactor parentEntry;
        String currentMaxLevelName;
        String previousMaxLevelName;
        int maxLevel;

        currentMaxLevelName = null;
        previousMaxLevelName = null;
        maxLevel = 0;
        parentEntry = null;
        paGroupingResultsFactor = new PAGroupingResultsFactor();

        Map<String, PAGroupingResultsFactor> parentMap = Maps.newHashMap();

        for (PAGroupingResultsFactorDTO dto : dtos) {
            PAGroupingResultsFactor entry;

            LevelInfo levelInfo = null;
            try {
                // As in the other rebuilders, a level read that fails is only printed and leaves
                // levelInfo null for the reads that follow.
                levelInfo = processLevelInfo(dto);
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentMaxLevelName = levelInfo.currentMaxLevelName;
            previousMaxLevelName = levelInfo.previousMaxLevelName;
            maxLevel = levelInfo.maxLevel;

            // Depth 1 marks a top-level row here, the same rule as in the decomposition rebuilder.
            if (1 == maxLevel) {
                parentEntry = createEntryFromDTO(dto);

                parentEntry.setEntryName(currentMaxLevelName);

                paGroupingResultsFactor.addChild(parentEntry);

                parentMap.put(maxLevel + currentMaxLevelName, parentEntry);

                continue;
            }

            entry = createEntryFromDTO(dto);

            entry.setEntryName(currentMaxLevelName);

            // Looks up the entry one level up by depth and name, e.g. 2Europe for a level-3 row
            // whose level2 is Europe; that parent must come earlier in the list.
            PAGroupingResultsFactor levelParent = parentMap.get((maxLevel - 1) + previousMaxLevelName);
            levelParent.addChild(entry);

            parentMap.put(maxLevel + currentMaxLevelName, entry);
        }

        PAGroupingResultsFactor result = null;
        // Only the first top-level entry is returned; an empty input list gives null.
        if (paGroupingResultsFactor.getChildren() != null && paGroupingResultsFactor.getChildren().size() > 0) {
            result = (PAGroupingResultsFactor) paGroupingResultsFactor.getChildren().get(0);
        }

        return result;
    }

    /***
     * Builds PAGroupingResultsReturn model object from PAGroupingResultsReturnDTO list.
     * 
     * @param dtos PAGroupingResultsReturnDTO list
     * @return a PAGroupingResultsReturn model object
     */
    public static PAGroupingResultsReturn buildGroupingResultsReturnModel(List<PAGroupingResultsReturnDTO> dtos) {
        PAGroupingResultsReturn paGroupingResultsReturn;
        PAGroupingResultsReturn parentEntry;
        String currentMaxLevelName;
        String previousMaxLevelName;
        int maxLevel;

        currentMaxLevelName = null;
        previousMaxLevelName = null;
        maxLevel = 0;
        parentEntry = null;
        paGroupingResultsReturn = new PAGroupingResultsReturn();

        Map<String, PAGroupingResultsReturn> parentMap = Maps.newHashMap();

        for (PAGroupingResultsReturnDTO dto : dtos) {
            PAGroupingResultsReturn entry;

            LevelInfo levelInfo = null;
            try {
                levelInfo = processLevelInfo(dto);
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentMaxLevelName = levelInfo.currentMaxLevelName;
            previousMaxLevelName = levelInfo.previousMaxLevelName;
            maxLevel = levelInfo.maxLevel;

            // The first row becomes the top entry whatever its depth, so the list must begin with
            // the root row; a later row of depth 1 looks up the key 0null, which is never stored,
            // and throws NullPointerException.
            if (parentEntry == null) {
                parentEntry = createEntryFromDTO(dto);

                parentEntry.setEntryName(currentMaxLevelName);

                paGroupingResultsReturn.addChild(parentEntry);

                parentMap.put(maxLevel + currentMaxLevelName, parentEntry);

                continue;
            }

            entry = createEntryFromDTO(dto);

            entry.setEntryName(currentMaxLevelName);

            // Deeper rows attach under the entry one level up bearing the previous level's name,
            // found by the same depth-and-name key as elsewhere.
            PAGroupingResultsReturn levelParent = parentMap.get((maxLevel - 1) + previousMaxLevelName);
            levelParent.addChild(entry);

            parentMap.put(maxLevel + currentMaxLevelName, entry);
        }

        PAGroupingResultsReturn result = null;
        if (paGroupingResultsReturn.getChildren() != null && paGroupingResultsReturn.getChildren().size() > 0) {
            result = (PAGroupingResultsReturn) paGroupingResultsReturn.getChildren().get(0);
        }

        return result;
    }

    /***
     * Builds PAFactorStatsFactor model object from PAFactorStatsFactorDTO list.
     * 
     * @param dtos PAFactorStatsFactorDTO list
     * @return a PAFactorStatsFactor model object
     */
    public static PAFactorStatsFactor buildFactorStatsFactorModel(List<PAFactorStatsFactorDTO> dtos) {
        // The data map is created first so each date's rebuilt tree can be put straight into it.
        PAFactorStatsFactor paFactorStatsFactor = new PAFactorStatsFactor();
        paFactorStatsFactor.setDataMap(new HashMap<LocalDate, PAFactorStatsFactorPeriodData>());

        // Groups rows by period date while keeping their list order within each date, which the
        // per-date rebuild needs because parents must come before children.
        Map<LocalDate, List<PAFactorStatsFactorDTO>> dtosGroupedByDate = new HashMap<LocalDate, List<PAFactorStatsFactorDTO>>();
        for (PAFactorStatsFactorDTO dto : dtos) {
            LocalDate date = dto.getPeriodDate();
            if (!dtosGroupedByDate.containsKey(date)) {
                List<PAFactorStatsFactorDTO> dtoList = new LinkedList<PAFactorStatsFactorDTO>();
                dtoList.add(dto);
                dtosGroupedByDate.put(date, dtoList);
            } else {
                dtosGroupedByDate.get(date).add(dto);
            }
        }

        // Each date is rebuilt on its own with a fresh parentMap, so names repeated across dates
        // never collide.
        for ( Entry<LocalDate, List<PAFactorStatsFactorDTO>> pair : dtosGroupedByDate.entrySet() ) {

            PAFactorStatsFactorPeriodData paFactorStatsFactorPeriodData;
            PAFactorStatsFactorPeriodData parentEntry;
            String currentMaxLevelName;
            String previousMaxLevelName;
            int maxLevel;

            currentMaxLevelName = null;
            previousMaxLevelName = null;
            maxLevel = 0;
            parentEntry = null;
            paFactorStatsFactorPeriodData = new PAFactorStatsFactorPeriodData();

            Map<String, PAFactorStatsFactorPeriodData> parentMap = Maps.newHashMap();

            for (PAFactorStatsFactorDTO dto : pair.getValue()) {
                PAFactorStatsFactorPeriodData entry;

                LevelInfo levelInfo = null;
                try {
                    levelInfo = processLevelInfo(dto);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                currentMaxLevelName = levelInfo.currentMaxLevelName;
                previousMaxLevelName = levelInfo.previousMaxLevelName;
                maxLevel = levelInfo.maxLevel;

                // The first row of each date group becomes that date's top entry, so each group
                // must begin with its root row.
                if (parentEntry == null) {

                    parentEntry = createEntryFromDTO(dto);

                    parentEntry.setEntryName(currentMaxLevelName);

                    paFactorStatsFactorPeriodData.addChild(parentEntry);

                    parentMap.put(maxLevel + currentMaxLevelName, parentEntry);

                    continue;
                }

                entry = createEntryFromDTO(dto);

                entry.setEntryName(currentMaxLevelName);

                // Parent lookup by depth minus one and the previous level's name, scoped to this
                // date's parentMap only.
                PAFactorStatsFactorPeriodData levelParent = parentMap.get((maxLevel - 1) + previousMaxLevelName);
                levelParent.addChild(entry);

                parentMap.put(maxLevel + currentMaxLevelName, entry);
            }

            // Every date group holds at least one row, so its first row always produces the top
            // entry stored for that date.
            PAFactorStatsFactorPeriodData result = null;
            if (paFactorStatsFactorPeriodData.getChildren() != null && paFactorStatsFactorPeriodData.getChildren().size() > 0) {
                result = (PAFactorStatsFactorPeriodData) paFactorStatsFactorPeriodData.getChildren().get(0);
            }

            paFactorStatsFactor.getDataMap().put(pair.getKey(), result);
        }

        return paFactorStatsFactor;
    }

    /**
     * Copies the period date and the four measures; the name and children are set by
     * buildFactorStatsFactorModel.
     */
    private static PAFactorStatsFactorPeriodData createEntryFromDTO(PAFactorStatsFactorDTO dto) {
        PAFactorStatsFactorPeriodData entry = new PAFactorStatsFactorPeriodData();
        entry.setPeriodDate(dto.getPeriodDate());
        entry.setContribution(dto.getContribution());
        entry.setCumContribution(dto.getCumContribution());
        entry.setRisk(dto.getRisk());
        entry.setExposure(dto.getExposure());
        return entry;
    }

    /**
     * Copies the six grouping measures; the entry name and tree links are set by
     * buildGroupingResultsFactorModel.
     */
    private static PAGroupingResultsFactor createEntryFromDTO(PAGroupingResultsFactorDTO dto) {
        PAGroupingResultsFactor entry = new PAGroupingResultsFactor();
        entry.setContribution(dto.getContribution());
        entry.setAvgWtdExp(dto.getAvgWtdExp());
        entry.setHitRate(dto.getHitRate());
        entry.setInformationRatio(dto.getInformationRatio());
        entry.setRisk(dto.getRisk());
        entry.setTStat(dto.getTStat());
        return entry;
    }

    /**
     * Copies weights, returns, contributions, the ten classification node names, the ten
     * allocation effects, the selection, interaction and total effects, and the begin and end
     * weights.
     */
    private static PAGroupingResultsReturn createEntryFromDTO(PAGroupingResultsReturnDTO dto) {
        PAGroupingResultsReturn entry = new PAGroupingResultsReturn();
        entry.setPortfolioWeight(dto.getPortfolioWeight());
        entry.setPortfolioReturn(dto.getPortfolioReturn());
        entry.setPortfolioContrib(dto.getPortfolioContrib());
        entry.setBenchmarkWeight(dto.getBenchmarkWeight());
        entry.setBenchmarkReturn(dto.getBenchmarkReturn());
        entry.setBenchmarkContrib(dto.getBenchmarkContrib());
        entry.setActiveWeight(dto.getActiveWeight());
        entry.setClassificationNode1Name(dto.getClassificationNode1Name());
        entry.setClassificationNode2Name(dto.getClassificationNode2Name());
        entry.setClassificationNode3Name(dto.getClassificationNode3Name());
        entry.setClassificationNode4Name(dto.getClassificationNode4Name());
        entry.setClassificationNode5Name(dto.getClassificationNode5Name());
        entry.setClassificationNode6Name(dto.getClassificationNode6Name());
        entry.setClassificationNode7Name(dto.getClassificationNode7Name());
        entry.setClassificationNode8Name(dto.getClassificationNode8Name());
        entry.setClassificationNode9Name(dto.getClassificationNode9Name());
        entry.setClassificationNode10Name(dto.getClassificationNode10Name());
        entry.setAllocationEffect1(dto.getAllocationEffect1());
        entry.setAllocationEffect2(dto.getAllocationEffect2());
        entry.setAllocationEffect3(dto.getAllocationEffect3());
        entry.setAllocationEffect4(dto.getAllocationEffect4());
        entry.setAllocationEffect5(dto.getAllocationEffect5());
        entry.setAllocationEffect6(dto.getAllocationEffect6());
        entry.setAllocationEffect7(dto.getAllocationEffect7());
        entry.setAllocationEffect8(dto.getAllocationEffect8());
        entry.setAllocationEffect9(dto.getAllocationEffect9());
        entry.setAllocationEffect10(dto.getAllocationEffect10());
        entry.setSelectionEffect(dto.getSelectionEffect());
        entry.setInteractionEffect(dto.getInteractionEffect());
        entry.setTotalEffect(dto.getTotalEffect());
        entry.setBeginWeight(dto.getBeginWeight());
        entry.setEndWeight(dto.getEndWeight());
        return entry;
    }

    /**
     * Copies the four decomposition measures; the name and position in the tree come from
     * buildPortResultsDecompFactorModel.
     */
    private static PAPortResultsDecompFactor createEntryFromDTO(PAPortResultsDecompFactorDTO dto) {
        PAPortResultsDecompFactor entry = new PAPortResultsDecompFactor();
        entry.setDecompositionReturn(dto.getDecompositionReturn());
        entry.setInformationRatio(dto.getInformationRatio());
        entry.setRisk(dto.getRisk());
        entry.setTStat(dto.getTStat());

        return entry;
    }

    /**
     * Builds PAClassifLinkedInfoReturn model object from PAClassifLinkedInfoReturnDTO list.
     * 
     * @param dtos PAClassifLinkedInfoReturnDTO list
     * @return a PAClassifLinkedInfoReturn model object
     */
    public static PAClassifLinkedInfoReturn buildClassifLinkedInfoReturnModel(List<PAClassifLinkedInfoReturnDTO> dtos) {
        // Same depth-1 rule as the decomposition rebuilder: each level-1 row starts a top-level
        // entry, deeper rows attach to the entry one level up, and only the first top-level entry
        // is returned.
        String currentMaxLevelName = null;
        String previousMaxLevelName = null;
        PAClassifLinkedInfoReturn parentEntry = null;
        int maxLevel = 0;
        PAClassifLinkedInfoReturn paClassifLinkedInfoReturn = new PAClassifLinkedInfoReturn();
        Map<String, PAClassifLinkedInfoReturn> parentMap = Maps.newHashMap();

        for (PAClassifLinkedInfoReturnDTO dto : dtos) {
            PAClassifLinkedInfoReturn entry;

            LevelInfo levelInfo = null;
            try {
                levelInfo = processLevelInfo(dto);
            } catch (Exception e) {
                e.printStackTrace();
            }

            currentMaxLevelName = levelInfo.currentMaxLevelName;
            previousMaxLevelName = levelInfo.previousMaxLevelName;
            maxLevel = levelInfo.maxLevel;

            // Any row of depth 1 starts a new top-level entry under the container, so several such
            // rows produce several top entries.
            if (1 == maxLevel) {
                parentEntry = createEntryFromDTO(dto);

                parentEntry.setEntryName(currentMaxLevelName);

                paClassifLinkedInfoReturn.addChild(parentEntry);

                parentMap.put(maxLevel + currentMaxLevelName, parentEntry);

                continue;
            }

            entry = createEntryFromDTO(dto);

            entry.setEntryName(currentMaxLevelName);

            // The key is the depth minus one plus the previous level's name; a parent that has not
            // appeared earlier in the list leaves levelParent null.
            PAClassifLinkedInfoReturn levelParent = parentMap.get((maxLevel - 1) + previousMaxLevelName);
            levelParent.addChild(entry);

            parentMap.put(maxLevel + currentMaxLevelName, entry);
        }

        PAClassifLinkedInfoReturn result = null;
        // An empty list, or one with no level-1 row that could seed the tree, gives null.
        if (paClassifLinkedInfoReturn.getChildren() != null && paClassifLinkedInfoReturn.getChildren().size() > 0) {
            result = (PAClassifLinkedInfoReturn) paClassifLinkedInfoReturn.getChildren().get(0);
        }

        return result;
    }

    /**
     * Copies the description, average weights, returns, the ten classification node names, the ten
     * allocation effects and the selection, interaction and total effects.
     */
    private static PAClassifLinkedInfoReturn createEntryFromDTO(PAClassifLinkedInfoReturnDTO dto) {
        PAClassifLinkedInfoReturn paClassifLinkedInfoReturnEntry = new PAClassifLinkedInfoReturn();

        paClassifLinkedInfoReturnEntry.setDescription(dto.getDescription());
        paClassifLinkedInfoReturnEntry.setPortfolioAvgWeight(dto.getPortfolioAvgWeight());
        paClassifLinkedInfoReturnEntry.setBenchmarkAvgWeight(dto.getBenchmarkAvgWeight());
        paClassifLinkedInfoReturnEntry.setActiveAvgWeight(dto.getActiveAvgWeight());
        paClassifLinkedInfoReturnEntry.setPortfolioReturn(dto.getPortfolioReturn());
        paClassifLinkedInfoReturnEntry.setBenchmarkReturn(dto.getBenchmarkReturn());
        paClassifLinkedInfoReturnEntry.setClassificationNode1Name(dto.getClassificationNode1Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode2Name(dto.getClassificationNode2Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode3Name(dto.getClassificationNode3Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode4Name(dto.getClassificationNode4Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode5Name(dto.getClassificationNode5Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode6Name(dto.getClassificationNode6Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode7Name(dto.getClassificationNode7Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode8Name(dto.getClassificationNode8Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode9Name(dto.getClassificationNode9Name());
        paClassifLinkedInfoReturnEntry.setClassificationNode10Name(dto.getClassificationNode10Name());
        paClassifLinkedInfoReturnEntry.setAllocationEffect1(dto.getAllocationEffect1());
        paClassifLinkedInfoReturnEntry.setAllocationEffect2(dto.getAllocationEffect2());
        paClassifLinkedInfoReturnEntry.setAllocationEffect3(dto.getAllocationEffect3());
        paClassifLinkedInfoReturnEntry.setAllocationEffect4(dto.getAllocationEffect4());
        paClassifLinkedInfoReturnEntry.setAllocationEffect5(dto.getAllocationEffect5());
        paClassifLinkedInfoReturnEntry.setAllocationEffect6(dto.getAllocationEffect6());
        paClassifLinkedInfoReturnEntry.setAllocationEffect7(dto.getAllocationEffect7());
        paClassifLinkedInfoReturnEntry.setAllocationEffect8(dto.getAllocationEffect8());
        paClassifLinkedInfoReturnEntry.setAllocationEffect9(dto.getAllocationEffect9());
        paClassifLinkedInfoReturnEntry.setAllocationEffect10(dto.getAllocationEffect10());
        paClassifLinkedInfoReturnEntry.setSelectionEffect(dto.getSelectionEffect());
        paClassifLinkedInfoReturnEntry.setInteractionEffect(dto.getInteractionEffect());
        paClassifLinkedInfoReturnEntry.setTotalEffect(dto.getTotalEffect());

        return paClassifLinkedInfoReturnEntry;
    }

    /**
     * Builds PASubperiodResultsFactorPeriodDTO model list from a PASubperiodResultsFactor model object.
     * 
     * @param reportDataId
     * @param paSubperiodResultsFactor model object
     * @return a list of PASubperiodResultsFactorPeriodDTO
     */
    public static List<PASubperiodResultsFactorPeriodDTO> buildSubperiodResultsFactorDtos(int reportDataId,
        PASubperiodResultsFactor paSubperiodResultsFactor) {

        // One DTO per data row in list order, each carrying reportDataId; a null model throws
        // NullPointerException at getData.
        List<PASubperiodResultsFactorPeriodDTO> paSubperiodResultsFactorDtos = new ArrayList<PASubperiodResultsFactorPeriodDTO>();

        for (PASubperiodResultsFactorPeriodData data : paSubperiodResultsFactor.getData()) {
            PASubperiodResultsFactorPeriodDTO dto = new PASubperiodResultsFactorPeriodDTO();
            dto.setReportDataId(reportDataId);
            dto.setTotalReturn(data.getTotalReturn());
            dto.setPeriodDate(data.getPeriodDate());
            dto.setTotalReturn(data.getTotalReturn());
            dto.setCumTotalReturn(data.getCumTotalReturn());
            dto.setBenchmarkReturn(data.getBenchmarkReturn());
            dto.setCumBenchmarkReturn(data.getCumBenchmarkReturn());
            dto.setActiveReturn(data.getActiveReturn());
            dto.setCumActiveReturn(data.getCumActiveReturn());
            dto.setActiveRisk(data.getActiveRisk());
            dto.setCumActiveRisk(data.getCumActiveRisk());
            dto.setFactorContrib(data.getFactorContrib());
            dto.setCumFactorContrib(data.getCumFactorContrib());
            dto.setFactorRisk(data.getFactorRisk());
            dto.setCumFactorRisk(data.getCumFactorRisk());
            dto.setSpecificReturnContrib(data.getSpecificReturnContrib());
            dto.setCumSpecificReturnContrib(data.getCumSpecificReturnContrib());
            dto.setSpecificRisk(data.getSpecificRisk());
            dto.setCumSpecificRisk(data.getCumSpecificRisk());
            dto.setMarketTiming(data.getMarketTiming());
            dto.setCumMarketTiming(data.getCumMarketTiming());
            dto.setSpecificReturn(data.getSpecificReturn());
            dto.setCumSpecificReturn(data.getCumSpecificReturn());
            dto.setTradingEffectContrib(data.getTradingEffectContrib());
            dto.setCumTradingEffectContrib(data.getCumTradingEffectContrib());

            paSubperiodResultsFactorDtos.add(dto);
        }

        return paSubperiodResultsFactorDtos;
    }

    /**
     * Builds a PAPortfolioResultsDTO from a PAPortfolioResults model object.
     * 
     * @param reportDataId
     * @param paPortfolioResults model object
     * @return a PAPortfolioResultsDTO object
     */
    public static PAPortfolioResultsDTO buildPortfolioResultsDto(int reportDataId, PAPortfolioResults paPortfolioResults) {
        // Copies the core return, risk, asset count and contribution figures plus trading effect;
        // the outperform, underperform and relative contribution columns are not set by this
        // builder.
        PAPortfolioResultsDTO dto = new PAPortfolioResultsDTO();
        dto.setReportDataId(reportDataId);
        dto.setPortfolioReturn(paPortfolioResults.getPortfolioReturn());
        dto.setPortfolioRisk(paPortfolioResults.getPortfolioRisk());
        dto.setPortfolioBeginNumAssets(paPortfolioResults.getPortfolioBeginNumAssets());
        dto.setPortfolioEndNumAssets(paPortfolioResults.getPortfolioEndNumAssets());
        dto.setBenchmarkReturn(paPortfolioResults.getBenchmarkReturn());
        dto.setBenchmarkRisk(paPortfolioResults.getBenchmarkRisk());
        dto.setBenchmarkBeginNumAssets(paPortfolioResults.getBenchmarkBeginNumAssets());
        dto.setBenchmarkEndNumAssets(paPortfolioResults.getBenchmarkEndNumAssets());
        dto.setActiveReturn(paPortfolioResults.getActiveReturn());
        dto.setActiveRisk(paPortfolioResults.getActiveRisk());
        dto.setActiveInformationRatio(paPortfolioResults.getActiveInformationRatio());
        dto.setActiveTStat(paPortfolioResults.getActiveTStat());
        dto.setActiveBeginNumAssets(paPortfolioResults.getActiveBeginNumAssets());
        dto.setActiveEndNumAssets(paPortfolioResults.getActiveEndNumAssets());
        dto.setOverwtContribReturn(paPortfolioResults.getOverwtContribReturn());
        dto.setOverwtContribRisk(paPortfolioResults.getOverwtContribRisk());
        dto.setOverwtContribIR(paPortfolioResults.getOverwtContribIR());
        dto.setOverwtContribTStat(paPortfolioResults.getOverwtContribTStat());
        dto.setUnderwtContribReturn(paPortfolioResults.getUnderwtContribReturn());
        dto.setUnderwtContribRisk(paPortfolioResults.getUnderwtContribRisk());
        dto.setUnderwtContribIR(paPortfolioResults.getUnderwtContribIR());
        dto.setUnderwtContribTStat(paPortfolioResults.getUnderwtContribTStat());
        dto.setFactorContribution(paPortfolioResults.getFactorContribution());
        dto.setSpecificReturnContribution(paPortfolioResults.getSpecificReturnContribution());
        dto.setRiskFreeRate(paPortfolioResults.getRiskFreeRate());
        dto.setTradingEffect(paPortfolioResults.getTradingEffect());

        return dto;
    }

    /**
     * Builds a PAPortfolioResultsDTO from a PAPortfolioSummaryReturns model object.
     * 
     * @param reportDataId
     * @param paPortfolioSummaryReturns model object
     * @return a PAPortfolioResultsDTO object
     */
    public static PAPortfolioResultsDTO buildPortfolioSummaryReturnsDto(int reportDataId,
        PAPortfolioSummaryReturns paPortfolioSummaryReturns) {
        // Unlike buildPortfolioResultsDto and buildPortfolioSummaryFactorDto, this one also copies
        // the outperform, underperform and positive and negative relative contribution counts and
        // average weights.
        PAPortfolioResultsDTO dto = new PAPortfolioResultsDTO();
        dto.setReportDataId(reportDataId);
        dto.setTradingEffect(paPortfolioSummaryReturns.getTradingEffect());
        dto.setPortfolioReturn(paPortfolioSummaryReturns.getPortfolioReturn());
        dto.setPortfolioRisk(paPortfolioSummaryReturns.getPortfolioRisk());
        dto.setPortfolioBeginNumAssets(paPortfolioSummaryReturns.getPortfolioBeginNumAssets());
        dto.setPortfolioEndNumAssets(paPortfolioSummaryReturns.getPortfolioEndNumAssets());
        dto.setBenchmarkReturn(paPortfolioSummaryReturns.getBenchmarkReturn());
        dto.setBenchmarkRisk(paPortfolioSummaryReturns.getBenchmarkRisk());
        dto.setBenchmarkBeginNumAssets(paPortfolioSummaryReturns.getBenchmarkBeginNumAssets());
        dto.setBenchmarkEndNumAssets(paPortfolioSummaryReturns.getBenchmarkEndNumAssets());
        dto.setActiveReturn(paPortfolioSummaryReturns.getActiveReturn());
        dto.setActiveRisk(paPortfolioSummaryReturns.getActiveRisk());
        dto.setActiveInformationRatio(paPortfolioSummaryReturns.getActiveInformationRatio());
        dto.setActiveTStat(paPortfolioSummaryReturns.getActiveTStat());
        dto.setActiveBeginNumAssets(paPortfolioSummaryReturns.getActiveBeginNumAssets());
        dto.setActiveEndNumAssets(paPortfolioSummaryReturns.getActiveEndNumAssets());
        dto.setOverwtContribReturn(paPortfolioSummaryReturns.getOverwtContribReturn());
        dto.setOverwtContribRisk(paPortfolioSummaryReturns.getOverwtContribRisk());
        dto.setOverwtContribIR(paPortfolioSummaryReturns.getOverwtContribIR());
        dto.setOverwtContribTStat(paPortfolioSummaryReturns.getOverwtContribTStat());
        dto.setUnderwtContribReturn(paPortfolioSummaryReturns.getUnderwtContribReturn());
        dto.setUnderwtContribRisk(paPortfolioSummaryReturns.getUnderwtContribRisk());
        dto.setUnderwtContribIR(paPortfolioSummaryReturns.getUnderwtContribIR());
        dto.setUnderwtContribTStat(paPortfolioSummaryReturns.getUnderwtContribTStat());
        dto.setFactorContribution(paPortfolioSummaryReturns.getFactorContribution());
        dto.setSpecificReturnContribution(paPortfolioSummaryReturns.getSpecificReturnContribution());
        dto.setRiskFreeRate(paPortfolioSummaryReturns.getRiskFreeRate());
        dto.setOutperformNumAssets(paPortfolioSummaryReturns.getOutperformNumAssets());
        dto.setOutperformAvgPorWeight(paPortfolioSummaryReturns.getOutperformAvgPorWeight());
        dto.setUnderperformNumAssets(paPortfolioSummaryReturns.getUnderperformNumAssets());
        dto.setUnderperformAvgPorWeight(paPortfolioSummaryReturns.getUnderperformAvgPorWeight());
        dto.setPosRelContribNumAssets(paPortfolioSummaryReturns.getPosRelContribNumAssets());
        dto.setPosRelContribAvgPorWeight(paPortfolioSummaryReturns.getPosRelContribAvgPorWeight());
        dto.setNegRelContribNumAssets(paPortfolioSummaryReturns.getNegRelContribNumAssets());
        dto.setNegRelContribAvgPorWeight(paPortfolioSummaryReturns.getNegRelContribAvgPorWeight());

        return dto;
    }

    /**
     * Builds a PAPortfolioResultsDTO from a PAPortfolioSummaryFactor model object.
     * 
     * @param reportDataId
     * @param paPortfolioSummaryFactor model object
     * @return a PAPortfolioResultsDTO object
     */
    public static PAPortfolioResultsDTO buildPortfolioSummaryFactorDto(int reportDataId,
        PAPortfolioSummaryFactor paPortfolioSummaryFactor) {
        // Copies the same core set as buildPortfolioResultsDto, ending with trading effect.
        PAPortfolioResultsDTO dto = new PAPortfolioResultsDTO();
        dto.setReportDataId(reportDataId);
        dto.setPortfolioReturn(paPortfolioSummaryFactor.getPortfolioReturn());
        dto.setPortfolioRisk(paPortfolioSummaryFactor.getPortfolioRisk());
        dto.setPortfolioBeginNumAssets(paPortfolioSummaryFactor.getPortfolioBeginNumAssets());
        dto.setPortfolioEndNumAssets(paPortfolioSummaryFactor.getPortfolioEndNumAssets());
        dto.setBenchmarkReturn(paPortfolioSummaryFactor.getBenchmarkReturn());
        dto.setBenchmarkRisk(paPortfolioSummaryFactor.getBenchmarkRisk());
        dto.setBenchmarkBeginNumAssets(paPortfolioSummaryFactor.getBenchmarkBeginNumAssets());
        dto.setBenchmarkEndNumAssets(paPortfolioSummaryFactor.getBenchmarkEndNumAssets());
        dto.setActiveReturn(paPortfolioSummaryFactor.getActiveReturn());
        dto.setActiveRisk(paPortfolioSummaryFactor.getActiveRisk());
        dto.setActiveInformationRatio(paPortfolioSummaryFactor.getActiveInformationRatio());
        dto.setActiveTStat(paPortfolioSummaryFactor.getActiveTStat());
        dto.setActiveBeginNumAssets(paPortfolioSummaryFactor.getActiveBeginNumAssets());
        dto.setActiveEndNumAssets(paPortfolioSummaryFactor.getActiveEndNumAssets());
        dto.setOverwtContribReturn(paPortfolioSummaryFactor.getOverwtContribReturn());
        dto.setOverwtContribRisk(paPortfolioSummaryFactor.getOverwtContribRisk());
        dto.setOverwtContribIR(paPortfolioSummaryFactor.getOverwtContribIR());
        dto.setOverwtContribTStat(paPortfolioSummaryFactor.getOverwtContribTStat());
        dto.setUnderwtContribReturn(paPortfolioSummaryFactor.getUnderwtContribReturn());
        dto.setUnderwtContribRisk(paPortfolioSummaryFactor.getUnderwtContribRisk());
        dto.setUnderwtContribIR(paPortfolioSummaryFactor.getUnderwtContribIR());
        dto.setUnderwtContribTStat(paPortfolioSummaryFactor.getUnderwtContribTStat());
        dto.setFactorContribution(paPortfolioSummaryFactor.getFactorContribution());
        dto.setSpecificReturnContribution(paPortfolioSummaryFactor.getSpecificReturnContribution());
        dto.setRiskFreeRate(paPortfolioSummaryFactor.getRiskFreeRate());
        dto.setTradingEffect(paPortfolioSummaryFactor.getTradingEffect());

        return dto;
    }

    /**
     * Result of processLevelInfo: the deepest non-null level name, the name one level above it,
     * and that depth, which is 0 when no level is set.
     */
    private static class LevelInfo {
        String currentMaxLevelName;
        String previousMaxLevelName;
        int maxLevel;

        public LevelInfo(String currentMaxLevelName, String previousMaxLevelName, int maxLevel) {
            this.currentMaxLevelName = currentMaxLevelName;

            this.previousMaxLevelName = previousMaxLevelName;

            this.maxLevel = maxLevel;
        }
    }

    /**
     * Reads getLevel1..getLevel10 by reflection and keeps the last non-null one. [Total, Europe,
     * France, rest null] gives (France, Europe, 3); [Total, null, Sub] gives (Sub, null, 3); all
     * null gives (null, null, 0). Each DTO class needs public no-argument getLevel1 to getLevel10.
     */
    private static <V> LevelInfo processLevelInfo(V dto) throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
        String currentMaxLevelName = null;
        String previousMaxLevelName = null;

        int maxLevel = 0;

        for (int j = 1; j <= 10; j++) {
            Method levelGetter = dto.getClass().getMethod("getLevel" + String.valueOf(j));
            String levelName = (String) levelGetter.invoke(dto);

            Method previousLevelGetter = null;
            String previousLevelName = null;

            if (j > 1) {
                // The name one level up is read on each step, so it is paired with the same j that
                // sets maxLevel; a gap just above the deepest level leaves it null.
                previousLevelGetter = dto.getClass().getMethod("getLevel" + String.valueOf(j - 1));
                previousLevelName = (String) previousLevelGetter.invoke(dto);
            }

            if (levelName != null) {
                currentMaxLevelName = levelName;
                previousMaxLevelName = previousLevelName;
                maxLevel = j;
            }
        }

        return new LevelInfo(currentMaxLevelName, previousMaxLevelName, maxLevel);
    }

    /**
     * Follows getParentEntry until it returns null and keeps the last non-null node: for C under B
     * under A it returns A. A node without a parent returns itself, and a null input returns null.
     */
    private static ReportTenLevelsModelEntry getRootEntry(ReportTenLevelsModelEntry inputEntry) {
        ReportTenLevelsModelEntry rootEntry = inputEntry;
        ReportTenLevelsModelEntry entry = rootEntry;
        while (rootEntry != null) {
            entry = rootEntry;
            rootEntry = rootEntry.getParentEntry();
        }

        return entry;
    }

    public static RAAssetDetails buildAssetDetailsModel(List<RAAssetDetailsDTO> dtos,
        List<RAAssetDetailsFactorExposureDTO> exposureDtos, RAFactorsDAO reportFactorsDao, RAFactorTypeDAO reportFactorTypeDao)
        throws SQLException {
        // Rebuilds asset details with their factor exposure maps. No assets gives null rather than
        // an empty model. Otherwise it checks that exposures split evenly across assets and
        // resolves factor names and types with two DAO reads, then attaches to each asset every
        // exposure row bearing its asset details id.
        if (dtos.isEmpty()) {
            return null;
        }

        int numberOfAssets = dtos.size();

        // Integer division, checked below: 3 assets and 12 exposure rows give 4 factors each,
        // while 13 rows also give 4 and 4 × 3 = 12 ≠ 13 fails with IllegalArgumentException.
        int numberOfFactorsForEachAsset = exposureDtos.size() / numberOfAssets;
        Preconditions.checkArgument(numberOfFactorsForEachAsset * numberOfAssets == exposureDtos.size(),
            "assets should have same factors");

        Set<Integer> factorIds = Sets.newTreeSet();

        // Stops once as many distinct ids as factors per asset are collected, so the first
        // exposure rows must already contain every factor in use; a factor first appearing later
        // is not looked up and drops out of every asset's map.
        for (RAAssetDetailsFactorExposureDTO expDto : exposureDtos) {
            factorIds.add(expDto.getFactorId());
            if (factorIds.size() == numberOfFactorsForEachAsset) break;
        }

        Map<Integer, String> factorsIdMap = Maps.newHashMap();
        // One batch call resolves all collected factor ids; this list is reused below both for
        // names and for matching exposure rows.
        List<RAFactorsDTO> raFactorsDTOList = reportFactorsDao.findByFactorIdsBatch(factorIds);
        for (RAFactorsDTO dto : raFactorsDTOList) {
            factorsIdMap.put(dto.getFactorId(), dto.getName());
        }

        Set<Integer> factorTypeIds = Sets.newTreeSet();
        for (RAFactorsDTO dto : raFactorsDTOList) {
            factorTypeIds.add(dto.getFactorTypeId());
        }

        List<RAFactorTypeDTO> allFactorTypes = reportFactorTypeDao.findAll();

        Map<Integer, RAFactorType> factorTypeIdMap = Maps.newHashMap();

        // Matches each referenced type id against the full type list and stops at the first hit; a
        // type id missing from the list gets no entry, and its factors end up with a null type.
        for (Integer i : factorTypeIds) {
            for (RAFactorTypeDTO dto : allFactorTypes) {
                if (i.equals(dto.getFactorTypeId())) {
                    factorTypeIdMap.put(i, RAFactorType.fromName(dto.getName()));
                    break;
                }
            }
        }

        RAAssetDetails raAssetDetails = new RAAssetDetails();

        // Attached to the model before it is filled, so every row added below is visible through
        // the model.
        List<RAAssetDetailsData> data = Lists.newLinkedList();

        raAssetDetails.setData(data);

        for (RAAssetDetailsDTO dto : dtos) {
            RAAssetDetailsData value = new RAAssetDetailsData();
            value.setTeltavoId(dto.getTeltavoId());
            value.setSymbol(dto.getSymbol());
            value.setDescription(dto.getDescription());
            value.setIsBenchmark(dto.getIsBenchmark());
            value.setIsComposite(dto.getIsComposite());
            value.setAlpha(dto.getAlpha());
            value.setBeta(dto.getBeta());
            value.setPrice(dto.getPrice());
            value.setShares(dto.getShares());
            value.setAdjustedShares(dto.getAdjustedShares());
            value.setLongShares(dto.getLongShares());
            value.setAdjustedLongShares(dto.getAdjustedLongShares());
            value.setShortShares(dto.getShortShares());
            value.setAdjustedShortShares(dto.getAdjustedShortShares());
            value.setLongValueCurr(dto.getLongValueCurr());
            value.setShortValueCurr(dto.getShortValueCurr());
            value.setNetValueCurr(dto.getNetValueCurr());
            value.setActiveValueCurr(dto.getActiveValueCurr());
            value.setBenchmarkValueCurr(dto.getBenchmarkValueCurr());
            value.setNetWeight(dto.getNetWeight());
            value.setLongWeight(dto.getLongWeight());
            value.setShortWeight(dto.getShortWeight());
            value.setActiveWeight(dto.getActiveWeight());
            value.setBenchmarkWeight(dto.getBenchmarkWeight());
            value.setMctr(dto.getMctr());
            value.setMcar(dto.getMcar());
            value.setPctOfRisk(dto.getPctOfRisk());
            value.setPctOfActiveRisk(dto.getPctOfActiveRisk());
            value.setAdjustedPctOfRisk(dto.getAdjustedPctOfRisk());
            value.setAdjustedPctOfActiveRisk(dto.getAdjustedPctOfActiveRisk());
            value.setImpliedAlpha(dto.getImpliedAlpha());
            value.setPredictedBeta(dto.getPredictedBeta());
            value.setAlphaFactorExposure(dto.getAlphaFactorExposure());
            value.setNetNameCount(dto.getNetNameCount());
            value.setLongNameCount(dto.getLongNameCount());
            value.setShortNameCount(dto.getShortNameCount());
            value.setNetExposureCurr(dto.getNetExposureCurr());
            value.setNetExposurePct(dto.getNetExposurePct());
            value.setActiveExposureCurr(dto.getActiveExposureCurr());
            value.setActiveExposurePct(dto.getActiveExposurePct());
            value.setBenchmarkExposureCurr(dto.getBenchmarkExposureCurr());
            value.setBenchmarkExposurePct(dto.getBenchmarkExposurePct());
            value.setLongExposureCurr(dto.getLongExposureCurr());
            value.setLongExposurePct(dto.getLongExposurePct());
            value.setShortExposureCurr(dto.getShortExposureCurr());
            value.setShortExposurePct(dto.getShortExposurePct());
            value.setIndustry(dto.getIndustry());
            value.setSector(dto.getSector());
            value.setCountry(dto.getCountry());
            value.setCurrency(dto.getCurrency());
            value.setTotalRiskPct(dto.getTotalRiskPct());
            value.setSpecificRiskPct(dto.getSpecificRiskPct());
            value.setMcfr(dto.getMcfr());
            value.setMcafr(dto.getMcafr());
            value.setPctOfFactorRisk(dto.getPctOfFactorRisk());
            value.setPctOfActiveFactorRisk(dto.getPctOfActiveFactorRisk());
            value.setMcsr(dto.getMcsr());
            value.setMcasr(dto.getMcasr());
            value.setPctOfSpecificRisk(dto.getPctOfSpecificRisk());
            value.setPctOfActiveSpecificRisk(dto.getPctOfActiveSpecificRisk());

            Map<String, Pair<RAFactors, Double>> factorValueMap = Maps.newHashMap();
            value.setFactorValueMap(factorValueMap);

            // For each asset, every exposure row and every factor is scanned, so the work grows as
            // assets × exposures × factors. Rows are matched by asset details id with
            // Objects.equals, which treats two null ids as equal.
            for (RAAssetDetailsFactorExposureDTO expDto : exposureDtos) {
                if (Objects.equals(expDto.getAssetDetailsId(), dto.getAssetDetailsId())) {
                    for (RAFactorsDTO raFactorsDTO : raFactorsDTOList) {
                        if (Objects.equals(expDto.getFactorId(), raFactorsDTO.getFactorId())) {
                            Integer factorId = expDto.getFactorId();

                            RAFactors raFactors = new RAFactors();

                            raFactors.setFactorType(factorTypeIdMap.get(raFactorsDTO.getFactorTypeId()));
                            raFactors.setName(raFactorsDTO.getName());
                            // Keyed by factor name, so two factors with the same name on one asset
                            // leave only the last one scanned; the pair holds the named, typed
                            // factor and its exposure value.
                            factorValueMap.put(factorsIdMap.get(factorId), new Pair<RAFactors, Double>(raFactors, expDto.getExposure()));
                        }
                    }

                }
            }

            data.add(value);
        }

        return raAssetDetails;
    }
}
