/*
 * Builds a tree table of return-based performance attribution values with one row per report
 * period and classification node. evaluateAll first builds a result dictionary of the analytics
 * the columns and their linkers need, and tries to fix the attribution scheme up front from the
 * first and last sub-periods. For each sub-period it then collects the sampling dates, resets
 * every column evaluator, feeds each date's analytic result into the evaluator and reduces it to
 * per-node values keyed by node name. traverseFinalScheme then walks the combined scheme and
 * writes the rows into colValues, which getRow and getRowKeys read. Failures caught in these loops
 * go into the inherited exceptions list, so one failing column or date does not stop the rest.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.performanceattribution.AttributionSchemeAnalytic;
import com.teltavo.ati.analytics.performanceattribution.ReturnBasedPAAnalytic;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.PATableConfiguration;
import com.teltavo.ati.table.ReturnsPAHolder;
import com.teltavo.ati.table.TSReturnsPAColumn;
import com.teltavo.ati.table.Table;
import com.teltavo.model.classification.ClassificationNode;
import com.teltavo.model.classification.ClassificationScheme;
import com.teltavo.model.classification.ClassificationSchemeUtils;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class TimeSeriesReturnsPATable extends AbstractTable<TimeSeriesRowKey<ClassificationNode>, TSReturnsPAColumn> {

    /**
     * Orders row keys by the start date of their period only, so keys of different nodes in the
     * same period compare as equal and a stable sort keeps their tree order.
     */
    public static final Comparator<TimeSeriesRowKey<ClassificationNode>> PERIOD_START_DATE_COMPARATOR =
            new Comparator<TimeSeriesRowKey<ClassificationNode>>() {

                public int compare(TimeSeriesRowKey<ClassificationNode> k1, TimeSeriesRowKey<ClassificationNode> k2) {
                    return k1.getKeyPeriod().getStartOfPeriod().compareTo(k2.getKeyPeriod().getStartOfPeriod());
                }

            };

    private static final Logger LOG = Logger.getLogger(TimeSeriesReturnsPATable.class);

    private final PATableConfiguration config;

    /**
     * Insertion order is the order traverseFinalScheme writes rows: period by period, each in
     * depth-first pre-order of the scheme tree. The map is empty until evaluateAll has run.
     */
    private final Map<TimeSeriesRowKey<ClassificationNode>, Map<TSReturnsPAColumn, Double>> colValues =
            Maps.<TimeSeriesRowKey<ClassificationNode>, Map<TSReturnsPAColumn, Double>> newLinkedHashMap();

    private final TimeSeriesTableHelper tableHelper;

    /**
     * Union of every attribution scheme evaluated so far. It stays null until one evaluation
     * succeeds, and traverseFinalScheme replaces null with the empty scheme.
     */
    private ClassificationScheme combinedRiskFactorDecompScheme = null;

    private final TimeSeriesContext context;

    /**
     * The helper built here supplies the report periods, sampling dates, sample frequency and
     * price checker used during evaluation.
     */
    public TimeSeriesReturnsPATable(PATableConfiguration config, TimeSeriesContext context,
            ReportTsParameters tsReportParams, PriceChecker priceChecker) throws TimeSeriesException {
        super(config.getColumns());
        this.config = config;
        this.tableHelper = new TimeSeriesTableHelper(context, tsReportParams, priceChecker);
        this.context = context;
    }

    /**
     * Cells follow the getColumns order. An unknown key or a column with no stored value gives a
     * null cell, and the row label is the key node's description, so the key must carry a node.
     */
    @Override
    public Table.Row<TimeSeriesRowKey<ClassificationNode>> getRow(TimeSeriesRowKey<ClassificationNode> key) {
        List<Object> colValues = Lists.newArrayList();
        Map<TSReturnsPAColumn, Double> columnValues = this.colValues.get(key);

        for (TSReturnsPAColumn col : getColumns()) {
            Double val = null;
            if (columnValues != null)
                val = columnValues.get(col);
            colValues.add(val);
        }

        ClassificationNode node = key.getKeyObject();
        return new DefaultRow<TimeSeriesRowKey<ClassificationNode>>(key, node.getDescription(),
                colValues);
    }

    @Override
    public Set<TimeSeriesRowKey<ClassificationNode>> getRowKeys() {
        // Returns the live key view, so it reflects rows added by later evaluation.
        return colValues.keySet();
    }

    @Override
    public boolean isTreeTable() {
        return true;
    }

    /**
     * Null before evaluation, and it stays null when there are no report sub-periods because
     * evaluateAll returns early.
     */
    public ClassificationScheme getAttributionScheme() {
        return combinedRiskFactorDecompScheme;
    }

    public TimeSeriesPeriodData getTimeSeriesPeriodData() {
        return this.tableHelper.getReportPeriods();
    }

    @Override
    protected void evaluateAll(EvaluationContext ec) {
        // With zero sub-periods nothing is evaluated; this return also keeps
        // precomputeCombinedScheme from asking for period index -1.
        if (this.tableHelper.getNoOfReportSubPeriods() == 0) {
            return;
        }

        LOG.info("start evaluating table");

        ResultDictionary resultDictionary = buildResultDictionary();
        AttributionSchemeAnalytic schemeA = new AttributionSchemeAnalytic();

        List<TSReturnPAColumnEvaluator> columnEvaluators = buildColumnEvaluators();
        // Must run before the day loop, because a successful precomputation lets every per-day
        // step skip scheme evaluation.
        boolean hasPrecomputedCombinedScheme = precomputeCombinedScheme(schemeA, resultDictionary);

        // Carries the sampling position across sub-periods: each call returns the index from which
        // the next period continues.
        int dayIndex = 0;
        /*
         * Column evaluator may need results from preceding periods. That's why we need this period data cache
         * container.
         */
        Map<SinglePeriod, Map<TSReturnsPAColumn, Map<String, Double>>> periodValues = Maps.newHashMap();

        // Linkers are set up once, before any period, from the same dictionary and column list;
        // their failures are appended to exceptions.
        tableHelper.initializeLinkers(resultDictionary, getColumns(), this.exceptions);

        /* Iterate on each of sub report periods */
        for (SinglePeriod period : this.tableHelper.getReportSubPeriods()) {
            List<LocalDate> datesInCurrentPeriod = Lists.newArrayList();
            dayIndex = this.tableHelper.getSamplingPeriodPrevTradingDays(dayIndex, period, datesInCurrentPeriod);

            Map<TSReturnsPAColumn, Map<String, Double>> columnValues = Maps.newHashMap();
            // Registered before it is filled so that finalReduceAndAccumlate can write into this
            // same map and later periods can read it through periodValues.
            periodValues.put(period, columnValues);

            for (TSReturnPAColumnEvaluator col : columnEvaluators) {
                // Resetting with this period's dates keeps values from the previous sub-period out
                // of the new reduction.
                col.resetReducer(datesInCurrentPeriod);
            }

            handleSubPeridDays(datesInCurrentPeriod, period, schemeA, hasPrecomputedCombinedScheme, resultDictionary,
                    columnEvaluators);

            // Derived from the sample frequency and the number of sampled dates, so a period with
            // no sampled dates passes a count of zero.
            double timeWindowInYears =
                    TimeSeriesPeriodData.getTimeWindowInYears(this.tableHelper.getSampleFrequency(),
                            datesInCurrentPeriod.size());
            for (TSReturnPAColumnEvaluator col : columnEvaluators) {
                try {
                    col.finalReduceAndAccumlate(period, periodValues, columnValues, timeWindowInYears);
                } catch (EvaluationException e) {
                    e.setColumn(col.getColumn());
                    this.exceptions.add(new TimeSeriesEvaluationException(e, this.context, period, col.getColumn()));
                } catch (Exception e) {
                    // Non-evaluation failures are tagged with the period's previous trading day as
                    // their date, because no single sampled day applies at this stage.
                    this.exceptions.add(new TimeSeriesEvaluationException(e, this.context, period
                            .getPreviousTradingDay(), period, col.getColumn()));
                }
            }

        }

        // Runs after all periods because the combined scheme may still have grown during the
        // per-day updates.
        traverseFinalScheme(periodValues);

        LOG.info("done evaluating table");
    }

    /**
     * One holder serves every date and column of the period, and each date gets a fresh evaluation
     * context. When a column fails on a date, its value for that date is never passed to the
     * reducer, while the other columns and dates still run.
     */
    private void handleSubPeridDays(List<LocalDate> datesInCurrentPeriod, SinglePeriod period,
            AttributionSchemeAnalytic schemeA, boolean hasPrecomputedCombinedScheme,
            ResultDictionary resultDictionary, List<TSReturnPAColumnEvaluator> columnEvaluators) {
        ReturnsPAHolder paHolder = createPerfAttHolder();
        for (LocalDate date : datesInCurrentPeriod) {
            EvaluationContext eval =
                    updatePeriodContextSchemeAndDecomp(date, period, schemeA, hasPrecomputedCombinedScheme,
                            resultDictionary);

            for (TSReturnPAColumnEvaluator col : columnEvaluators) {
                TSReturnsPAColumn column = col.getColumn();
                ReturnBasedPAAnalytic analytic = column.getAnalytic();
                Map<String, Double> dayValue = null;
                try {
                    dayValue = eval.evaluate(analytic, paHolder);
                    col.setValueToReducer(date, dayValue);
                } catch (EvaluationException e) {
                    e.setColumn(col.getColumn());
                    this.exceptions.add(new TimeSeriesEvaluationException(e, this.context, period, col.getColumn()));
                } catch (Exception e) {
                    this.exceptions.add(new TimeSeriesEvaluationException(e, this.context, date, period, column));
                }
            }
        }
    }

    /**
     * Builds a point-in-time context for the date and fills it from the result dictionary. When no
     * scheme was precomputed, it also merges that day's scheme into the combined one, so the
     * scheme grows as the days are processed.
     */
    private EvaluationContext updatePeriodContextSchemeAndDecomp(LocalDate date, SinglePeriod period,
            AttributionSchemeAnalytic schemeA, boolean hasPrecomputedCombinedScheme,
            ResultDictionary resultDictionary) {
        EvaluationContext eval =
                new EvaluationContext(this.context.getPointInTimeContext(date), this.tableHelper.getPriceChecker());
        resultDictionary.populateEvaluationContext(eval, date, false);
        ReturnsPAHolder perfatt = createPerfAttHolder();
        if (!hasPrecomputedCombinedScheme) {
            updateCombinedScheme(period, eval, schemeA, perfatt);
        }
        return eval;
    }

    /**
     * The dictionary covers the column analytics, the linker analytics and the attribution scheme
     * analytic, so scheme evaluation can also draw on its matched results.
     */
    private ResultDictionary buildResultDictionary() {
        Set<Analytic<?, ?>> requestedAnalytics = ResultDictionary.buildSetOfRequestedAnalytics(getColumns());
        requestedAnalytics.addAll(getRequiredLinkerAnalytics());
        ResultDictionary.Builder resultDictBuilder =
                new ResultDictionary.Builder(this.context, this.tableHelper.getTsReportParams(),
                        this.tableHelper.getSamplePeriods());
        resultDictBuilder.findMatches(requestedAnalytics, createPerfAttHolder());
        return resultDictBuilder.findMatches(new AttributionSchemeAnalytic(), createPerfAttHolder()).build();
    }

    private ReturnsPAHolder createPerfAttHolder() {
        return new ReturnsPAHolder(this.config.getClassification(), this.config.isWithMultiCurrency());
    }
    
    /**
     * Evaluates the scheme at report period indexes 0 and count-1 only. With one sub-period, index
     * 0 is evaluated twice; with three, the middle period's scheme is not merged here. The method
     * returns true when a combined scheme is held afterwards.
     */
    private boolean precomputeCombinedScheme(AttributionSchemeAnalytic schemeA, ResultDictionary resultDictionary) {
        LOG.info("precomputed scheme");
        updateScheme(0, schemeA, resultDictionary);
        updateScheme(this.tableHelper.getNoOfReportSubPeriods() - 1, schemeA, resultDictionary);
        return this.combinedRiskFactorDecompScheme != null;
    }

    /**
     * Evaluates at the period's previous trading day and populates the context with the flag set
     * to true, unlike the per-day path, which passes false.
     */
    private void updateScheme(int singlePeriodIndex, AttributionSchemeAnalytic schemeA, ResultDictionary resultDictionary) {
        SinglePeriod period = this.tableHelper.getReportPeriods().getSinglePeriod(singlePeriodIndex);
        LocalDate prevTradingDay = period.getPreviousTradingDay();
        EvaluationContext eval =
                new EvaluationContext(this.context.getPointInTimeContext(prevTradingDay), this.tableHelper.getPriceChecker());
        resultDictionary.populateEvaluationContext(eval, prevTradingDay, true);

        ReturnsPAHolder perfatt = createPerfAttHolder();
        updateCombinedScheme(period, eval, schemeA, perfatt);
    }

    /**
     * The first scheme is stored as a clone and later ones are merged into it, so the result
     * covers the nodes seen on every evaluated date. A failure is not tied to a column, so the
     * column is cleared and the combined scheme is left unchanged.
     */
    private void updateCombinedScheme(SinglePeriod period, EvaluationContext eval, AttributionSchemeAnalytic schemeA,
            ReturnsPAHolder perfatt) {
        ClassificationScheme scheme;
        try {
            scheme = eval.evaluate(schemeA, perfatt);
            if (this.combinedRiskFactorDecompScheme == null) {
                this.combinedRiskFactorDecompScheme = ClassificationSchemeUtils.clone(scheme);
            } else {
                this.combinedRiskFactorDecompScheme =
                        ClassificationSchemeUtils.merge(this.combinedRiskFactorDecompScheme, scheme);
            }
        } catch (EvaluationException e) {
            e.setColumn(null);
            this.exceptions.add(new TimeSeriesEvaluationException(e, this.context, period));
        }
    }

    /**
     * Iterates over the report periods and looks up each one's column values in periodValues. If
     * no scheme was ever obtained, no rows are written and the empty scheme is installed.
     */
    private void traverseFinalScheme(
            Map<SinglePeriod, Map<TSReturnsPAColumn, Map<String, Double>>> periodValues) {
        if (this.combinedRiskFactorDecompScheme != null) {
            for (SinglePeriod period : this.tableHelper.getReportPeriods().getPeriods()) {
                Map<TSReturnsPAColumn, Map<String, Double>> columnValues = periodValues.get(period);
                traverseNodes(this.combinedRiskFactorDecompScheme.getRoot(), period, columnValues);
            }
        } else {
            // CREATE EMPTY SCHEME
            this.combinedRiskFactorDecompScheme = TimeSeriesFactorTableHelper.EMPTY_SCHEME;
        }
    }

    /**
     * The protected overload never reads its context argument, so passing null is enough.
     */
    public void evaluateAll() {
        evaluateAll(null);
    }

    /**
     * Each linker analytic goes through addSetOfRequestedAnalytics, so the set holds whatever that
     * method adds for it, not just the analytic itself.
     */
    private Set<Analytic<?, ?>> getRequiredLinkerAnalytics() {
        Set<Analytic<?, ?>> analytics = Sets.newHashSet();
        for (TSReturnsPAColumn col : getColumns()) {
            /* Columns without linker require no linker analytics. */
            if (col.getLinker() == null) {
                continue;
            }

            for (Analytic<?, ?> a : col.getLinker().getRequiredAnalytics()) {
                ResultDictionary.addSetOfRequestedAnalytics(a, analytics);
            }
        }
        return analytics;
    }

    /**
     * Writes one row per node for the period and recurses through the children in pre-order. Each
     * cell is the column's value for the node's name, or null when that column has none, so nodes
     * that share a name get the same values.
     */
    private void traverseNodes(final ClassificationNode node, SinglePeriod period,
            Map<TSReturnsPAColumn, Map<String, Double>> columnValues) {
        TimeSeriesRowKey<ClassificationNode> rowKey = new TimeSeriesRowKey<ClassificationNode>(period, node);
        Map<TSReturnsPAColumn, Double> values = Maps.newHashMap();
        for (Map.Entry<TSReturnsPAColumn, Map<String, Double>> entry : columnValues.entrySet()) {
            values.put(entry.getKey(), entry.getValue().get(node.getName()));
        }
        this.colValues.put(rowKey, values);

        if (!node.isLeaf()) {
            for (ClassificationNode child : node.getChildren()) {
                traverseNodes(child, period, columnValues);
            }
        }
    }
    
    /**
     * One evaluator per column, in column order. Each evaluator keeps the reducer state that is
     * reset at the start of every sub-period.
     */
    private List<TSReturnPAColumnEvaluator> buildColumnEvaluators() {
        List<TSReturnPAColumnEvaluator> evaluators = Lists.newArrayListWithCapacity(getColumnCount());

        for (TSReturnsPAColumn col : getColumns()) {
            evaluators.add(new TSReturnPAColumnEvaluator(col));
        }

        return evaluators;

    }

}
