/*
 * The jobs are checked on the in-memory data of AttributionData without a database: constructors
 * with one required parameter nulled, a time-series range that runs past the data, and the content
 * of results. For results, an anonymous writer subclass stores each period's output in a map keyed
 * by date, and the helpers hand back the January or February entry. Portfolios saved by a test go
 * into the shared controller `dc` before the job runs, and the parameters are pointed at them by
 * name. assertRejected turns a construction into a pass only when it throws NullPointerException
 * with the exact message.
 */
package com.teltavo.attribution.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.teltavo.attribution.AttributionData;
import com.teltavo.attribution.returnsbased.AbstractReturnsPAResultWriter;
import com.teltavo.attribution.returnsbased.ReturnsPAEntityResults;
import com.teltavo.attribution.returnsbased.ReturnsPAResults;
import com.teltavo.attribution.riskanalysis.AbstractRiskAnalysisResultWriter;
import com.teltavo.attribution.riskanalysis.StatisticType;
import com.teltavo.command.CommandContext;
import com.teltavo.datacontroller.InMemoryDataController;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.model.asset.Asset;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.model.task.TaskType;
import com.teltavo.timeseries.TSParameters;

import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;
import org.junit.Test;

/**
 * The rules the jobs rest on, on the data of {@link AttributionData}: the parameters their
 * constructors require, the correction of a range past the trading days, long and short positions
 * attributed apart, and cash.
 */
public class JobRulesTest {

    /**
     * The first two days of the data; January results come from the risk analysis and February
     * results from the returns attribution.
     */
    private static final LocalDate JANUARY = AttributionData.DAYS[0];
    private static final LocalDate FEBRUARY = AttributionData.DAYS[1];

    /**
     * JUnit 4 creates a new test instance per test, so the portfolios "LS" and "PC" saved here
     * never reach another test.
     */
    private final InMemoryDataController dc = AttributionData.create();

    @Test
    public void constructorsRejectMissingRequiredParameters() {
        // Each case takes its own parameter object and nulls one field only, so the message names
        // the single missing value.
        TSParameters noStart = AttributionData.tsParameters();
        noStart.setStartDate(null);
        // The writer is null, so the rejection must come from the constructor before any writer is
        // needed.
        assertRejected("startDate is null", () -> new RAJob("ra", noStart, AttributionData.raParameters(), dc, null));
        RAParameters noPortfolio = AttributionData.raParameters();
        noPortfolio.setPortfolioName(null);
        assertRejected("Portfolio Name is null", () -> new RAJob("ra", AttributionData.tsParameters(), noPortfolio, dc, null));
        RAParameters noModel = AttributionData.raParameters();
        noModel.setRiskModelName(null);
        assertRejected("Factor Risk Model Name is null", () -> new RAJob("ra", AttributionData.tsParameters(), noModel, dc, null));
        FactorPAParameters noScheme = AttributionData.factorPAParameters();
        noScheme.setMainFactorClassificationSchemeName(null);
        assertRejected("Factor Classification Scheme Name is null",
                () -> new FactorPAJob("fpa", AttributionData.tsParameters(), noScheme, dc, null));
        ReturnsPAParameters noLevels = AttributionData.returnsPAParameters();
        noLevels.setClassificationLevels(null);
        assertRejected("classification levels are null", () -> new ReturnsPAJob("rpa", AttributionData.tsParameters(), noLevels, dc, null));
    }

    @Test
    public void rangePastTheTradingDaysIsCorrectedWithAWarning() {
        // The end date is moved months past the last trading day, well beyond the 28-day slack the
        // class comment below allows.
        TSParameters tsParams = AttributionData.tsParameters();
        tsParams.setEndDate(new LocalDate(2011, 6, 30));

        // Only the job is built; the correction, its warning and the periods all come from the
        // constructor, with no processJob call.
        RAJob job = new RAJob("ra", tsParams, AttributionData.raParameters(), dc, null);

        // a monthly end may pass the last trading day by 28 days, not by four months
        assertTrue(job.getEventsByPriority(EventPriority.WARNING).get(0).getMessage()
                .startsWith("End date of time series (2011-06-30) is after last available date (2011-02-28), using corrected dates"));
        // The constructor writes the corrected end back into the caller's TSParameters, so the
        // caller sees the new end date.
        assertEquals(AttributionData.DAYS[2], tsParams.getEndDate());
        // January and February, as for a range that ends on the last trading day
        assertEquals(2, job.tspd.getNoOfPeriods());
        // The first period is measured from January, so the corrected range still starts where the
        // requested one did.
        assertEquals(JANUARY, job.tspd.getPeriods().get(0).getPreviousTradingDay());
    }

    @Test
    public void longAndShortPositionsAttributedApartSplitTheSectorsEffects() {
        // A 1200, B −200 USD: weights 1.2 and −0.2 against the benchmark's 1 and 0; in February
        // S1 {A, B} has benchmark return −5 %, B returns 5 %, the active return is −7 % − (−5 %)
        AttributionData.savePortfolio(dc, "LS", new Asset[] {AttributionData.A, AttributionData.B}, new double[] {1200, -200});

        // With sides kept apart, the short position of B forms its own side, whose benchmark
        // weight is zero.
        ReturnsPAEntityResults apart = returnsPA("LS", true).getEntityResultsMap().get("S1");
        // short side: (−0.2 − 0)·(0 − (−5 %)); B: (5 % − 0)·1·(−0.2 − 0), its side has no benchmark
        assertEquals(-0.01, apart.getAllocationEffects().get("Sector"), 1e-12);
        assertEquals(0, apart.getSelectionEffect(), 1e-12);
        assertEquals(-0.01, apart.getInteractionEffect(), 1e-12);
        // The total is the sum of the three effects: −0.01 + 0 + (−0.01) = −0.02.
        assertEquals(-0.02, apart.getTotalEffect(), 1e-12);

        // The same portfolio with sides merged: B counts against the sector's whole benchmark.
        ReturnsPAEntityResults together = returnsPA("LS", false).getEntityResultsMap().get("S1");
        // weights 1 and 1; B: (5 % − (−5 %))·(−0.2 − 0)·1
        assertEquals(0, together.getAllocationEffects().get("Sector"), 1e-12);
        assertEquals(-0.02, together.getSelectionEffect(), 1e-12);
        assertEquals(0, together.getInteractionEffect(), 1e-12);
        // Either way the sector's total is −0.02; only the split among allocation, selection and
        // interaction changes.
        assertEquals(-0.02, together.getTotalEffect(), 1e-12);
    }

    @Test
    public void cashAndPositionsAreKeptOrDroppedAsAskedAgainstACashBenchmark() {
        // A 800, B −200, cash 400 USD against all cash (return 0): reference value 1000
        AttributionData.savePortfolio(dc, "PC", new Asset[] {AttributionData.A, AttributionData.B, AttributionData.CASH},
                new double[] {800, -200, 400});

        // With both options null, the assertions show cash and both positions kept: a cash value
        // of 400 and three names.
        Map<StatisticType, Map<String, Double>> all = riskAnalysis("PC", null, null);
        assertEquals(400, all.get(StatisticType.PORTFOLIO_SUMMARY).get("Cash Value $"), 0);
        assertEquals(3, all.get(StatisticType.PORTFOLIO_SUMMARY).get("Total Names"), 0);
        // The benchmark is all cash, so its return is 0 and the whole portfolio return is active.
        assertEquals(0, all.get(StatisticType.RETURNS_SUMMARY).get("Benchmark Period Returns"), 0);
        // 800·10 % + (−200)·(−2 %)
        assertEquals(84, all.get(StatisticType.RETURNS_SUMMARY).get("Active Period Returns"), 1e-9);

        // without cash and short positions only A is left; the reference value is taken before
        Map<StatisticType, Map<String, Double>> longOnly = riskAnalysis("PC", false, "Long Only");
        assertEquals(0, longOnly.get(StatisticType.PORTFOLIO_SUMMARY).get("Cash Value $"), 0);
        assertEquals(1, longOnly.get(StatisticType.PORTFOLIO_SUMMARY).get("Total Names"), 0);
        // 1000 is 800 − 200 + 400, the whole portfolio, even though only A's 800 is left in the
        // analysis.
        assertEquals(1000, longOnly.get(StatisticType.PORTFOLIO_SUMMARY).get("Reference Value"), 0);
        // A alone: 800·10 % = 80.
        assertEquals(80, longOnly.get(StatisticType.RETURNS_SUMMARY).get("Period Return"), 1e-9);

        // dropping long positions keeps cash
        Map<StatisticType, Map<String, Double>> shortOnly = riskAnalysis("PC", true, "Short Only");
        assertEquals(400, shortOnly.get(StatisticType.PORTFOLIO_SUMMARY).get("Cash Value $"), 0);
        // The two names left are B and the cash.
        assertEquals(2, shortOnly.get(StatisticType.PORTFOLIO_SUMMARY).get("Total Names"), 0);
        // B alone: (−200)·(−2 %) = 4, and the cash adds 0.
        assertEquals(4, shortOnly.get(StatisticType.RETURNS_SUMMARY).get("Period Return"), 1e-9);
    }

    /** The January statistics of a risk analysis of the portfolio against cash. */
    private Map<StatisticType, Map<String, Double>> riskAnalysis(String portfolio, Boolean includeCash, String longOrShort) {
        RAParameters params = AttributionData.raParameters();
        params.setPortfolioName(portfolio);
        // "Cash" is the benchmark, whose zero return the assertions above rest on.
        params.setBenchmarkName("Cash");
        params.setIncludeCash(includeCash);
        params.setLongOrShort(longOrShort);
        // Declared final so the anonymous writer can store into it; it holds each period's
        // statistics by date.
        final Map<LocalDate, Map<StatisticType, Map<String, Double>>> written = new HashMap<LocalDate, Map<StatisticType, Map<String, Double>>>();
        // The writer keeps only the period statistics; the merged classification scheme is
        // ignored.
        new RAJob("ra", AttributionData.tsParameters(), params, dc, new AbstractRiskAnalysisResultWriter(null) {
            @Override
            public void writePeriodStatistics(LocalDate date, Map<StatisticType, Map<String, Double>> data) {
                written.put(date, data);
            }

            @Override
            public void writeMergedClassificationScheme(LocalDate prevDate, LocalDate curDate, ClassificationScheme scheme) {
            }
        }).processJob(new CommandContext<Void>());
        // Returns null when the job wrote nothing for January, which makes the callers' get calls
        // throw.
        return written.get(JANUARY);
    }

    /** The February results of a returns-based attribution of the portfolio. */
    private ReturnsPAResults returnsPA(String portfolio, boolean separateLongShort) {
        ReturnsPAParameters params = AttributionData.returnsPAParameters();
        params.setPortfolioName(portfolio);
        params.setSeparateLongShort(separateLongShort);
        final Map<LocalDate, ReturnsPAResults> written = new HashMap<LocalDate, ReturnsPAResults>();
        // The task and instance are built but never saved, because this writer keeps results in
        // memory only.
        TaskInstance instance = new TaskInstance(new Task("Attribution", TaskType.PERFORMANCE_ATTRIBUTION_RETURNS), new DateTime(0));
        new ReturnsPAJob("rpa", AttributionData.tsParameters(), params, dc, new AbstractReturnsPAResultWriter(instance) {
            @Override
            public void writeReturnsPAPeriodResults(LocalDate periodDate, ReturnsPAResults results) {
                // Each period's results are stored under the date the job passes in.
                written.put(periodDate, results);
            }

            @Override
            public void saveClassificationScheme(LocalDate startDate, LocalDate endDate, ClassificationScheme classScheme) {
            }
        }).processJob(new CommandContext<Void>());
        // February is the period whose figures the long and short test works out.
        return written.get(FEBRUARY);
    }

    /**
     * fail throws AssertionError, which the catch does not take, so only a NullPointerException
     * with exactly this message passes.
     */
    private static void assertRejected(String message, Runnable construction) {
        try {
            construction.run();
            fail(message);
        } catch (NullPointerException e) {
            assertEquals(message, e.getMessage());
        }
    }
}
