/*
 * Runs risk analysis, factor PA and returns PA jobs over the data saveData() stores in a freshly
 * reset database, then their report tasks, and reads the report tables back through plain SQL.
 * setUp points both the task data and the report data at the test database and the report server
 * settings at a ReportServer on a free port. The IDataController taken from that
 * ConfigurationReader is shared by saveData, runJob and runReport. runReport takes the Task that
 * runJob returned, so each test runs its jobs first. The expected numbers come from the fixture:
 * weights A 0.6 and B 0.4 against a benchmark of A alone, exposures 1.2 and 0.8 to a single Market
 * factor of variance 0.04, and specific risks 0.3 and 0.2.
 */
package com.teltavo.reportgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltavo.attribution.AttributionData;
import com.teltavo.attribution.factorbased.FactorPAResultsWriter;
import com.teltavo.attribution.jobs.AbstractJob;
import com.teltavo.attribution.jobs.AbstractParameters;
import com.teltavo.attribution.jobs.FactorPAJob;
import com.teltavo.attribution.jobs.FactorPAParameters;
import com.teltavo.attribution.jobs.RAJob;
import com.teltavo.attribution.jobs.RAParameters;
import com.teltavo.attribution.jobs.ReturnsPAJob;
import com.teltavo.attribution.jobs.ReturnsPAParameters;
import com.teltavo.attribution.returnsbased.ReturnsPAResultsWriter;
import com.teltavo.attribution.riskanalysis.RiskAnalysisResultsWriter;
import com.teltavo.command.CommandContext;
import com.teltavo.command.ICommandContext;
import com.teltavo.dataaccess.dao.AppUserDAO;
import com.teltavo.dataaccess.dto.AppUserDTO;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.datacontroller.enums.EncryptionType;
import com.teltavo.model.Tag;
import com.teltavo.model.UnitType;
import com.teltavo.model.account.CurrencyBasedPortfolio;
import com.teltavo.model.account.WeightBasedPortfolio;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.asset.AssetFactory;
import com.teltavo.model.attribute.Attribute;
import com.teltavo.model.classification.Classification;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationUtils;
import com.teltavo.model.currency.Currency;
import com.teltavo.model.currency.CurrencyAttribute;
import com.teltavo.model.currency.CurrencyValue;
import com.teltavo.model.metadata.AttributeTimeSeriesMetadata;
import com.teltavo.model.riskmodel.FactorAttribute;
import com.teltavo.model.riskmodel.FactorRiskModel;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskInstanceStatus;
import com.teltavo.model.task.TaskType;
import com.teltavo.stubs.reportserver.ReportServer;
import com.teltavo.taskcommander.internal.util.ConfigurationReader;
import com.teltavo.taskcommander.internal.util.ReportTaskUtil;
import com.teltavo.testutil.TestDatabase;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.utils.encrypt.DigestUtil;
import com.google.common.collect.Sets;

import java.io.File;
import java.lang.reflect.Method;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.configuration.MapConfiguration;
import org.apache.commons.math.linear.Array2DRowRealMatrix;
import org.apache.log4j.Logger;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Report tasks run as the task runner runs them after a risk analysis or factor PA task (the
 * report task made by loadOrCreateReportTask, then runReportTask), over the two months of
 * {@link AttributionData} kept in PostgreSQL: the job results written by the DB writers, the report
 * data exported to the report tables, the reports rendered by the report server stand-in. The
 * licence check stays in force: the jobs are run behind it, as executeAbstract runs them.
 */
public class ReportTaskTest {

    private static final Currency USD = AttributionData.USD;
    private static final Asset A = AttributionData.A;
    private static final Asset B = AttributionData.B;
    /**
     * saveData stores data for each of these days, and portfolios for every one but the last.
     */
    private static final LocalDate[] DAYS = AttributionData.DAYS;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Built with the report server user and password that setUp puts into the settings.
     */
    private final ReportServer server = new ReportServer("rsuser", "rspass");
    private IDataController dc;
    private ReportTaskUtil reportTaskUtil;

    @Before
    public void setUp() throws Exception {
        // Each test starts on an empty schema; the report_data_id values asserted below count from
        // 1 within a test.
        TestDatabase.resetSchema();
        // the user the task runner's data controllers work as: portfolio holdings are its attributes
        AppUserDTO user = new AppUserDTO();
        user.setUsername(TestDatabase.USER);
        TestDatabase.daoInjector().getInstance(AppUserDAO.class).saveOrUpdate(user);
        Map<String, Object> settings = new HashMap<String, Object>();
        // The same four keys with and without the report prefix: task data and report data share
        // the test database, which lets sql() read the report tables through TestDatabase.URL.
        for (String prefix : new String[] {"", "report"}) {
            settings.put(prefix + "dbUrl", TestDatabase.URL);
            settings.put(prefix + "dbUser", TestDatabase.USER);
            settings.put(prefix + "dbPass", TestDatabase.PASS);
            settings.put(prefix + "dbDriver", TestDatabase.DRIVER);
        }
        settings.put("reportServerProtocol", "http");
        settings.put("reportServerHost", "localhost");
        settings.put("reportServerPort", Integer.toString(server.start(0)));
        settings.put("reportServerVirtualDirectory", "ReportServer");
        settings.put("reportServerTargetReportFolder", "Reports");
        settings.put("reportServerUser", "rsuser");
        // The password is stored as the output of DigestUtil.scrambleString, Base64-encoded,
        // rather than as plain text.
        settings.put("reportServerPass", Base64.encodeBase64String(new DigestUtil().scrambleString("rspass", 0, "", null, "")));
        ConfigurationReader configurationReader = new ConfigurationReader(new MapConfiguration(settings));
        // dc comes from the same ConfigurationReader that is later given to ReportTaskUtil.
        dc = configurationReader.getDataController();
        saveData();
        reportTaskUtil = new ReportTaskUtil(configurationReader, Logger.getLogger(ReportTaskTest.class));
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void riskAnalysisAndFactorPAReportsAreExportedAndRendered() throws Exception {
        File out = tmp.newFolder("reports");
        Task ra = runJob(TaskType.RISK_ANALYSIS, market(AttributionData.raParameters()));
        Task factorPA = runJob(TaskType.PERFORMANCE_ATTRIBUTION_FACTOR, market(AttributionData.factorPAParameters()));

        // Run first, this report gets report data id 1, and the factor PA report gets 2.
        assertEquals(TaskInstanceStatus.SUCCEEDED, runReport(ra, out, "EXECUTIVE_RISK_SUMMARY|PDF"));
        // the factor PA exporters build the Bayesian risk whatever the risk type: the report needs its half-life
        assertEquals(TaskInstanceStatus.SUCCEEDED, runReport(factorPA, out, "FACTOR_ATTRIBUTION_REPORT|CSV", "bayesianHalfLife", "2"));

        // One row per report: its id, portfolio P and risk model M.
        assertEquals(Arrays.asList("1 P M", "2 P M"), sql("SELECT report_data_id || ' ' || portfolio_name || ' ' || risk_model_name FROM report_parameters ORDER BY 1"));
        // the jobs include cash (the default), and so do their reports
        assertEquals(Arrays.asList("t", "t"), sql("SELECT include_cash FROM report_parameters ORDER BY report_data_id"));
        // weights A 0.6, B 0.4: exposure 1.04, factor variance 1.04²·0.04, specific 0.36·0.09 + 0.16·0.04
        assertEquals(Math.sqrt(0.043264 + 0.0388), Double.parseDouble(sql("SELECT total_risk FROM ra_report_summary WHERE report_data_id = 1").get(0)), 1e-12);
        // factor volatility √0.04, active exposure 1.04 − 1.2 (the benchmark is all A)
        assertEquals(Arrays.asList("0.2 -0.16"), sql("SELECT factor_volatility || ' ' || round(active_exposure::numeric, 12)::float8 FROM ra_report_risk_decomposition WHERE level5 = 'Market'"));
        // The factor PA report keeps one subperiod row for each of its two periods.
        assertEquals(Arrays.asList("2010-12-31", "2011-01-31"), sql("SELECT period_date FROM pa_report_subperiod_results_factor WHERE report_data_id = 2 ORDER BY 1"));
        // Active weights A −0.4 and B 0.4 give an active exposure of −0.16; factor variance
        // 0.16²·0.04 = 0.001024 plus specific variance 0.16·0.09 + 0.16·0.04 = 0.0208 makes
        // 0.021824.
        assertEquals(Math.sqrt(21824) / 1000, Double.parseDouble(sql("SELECT active_predict_risk FROM ra_report_time_series WHERE period_date = '2010-12-31'").get(0)), 1e-12);
        // The Total row's contribution is the active cumulative return: the portfolio grows by
        // 0.6·10 % + 0.4·(−2 %) = 5.2 %, then 0.6·(−5 %) + 0.4·5 % = −1 %, while the benchmark
        // follows A's index of 100, 110, 104.5.
        assertEquals(1.052 * 0.99 - 1.1 * 0.95, Double.parseDouble(sql("SELECT contribution FROM pa_report_grouping_results_factor WHERE level1 = 'Total' AND level2 IS NULL").get(0)), 1e-12);
        // cumulative returns: the portfolio 1.052·0.99 − 1, the benchmark 1.1·0.95 − 1
        assertEquals(Arrays.asList("0.04148 0.045"), sql("SELECT round(portfolio_return::numeric, 12)::float8 || ' ' || round(benchmark_return::numeric, 12)::float8 FROM pa_report_portfolio_results"));
        String[] files = out.list();
        Arrays.sort(files);
        // Only the two rendered items are written, each name beginning with its report's title and
        // an underscore.
        assertEquals(2, files.length);
        assertTrue(files[0], files[0].startsWith("Factor Attribution Report_") && files[0].endsWith(".csv"));
        assertTrue(files[1], files[1].startsWith("Risk Executive Summary_") && files[1].endsWith(".pdf"));
    }

    @Test
    public void riskAnalysisOfAPortfolioHoldingAFundReportsTheAdjustedShareOfActiveRisk() throws Exception {
        // on the report's date P holds A 600 and a fund of A and B half each 400, so A 800, B 200
        LocalDate day = DAYS[1];
        // The constituents attribute below carries the name given here as the fund's second
        // argument.
        Asset fund = AssetFactory.getCompositeAsset("FUND", "teltavo.FUND");
        dc.saveAssetSet(Sets.newHashSet(fund));
        Attribute<Double> constituents = Attribute.getDoubleInstance("teltavo.FUND", "", day, UnitType.NUMBER);
        constituents.put(A, 0.5);
        constituents.put(B, 0.5);
        dc.saveAttribute(constituents);
        CurrencyBasedPortfolio portfolio = new CurrencyBasedPortfolio("P", "P", day, null);
        portfolio.addAsset(A, USD, 600);
        portfolio.addAsset(fund, USD, 400);
        dc.savePortfolio(portfolio);
        // the asset details need descriptions, and the style factors of a tagged model at the "Factor Types" level
        Attribute<String> description = Attribute.getStringInstance("market.Description", "Description", day, UnitType.TEXT);
        for (Asset asset : new Asset[] {A, B, fund, AttributionData.CASH}) {
            description.put(asset, asset.getSymbol());
        }
        dc.saveAttribute(description);
        // The model saveData stores for this day, saved again with the FUNDAMENTAL_MODEL tag.
        dc.saveFactorRiskModel(riskModel(day, Tag.FUNDAMENTAL_MODEL), EncryptionType.NONE);
        ClassificationNode style = new ClassificationNode("M.Style", null, null, Collections.singletonMap(new ClassificationNode("Market", null, null), 1.0));
        // This copy names the first level Factor Types, where saveData used Factor Groups.
        dc.saveClassificationScheme(new ClassificationScheme("M.Common Factors", "", day, new ClassificationNode("Factors", null, null,
                Collections.singletonMap(style, 1.0)), Arrays.asList("Factor Types", "Factors"), new HashSet<Tag>()));

        Task ra = runJob(TaskType.RISK_ANALYSIS, market(AttributionData.raParameters()));
        assertEquals(TaskInstanceStatus.SUCCEEDED, runReport(ra, tmp.newFolder("reports"), "EXECUTIVE_RISK_SUMMARY|XML"));
        // active weights A −0.2, B 0.2, active exposure −0.08: active variance 0.000256 + 0.0052;
        // A's part −0.2·(1.2·0.04·(−0.08) − 0.09·0.2), B's the rest
        List<String> shares = sql("SELECT teltavo_id || ' ' || adjusted_pct_of_active_risk FROM ra_report_asset_details"
                + " WHERE is_benchmark AND is_composite ORDER BY 1");
        // One row for each of A and B.
        assertEquals(2, shares.size());
        // substring(2) drops the one-character id and the space; A's part −0.2·(−0.00384 − 0.018)
        // = 0.004368 of the active variance 0.005456 is about 80 %.
        assertEquals(0.004368 / 0.005456, Double.parseDouble(shares.get(0).substring(2)), 1e-12);
        // B's part is 0.2·(0.8·0.04·(−0.08) + 0.04·0.2) = 0.001088; the two shares add up to 1.
        assertEquals(0.001088 / 0.005456, Double.parseDouble(shares.get(1).substring(2)), 1e-12);
    }

    @Test
    public void returnsPAReportIsExported() throws Exception {
        // The first period is grouped by the first day's classification, with A and B in separate
        // sectors; later days hold both in one sector.
        Task returnsPA = runJob(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS, market(AttributionData.returnsPAParameters()));
        assertEquals(TaskInstanceStatus.SUCCEEDED, runReport(returnsPA, tmp.newFolder("reports"), "RETURNS_ATTRIBUTION_REPORT|CSV"));

        // January: S1 {A} weighs 0.6 against the benchmark's 1 (all A, +10 %), S2 {B} 0.4 against 0;
        // allocation of S2 0.4·(0 − 0.1), selection of S2 0.4·(−0.02 − 0)
        assertEquals(Arrays.asList("-0.04 -0.008"), sql("SELECT round(allocation_effect1::numeric, 12)::float8 || ' ' || round(selection_effect::numeric, 12)::float8"
                + " FROM pa_report_subperiod_results_return WHERE period_date = '2011-01-31'"));
        // the summary counts the holdings of the portfolio and of the benchmark portfolio at the start
        assertEquals(Arrays.asList("2 1"), sql("SELECT portfolio_begin_num_assets || ' ' || benchmark_begin_num_assets FROM pa_report_portfolio_results"));
    }

    @Test
    public void returnsPASummaryLinksTheTradingEffect() throws Exception {
        // the user's own return of P for January, 6.2 %, against the 5.2 % its holdings make
        AttributeTimeSeriesMetadata<Double> userReturns = new AttributeTimeSeriesMetadata<Double>("returns", "teltavo.P", UnitType.NUMBER);
        userReturns.put(DAYS[1], 0.062);
        dc.saveAttributeTimeSeriesMetadata(userReturns);
        Task returnsPA = runJob(TaskType.PERFORMANCE_ATTRIBUTION_RETURNS, market(AttributionData.returnsPAParameters()));
        assertEquals(TaskInstanceStatus.SUCCEEDED, runReport(returnsPA, tmp.newFolder("reports"), "RETURNS_ATTRIBUTION_REPORT|CSV"));

        // January's 1 % linked as the active return is: P 6.2 %, −1 %, BM 10 %, −5 % (Carino)
        double january = (Math.log(1.062) - Math.log(1.1)) / (0.062 - 0.1);
        // The log ratio of the whole run, taken from the cumulative growth: P 1.062·0.99 against
        // the benchmark's 1.1·0.95.
        double whole = (Math.log(1.062 * 0.99) - Math.log(1.1 * 0.95)) / (1.062 * 0.99 - 1.1 * 0.95);
        // The gap 6.2 % − 5.2 % = 1 % is scaled by the first period's coefficient over the whole
        // run's coefficient.
        assertEquals(0.01 * january / whole, Double.parseDouble(sql("SELECT trading_effect FROM pa_report_portfolio_results").get(0)), 1e-12);
    }

    @Test
    public void forcedExportDeletesTheOldReportsThePeriodMatches() throws Exception {
        File out = tmp.newFolder("reports");
        Task ra = runJob(TaskType.RISK_ANALYSIS, market(AttributionData.raParameters()));
        // First report: report data id 1.
        runReport(ra, out, "EXECUTIVE_RISK_SUMMARY|XML");
        assertEquals(Arrays.asList("1"), sql("SELECT report_data_id FROM report_parameters"));

        // the same custom period again: the old report goes
        runReport(ra, out, "EXECUTIVE_RISK_SUMMARY|XML");
        // Id 1 is gone and the rerun got 2.
        assertEquals(Arrays.asList("2"), sql("SELECT report_data_id FROM report_parameters"));

        // a custom period of other dates keeps it
        runReport(ra, out, "EXECUTIVE_RISK_SUMMARY|XML", "customEndDate", "2011-01-31");
        // The earlier report, with its other end date, stays beside the new one.
        assertEquals(Arrays.asList("2 2011-02-28", "3 2011-01-31"), sql("SELECT report_data_id || ' ' || end_date FROM report_parameters ORDER BY 1"));

        // a predefined period replaces every report of the same settings, whatever its dates
        runReport(ra, out, "EXECUTIVE_RISK_SUMMARY|XML", "periodType", "PREDEFINED_PERIOD", "preDefinedTimePeriod", "YTD", "preDefinedAsOfDate", "2011-02-28");
        assertEquals(Arrays.asList("4"), sql("SELECT report_data_id FROM report_parameters"));
        // The replaced reports' rows leave the data tables too, not only report_parameters.
        assertEquals(Arrays.asList("4"), sql("SELECT DISTINCT report_data_id FROM ra_report_risk_decomposition"));
    }

    /**
     * Saves the task and runs its job as TaskCommander runs it, the job's work (processJob) called
     * behind its licence check.
     */
    private Task runJob(TaskType type, AbstractParameters params) throws Exception {
        // The same TSParameters go on the task and into the job.
        TSParameters tsParams = AttributionData.tsParameters();
        Task task = new Task(type.toString(), type);
        task.putAll(tsParams.toStringMultimap());
        // Both parameter sets are stored on the task as strings.
        task.putAll(params.toStringMultimap());
        dc.saveTask(task);
        TaskInstance instance = new TaskInstance(task, new DateTime());
        // The instance is saved as RUNNING before the job and as SUCCEEDED with a finish time
        // after it; the results writers are built on this instance.
        instance.setStatus(TaskInstanceStatus.RUNNING);
        dc.saveTaskInstance(instance);
        // The job and its results writer follow the task type; every type other than risk analysis
        // and factor PA gets the returns PA job and writer.
        AbstractJob job = type == TaskType.RISK_ANALYSIS
                ? new RAJob(task.getName(), tsParams, (RAParameters) params, dc, new RiskAnalysisResultsWriter(instance, dc))
                : type == TaskType.PERFORMANCE_ATTRIBUTION_FACTOR
                ? new FactorPAJob(task.getName(), tsParams, (FactorPAParameters) params, dc, new FactorPAResultsWriter(instance, dc))
                : new ReturnsPAJob(task.getName(), tsParams, (ReturnsPAParameters) params, dc, new ReturnsPAResultsWriter(instance, dc));
        Method processJob = AbstractJob.class.getDeclaredMethod("processJob", ICommandContext.class);
        // getDeclaredMethod and setAccessible let the test call processJob whatever its access.
        processJob.setAccessible(true);
        // processJob runs on a fresh CommandContext and must return TRUE.
        assertEquals(Boolean.TRUE, processJob.invoke(job, new CommandContext<Void>()));
        job.postExecute(task);
        // Saved again so that whatever postExecute put on the task is stored.
        dc.saveTask(task);
        instance.setStatus(TaskInstanceStatus.SUCCEEDED);
        instance.setFinishDateTime(new DateTime());
        dc.saveTaskInstance(instance);
        return task;
    }

    /** The base task's report task, with the report to render and settings changed, run after it. */
    private TaskInstanceStatus runReport(Task task, File out, String report, String... settings) {
        // One timestamp serves both finding the report task and running it.
        DateTime now = new DateTime();
        Task reportTask = reportTaskUtil.loadOrCreateReportTask(task, now);
        reportTask.replace("reportOutputPath", out.getPath());
        reportTask.replace("reports", report);
        // settings come as name, value pairs; an odd count throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < settings.length; i += 2) {
            reportTask.replace(settings[i], settings[i + 1]);
        }
        // Passes the base task's type, the same time, a handler that ignores what it receives, and
        // SUCCEEDED.
        reportTaskUtil.runReportTask(reportTask, task.getType(), now, e -> { }, TaskInstanceStatus.SUCCEEDED);
        // The outcome is read back as the status of the report task's latest saved instance.
        return dc.getLatest(reportTask).getStatus();
    }

    /**
     * Both names point at the attributes saveData stores under the market prefix; the same object
     * is returned so it can be passed straight to runJob.
     */
    private static <P extends AbstractParameters> P market(P params) {
        params.setPriceAttributeName("market.Price");
        params.setReturnsAttributeName("market.Cumulative Return");
        return params;
    }

    /**
     * The data of {@link AttributionData}, as the database keeps it: market attributes are named
     * "market.", factor groups after their model ("M.Style"), the benchmark BM is a portfolio holding only A.
     */
    private void saveData() {
        dc.saveCurrency(USD);
        dc.saveAssetSet(Sets.newHashSet(A, B, AttributionData.CASH));
        // Cumulative return indices per day: A 100, 110, 104.5 (+10 %, then −5 %), B 100, 98,
        // 102.9 (−2 %, then +5 %).
        double[][] cumulative = {{100, 110, 104.5}, {100, 98, 102.9}};
        // The Market factor's index: +5 %, then 1.029/1.05 − 1 = −2 %.
        double[] factorCumulative = {1, 1.05, 1.029};
        for (int i = 0; i < DAYS.length; i++) {
            LocalDate day = DAYS[i];
            Attribute<CurrencyValue> price = Attribute.getCurrencyValueInstance("market.Price", "Price", day, UnitType.CURRENCY);
            // Prices stay at A 10, B 20 and cash 1 on every day.
            price.put(A, new CurrencyValue(USD, 10));
            price.put(B, new CurrencyValue(USD, 20));
            price.put(AttributionData.CASH, new CurrencyValue(USD, 1));
            dc.saveAttribute(price);
            Attribute<CurrencyValue> returns = Attribute.getCurrencyValueInstance("market.Cumulative Return", "Cumulative Return", day, UnitType.CURRENCY);
            returns.put(A, new CurrencyValue(USD, cumulative[0][i]));
            returns.put(B, new CurrencyValue(USD, cumulative[1][i]));
            returns.put(AttributionData.CASH, new CurrencyValue(USD, 1));
            dc.saveAttribute(returns);
            // USD is the only currency, at rate 1.
            dc.saveCurrencyAttribute(new CurrencyAttribute("Exchange Rate", "", day, Collections.singletonMap(USD, 1.0), Collections.singleton(Tag.EXCHANGE_RATES)));
            // A flat risk-free index of 1 gives a zero risk-free return.
            dc.saveCurrencyAttribute(new CurrencyAttribute("Cumulative RFR", Collections.singletonMap(USD, 1.0), day));
            dc.saveFactorRiskModel(riskModel(day), EncryptionType.NONE);
            dc.saveFactorAttribute(new FactorAttribute("M.Cumulative Returns", "", day, Collections.singletonMap("Market", factorCumulative[i]), null));
            ClassificationNode style = new ClassificationNode("M.Style", null, null, Collections.singletonMap(new ClassificationNode("Market", null, null), 1.0));
            dc.saveClassificationScheme(new ClassificationScheme("M.Common Factors", "", day, new ClassificationNode("Factors", null, null,
                    Collections.singletonMap(style, 1.0)), Arrays.asList("Factor Groups", "Factors"), new HashSet<Tag>()));
            // as the classification importer saves it: the scheme and the leaves' attributes first
            Classification sectors = AttributionData.sectors(day, i == 0 ? new Asset[][] {{A}, {B}} : new Asset[][] {{A, B}});
            // The scheme is saved first, then each leaf's constituents attribute, then the
            // classification.
            dc.saveClassificationScheme(sectors.getClassificationScheme());
            for (ClassificationNode sector : ClassificationUtils.getAllLeafNodes(sectors.getClassificationScheme())) {
                dc.saveAttribute(sectors.getConstituents(sector));
            }
            dc.saveClassification(sectors);
            // Holdings are saved on every day but the last.
            if (i < DAYS.length - 1) {
                CurrencyBasedPortfolio portfolio = new CurrencyBasedPortfolio("P", "P", day, null);
                portfolio.addAsset(A, USD, 600);
                // 600 and 400 in USD give the weights 0.6 and 0.4 that the expected numbers use.
                portfolio.addAsset(B, USD, 400);
                dc.savePortfolio(portfolio);
                WeightBasedPortfolio benchmark = new WeightBasedPortfolio("BM", "BM", day, null);
                // The benchmark is weight-based and holds A alone at weight 1.
                benchmark.addAsset(A, 1.0);
                dc.savePortfolio(benchmark);
            }
        }
    }

    /**
     * One Market factor with exposures A 1.2 and B 0.8, specific risks 0.3 and 0.2 (variances 0.09
     * and 0.04), and a 1×1 covariance of 0.04 (volatility 0.2), in USD and tagged only with the
     * tags given.
     */
    private static FactorRiskModel riskModel(LocalDate day, Tag... tags) {
        Attribute<Double> exposure = Attribute.getDoubleInstance("Market", "Market", day, UnitType.NUMBER, null, new HashSet<Tag>(Arrays.asList(Tag.EXPOSURE, Tag.ATTRIBUTE)));
        exposure.put(A, 1.2);
        exposure.put(B, 0.8);
        Attribute<Double> specific = Attribute.getDoubleInstance("Specific Risk", "Specific Risk", day, UnitType.NUMBER, null, new HashSet<Tag>(Arrays.asList(Tag.SPECIFIC_RISK, Tag.ATTRIBUTE)));
        specific.put(A, 0.3);
        specific.put(B, 0.2);
        return new FactorRiskModel("M", "M", day, specific, Collections.singletonList(exposure), new Array2DRowRealMatrix(new double[][] {{0.04}}), USD, new HashSet<Tag>(Arrays.asList(tags)));
    }

    /**
     * Opens its own JDBC connection for each query, closed by try-with-resources, and returns the
     * first column of every row as a string in the query's order; callers round in SQL or parse
     * doubles.
     */
    private static List<String> sql(String query) throws Exception {
        List<String> values = new ArrayList<String>();
        try (Connection connection = DriverManager.getConnection(TestDatabase.URL, TestDatabase.USER, TestDatabase.PASS);
             Statement statement = connection.createStatement();
             ResultSet rows = statement.executeQuery(query)) {
            while (rows.next()) {
                values.add(rows.getString(1));
            }
        }
        return values;
    }
}
