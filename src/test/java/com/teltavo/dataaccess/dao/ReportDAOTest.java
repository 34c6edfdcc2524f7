/*
 * Saves PA and RA reports through the data controller and checks that they read back the same,
 * working on a freshly reset schema. Two fixture builders create one report of each kind from the
 * same parameter set, which differs only in the risk model name. Each test saves reports, looks
 * them up with a newly built parameter object and compares them part by part, so every lookup
 * depends on the parameters being equal by value, not on being the same object. Later tests cover
 * lookup that ignores dates, saving the same report again, deletes that take child rows along, and
 * factor types that are seeded and guarded by references.
 */
package com.teltavo.dataaccess.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.inject.Injector;
import com.teltavo.dataaccess.dto.RAFactorTypeDTO;
import com.teltavo.dataaccess.dto.RAFactorsDTO;
import com.teltavo.datacontroller.DataControllerFactory;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.report.PAAssetDetailsReturn;
import com.teltavo.model.report.PAAssetDetailsReturnData;
import com.teltavo.model.report.PAGroupingResultsReturn;
import com.teltavo.model.report.PAPortfolioSummaryReturns;
import com.teltavo.model.report.PAReportData;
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
import com.teltavo.model.report.RAReportData;
import com.teltavo.model.report.RARiskDecomposition;
import com.teltavo.model.report.RARiskDecompositionEntry;
import com.teltavo.model.report.RASummary;
import com.teltavo.model.report.RATimeSeries;
import com.teltavo.model.report.RATimeSeriesPeriodData;
import com.teltavo.model.report.ReportParameters;
import com.teltavo.testutil.TestDatabase;
import com.teltavo.utils.Pair;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import org.joda.time.LocalDate;
import org.junit.Before;
import org.junit.Test;

/**
 * PA and RA report data saved and read back through the data controller, against PostgreSQL.
 */
public class ReportDAOTest {

    private static final String USER = "alice";
    /**
     * Start and end of every report's range, and also the two period keys of every time series in
     * the RA fixture.
     */
    private static final LocalDate JAN = new LocalDate(2020, 1, 31);
    private static final LocalDate FEB = new LocalDate(2020, 2, 28);

    private Injector injector;
    private IDataController dc;

    /**
     * Runs before each test, so the row counts asserted later assume a schema reset just before,
     * with the injector and controller built on top of it.
     */
    @Before
    public void setUp() throws Exception {
        TestDatabase.resetSchema();
        injector = TestDatabase.daoInjector();
        dc = DataControllerFactory.getInstance(TestDatabase.dataSourceProperties(), USER, USER);
    }

    /**
     * Builds the parameter set that identifies a report. PA fixtures pass null for the risk model
     * and RA fixtures pass a name, so the same portfolio, benchmark and dates give two distinct
     * reports. Each call returns a new object, so a successful lookup shows that matching is by
     * value.
     */
    private static ReportParameters parameters(String riskModelName) {
        ReportParameters parameters = new ReportParameters();
        parameters.setPortfolioName("Growth");
        parameters.setBenchmarkName("Index");
        parameters.setRiskModelName(riskModelName);
        parameters.setStartDate(JAN);
        parameters.setEndDate(FEB);
        parameters.setIncludeCash(true);
        parameters.setLongTermMarketReturn(0.07);
        return parameters;
    }

    /**
     * PA fixture: one summary, one subperiod row, one asset row and a two-level grouping tree,
     * each with several non-default fields so the equality checks after the round trip cover more
     * than defaults.
     */
    private static PAReportData paReport() {
        PAReportData report = new PAReportData();
        report.setParameters(parameters(null));

        PAPortfolioSummaryReturns summary = new PAPortfolioSummaryReturns();
        summary.setPortfolioReturn(0.05);
        summary.setBenchmarkReturn(0.04);
        summary.setPortfolioBeginNumAssets(10);
        report.setPaPortfolioSummaryReturns(summary);

        PASubperiodResultsReturnPeriodData period = new PASubperiodResultsReturnPeriodData();
        period.setPeriodDate(JAN);
        period.setPortfolioReturn(0.01);
        period.setClassificationNode1Name("Energy");
        period.setAllocationEffect1(0.002);
        PASubperiodResultsReturn subperiods = new PASubperiodResultsReturn();
        subperiods.setData(ImmutableList.of(period));
        report.setPaSubperiodResultsReturn(subperiods);

        PAAssetDetailsReturnData asset = new PAAssetDetailsReturnData();
        asset.setTeltavoId("IBM000001");
        asset.setAssetSymbol("IBM");
        asset.setChanged(true);
        // A char field, so the round trip also checks that a single-character value comes back
        // intact.
        asset.setTopOrBottomAsset('T');
        asset.setNumPeriodInPortfolio(2);
        PAAssetDetailsReturn assets = new PAAssetDetailsReturn();
        assets.setData(ImmutableList.of(asset));
        report.setPaAssetDetailsReturn(assets);

        PAGroupingResultsReturn total = new PAGroupingResultsReturn();
        total.setEntryName("Total");
        total.setPortfolioWeight(1.0);
        PAGroupingResultsReturn energy = new PAGroupingResultsReturn();
        energy.setEntryName("Energy");
        energy.setPortfolioWeight(0.3);
        // Only the root goes on the report, so reading back has to rebuild the child from the
        // stored rows.
        total.addChild(energy);
        report.setPaGroupingResultsReturn(total);
        return report;
    }

    /**
     * RA fixture: a summary, three time series keyed by the two period dates, a two-level risk
     * decomposition and one asset whose factor exposure refers to a factor named Size.
     */
    private static RAReportData raReport() {
        RAReportData report = new RAReportData();
        report.setParameters(parameters("Model"));

        RASummary summary = new RASummary();
        summary.setTotalRisk(0.2);
        summary.setRSquared(0.9);
        summary.setLongCount(3);
        report.setRaSummary(summary);

        RATimeSeries timeSeries = new RATimeSeries();
        // LinkedHashMap keeps the periods in insertion order, first JAN and then FEB.
        Map<LocalDate, RATimeSeriesPeriodData> periods = new java.util.LinkedHashMap<LocalDate, RATimeSeriesPeriodData>();
        Map<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>> factors = new java.util.LinkedHashMap<LocalDate, Map<String, RAFactorTimeSeriesPeriodData>>();
        Map<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>> factorTypes = new java.util.LinkedHashMap<LocalDate, List<RAFactorTypeTimeSeriesPeriodData>>();
        for (LocalDate date : ImmutableList.of(JAN, FEB)) {
            RATimeSeriesPeriodData period = new RATimeSeriesPeriodData();
            period.setPeriodDate(date);
            period.setPortfolio("Growth");
            // Values come from the day of month so the two periods differ: net value 310.0 and
            // 280.0, Size exposure 0.31 and 0.28, style risk 0.031 and 0.028. A read that swapped
            // or merged periods would fail the map equality checks.
            period.setNetValue(date.getDayOfMonth() * 10.0);
            periods.put(date, period);

            RAFactorTimeSeriesPeriodData size = new RAFactorTimeSeriesPeriodData();
            size.setFactorType(RAFactorType.STYLE);
            size.setExposure(date.getDayOfMonth() / 100.0);
            factors.put(date, ImmutableMap.of("Size", size));

            RAFactorTypeTimeSeriesPeriodData style = new RAFactorTypeTimeSeriesPeriodData();
            style.setFactorType(RAFactorType.STYLE);
            style.setRisk(date.getDayOfMonth() / 1000.0);
            factorTypes.put(date, ImmutableList.of(style));
        }
        timeSeries.setDataMap(periods);
        report.setRaTimeSeries(timeSeries);
        RAFactorTimeSeries factorTimeSeries = new RAFactorTimeSeries();
        factorTimeSeries.setFactorDataMap(factors);
        report.setRaFactorTimeSeries(factorTimeSeries);
        RAFactorTypeTimeSeries factorTypeTimeSeries = new RAFactorTypeTimeSeries();
        factorTypeTimeSeries.setFactorDataMap(factorTypes);
        report.setRaFactorTypeTimeSeries(factorTypeTimeSeries);

        RARiskDecompositionEntry total = new RARiskDecompositionEntry();
        total.setEntryName("Total");
        total.setFactorVolatility(0.2);
        RARiskDecompositionEntry style = new RARiskDecompositionEntry();
        style.setEntryName("Style");
        style.setNetExposure(0.5);
        total.addChild(style);
        RARiskDecomposition decomposition = new RARiskDecomposition();
        decomposition.setRootEntry(total);
        report.setRaRiskDecomposition(decomposition);

        RAFactors size = new RAFactors();
        size.setName("Size");
        size.setFactorType(RAFactorType.STYLE);
        RAAssetDetailsData ibm = new RAAssetDetailsData();
        ibm.setTeltavoId("IBM000001");
        ibm.setSymbol("IBM");
        ibm.setIsBenchmark(false);
        ibm.setIsComposite(false);
        ibm.setMctr(0.01);
        // The map key matches the factor's name, and the exposure is 0.7. The factor itself is
        // stored with the report, and the third test expects it to remain after the report is
        // deleted.
        ibm.setFactorValueMap(ImmutableMap.of("Size", new Pair<RAFactors, Double>(size, 0.7)));
        RAAssetDetails assetDetails = new RAAssetDetails();
        assetDetails.setData(ImmutableList.of(ibm));
        report.setRaAssetDetails(assetDetails);
        return report;
    }

    @Test
    public void paReportIsSavedAndReadBackByItsParameters() throws Exception {
        PAReportData report = paReport();
        dc.savePAReport(report);

        PAReportData found = dc.getPAReport(parameters(null));
        // The id on the loaded report must equal the one found from the parameters alone;
        // Integer.valueOf boxes it so that both sides compare as Integer.
        assertEquals(dc.getReportId(parameters(null)), Integer.valueOf(found.getReportId()));
        assertEquals(report.getParameters(), found.getParameters());
        assertEquals(report.getPaPortfolioSummaryReturns(), found.getPaPortfolioSummaryReturns());
        assertEquals(report.getPaSubperiodResultsReturn(), found.getPaSubperiodResultsReturn());
        assertEquals(report.getPaAssetDetailsReturn(), found.getPaAssetDetailsReturn());
        // the grouping tree comes back as a root named "Total" with the child "Energy"
        PAGroupingResultsReturn total = found.getPaGroupingResultsReturn();
        assertEquals("Total", total.getEntryName());
        assertEquals(1.0, total.getPortfolioWeight(), 0.0);
        // Children are read back by position, and the cast exposes the grouping fields.
        PAGroupingResultsReturn energy = (PAGroupingResultsReturn) total.getChildren().get(0);
        assertEquals("Energy", energy.getEntryName());
        assertEquals(0.3, energy.getPortfolioWeight(), 0.0);
    }

    @Test
    public void raReportIsSavedAndReadBackByItsParameters() throws Exception {
        RAReportData report = raReport();
        dc.saveRAReport(report);

        RAReportData found = dc.getRAReport(parameters("Model"));
        assertEquals(dc.getReportId(parameters("Model")), Integer.valueOf(found.getReportId()));
        assertEquals(report.getParameters(), found.getParameters());
        assertEquals(report.getRaSummary(), found.getRaSummary());
        assertEquals(report.getRaTimeSeries(), found.getRaTimeSeries());
        assertEquals(report.getRaFactorTimeSeries(), found.getRaFactorTimeSeries());
        assertEquals(report.getRaFactorTypeTimeSeries(), found.getRaFactorTypeTimeSeries());
        assertEquals(report.getRaAssetDetails(), found.getRaAssetDetails());
        // The decomposition tree is checked field by field instead of through equals: root
        // volatility 0.2 and the single child's net exposure 0.5.
        RARiskDecompositionEntry total = found.getRaRiskDecomposition().getRootEntry();
        assertEquals(0.2, total.getFactorVolatility(), 0.0);
        assertEquals(0.5, ((RARiskDecompositionEntry) total.getChildren().get(0)).getNetExposure(), 0.0);
    }

    @Test
    public void reportsAreFoundWithoutDatesReplacedByNewerSavesAndDeletedWithTheirData() throws Exception {
        dc.savePAReport(paReport());
        dc.saveRAReport(raReport());
        // Kept so it can be compared with the id found after the same report is saved a second
        // time.
        Integer raReportId = dc.getReportId(parameters("Model"));
        // Changing only the risk model name finds neither an id nor a report, and the result is
        // null rather than an exception.
        assertNull(dc.getReportId(parameters("Other model")));
        assertNull(dc.getRAReport(parameters("Other model")));

        // Only the portfolio name and a start date unrelated to the stored ones are set. The
        // expected count of 2, the PA report and the RA report, shows that this lookup ignores
        // dates.
        ReportParameters growth = new ReportParameters();
        growth.setPortfolioName("Growth");
        growth.setStartDate(new LocalDate(2000, 1, 1));
        assertEquals(2, dc.getReportParametersExcludingDates(growth).size());

        // a second save of the same parameters makes a newer report, which the parameters then find
        dc.saveRAReport(raReport());
        // Must be larger than the id kept before the second save.
        assertTrue(dc.getReportId(parameters("Model")) > raReportId);

        // Two RA reports now share these parameters, so the delete is issued twice. The checks
        // that follow expect both RA reports and the PA report to be gone.
        dc.deleteReport(parameters("Model"));
        dc.deleteReport(parameters("Model"));
        dc.deleteReport(parameters(null));
        assertNull(dc.getPAReport(parameters(null)));
        assertNull(dc.getRAReport(parameters("Model")));
        // Row counts in the child tables show that the deletes removed the time series, asset
        // factor exposures and grouping rows, not just the report headers.
        assertEquals(0, (int) TaskReportFixtures.sql("SELECT count(*) FROM ra_report_time_series"));
        assertEquals(0, (int) TaskReportFixtures.sql("SELECT count(*) FROM ra_report_asset_details_factor_exposure"));
        assertEquals(0, (int) TaskReportFixtures.sql("SELECT count(*) FROM pa_report_grouping_results_return"));
        // factors and factor types are shared by all reports and stay
        RAFactorsDTO size = injector.getInstance(RAFactorsDAO.class).findByName("Size").get(0);
        assertEquals("Size", injector.getInstance(RAFactorsDAO.class).find(size.getFactorId()).getName());
    }

    @Test
    public void factorTypesAreSeededAndATypeInUseCannotBeDeleted() throws Exception {
        // Every constant of RAFactorType is expected to be present after the reset, found by its
        // name.
        RAFactorTypeDAO factorTypes = injector.getInstance(RAFactorTypeDAO.class);
        for (RAFactorType type : RAFactorType.values()) {
            assertEquals(type.getName(), factorTypes.findByName(type.getName()).getName());
        }

        RAFactorTypeDTO custom = new RAFactorTypeDTO();
        custom.setName("Sector");
        // The second save of the same DTO changes only the description and must update rather than
        // insert. For N seeded types the count is therefore N + 1, not N + 2.
        factorTypes.saveOrUpdate(custom);
        custom.setDescription("Sector factors");
        factorTypes.saveOrUpdate(custom);
        assertEquals("Sector factors", factorTypes.findById(custom.getFactorTypeId()).getDescription());
        assertEquals(RAFactorType.values().length + 1, factorTypes.findAll().size());

        RAFactorsDTO factor = new RAFactorsDTO();
        factor.setName("Energy");
        // The factor refers to the new type, and this reference is what makes the first delete
        // below throw.
        factor.setFactorTypeId(custom.getFactorTypeId());
        injector.getInstance(RAFactorsDAO.class).save(factor);
        try {
            factorTypes.delete(custom.getFactorTypeId());
            fail("a factor type with factors cannot be deleted");
        } catch (SQLException expected) {
            // ra_report_factors references the type
        }
        // Removing every factor row frees the type; the delete then reports one row removed, and
        // the name no longer resolves.
        TaskReportFixtures.sql("DELETE FROM ra_report_factors");
        assertEquals(1, factorTypes.delete(custom.getFactorTypeId()));
        assertNull(factorTypes.findByName("Sector"));
    }
}
