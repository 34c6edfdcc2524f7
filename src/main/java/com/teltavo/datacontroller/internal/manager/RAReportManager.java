package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.RAAssetDetailsDAO;
import com.teltavo.dataaccess.dao.RAAssetDetailsFactorExposureDAO;
import com.teltavo.dataaccess.dao.RAFactorTimeSeriesDAO;
import com.teltavo.dataaccess.dao.RAFactorTypeDAO;
import com.teltavo.dataaccess.dao.RAFactorTypeTimeSeriesDAO;
import com.teltavo.dataaccess.dao.RAFactorsDAO;
import com.teltavo.dataaccess.dao.RARiskDecompositionDAO;
import com.teltavo.dataaccess.dao.RASummaryDAO;
import com.teltavo.dataaccess.dao.RATimeSeriesDAO;
import com.teltavo.dataaccess.dao.ReportParametersDAO;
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
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.util.ReportManagerUtil;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.report.RAAssetDetails;
import com.teltavo.model.report.RAAssetDetailsData;
import com.teltavo.model.report.RAFactorTimeSeries;
import com.teltavo.model.report.RAFactorTimeSeriesPeriodData;
import com.teltavo.model.report.RAFactorTypeTimeSeries;
import com.teltavo.model.report.RAFactorTypeTimeSeriesPeriodData;
import com.teltavo.model.report.RAFactors;
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.RARiskDecomposition;
import com.teltavo.model.report.RASummary;
import com.teltavo.model.report.RATimeSeries;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.utils.Pair;
import com.google.common.base.Preconditions;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Manager class for RA report data
 */
public final class RAReportManager extends AbstractDataManagerUnencryptedTxTemplate<RAReportData> {

    private static final Logger LOG = Logger.getLogger(RAReportManager.class);

    private final ReportParametersDAO reportParameterDao;
    private final RASummaryDAO reportSummaryDao;
    private final RATimeSeriesDAO reportTimeSeriesDao;
    private final RAFactorTimeSeriesDAO reportFactorTimeSeriesDao;
    private final RAFactorsDAO reportFactorsDao;
    private final RAFactorTypeTimeSeriesDAO reportFactorTypeTimeSeriesDao;
    private final RAFactorTypeDAO reportFactorTypeDao;
    private final RARiskDecompositionDAO riskDecompositionDao;
    private final RAAssetDetailsDAO reportAssetDetailsDao;
    private final RAAssetDetailsFactorExposureDAO reportAssetDetailsFactorExposureDao;

    /** reportId is needed to keep reported DataId after save is called */
    private int reportId;

    /**
     * The constructor is private, so instances are created only by the Guice injector.
     */
    @Inject
    private RAReportManager(SqlMapClientProvider provider, ReportParametersDAO reportInfoDao, RASummaryDAO reportDao, RATimeSeriesDAO reportTimeSeriesDao,
            RAFactorTimeSeriesDAO reportFactorTimeSeriesDao, RAFactorsDAO reportFactorsDao, RAFactorTypeTimeSeriesDAO reportFactorTypeTimeSeriesDao,
            RAFactorTypeDAO reportFactorTypeDao, RARiskDecompositionDAO riskDecompositionDao, RAAssetDetailsDAO reportAssetDetailsDao,
            RAAssetDetailsFactorExposureDAO reportAssetDetailsFactorExposureDao) {
        super(provider);

        this.reportParameterDao = reportInfoDao;
        this.reportSummaryDao = reportDao;
        this.reportTimeSeriesDao = reportTimeSeriesDao;
        this.reportFactorTimeSeriesDao = reportFactorTimeSeriesDao;
        this.reportFactorsDao = reportFactorsDao;
        this.riskDecompositionDao = riskDecompositionDao;
        this.reportFactorTypeTimeSeriesDao = reportFactorTypeTimeSeriesDao;
        this.reportFactorTypeDao = reportFactorTypeDao;
        this.reportAssetDetailsDao = reportAssetDetailsDao;
        this.reportAssetDetailsFactorExposureDao = reportAssetDetailsFactorExposureDao;
    }

    /**
     * This is a no-op, because every read here goes straight to the DAOs.
     */
    public void clearCaches() {
        // nothing is cached at RAReportManager
    }

    /**
     * Given a report data Id, find the report data
     * 
     * @param reportId
     * @return
     */
    public RAReportData find(int reportId) {
        // Returns null in two cases: when no parameters row exists for the id, and when any
        // SQLException occurs while reading. Callers cannot tell these two cases apart.
        RAReportData report = null;

        try {
            ReportParametersDTO dto = reportParameterDao.find(reportId);
            if (dto == null) {
                return null;
            }

            report = new RAReportData();

            report.setReportId(reportId);
            report.setReportDateTime(dto.getReportDateTime());
            report.setParameters(buildRaReportParametersModel(dto));

            RASummaryDTO raSummaryDTO = reportSummaryDao.find(reportId);
            // The summary is optional, so a report without a summary row still loads, with its
            // summary left unset.
            if (raSummaryDTO != null) {
                report.setRaSummary(buildSummaryModel(raSummaryDTO));
            }

            report.setRaTimeSeries(buildTimeSeriesModel(reportTimeSeriesDao.find(reportId)));

            report.setRaFactorTimeSeries(buildFactorTimeSeriesModel(reportFactorTimeSeriesDao.find(reportId), reportTimeSeriesDao, reportFactorsDao,
                    reportFactorTypeDao));

            // new factorTypeTimeSeries
            report.setRaFactorTypeTimeSeries(buildFactorTypeTimeSeriesModel(reportFactorTypeTimeSeriesDao.find(reportId), reportTimeSeriesDao.find(reportId),
                    reportFactorTypeDao));

            report.setRaRiskDecomposition(buildRiskDecompositionModel(riskDecompositionDao.find(reportId)));
            report.setRaAssetDetails(buildAssetDetailsModel(reportAssetDetailsDao.find(reportId), reportAssetDetailsFactorExposureDao.find(reportId),
                    reportFactorsDao, reportFactorTypeDao));

        } catch (SQLException e) {
            // The chained exception's message is added to the log because the top-level
            // SQLException message may not include it.
            String nextExceptionMsg = "";
            if (e.getNextException() != null) {
                nextExceptionMsg = e.getNextException().getMessage();
            }
            LOG.error("Error retreiving Report data\n" + nextExceptionMsg, e);
            report = null;
        }
        return report;
    }

    /**
     * Takes {@link ReportParameters} as cache key and return the matching {@link RAReportData}
     * */
    public RAReportData getRaReport(ReportParameters parameters) {
        // Returns null when no report matches and also when the lookup failed, because getReportId
        // reports both the same way.
        Integer reportId = getReportId(parameters);
        if (reportId != null) {
            return find(reportId);
        }
        return null;
    }

    /**
     * Takes {@link ReportParameters} as cache key and return the reportId of the matching {@link ReportParametersDTO}
     * */
    public Integer getReportId(ReportParameters parameters) {
        // A SQLException is logged and turned into null, which is the same result as finding no
        // matching report.
        ReportParametersDTO dto = buildRaReportParameters(parameters);

        try {
            return reportParameterDao.findIdByParameters(dto);
        } catch (SQLException e) {
            String nextExceptionMsg = "";
            if (e.getNextException() != null) {
                nextExceptionMsg = e.getNextException().getMessage();
            }
            LOG.error("Error looking up report\n" + nextExceptionMsg, e);
            return null;
        }
    }

    /**
     * {@inheritDoc} <br>
     * {@link RAReportManager#getReportId()} should be called to get reportId after save completes
     */
    @Override
    protected void executeSave(RAReportData reportData, String username, boolean activeTransaction) {

        ReportParameters rptParm = reportData.getParameters();
        // Throws NullPointerException before anything is written when the parameters are missing.
        Preconditions.checkNotNull(rptParm, "ReportParameters cannot be null");

        try {
            // 1. save report parameter DTO
            ReportParametersDTO reportDto = new ReportParametersDTO();
            buildReportDtoFromParameters(reportDto, rptParm);
            // The parameters row is saved first because its generated reportDataId is the key that
            // every other table written here uses.
            reportDto = reportParameterDao.save(reportDto);
            // The id is stored right after the parameters row is created, so getReportId() still
            // returns it even if a later step throws. Every child row below is stamped with this
            // same generated id.
            setReportId(reportDto.getReportDataId());

            // 2. save summary data
            if (reportData.getRaSummary() != null) {
                RASummaryDTO summaryDto = buildSummaryDto(reportData.getRaSummary());
                summaryDto.setReportDataId(reportDto.getReportDataId()); // setting reportDataId
                reportSummaryDao.save(summaryDto);
            }

            // 2.5 pre-check
            Map<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> factorTimeSeriesMap = null;
            Multimap<String, RAFactorsDTO> factorNamesMap = null;
            Set<String> factorTypes = null;
            Map<String, Integer> factorTypesMap = null;

            Map<String, Integer> factorNamesAndTypeIdMap = null;
            // This is filled from every factor type row on each save. It is reused later to
            // resolve the factor type ids for the asset details.
            Map<String, Integer> factorTypeNameAndTypeIdMap = Maps.newHashMap();

            // map factor type name to factor type ID
            List<RAFactorTypeDTO> factorTypeDtos = reportFactorTypeDao.findAll();
            for (RAFactorTypeDTO dto : factorTypeDtos) {
                factorTypeNameAndTypeIdMap.put(dto.getName(), dto.getFactorTypeId());
            }

            // Pre-check: validate INPUT of saving factor data
            if (reportData.getRaFactorTimeSeries() != null) {
                // get of factor data map that contains set of factor data per day
                factorTimeSeriesMap = reportData.getRaFactorTimeSeries().getFactorDataMap();
                factorNamesAndTypeIdMap = Maps.newHashMap();

                // for the first date, find factor and factor type id association
                // generate factorNamesAndTypeIdMap, used to populate DTO
                if (!factorTimeSeriesMap.isEmpty()) {
                    // The first day is whichever key the map's iterator yields first, so the
                    // factor names and type ids gathered here depend on the map's iteration order.
                    // That set of names becomes the reference every other day is checked against.
                    LocalDate firstDay = factorTimeSeriesMap.keySet().iterator().next();
                    for (Map.Entry<String, RAFactorTimeSeriesPeriodData> entry : factorTimeSeriesMap.get(firstDay).entrySet()) {
                        String factorName = entry.getKey();
                        String factorTypeName = entry.getValue().getFactorType().getName();
                        Integer factorTypeId = factorTypeNameAndTypeIdMap.get(factorTypeName);
                        factorNamesAndTypeIdMap.put(factorName, factorTypeId);
                    }
                    factorNamesMap = populateFactorNamesMap(factorNamesAndTypeIdMap, reportFactorsDao);
                }

                for (Map.Entry<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> e : factorTimeSeriesMap.entrySet()) {
                    LocalDate date = e.getKey();

                    for (Map.Entry<String, RAFactorTimeSeriesPeriodData> dataEntry : e.getValue().entrySet()) {
                        String factorName = dataEntry.getKey();
                        RAFactorTimeSeriesPeriodData data = dataEntry.getValue();

                        Preconditions.checkArgument(factorNamesAndTypeIdMap.containsKey(factorName), "factor name (" + factorName
                                + " cannot be found from previous days");

                        RAFactorTypeDTO dto = reportFactorTypeDao.findByName(data.getFactorType().getName());
                        // Every factor on every day must already appear on the first day, and its
                        // type must resolve to the same id found there. A factor present only on
                        // later days throws IllegalArgumentException, but a factor missing on
                        // later days is accepted. Each entry here also runs one findByName query,
                        // so the cost grows with days times factors.
                        Preconditions.checkArgument(factorNamesAndTypeIdMap.get(factorName) == dto.getFactorTypeId(), " different factor type is found for factor name ("
                                + factorName + ") on " + date.toString());
                    }
                }
            }

            // pre-ckeck: (potentially, for factor type time series data, we will need to required all days should have one most factor type entry)
            Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> factorTypePeriodMap = null;
            if (reportData.getRaFactorTypeTimeSeries() != null) {
                factorTypePeriodMap = reportData.getRaFactorTypeTimeSeries().getFactorTypePeriodMap();

                // Only the factor types listed on the first day are collected, so factorTypesMap
                // holds ids only for those names. A type that appears only on a later day gets a
                // null id when the DTO is built below.
                factorTypes = getFactorTypes(factorTypePeriodMap);
                factorTypesMap = populateFactorTypesMap(factorTypes, reportFactorTypeDao);
            }

            // 3. save time series data
            List<RATimeSeriesPeriodDTO> timeSeriesDTOList = buildTimeSeriesDto(reportDto.getReportDataId(), reportData.getRaTimeSeries());
            // The DTOs returned by saveBatch are used rather than the input list because they
            // carry the generated period ids. Each factor and factor-type row below copies one of
            // those ids, so this insert must come before steps 4 and later.
            List<RATimeSeriesPeriodDTO> timeSeriesDtos = reportTimeSeriesDao.saveBatch(timeSeriesDTOList);
            timeSeriesDTOList = null;

            // 4. save factor time series data with the generated dataId
            // new DTOs for factor data and factor type data
            List<RAFactorTimeSeriesPeriodDTO> factorTimeSeriesDtos = Lists.newArrayList();
            List<RAFactorTypeTimeSeriesDTO> factorTypeTimeSeriesDtos = Lists.newArrayList();

            // The saved time-series periods decide which dates get factor and factor-type rows.
            // Factor data for a date with no period is never written. Every period date must be a
            // key of factorTimeSeriesMap, and also of factorTypePeriodMap when that map is set,
            // because the value fetched for the date is iterated directly.
            if (timeSeriesDtos != null) { // the size of timeSeries restricts following two List<Map>
                for (RATimeSeriesPeriodDTO dto : timeSeriesDtos) {
                    // OUTPUT: populate factor data DTO
                    if (factorTimeSeriesMap != null) { // bcz factor time series data is present
                        Map<String, RAFactorTimeSeriesPeriodData> map = factorTimeSeriesMap.get(dto.getPeriodDate());
                        // loop given factorData per day
                        for (Map.Entry<String, RAFactorTimeSeriesPeriodData> entry : map.entrySet()) {
                            String factorName = entry.getKey();
                            RAFactorTimeSeriesPeriodData data = entry.getValue();

                            RAFactorTimeSeriesPeriodDTO raFactorTimeSeriesPeriodDTO = buildFactorTimeSeriesDtoFromData(data, factorNamesAndTypeIdMap);
                            raFactorTimeSeriesPeriodDTO.setReportDataId(dto.getReportDataId());
                            raFactorTimeSeriesPeriodDTO.setPeriodId(dto.getPeriodId());

                            // look up factor Id
                            if (factorNamesMap != null) { // bcz factor name map is present
                                Integer factorId = ReportManagerUtil.getFactorIdFromDB(factorName, factorNamesMap, factorNamesAndTypeIdMap);
                                raFactorTimeSeriesPeriodDTO.setFactorId(factorId);
                            }
                            factorTimeSeriesDtos.add(raFactorTimeSeriesPeriodDTO);
                        }
                    }

                    // OUTPUT: populate factor type data DTO
                    if (factorTypePeriodMap != null) { // two map will also contain data per day (period) but contains different semantic data)
                        // for each factor type, one factor is used
                        List<RAFactorTypeTimeSeriesPeriodData> factorTypeList = factorTypePeriodMap.get(dto.getPeriodDate());
                        for (RAFactorTypeTimeSeriesPeriodData data : factorTypeList) {
                            RAFactorTypeTimeSeriesDTO raFactorTypeTimeSeriesDto = buildFactorTypeTimeSeriesDtoFromData(data);
                            raFactorTypeTimeSeriesDto.setReportDataId(dto.getReportDataId());
                            raFactorTypeTimeSeriesDto.setPeriodId(dto.getPeriodId());
                            // factorTypesMap is always set whenever factorTypePeriodMap is,
                            // because both are assigned in the same pre-check block.
                            raFactorTypeTimeSeriesDto.setFactorTypeId(factorTypesMap.get(data.getFactorType().getName()));
                            factorTypeTimeSeriesDtos.add(raFactorTypeTimeSeriesDto);
                        }
                    }
                }
            }
            // bulk insert DTOs
            reportFactorTimeSeriesDao.saveBatch(factorTimeSeriesDtos);
            factorTimeSeriesDtos = null; // for GC
            reportFactorTypeTimeSeriesDao.saveBatch(factorTypeTimeSeriesDtos);
            factorTypeTimeSeriesDtos = null; // for GC

            // 5. save risk decomposition data
            List<RARiskDecompositionDTO> riskDecompositionDtos = buildRiskDecompositionDtos(reportDto.getReportDataId(), reportData.getRaRiskDecomposition());
            riskDecompositionDao.saveBatch(riskDecompositionDtos);
            riskDecompositionDtos = null;

            // 6. save asset details data
            if (reportData.getRaAssetDetails() != null) {
                Map<String, Integer> assetDetailsFactorMap = Maps.newHashMap();
                List<RAAssetDetailsData> raAssetDetailsData = reportData.getRaAssetDetails().getData();
                // Only the first asset's factorValueMap defines which factor names and type ids
                // the exposures are resolved against. The data list must not be empty, since
                // get(0) on an empty list throws IndexOutOfBoundsException.
                Map<String, Pair<RAFactors, Double>> raAssetDetails = raAssetDetailsData.get(0).getFactorValueMap();

                for (Map.Entry<String, Pair<RAFactors, Double>> entry : raAssetDetails.entrySet()) {
                    String factorName = entry.getKey();
                    String factorTypeName = entry.getValue().getFirst().getFactorType().getName();
                    Integer factorTypeId = factorTypeNameAndTypeIdMap.get(factorTypeName);
                    assetDetailsFactorMap.put(factorName, factorTypeId);
                }
                // This reassigns factorNamesMap for the asset details only. The factor time-series
                // DTOs built above have already used the earlier value.
                factorNamesMap = populateFactorNamesMap(assetDetailsFactorMap, reportFactorsDao);

                List<RAAssetDetailsDTO> raAssetDetailsDtos = buildAssetDetailsDtos(reportDto.getReportDataId(), reportData.getRaAssetDetails());

                // bulk insert: important step bulk insert DTOs for RAAssetDetails and generate reference ID
                raAssetDetailsDtos = reportAssetDetailsDao.saveBatch(raAssetDetailsDtos);

                // Insert asset factor exposure data
                List<RAAssetDetailsFactorExposureDTO> raAssetDetailsFactorExposureDtos = buildAssetDetailsFactorExposureDtos(reportDto.getReportDataId(),
                        raAssetDetailsDtos, factorNamesMap, reportData.getRaAssetDetails(), assetDetailsFactorMap);
                // bulk insert: insert factor exposure per asset detail
                reportAssetDetailsFactorExposureDao.saveBatch(raAssetDetailsFactorExposureDtos);
                raAssetDetailsFactorExposureDtos = null; // for GC
                raAssetDetailsDtos = null; // for GC
            }
        } catch (SQLException e) {
            String nextExceptionMsg = "";
            if (e.getNextException() != null) {
                nextExceptionMsg = e.getNextException().getMessage();
            }
            LOG.error("Error saving Report data\n" + nextExceptionMsg, e);
            throw new DataException("Error saving Report data", e);
        }
    }

    /**
     * Given a set of {@link ReportParameters}, delete the matching {@link ReportParametersDTO}
     * 
     * @param parameters
     */
    public void deleteRAReportData(ReportParameters parameters) {
        try {
            // The id lookup runs inside this try, so the catch below covers both the lookup and
            // the delete. Parameters that match no report are ignored without error.
            Integer reportId = reportParameterDao.findIdByParameters(buildRaReportParameters(parameters));
            if (reportId != null) {
                reportParameterDao.delete(reportId);
            }
        } catch (SQLException e) {
            String nextExceptionMsg = "";
            if (e.getNextException() != null) {
                nextExceptionMsg = e.getNextException().getMessage();
            }
            LOG.error("Error deleting Report data by parameters\n" + nextExceptionMsg, e);
            throw new DataException("Error deleting Report data by parameters", e);
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected void executeSaveSet(Set<? extends RAReportData> objects, String username, boolean activeTransaction) {
        // Each report is saved in turn with the same transaction flag. Because executeSave
        // overwrites reportId, afterwards getReportId() returns only the id of the last report in
        // the set's iteration order.
        for (RAReportData reportData : objects) {
            executeSave(reportData, username, activeTransaction);
        }
    }

    /**
     * Collects the factor type names from whichever day the map's iterator returns first. An empty
     * map gives an empty set, and later days are never looked at.
     */
    private Set<String> getFactorTypes(Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> factorTypePeriodMap) {
        Set<String> factorTypes = Sets.newHashSet();
        if (factorTypePeriodMap.isEmpty()) {
            return factorTypes;
        }
        List<RAFactorTypeTimeSeriesPeriodData> factorTypePeriods = factorTypePeriodMap.get(factorTypePeriodMap.keySet().iterator().next());
        for (RAFactorTypeTimeSeriesPeriodData factorTypePeriod : factorTypePeriods) {
            factorTypes.add(factorTypePeriod.getFactorType().getName());
        }
        return factorTypes;
    }

    /**
     * @return {@link #reportId}
     */

    public int getReportId() {
        return reportId;
    }

    /**
     * @param reportId
     *            {@link #reportId}
     */
    public void setReportId(int reportId) {
        this.reportId = reportId;
    }

    /**
     * @param dto
     * @return
     */
    protected ReportParameters buildRaReportParametersModel(ReportParametersDTO dto) {
        return ReportManagerUtil.buildReportParametersModel(dto);
    }

    /**
     * Build {@link ReportParametersDTO} from {@link ReportParameters}
     * 
     * @param parameters
     * @return
     */
    protected ReportParametersDTO buildRaReportParameters(ReportParameters parameters) {
        return ReportManagerUtil.buildReportParameters(parameters);
    }

    /**
     * Fills the DTO passed in instead of returning a new one. executeSave then saves that DTO and
     * uses the id returned.
     */
    protected void buildReportDtoFromParameters(ReportParametersDTO reportDto, ReportParameters rptParm) {
        ReportManagerUtil.buildReportDtoFromParameters(reportDto, rptParm);
    }

    /**
     * Fetch a list of factor DTO based on a map of factor and factor type ids and build internal structure of factor Name map for later factor Id look up. type
     * 
     * @param factorMap
     *            that map factor name to factor type id, e.g. RVOL_FCTR to 006
     * @param reportFactorsDao
     *            factor DAO, used for database query
     * @returns map (in fact, Guava Multimap, factor names list can contain duplicates) that contain list of similar factor name, type ID and factor DTO
     * @throws SQLException
     */
    protected Multimap<String, RAFactorsDTO> populateFactorNamesMap(Map<String, Integer> factorMap, RAFactorsDAO reportFactorsDao) throws SQLException {
        return ReportManagerUtil.populateFactorNamesMap(factorMap, reportFactorsDao);
    }

    /**
     * create a factor type map for looking up required factor type ID using its type name <br>
     * This is helper method used in {@link RAReportManager#executeSave(RAReportData, String, boolean)} to generate factor type ID list for building factor type
     * time series data list
     * 
     * @param factorTypes factor types list that is extracted from a given {@code RAReportData}
     * @return Map factor type name and factor type ID e.g. {CHNG varian risk REGN_RISK, 006}
     * @throws SQLException
     */
    protected Map<String, Integer> populateFactorTypesMap(Set<String> factorTypes, RAFactorTypeDAO reportFactorTypeDao) throws SQLException {
        return ReportManagerUtil.populateFactorTypesMap(factorTypes, reportFactorTypeDao);
    }

    /**
     * Used to populate factor time series data and get factor type ID.
     * 
     * @param data
     * @param raFactorTimeSeriesMap
     * @return
     */
    protected RAFactorTimeSeriesPeriodDTO buildFactorTimeSeriesDtoFromData(RAFactorTimeSeriesPeriodData data, Map<String, Integer> raFactorTimeSeriesMap) {
        return ReportManagerUtil.buildFactorTimeSeriesDtoFromData(data, raFactorTimeSeriesMap);
    }

    protected RAFactorTypeTimeSeriesDTO buildFactorTypeTimeSeriesDtoFromData(RAFactorTypeTimeSeriesPeriodData data) {
        return ReportManagerUtil.buildFactorTypeTimeSeriesDtoFromData(data);
    }

    /**
     * Build {@link RASummaryDTO} from {@link RASummary}
     * 
     * @param summary
     * @return
     */
    protected RASummaryDTO buildSummaryDto(RASummary summary) {
        return ReportManagerUtil.buildSummaryDto(summary);
    }

    /**
     * Build {@link List}&lt;{@link RARiskDecompositionDTO}&gt; from {@link RARiskDecomposition}
     * 
     * @param riskDecomposition
     * @return
     */
    protected List<RARiskDecompositionDTO> buildRiskDecompositionDtos(Integer reportDataId, RARiskDecomposition riskDecomposition) {
        return ReportManagerUtil.buildRiskDecompositionDtos(reportDataId, riskDecomposition);
    }

    /**
     * Build {@link List}&lt;{@link RAAssetDetailsDTO}&gt; from {@link RAAssetDetails}
     * 
     * @param reportDataId
     * @param raAssetDetails
     * @return
     */
    protected List<RAAssetDetailsDTO> buildAssetDetailsDtos(int reportDataId, RAAssetDetails raAssetDetails) {
        return ReportManagerUtil.buildAssetDetailsDtos(reportDataId, raAssetDetails);
    }

    /**
     * Build {@link List}&lt;{@link RAAssetDetailsFactorExposureDTO}&gt; from {@link RAAssetDetails}
     * 
     * @param reportDataId
     * @param raAssetDetailsDtos
     *            newly saved asset details that has been geneated a reportAssetId
     * @param factorNamesMap
     * @param raAssetDetails
     * @param factorNamesAndTypeIdMap
     * @return
     */
    protected List<RAAssetDetailsFactorExposureDTO> buildAssetDetailsFactorExposureDtos(int reportDataId, List<RAAssetDetailsDTO> raAssetDetailsDtos,
            Multimap<String, RAFactorsDTO> factorNamesMap, RAAssetDetails raAssetDetails, Map<String, Integer> factorNamesAndTypeIdMap) {
        return ReportManagerUtil.buildAssetDetailsFactorExposureDtos(reportDataId, raAssetDetailsDtos, factorNamesMap, raAssetDetails, factorNamesAndTypeIdMap);
    }

    /**
     * Build {@link List}&lt;{@link RATimeSeriesPeriodDTO}&gt; from {@link RATimeSeries}
     * 
     * @param reportDataId
     * @param timeSeries
     * @return
     */
    protected List<RATimeSeriesPeriodDTO> buildTimeSeriesDto(int reportDataId, RATimeSeries timeSeries) {
        return ReportManagerUtil.buildTimeSeriesDto(reportDataId, timeSeries);
    }

    /**
     * Given a set of {@link ReportParameters}, find the matching reportParameters excluding dates and return a {@link List} of {@link ReportParameters}
     * 
     * @param parameters
     * @return
     */
    public List<ReportParameters> getReportParametersExcludingDates(ReportParameters parameters) {
        // On a SQLException the error is logged and an empty list, or the entries converted so
        // far, is returned instead of throwing.
        ReportParametersDTO dto = buildRaReportParameters(parameters);
        List<ReportParameters> results = Lists.newArrayList();
        try {
            List<ReportParametersDTO> resultDtos = reportParameterDao.findByParametersExcludingDates(dto);
            for (ReportParametersDTO rp : resultDtos) {
                results.add(ReportManagerUtil.buildReportParametersModel(rp));
            }
        } catch (SQLException e) {
            String nextExceptionMsg = "";
            if (e.getNextException() != null) {
                nextExceptionMsg = e.getNextException().getMessage();
            }
            LOG.error("Error looking up report parameters\n" + nextExceptionMsg, e);
        }
        return results;
    }

    protected RASummary buildSummaryModel(RASummaryDTO dto) {
        return ReportManagerUtil.buildSummaryModel(dto);
    }

    /**
     * generate report model for time series
     * 
     * @param timeSeriesDTO
     * @return time series model
     */
    protected RATimeSeries buildTimeSeriesModel(List<RATimeSeriesPeriodDTO> timeSeriesDTO) {
        return ReportManagerUtil.buildTimeSeriesModel(timeSeriesDTO);
    }

    /**
     * Used to associate factor Id with factor name.
     * 
     * @param raFactorTimeSeriesPeriodDTO
     * @param reportTimeSeriesDao
     * @param reportFactorsDao
     * @param reportFactorsTypeDao
     * @return
     * @throws SQLException
     */
    protected RAFactorTimeSeries buildFactorTimeSeriesModel(List<RAFactorTimeSeriesPeriodDTO> raFactorTimeSeriesPeriodDTO, RATimeSeriesDAO reportTimeSeriesDao,
            RAFactorsDAO reportFactorsDao, RAFactorTypeDAO reportFactorsTypeDao) throws SQLException {
        return ReportManagerUtil.buildFactorTimeSeriesModel(raFactorTimeSeriesPeriodDTO, reportTimeSeriesDao, reportFactorsDao, reportFactorsTypeDao);
    }

    /**
     * Used to associate factor Id with factor type name.
     * 
     * @param raFactorTypeTimeSeriesDtoList
     * @param raTimeSeriesDtoList
     * @param reportFactorsDao
     * @return
     * @throws SQLException
     */
    protected RAFactorTypeTimeSeries buildFactorTypeTimeSeriesModel(List<RAFactorTypeTimeSeriesDTO> raFactorTypeTimeSeriesDtoList,
            List<RATimeSeriesPeriodDTO> raTimeSeriesDtoList, RAFactorTypeDAO reportFactorsDao) throws SQLException {
        return ReportManagerUtil.buildFactorTypeTimeSeriesModel(raFactorTypeTimeSeriesDtoList, raTimeSeriesDtoList, reportFactorsDao);
    }

    /**
     * Build {@link RARiskDecomposition} from {@link List}&lt;{@link RARiskDecompositionDTO}&gt;
     * 
     * @param dtos
     * @return
     */
    protected RARiskDecomposition buildRiskDecompositionModel(List<RARiskDecompositionDTO> dtos) {
        return ReportManagerUtil.buildRiskDecompositionModel(dtos);
    }

    /**
     * Build {@link RAAssetDetails} from {@link List}&lt;{@link RAAssetDetailsDTO}&gt;
     * 
     * NOTE: this method will also handle containing factor info
     * 
     * @param dtos
     * @param exposureDtos
     * @param reportFactorsDao
     * @param reportFactorTypeDao
     * @return
     */
    protected RAAssetDetails buildAssetDetailsModel(List<RAAssetDetailsDTO> dtos, List<RAAssetDetailsFactorExposureDTO> exposureDtos, RAFactorsDAO reportFactorsDao,
            RAFactorTypeDAO reportFactorTypeDao) {
        // A SQLException here is printed and turns into null. find() then still returns the
        // report, just without asset details, instead of failing.
        try {
            return ReportManagerUtil.buildAssetDetailsModel(dtos, exposureDtos, reportFactorsDao, reportFactorTypeDao);
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        }
    }

}
