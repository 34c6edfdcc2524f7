/*
 * Loads, saves and deletes performance analysis reports by converting between report model objects
 * and DTOs through ReportManagerUtil and a separate DAO for each report section. A save goes
 * through the inherited executeSave hook, which first stores the parameters row to get a new
 * report data id and then writes each section that is present under that id. find reverses this:
 * it reads the parameters row and then every section by id. Both directions use whether a risk
 * model name is set to choose between the returns summary and the factor summary with its
 * decomposition. Reports can also be located or deleted by matching parameters, and the id from
 * the latest save is kept in a mutable field on the instance.
 */
package com.teltavo.datacontroller.internal.manager;

import com.teltavo.dataaccess.dao.PAAssetContributionFactorDAO;
import com.teltavo.dataaccess.dao.PAAssetDetailsReturnDAO;
import com.teltavo.dataaccess.dao.PAClassifLinkedInfoReturnDAO;
import com.teltavo.dataaccess.dao.PAFactorStatsFactorDAO;
import com.teltavo.dataaccess.dao.PAGroupingResultsFactorDAO;
import com.teltavo.dataaccess.dao.PAGroupingResultsReturnDAO;
import com.teltavo.dataaccess.dao.PAPortResultsDecompFactorDAO;
import com.teltavo.dataaccess.dao.PAPortfolioResultsDAO;
import com.teltavo.dataaccess.dao.PASubperiodResultsFactorDAO;
import com.teltavo.dataaccess.dao.PASubperiodResultsReturnDAO;
import com.teltavo.dataaccess.dao.ReportParametersDAO;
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
import com.teltavo.dataaccess.dto.ReportParametersDTO;
import com.teltavo.datacontroller.exception.DataException;
import com.teltavo.datacontroller.internal.util.ReportManagerUtil;
import com.teltavo.db.commons.mybatis.provider.SqlMapClientProvider;
import com.teltavo.model.report.PAAssetContributionFactor;
import com.teltavo.model.report.PAAssetDetailsReturn;
import com.teltavo.model.report.PAClassifLinkedInfoReturn;
import com.teltavo.model.report.PAFactorStatsFactor;
import com.teltavo.model.report.PAGroupingResultsFactor;
import com.teltavo.model.report.PAGroupingResultsReturn;
import com.teltavo.model.report.PAPortResultsDecompFactor;
import com.teltavo.model.report.PAPortfolioResults;
import com.teltavo.model.report.PAPortfolioSummaryFactor;
import com.teltavo.model.report.PAPortfolioSummaryReturns;
import com.teltavo.model.report.PAReportData;
import com.teltavo.model.report.PASubperiodResultsFactor;
import com.teltavo.model.report.PASubperiodResultsReturn;
import com.teltavo.model.report.ReportParameters;
import com.google.common.base.Preconditions;
import com.google.inject.Inject;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * This is the performance analysis report manager.
 * <p>
 * For each save request, a new report id will be created.
 */
public final class PAReportManager extends AbstractDataManagerUnencryptedTxTemplate<PAReportData>
{

  private static final Logger LOG = Logger.getLogger(PAReportManager.class);

  /**
   * Holds the report data id produced by the most recent executeSave on this instance. It stays 0
   * until a save has run and is overwritten by every later save; find and the lookups never read
   * it.
   */
  private int reportId;

  private final ReportParametersDAO reportInfoDao;
  private final PAAssetContributionFactorDAO paAssetContributionFactorDao;
  private final PAAssetDetailsReturnDAO paAssetDetailsReturnDao;
  private final PAClassifLinkedInfoReturnDAO paClassifLinkedInfoReturnDao;
  private final PAFactorStatsFactorDAO paFactorStatsFactorDao;
  private final PAGroupingResultsFactorDAO paGroupingResultsFactorDao;
  private final PAGroupingResultsReturnDAO paGroupingResultsReturnDao;
  private final PAPortResultsDecompFactorDAO paPortResultsDecompFactorDao;
  private final PAPortfolioResultsDAO paPortfolioResultsDao;
  private final PASubperiodResultsFactorDAO paSubperiodResultsFactorDao;
  private final PASubperiodResultsReturnDAO paSubperiodResultsReturnDao;


  /**
   * Guice supplies each dependency by type, so the parameter order, which differs from the field
   * order for the two grouping DAOs, does not decide which DAO goes into which field.
   */
  @Inject
  private PAReportManager(SqlMapClientProvider provider,
      ReportParametersDAO reportInfoDao,
      PAAssetContributionFactorDAO paAssetContributionFactorDao,
      PAAssetDetailsReturnDAO paAssetDetailsReturnDao,
      PAClassifLinkedInfoReturnDAO paClassifLinkedInfoReturnDao,
      PAFactorStatsFactorDAO paFactorStatsFactorDao,
      PAGroupingResultsReturnDAO paGroupingResultsReturnDao,
      PAGroupingResultsFactorDAO paGroupingResultsFactorDao,
      PAPortResultsDecompFactorDAO paPortResultsDecompFactorDao,
      PAPortfolioResultsDAO paPortfolioResultsDao,
      PASubperiodResultsFactorDAO paSubperiodResultsFactorDao,
      PASubperiodResultsReturnDAO paSubperiodResultsReturnDao)
  {
    // Passes the SQL map provider to the base transaction template that this class extends.
    super(provider);

    this.reportInfoDao = reportInfoDao;
    this.paAssetDetailsReturnDao = paAssetDetailsReturnDao;
    this.paAssetContributionFactorDao = paAssetContributionFactorDao;
    this.paClassifLinkedInfoReturnDao = paClassifLinkedInfoReturnDao;
    this.paFactorStatsFactorDao = paFactorStatsFactorDao;
    this.paGroupingResultsReturnDao = paGroupingResultsReturnDao;
    this.paGroupingResultsFactorDao = paGroupingResultsFactorDao;
    this.paPortResultsDecompFactorDao = paPortResultsDecompFactorDao;
    this.paPortfolioResultsDao = paPortfolioResultsDao;
    this.paSubperiodResultsFactorDao = paSubperiodResultsFactorDao;
    this.paSubperiodResultsReturnDao = paSubperiodResultsReturnDao;
  }

  /**
   * No field of this class caches anything, so there is nothing to clear.
   */
  public void clearCaches()
  {}

  /**
   * Builds a full report for the id. It returns null when no parameters row exists or when any
   * read throws SQLException, so callers see the same null for "not found" and "failed".
   */
  public PAReportData find(int reportId)
  {

    PAReportData report = null;

    try
    {
      // get report parameters
      ReportParametersDTO dto = reportInfoDao.find(reportId);
      // A missing parameters row ends the lookup before any section DAO is queried.
      if (dto == null)
      {
        return null;
      }

      // create result
      report = new PAReportData();
      report.setReportId(reportId);
      // The report timestamp is taken from the parameters row, not from any section.
      report.setReportDateTime(dto.getReportDateTime());

      // set parameters
      report.setParameters(buildPaReportParametersModel(dto));

      // set various report info
      report.setPaAssetContributionFactor(buildAssetContributionFactorModel(paAssetContributionFactorDao.find(reportId)));
      // Each section DAO's result list goes straight to its ReportManagerUtil builder, so that
      // builder decides what an empty list becomes.
      report.setPaAssetDetailsReturn(buildAssetDetailsReturnModel(paAssetDetailsReturnDao.find(reportId)));
      report.setPaClassifLinkedInfoReturn(buildClassifLinkedInfoReturnModel(paClassifLinkedInfoReturnDao.find(reportId)));
      report.setPaFactorStatsFactor(buildFactorStatsFactorModel(paFactorStatsFactorDao.find(reportId)));
      report.setPaGroupingResultsFactor(buildGroupingResultsFactorModel(paGroupingResultsFactorDao.find(reportId)));
      report.setPaGroupingResultsReturn(buildGroupingResultsReturnModel(paGroupingResultsReturnDao.find(reportId)));

      // build portfolio summary
      if (report.getParameters().getRiskModelName() == null)
      {
        // Without a risk model name, the portfolio results row is read as a returns summary. The
        // check depends on the parameters model built above being non-null; a NullPointerException
        // would not be caught by the SQLException handler.
        PAPortfolioResultsDTO returnsDTO = paPortfolioResultsDao.find(reportId);

        // When no portfolio results row exists, the summary stays unset on the report.
        if (returnsDTO != null)
        {
          report.setPaPortfolioSummaryReturns(buildPortfolioSummaryReturnsModel(returnsDTO));
        }
      }
      else
      {
        // This is the same DAO call as in the returns branch; only the risk model name decides
        // whether the row becomes a factor summary.
        PAPortfolioResultsDTO factorDTO = paPortfolioResultsDao.find(reportId);

        if (factorDTO != null)
        {
          report.setPaPortfolioSummaryFactor(buildPortfolioSummaryFactorModel(factorDTO));

          // The decomposition is read only when a factor summary row exists, and it is attached to
          // that summary rather than to the report itself.
          PAPortResultsDecompFactor portResultsDecompFactor = buildPortResultsDecompFactorModel(paPortResultsDecompFactorDao.find(reportId));
          report.getPaPortfolioSummaryFactor().setPortResultsDecompFactor(portResultsDecompFactor);
        }
      }

      // Both subperiod sections are loaded whatever the risk model setting is.
      report.setPaSubperiodResultsFactor(buildSubperiodResultsFactorModel(paSubperiodResultsFactorDao.find(reportId)));
      report.setPaSubperiodResultsReturn(buildSubperiodResultsReturnModel(paSubperiodResultsReturnDao.find(reportId)));
    }
    catch (SQLException e)
    {
      // With JDBC batch failures the useful cause is often in the chained next exception, so its
      // message is added to the log text; it is an empty string when there is no chain.
      String nextExceptionMsg = e.getNextException() != null ? e.getNextException().getMessage() : "";
      LOG.error("Error retreiving Report data\n" + nextExceptionMsg, e);
      // Drops the partly built report so a failed read returns null instead of an incomplete
      // report.
      report = null;
    }

    return report;
  }

  /*Get PA Report By Parameters*/
  public PAReportData getPaReport(ReportParameters parameters)
  {
    // A null id means either no matching report or a failed lookup; both lead to null here.
    Integer reportId = getReportId(parameters);
    if (reportId != null)
    {
      return find(reportId);
    }
    return null;
  }

  /**
   * Look up candidate reports with matching parameters
   *
   * @param parameters report parameters to match
   * @return report id for an existing report with matching parameters, otherwise null
   */
  public Integer getReportId(ReportParameters parameters)
  {
    Integer reportId = null;
    // The conversion runs outside the try, so any exception it throws reaches the caller instead
    // of being logged.
    ReportParametersDTO dto = buildPaReportParameters(parameters);

    try
    {
      // Returns null when no stored parameters row matches the DTO.
      reportId = reportInfoDao.findIdByParameters(dto);
    }
    catch (SQLException e)
    {
      String nextExceptionMsg = e.getNextException() != null ? e.getNextException().getMessage() : "";
      // The error is logged and swallowed, so the method returns null and callers cannot tell a
      // failed lookup from no match.
      LOG.error("Error looking up report\n" + nextExceptionMsg, e);

    }

    return reportId;
  }

  /**
   * The parameters row is written first because its generated id is the key for every section row
   * that follows. Sections are written in a fixed order, and the first SQLException stops the
   * save. The username and activeTransaction arguments are not used here.
   */
  @Override
  protected void executeSave(PAReportData reportData, String username,
      boolean activeTransaction)
  {
    ReportParameters rptParm = reportData.getParameters();

    // Fails with NullPointerException before anything is written to the database.
    Preconditions.checkNotNull(rptParm, "ReportParameters cannot be null");

    try
    {

      // save report parameters and remember the new report id
      ReportParametersDTO reportDto = new ReportParametersDTO();
      buildReportDtoFromParameters(reportDto, rptParm);
      // The returned DTO replaces the local one because the generated report data id is read from
      // it for every later section.
      reportDto = reportInfoDao.save(reportDto);
      // Records the new id so the caller can read it through getReportId() after the save.
      setReportId(reportDto.getReportDataId());

      // This section and the other sections that check getData are skipped when either the wrapper
      // or its data is null.
      if (reportData.getPaAssetContributionFactor() != null &&
          reportData.getPaAssetContributionFactor().getData() != null)
      {
        List<PAAssetContributionFactorDTO> paAssetContributionFactorDtos = buildAssetContributionFactorDtos(reportDto.getReportDataId(),
            reportData.getPaAssetContributionFactor());

        paAssetContributionFactorDao.saveBatch(paAssetContributionFactorDtos);
        paAssetContributionFactorDtos = null;
      }

      if (reportData.getPaSubperiodResultsFactor() != null &&
          reportData.getPaSubperiodResultsFactor().getData() != null)
      {
        List<PASubperiodResultsFactorPeriodDTO> paSubperiodResultsFactorDtos = buildSubperiodResultsFactorDtos(reportDto.getReportDataId(),
            reportData.getPaSubperiodResultsFactor());

        paSubperiodResultsFactorDao.saveBatch(paSubperiodResultsFactorDtos);
        paSubperiodResultsFactorDtos = null;
      }

      // Only the wrapper is checked here, as for factor stats and both grouping sections, so a
      // wrapper with null data still goes to the DTO builder.
      if (reportData.getPaClassifLinkedInfoReturn() != null)
      {
        List<PAClassifLinkedInfoReturnDTO> paClassifLinkedInfoReturnDtos = buildClassifLinkedInfoReturnDtos(reportDto.getReportDataId(),
            reportData.getPaClassifLinkedInfoReturn());

        paClassifLinkedInfoReturnDao.saveBatch(paClassifLinkedInfoReturnDtos);
        paClassifLinkedInfoReturnDtos = null;
      }

      if (reportData.getPaFactorStatsFactor() != null)
      {
        List<PAFactorStatsFactorDTO> paFactorStatsFactorDtos = buildFactorStatsFactorDtos(reportDto.getReportDataId(),
            reportData.getPaFactorStatsFactor());

        paFactorStatsFactorDao.saveBatch(paFactorStatsFactorDtos);
        paFactorStatsFactorDtos = null;
      }

      if (reportData.getPaAssetDetailsReturn() != null &&
          reportData.getPaAssetDetailsReturn().getData() != null)
      {
        List<PAAssetDetailsReturnDTO> paAssetDetailsReturnDtos = buildAssetDetailsReturnDtos(reportDto.getReportDataId(),
            reportData.getPaAssetDetailsReturn());

        paAssetDetailsReturnDao.saveBatch(paAssetDetailsReturnDtos);
        paAssetDetailsReturnDtos = null;
      }

      if (reportData.getPaSubperiodResultsReturn() != null &&
          reportData.getPaSubperiodResultsReturn().getData() != null)
      {
        List<PASubperiodResultsReturnPeriodDTO> paSubperiodResultsReturnDtos = buildSubperiodResultsReturnDtos(reportDto.getReportDataId(),
            reportData.getPaSubperiodResultsReturn());

        paSubperiodResultsReturnDao.saveBatch(paSubperiodResultsReturnDtos);
        paSubperiodResultsReturnDtos = null;
      }

      if (reportData.getPaGroupingResultsReturn() != null)
      {
        List<PAGroupingResultsReturnDTO> paGroupingResultsReturnDtos = buildGroupingResultsReturnDtos(reportDto.getReportDataId(),
            reportData.getPaGroupingResultsReturn());

        paGroupingResultsReturnDao.saveBatch(paGroupingResultsReturnDtos);
        paGroupingResultsReturnDtos = null;
      }

      if (reportData.getPaGroupingResultsFactor() != null)
      {
        List<PAGroupingResultsFactorDTO> paGroupingResultsFactorDtos = buildGroupingResultsFactorDtos(reportDto.getReportDataId(),
            reportData.getPaGroupingResultsFactor());

        paGroupingResultsFactorDao.saveBatch(paGroupingResultsFactorDtos).get(0);
        paGroupingResultsFactorDtos = null;
      }

      // This is the same risk model test used in find, so a report reads back the summary kind it
      // was saved with. A returns summary on a report that has a risk model name is not written,
      // and a factor summary on a report without one is not written either.
      if (reportData.getParameters().getRiskModelName() == null)
      {
        if (reportData.getPaPortfolioSummaryReturns() != null)
        {
          PAPortfolioResultsDTO paPortfolioSummaryReturnsDto = buildPortfolioSummaryReturnsDto(reportDto.getReportDataId(),
              reportData.getPaPortfolioSummaryReturns());

          // The portfolio summary is a single row, saved with save rather than saveBatch.
          paPortfolioResultsDao.save(paPortfolioSummaryReturnsDto);
          paPortfolioSummaryReturnsDto = null;
        }
      }
      else
      {
        if (reportData.getPaPortfolioSummaryFactor() != null)
        {
          PAPortfolioResultsDTO paPortfolioSummaryFactorDto = buildPortfolioSummaryFactorDto(reportDto.getReportDataId(),
              reportData.getPaPortfolioSummaryFactor());

          paPortfolioResultsDao.save(paPortfolioSummaryFactorDto);
          paPortfolioSummaryFactorDto = null;

          // The decomposition is saved only inside a present factor summary, which matches the way
          // find attaches it.
          if (reportData.getPaPortfolioSummaryFactor().getPortResultsDecompFactor() != null)
          {
            List<PAPortResultsDecompFactorDTO> paPortResultsDecompFactorDtos = buildPortResultsDecompFactorDtos(reportDto.getReportDataId(),
                reportData.getPaPortfolioSummaryFactor().getPortResultsDecompFactor());

            paPortResultsDecompFactorDao.saveBatch(paPortResultsDecompFactorDtos);
            paPortResultsDecompFactorDtos = null;
          }
        }
      }

    }
    catch (SQLException e)
    {
      String nextExceptionMsg = e.getNextException() != null ? e.getNextException().getMessage() : "";
      LOG.error("Error saving Report data\n" + nextExceptionMsg, e);
      // executeSave declares no checked exceptions, so DataException must be unchecked. It carries
      // the SQLException as its cause.
      throw new DataException("Error saving Report data", e);
    }
  }

  /**
   * Saves each report in the set's iteration order, and each one gets its own new id. The reportId
   * field ends up holding the last one, and the loop stops at the first DataException.
   */
  @Override
  protected void executeSaveSet(Set<? extends PAReportData> objects,
      String username, boolean activeTransaction)
  {
    for (PAReportData reportData : objects)
    {
      executeSave(reportData, username, activeTransaction);
    }
  }

  /**
   * Does nothing when no report matches. Unlike getReportId(parameters), SQL errors here are
   * rethrown as DataException instead of being swallowed.
   */
  public void deletePAReportData(ReportParameters parameters)
  {
    try
    {
      // The id lookup runs inside this try, so a failed lookup is reported like a failed delete.
      Integer reportId = reportInfoDao.findIdByParameters(buildPaReportParameters(parameters));
      if (reportId != null)
      {
        // Only the parameters DAO is asked to delete; no section DAO is called.
        reportInfoDao.delete(reportId);
      }
    }
    catch (SQLException e)
    {
      String nextExceptionMsg = e.getNextException() != null ? e.getNextException().getMessage() : "";
      LOG.error("Error deleting Report data by parameters\n" + nextExceptionMsg, e);
      throw new DataException("Error deleting Report data by parameters", e);
    }
  }

  /**
   * Returns the id from the latest save on this instance, or 0 if nothing has been saved yet. This
   * is separate from the parameter-matching getReportId overload.
   */
  public int getReportId()
  {
    return reportId;
  }

  public void setReportId(int reportId)
  {
    this.reportId = reportId;
  }

  /**
   * The class is final, so this protected wrapper and the ones after it cannot be overridden; each
   * one simply passes its arguments to ReportManagerUtil.
   */
  protected ReportParameters buildPaReportParametersModel(ReportParametersDTO dto)
  {
    return ReportManagerUtil.buildReportParametersModel(dto);
  }

  /**
   * Produces a new DTO used for matching lookups, while buildReportDtoFromParameters fills a
   * caller-supplied DTO for saving.
   */
  protected ReportParametersDTO buildPaReportParameters(ReportParameters parameters)
  {
    return ReportManagerUtil.buildReportParameters(parameters);
  }

  protected void buildReportDtoFromParameters(ReportParametersDTO reportDto, ReportParameters rptParm)
  {
    ReportManagerUtil.buildReportDtoFromParameters(reportDto, rptParm);
  }

  protected List<PAAssetContributionFactorDTO>
      buildAssetContributionFactorDtos(int reportDataId, PAAssetContributionFactor paAssetContributionFactor)
  {
    // The report data id is passed along with the model so the builder can stamp it on every row
    // it produces.
    return ReportManagerUtil.buildAssetContributionFactorDtos(reportDataId, paAssetContributionFactor);
  }

  protected List<PASubperiodResultsReturnPeriodDTO>
      buildSubperiodResultsReturnDtos(int reportDataId, PASubperiodResultsReturn paSubperiodResultsReturn)
  {
    return ReportManagerUtil.buildSubperiodResultsReturnDtos(reportDataId, paSubperiodResultsReturn);
  }

  protected List<PAAssetDetailsReturnDTO>
      buildAssetDetailsReturnDtos(int reportDataId, PAAssetDetailsReturn paAssetDetailsReturn)
  {
    return ReportManagerUtil.buildAssetDetailsReturnDtos(reportDataId, paAssetDetailsReturn);
  }

  protected List<PASubperiodResultsFactorPeriodDTO>
      buildSubperiodResultsFactorDtos(int reportDataId, PASubperiodResultsFactor paSubperiodResultsFactor)
  {
    return ReportManagerUtil.buildSubperiodResultsFactorDtos(reportDataId, paSubperiodResultsFactor);
  }

  protected PAPortfolioResultsDTO buildPortfolioResultsDto(int reportDataId, PAPortfolioResults paPortfolioResults)
  {
    return ReportManagerUtil.buildPortfolioResultsDto(reportDataId, paPortfolioResults);
  }

  protected PAPortfolioResultsDTO buildPortfolioSummaryReturnsDto(int reportDataId,
      PAPortfolioSummaryReturns paPortfolioSummaryReturns)
  {
    return ReportManagerUtil.buildPortfolioSummaryReturnsDto(reportDataId, paPortfolioSummaryReturns);
  }

  protected PAPortfolioResultsDTO buildPortfolioSummaryFactorDto(int reportDataId,
      PAPortfolioSummaryFactor paPortfolioSummaryFactor)
  {
    return ReportManagerUtil.buildPortfolioSummaryFactorDto(reportDataId, paPortfolioSummaryFactor);
  }

  protected List<PAPortResultsDecompFactorDTO> buildPortResultsDecompFactorDtos(Integer reportDataId,
      PAPortResultsDecompFactor paAPortResultsDecompFactor)
  {
    // The Integer parameter accepts the int from getReportDataId through autoboxing.
    return ReportManagerUtil.buildPortResultsDecompFactorDtos(reportDataId, paAPortResultsDecompFactor);
  }

  protected List<PAClassifLinkedInfoReturnDTO> buildClassifLinkedInfoReturnDtos(Integer reportDataId,
      PAClassifLinkedInfoReturn paClassifLinkedInfoReturn)
  {
    return ReportManagerUtil.buildClassifLinkedInfoReturnDtos(reportDataId, paClassifLinkedInfoReturn);
  }

  protected List<PAGroupingResultsReturnDTO> buildGroupingResultsReturnDtos(Integer reportDataId,
      PAGroupingResultsReturn paGroupingResultsReturn)
  {
    return ReportManagerUtil.buildGroupingResultsReturnDtos(reportDataId, paGroupingResultsReturn);
  }

  protected List<PAGroupingResultsFactorDTO> buildGroupingResultsFactorDtos(Integer reportDataId,
      PAGroupingResultsFactor paGroupingResultsFactor)
  {
    return ReportManagerUtil.buildGroupingResultsFactorDtos(reportDataId, paGroupingResultsFactor);
  }

  protected List<PAFactorStatsFactorDTO> buildFactorStatsFactorDtos(Integer reportDataId,
      PAFactorStatsFactor paFactorStatsFactor)
  {
    return ReportManagerUtil.buildFactorStatsFactorDtos(reportDataId, paFactorStatsFactor);
  }

  protected PAGroupingResultsFactor buildGroupingResultsFactorModel(List<PAGroupingResultsFactorDTO> dtos)
  {
    // Receives the DAO's list unchanged from find.
    return ReportManagerUtil.buildGroupingResultsFactorModel(dtos);
  }

  protected PAGroupingResultsReturn buildGroupingResultsReturnModel(List<PAGroupingResultsReturnDTO> dtos)
  {
    return ReportManagerUtil.buildGroupingResultsReturnModel(dtos);
  }

  protected PAFactorStatsFactor buildFactorStatsFactorModel(List<PAFactorStatsFactorDTO> dtos)
  {
    return ReportManagerUtil.buildFactorStatsFactorModel(dtos);
  }

  protected PAPortfolioSummaryReturns buildPortfolioSummaryReturnsModel(PAPortfolioResultsDTO dto)
  {
    // Converts the single portfolio results row into the returns form of the summary.
    return ReportManagerUtil.buildPortfolioSummaryReturnsModel(dto);
  }

  protected PAPortfolioSummaryFactor buildPortfolioSummaryFactorModel(PAPortfolioResultsDTO dto)
  {
    // Converts the same kind of portfolio results row into the factor form; find picks this one
    // when a risk model name is set.
    return ReportManagerUtil.buildPortfolioSummaryFactorModel(dto);
  }

  protected PAPortResultsDecompFactor buildPortResultsDecompFactorModel(List<PAPortResultsDecompFactorDTO> dtos)
  {
    // Its result is placed on the factor summary by find, not on the report.
    return ReportManagerUtil.buildPortResultsDecompFactorModel(dtos);
  }

  protected PAClassifLinkedInfoReturn buildClassifLinkedInfoReturnModel(List<PAClassifLinkedInfoReturnDTO> dtos)
  {
    return ReportManagerUtil.buildClassifLinkedInfoReturnModel(dtos);
  }

  protected PAAssetContributionFactor buildAssetContributionFactorModel(List<PAAssetContributionFactorDTO> dtos)
  {
    return ReportManagerUtil.buildAssetContributionFactorModel(dtos);
  }

  protected PAAssetDetailsReturn buildAssetDetailsReturnModel(List<PAAssetDetailsReturnDTO> dtos)
  {
    return ReportManagerUtil.buildAssetDetailsReturnModel(dtos);
  }

  protected PASubperiodResultsFactor buildSubperiodResultsFactorModel(List<PASubperiodResultsFactorPeriodDTO> dtos)
  {
    // Called by find for every report, whether or not a risk model name is set.
    return ReportManagerUtil.buildSubperiodResultsFactorModel(dtos);
  }

  protected PASubperiodResultsReturn buildSubperiodResultsReturnModel(List<PASubperiodResultsReturnPeriodDTO> dtos)
  {
    // Called by find for every report, whether or not a risk model name is set.
    return ReportManagerUtil.buildSubperiodResultsReturnModel(dtos);
  }
}
