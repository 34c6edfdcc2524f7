/*
 * Builds a summary table with one row per report sub-period and one cell per configured analytic
 * column. evaluateAll gets the report periods from the helper and builds a result dictionary
 * covering every analytic that the columns and their linkers need. It then initializes the linkers
 * and, for each report period, creates evaluation contexts for the sampled dates and runs one
 * ColumnEvaluator per column. An evaluator computes the period value directly, through a reducible
 * analytic or through a period reducer, then optionally links and accumulates it. Accumulation can
 * move the value into an earlier row, which the shared rows map must already hold, or drop it.
 */
package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.teltavo.ati.analytics.summary.SummaryAnalytic;
import com.teltavo.ati.table.AbstractTable;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.Table;
import com.teltavo.ati.table.timeseries.accumulator.TSAccumulator;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.ati.table.timeseries.reducer.ItfSinglePeriodReducer;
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
import java.util.SortedMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public class TimeSeriesSummaryTable extends AbstractTable<TimeSeriesRowKey<Object>, TSSummaryAnalyticColumn<?>>
{
    /**
     * Orders row keys only by the start of their key period, so keys with equal starts compare as
     * equal whatever else they hold.
     */
    public static final Comparator<TimeSeriesRowKey<Object>> PERIOD_START_DATE_COMPARATOR = new Comparator<TimeSeriesRowKey<Object>>()
    {

        @Override
        public int compare(TimeSeriesRowKey<Object> k1, TimeSeriesRowKey<Object> k2)
        {

            return k1.getKeyPeriod().getStartOfPeriod().compareTo(k2.getKeyPeriod().getStartOfPeriod());
        }
    };

    private static final Logger LOG = Logger.getLogger(TimeSeriesSummaryTable.class);

    protected final TSSummaryTableConfiguration config;
    /**
     * Insertion order follows the order in which evaluateAll visits report periods; each inner map
     * holds one period's cell values by column and is also written by ColumnEvaluator.setRow for
     * redirected values.
     */
    private final Map<TimeSeriesRowKey<Object>, Map<TSSummaryAnalyticColumn<?>, Object>> rows = Maps.newLinkedHashMap();
    private final TimeSeriesContext context;
    private final TimeSeriesTableHelper tableHelper;

    public TimeSeriesSummaryTable(TSSummaryTableConfiguration config, TimeSeriesContext context, ReportTsParameters tsReportParams, PriceChecker priceChecker) throws TimeSeriesException
    {
        super(config.getColumns());
        this.config = config;
        tableHelper = new TimeSeriesFactorTableHelper(context, tsReportParams, priceChecker);
        this.context = context;
    }

    /** {@inheritDoc} */
    @Override
    public boolean isTreeTable()
    {
        return false;
    }

    /** {@inheritDoc} */
    @Override
    public Set<TimeSeriesRowKey<Object>> getRowKeys()
    {
        // Returns a hash-set copy, so row order is lost; callers needing chronological order can
        // sort with PERIOD_START_DATE_COMPARATOR.
        return Sets.newHashSet(rows.keySet());
    }

    /** {@inheritDoc} */
    @Override
    public Table.Row<TimeSeriesRowKey<Object>> getRow(TimeSeriesRowKey<Object> key)
    {
        List<Object> colValues = Lists.newArrayList();
        // The key must be one created by evaluateAll; columns that were skipped or failed in that
        // period have no entry and come back as null cells.
        Map<TSSummaryAnalyticColumn<?>, Object> columnValues = rows.get(key);

        for (TSSummaryAnalyticColumn<?> col : getColumns())
            colValues.add(columnValues.get(col));
        
        return new DefaultRow<TimeSeriesRowKey<Object>>(key, "Summary values", colValues);
    }

    public TimeSeriesPeriodData getTimeSeriesPeriodData()
    {
        return tableHelper.getReportPeriods();
    }

    @Override
    protected void evaluateAll(EvaluationContext ec)
    {
        LOG.info("start evaluating table");

        // With no report sub-periods the rows map stays empty and no linkers are initialized.
        if (tableHelper.getNoOfReportSubPeriods() == 0)
            return;

        ResultDictionary resultDictionary = buildResultDictionary();
        List<ColumnEvaluator<?>> columnEvaluators = buildColumnEvaluators();

        // The decision is table-wide: if any column reduces, every column gets contexts for all
        // sampled dates of the period, not just the previous trading day.
        boolean hasReducer = hasReducerColumn(columnEvaluators);

        // Linkers must be built before the period loop because isLinkerFailed checks their
        // readiness; build failures land in exceptions.
        tableHelper.initializeSummaryLinkers(resultDictionary, getColumns(), exceptions);

        // The sample-period index carries over between report periods so each scan resumes where
        // the last stopped, which relies on the report periods being visited in date order.
        int dayIndex = 0;
        for (SinglePeriod period : tableHelper.getReportSubPeriods())
        {
            List<LocalDate> datesInCurrentPeriod = Lists.newArrayList();
            // Collects sample previous-trading-days from the report's previous trading day up to,
            // but excluding, its last trading day, and returns the index of the first sample that
            // is not before that end; e.g. samples on the 2nd, 9th, 16th and 23rd with a report
            // period ending on the 23rd add the 2nd, 9th and 16th and return the index of the
            // 23rd.
            dayIndex = tableHelper.getSamplingPeriodPrevTradingDays(dayIndex, period, datesInCurrentPeriod);

            Map<TSSummaryAnalyticColumn<?>, Object> columnValues = Maps.newHashMap();
            TimeSeriesRowKey<Object> rowKey = new TimeSeriesRowKey<Object>(period, null);
            // The row is registered before any column runs, so an accumulator that later redirects
            // a value to this period finds it.
            rows.put(rowKey, columnValues);
            // A sorted map keeps dates ascending, which the reducers and the single-context branch
            // iterate over.
            SortedMap<LocalDate, EvaluationContext> evals = Maps.newTreeMap();

            if (hasReducer)
            {
                for (LocalDate date : datesInCurrentPeriod)
                {
                    EvaluationContext eval = new EvaluationContext(context.getPointInTimeContext(date), tableHelper.getPriceChecker());
                    resultDictionary.populateEvaluationContext(eval, date, false);

                    evals.put(date, eval);
                }
            }
            else
            {
                LocalDate date = period.getPreviousTradingDay();
                EvaluationContext eval = new EvaluationContext(context.getPointInTimeContext(date), tableHelper.getPriceChecker());
                resultDictionary.populateEvaluationContext(eval, date, false);

                evals.put(date, eval);
            }

            // Without a reducer evals holds exactly one context, so the window covers one sample;
            // with a reducer and no sampled dates it covers zero.
            double timeWindow = TimeSeriesPeriodData.getTimeWindowInYears(tableHelper.getSampleFrequency(), evals.size());

            for (ColumnEvaluator<?> col : columnEvaluators)
            {
                try
                {
                    // A column whose linker failed to build is skipped in every period, leaving
                    // its cells null; its error was recorded once during linker initialization.
                    if (TimeSeriesTableHelper.isLinkerFailed(col.getColumn()))
                        continue;
                    col.evaluate(period, evals, rows, columnValues, timeWindow);
                }
                catch (EvaluationException e)
                {
                    // Failures are recorded per column and period, so one failing column does not
                    // stop the others or later periods.
                    e.setColumn(col.getColumn());
                    exceptions.add(new TimeSeriesEvaluationException(e, context, period, col.getColumn()));
                }
                catch (Exception e)
                {
                    exceptions.add(new TimeSeriesEvaluationException(e, context, period.getPreviousTradingDay(), period, col.getColumn()));
                }
            }
        }

        LOG.info("done evaluating table");
    }

    /**
     * Returns whether any column has a period reducer or a reducible analytic.
     *
     * @return
     */

    private boolean hasReducerColumn(List<ColumnEvaluator<?>> columnEvaluators)
    {
        for (ColumnEvaluator<?> col : columnEvaluators)
        {
            ItfSinglePeriodReducer<?, ?> reducer = col.getColumn().getReducer();

            // Only the column's top-level analytic is checked; reducible analytics nested deeper
            // are still pre-evaluated later, but only against whatever dates evals holds.
            if (reducer != null || col.getColumn().getAnalytic() instanceof ItfReducibleAnalytic<?, ?>)
                return true;
        }

        return false;
    }

    /**
     * The EvaluationContext argument is not read by evaluateAll, so null is passed.
     */
    public void evaluateAll()
    {
        evaluateAll(null);
    }

    private List<ColumnEvaluator<?>> buildColumnEvaluators()
    {
        List<ColumnEvaluator<?>> evaluators = Lists.newArrayListWithCapacity(getColumnCount());
        for (TSSummaryAnalyticColumn<?> col : getColumns())
            evaluators.add(createColumnEvaluator(col));
        return evaluators;
    }

    private <V> ColumnEvaluator<V> createColumnEvaluator(TSSummaryAnalyticColumn<V> col)
    {
        return new ColumnEvaluator<V>(col);
    }

    private ResultDictionary buildResultDictionary()
    {
        // The requested analytics come from the columns plus everything their linkers require,
        // matched against the sample periods so that contexts can be filled for any sampled date.
        Set<Analytic<?, ?>> requestedAnalytics = ResultDictionary.buildSetOfRequestedAnalytics(getColumns());
        requestedAnalytics.addAll(getRequiredAdditionalAnalytics());

        ResultDictionary.Builder resultDictBuilder = new ResultDictionary.Builder(context, tableHelper.getTsReportParams(), tableHelper.getSamplePeriods());
        return resultDictBuilder.findMatches(requestedAnalytics).build();
    }
    
    private Set<Analytic<?, ?>> getRequiredAdditionalAnalytics()
    {
        Set<Analytic<?, ?>> analytics = Sets.newHashSet();

        for (TSSummaryAnalyticColumn<?> col : getColumns())
            if (col.getLinker() != null)
                for (Analytic<?, ?> a : col.getLinker().getRequiredAnalytics())
                    ResultDictionary.addSetOfRequestedAnalytics(a, analytics);

        return analytics;
    }

    /**
     * Evaluators are rebuilt on each evaluateAll run, and the same instance, with its accumulator,
     * is reused for every report period, so accumulator state carries across periods in order.
     */
    private class ColumnEvaluator<V>
    {
        private final TSSummaryAnalyticColumn<V> column;
        private final TSAccumulator.TSAccumulatorSimple<V> accumulator;
        private final ItfSinglePeriodReducer<V, V> periodValueReducer;
        private final TSLinker<LocalDate, String, V> linker;

        /**
         * @param column
         */
        public ColumnEvaluator(TSSummaryAnalyticColumn<V> column)
        {
            this.column = column;
            if (column.getAccumulator() != null)
                accumulator = column.getAccumulator().getSimpleEvaluationInstance();
            else
                accumulator = null;

            periodValueReducer = column.getReducer();
            linker =  column.getLinker();
        }

        public void evaluate(SinglePeriod period, SortedMap<LocalDate, EvaluationContext> evals, Map<TimeSeriesRowKey<Object>, Map<TSSummaryAnalyticColumn<?>, Object>> rows,
                Map<TSSummaryAnalyticColumn<?>, Object> currentRow, double timeWindowInYears)
        {
            V value = null;
            // If valuation throws, the finally block still runs with a null value, feeding the
            // accumulator and writing the row before the exception reaches evaluateAll's handlers.
            try
            {
                value = valuatePeriodAndReducer(evals, timeWindowInYears);
            }
            finally
            {
                // now value is the value evaluated for the current time period
                SinglePeriod effectivePeriod = period;
                // With a value present, accumulating columns are linked first and then
                // accumulated; otherwise a linker is applied directly only when the column does
                // not reduce, so reduced values are written unlinked.
                if (value != null)
                {
                    if (accumulator != null) // If Accumulator is present
                    {
                        value = linkValueBeforeAccumulation(value, effectivePeriod);
                        PeriodValue<V> periodValue = accumulator.accumulate(period, value);
                        // A null PeriodValue means the accumulator withholds the value, so a null
                        // effective period makes setRow write nothing.
                        if (periodValue == null)
                        {
                            effectivePeriod = null;
                        }
                        else
                        {
                            effectivePeriod = periodValue.getPeriod();
                            value = periodValue.getValue();
                        }
                    }
                    else if (linker != null && (!isColumnReducible() && accumulator == null)) // No accumulator is present, apply link on the period's previous trading day
                        value = linker.link(effectivePeriod.getPreviousTradingDay(), value);
                }
                else if (accumulator != null && linker == null)
                {
                    // A null value still goes to the accumulator when there is no linker; with a
                    // linker present a null value bypasses accumulation and is written as null to
                    // the current row.
                    PeriodValue<V> periodValue = accumulator.accumulate(period, value);
                    if (periodValue == null)
                    {
                        effectivePeriod = null;
                    }
                    else
                    {
                        effectivePeriod = periodValue.getPeriod();
                        value = periodValue.getValue();
                    }
                }
                setRow(value, rows, currentRow, period, effectivePeriod);
            }

        }

        public TSSummaryAnalyticColumn<V> getColumn()
        {
            return column;
        }

        private V evaluateReducer(ItfReducibleAnalytic<V, Void> reducerAnalytic, SortedMap<LocalDate, EvaluationContext> evals, double timeWindowInYears)
        {
            // The second argument is passed as null so that reduction runs without the perfatts.
            return reducerAnalytic.reduce(evals, null /* force this to null to ignore the perfatts */, tableHelper.getSampleFrequency(), timeWindowInYears);
        }

        private V linkValueBeforeAccumulation(V value, SinglePeriod effectivePeriod)
        {
            // Links at the period's previous trading day, the same date used for single-context
            // evaluation.
            return (linker == null) ? value : linker.link(effectivePeriod.getPreviousTradingDay(), value);
        }
        

        private boolean isColumnReducible()
        {
            return periodValueReducer != null || column.getAnalytic() instanceof ItfReducibleAnalytic<?, ?>;
        }

        private V valuatePeriodAndReducer(SortedMap<LocalDate, EvaluationContext> evals, double timeWindowInYears)
        {
            V value = null;
            
            SummaryAnalytic<V> analytic = column.getAnalytic();
            
            // look for reducers sitting in the analytic tree
            Set<Analytic<?, ?>> checkedAnalytics = Sets.newHashSet();
            // Results of reducible sub-analytics are cached into every context before the
            // top-level analytic is evaluated; the checked set is new on each call, so shared
            // sub-analytics are recomputed per column and period.
            TimeSeriesTableHelper.preEvaluateReducibleAnalytics(analytic, evals, null /* ignore the perfatts */, tableHelper.getSampleFrequency(), timeWindowInYears, checkedAnalytics);
            // A reducible top-level analytic takes precedence over any period reducer configured
            // on the column.
            if (analytic instanceof ItfReducibleAnalytic<?, ?>)
            {
                @SuppressWarnings("unchecked")
                ItfReducibleAnalytic<V, Void> reducer = (ItfReducibleAnalytic<V, Void>) analytic;
                value = evaluateReducer(reducer, evals, timeWindowInYears);
            }
            else if (periodValueReducer != null)
            {
                // Builds one value per sampled date in ascending order; e.g. three sampled dates
                // give the reducer a three-entry map and the period's time window.
                Map<LocalDate, V> valueByDate = Maps.newTreeMap();
                for (Map.Entry<LocalDate, EvaluationContext> entry : evals.entrySet())
                {
                    EvaluationContext eval = entry.getValue();
                    V dayValue = eval.evaluate(column.getAnalytic(), null);
                    valueByDate.put(entry.getKey(), dayValue);
                }

                value = periodValueReducer.reduce(valueByDate, timeWindowInYears);
            }
            else
            {
                // With assertions off, several contexts leave the value of the latest date, and no
                // contexts leave null.
                assert evals.size() == 1;
                for (Map.Entry<LocalDate, EvaluationContext> entry : evals.entrySet())
                {
                    EvaluationContext eval = entry.getValue();
                    value = eval.evaluate(column.getAnalytic(), null);
                }
            }
            return value;
        }

        private void setRow(V value, Map<TimeSeriesRowKey<Object>, Map<TSSummaryAnalyticColumn<?>, Object>> rows, Map<TSSummaryAnalyticColumn<?>, Object> currentRow,
                SinglePeriod period, SinglePeriod effectivePeriod)
        {
            // A null effective period never equals the current period, so it falls through to the
            // drop check below.
            if (period.equals(effectivePeriod))
            {
                // add to the current row
                currentRow.put(column, value);
            }
            else
            {
                // add to a different TimeSeriesRowKey<Object>
                if (effectivePeriod != null) // null implies the value should be dropped (shifted)
                {
                    // The lookup relies on TimeSeriesRowKey equality with the key built in
                    // evaluateAll, so the effective period must be one whose row already exists.
                    TimeSeriesRowKey<Object> key = new TimeSeriesRowKey<Object>(effectivePeriod, null);
                    rows.get(key).put(column, value);
                }
            }
        }
    }

}
