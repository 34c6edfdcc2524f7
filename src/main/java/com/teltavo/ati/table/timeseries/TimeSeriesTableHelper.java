package com.teltavo.ati.table.timeseries;

import com.teltavo.ati.AnalyticsContext;
import com.teltavo.ati.EvaluationContext;
import com.teltavo.ati.PriceChecker;
import com.teltavo.ati.TimeSeriesContext;
import com.teltavo.ati.analytics.Analytic;
import com.teltavo.ati.analytics.ItfReducibleAnalytic;
import com.teltavo.ati.table.EntityNotFoundException;
import com.teltavo.ati.table.EvaluationException;
import com.teltavo.ati.table.TimeSeriesColumn;
import com.teltavo.ati.table.timeseries.linker.TSLinker;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.enums.Frequency;
import com.google.common.base.Preconditions;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

/**
 * Small aggregate of tools needed by all table evaluation types. This tool provides functionality useful in all types of table evaluations and allow reuse of
 * such tools.
 */
public class TimeSeriesTableHelper
{
    private static final Logger LOG = Logger.getLogger(TimeSeriesTableHelper.class);

    private final TimeSeriesPeriodData reportPeriods;
    private final TimeSeriesPeriodData samplePeriods;
    private final TimeSeriesContext context;
    private final ReportTsParameters tsReportParams;
    private final PriceChecker priceChecker;

    public TimeSeriesTableHelper(TimeSeriesContext context, ReportTsParameters tsReportParams, PriceChecker priceChecker) throws TimeSeriesException
    {
        super();
        Preconditions.checkNotNull(context, "Context cannot be null");
        Preconditions.checkNotNull(tsReportParams, "Time series parameters cannot be null");
        this.context = context;
        this.tsReportParams = tsReportParams;
        this.priceChecker = Preconditions.checkNotNull(priceChecker);

        // Report periods use the reporting frequency and sample periods use the sampling
        // frequency. Both allow the date range to be truncated.
        reportPeriods = new TimeSeriesPeriodData.Builder().useTSParameters(this.tsReportParams, this.context.getController(), this.tsReportParams.getReportingFrequency())
                .allowDateRangeTruncation(true).build();
        // The period type is set explicitly so that getSampleFrequency returns the sampling
        // frequency.
        samplePeriods = new TimeSeriesPeriodData.Builder().useTSParameters(this.tsReportParams, this.context.getController(), this.tsReportParams.getSamplingFrequency())
                .allowDateRangeTruncation(true).periodType(tsReportParams.getSamplingFrequency()).build();
    }

    /**
     * @return the reportPeriods
     */
    public TimeSeriesPeriodData getReportPeriods()
    {
        return reportPeriods;
    }

    /**
     * @return the samplePeriods
     */
    public TimeSeriesPeriodData getSamplePeriods()
    {
        return samplePeriods;
    }

    /**
     * @return the context
     */
    public TimeSeriesContext getContext()
    {
        return context;
    }

    /**
     * @return the tsReportParams
     */
    public TSParameters getTsReportParams()
    {
        return tsReportParams;
    }

    /**
     * @return the priceChecker
     */
    public PriceChecker getPriceChecker()
    {
        return priceChecker;
    }

    public int getNoOfReportSubPeriods()
    {
        return reportPeriods.getNoOfPeriods();
    }

    public List<SinglePeriod> getReportSubPeriods()
    {
        return reportPeriods.getPeriods();
    }

    public Frequency getReportFrequency()
    {
        return reportPeriods.getPeriodType();
    }

    public Frequency getSampleFrequency()
    {
        return samplePeriods.getPeriodType();
    }

    public boolean needReducing()
    {
        // Frequency.ENTIRE always needs reducing. Otherwise this relies on Frequency declaration
        // order: a report frequency declared after the sampling frequency needs reducing.
        return Frequency.ENTIRE.equals(getReportFrequency()) || getReportFrequency().ordinal() > getSampleFrequency().ordinal();
    }

    /**
     * Initializes linkers used by the columns contained on the table
     * 
     * @param columns
     */
    public <C extends TimeSeriesColumn<?>> void initializeLinkers(ResultDictionary resultDictionary, List<C> columns, Collection<RuntimeException> exceptions)
    {
        // HashMultimap groups columns by linker, so each shared linker is fed and built once.
        // Duplicate column and linker pairs collapse into one.
        Multimap<TSLinker<LocalDate, String, Double>, TimeSeriesColumn<?>> columnByLinker = HashMultimap.create();

        for (TimeSeriesColumn<?> pac : columns)
            if (pac.getLinker() != null)
                columnByLinker.put(pac.getLinker(), pac);

        // Every linker receives every sample period's previous trading day before build is called.
        for (SinglePeriod period : samplePeriods.getPeriods())
            addLinkPeriod(resultDictionary, period, columnByLinker.keySet());
        
        for (TSLinker<LocalDate, String, Double> linker : columnByLinker.keySet())
        {
            try
            {
                linker.build();
            }
            catch (Exception e)
            {
                SinglePeriod firstPeriod = samplePeriods.getPeriods().get(0);
                LocalDate day1 = firstPeriod.getPreviousTradingDay();
                for (TimeSeriesColumn<?> pac : columnByLinker.get(linker))
                    exceptions.add(new TimeSeriesEvaluationException(e, context, day1, firstPeriod, pac));
            }
        }
    }
    
    /**
     * Same steps as initializeLinkers, applied to summary columns.
     */
    public void initializeSummaryLinkers(ResultDictionary resultDictionary, List<TSSummaryAnalyticColumn<?>> columns, Collection<RuntimeException> exceptions)
    {
        Multimap<TSLinker<LocalDate, String, Double>, TSSummaryAnalyticColumn<?>> columnByLinker = HashMultimap.create();

        for (TSSummaryAnalyticColumn<?> pac : columns)
            if (pac.getLinker() != null)
                columnByLinker.put((TSLinker<LocalDate, String, Double>) pac.getLinker(), pac);

        for (SinglePeriod period : samplePeriods.getPeriods())
            addLinkPeriod(resultDictionary, period, columnByLinker.keySet());
        
        for (TSLinker<LocalDate, String, Double> linker : columnByLinker.keySet())
        {
            try
            {
                linker.build();
            }
            catch (Exception e)
            {
                SinglePeriod firstPeriod = samplePeriods.getPeriods().get(0);
                LocalDate day1 = firstPeriod.getPreviousTradingDay();
                for (TSSummaryAnalyticColumn<?> pac : columnByLinker.get(linker))
                    exceptions.add(new TimeSeriesEvaluationException(e, context, day1, firstPeriod, pac));
            }
        }
    }

    /**
     * Fill in the provided list of sampled dates and prevTradingDays, given a list of days and the current sampling period index. This index is moved 1 by 1 until
     * the end of the period
     * 
     * @param samplingPeriodIndex
     * @param reportPeriod
     * @param results
     * @return
     */
    public int getSamplingPeriodPrevTradingDays(int samplingPeriodIndex, SinglePeriod reportPeriod, List<LocalDate> results)
    {
        // Sample periods are scanned in order. Previous trading days before the report period's
        // previous trading day are skipped. Days from that day up to, but not including, its last
        // trading day are collected. For example, with report days d0..d20 and sample days d0, d5,
        // d20, the result is [d0, d5] and the index of d20 is returned.
        List<SinglePeriod> sampleSubperiods = samplePeriods.getPeriods();
        LocalDate reportPeriodPrev = reportPeriod.getPreviousTradingDay();
        LocalDate reportPeriodEnd = reportPeriod.getLastTradingDayOfPeriod();
        int i;
        for (i = samplingPeriodIndex; i < sampleSubperiods.size(); i++)
        {
            SinglePeriod currentSamplingPeriod = sampleSubperiods.get(i);
            LocalDate samplePeriodPrev = currentSamplingPeriod.getPreviousTradingDay(); 
            if (samplePeriodPrev.isBefore(reportPeriodPrev))
                continue;
            else if (samplePeriodPrev.isAfter(reportPeriodEnd) || samplePeriodPrev.isEqual(reportPeriodEnd))
            {
                // reached the end of the report period
                return i;
            }
            else 
                results.add(samplePeriodPrev);
        }
        // Equals the number of sample periods once all of them have been consumed.
        return i;
    }


    private void addLinkPeriod(ResultDictionary resultDictionary, SinglePeriod sp, Set< TSLinker<LocalDate, String, Double>> linkers)
    {
        LocalDate prevDay = sp.getPreviousTradingDay();
        AnalyticsContext analyticsContext = context.getPointInTimeContext(prevDay);
        EvaluationContext eval = new EvaluationContext(analyticsContext, priceChecker);
        // Each linker day is evaluated in its own summary context at the sample period's previous
        // trading day.
        resultDictionary.populateSummaryEvaluationContext(eval, prevDay);
        for (TSLinker<LocalDate, String, Double> linker : linkers)
        {
            try
            {
                linker.addPeriod(prevDay, eval);
            }
            catch (EntityNotFoundException e)
            {
                LOG.debug("Not available to link on " + prevDay.toString());
            }
            catch (EvaluationException e)
            {
                LOG.debug("Not available to link on " + prevDay.toString());
            }
        }
    }
    

    /**
     * Find analytics that are reducible (over time; e.g., interpolations) or contain reducible dependents (e.g., exposures) and force to reduce them before the
     * summary analytic. The results will be cached in the {@link EvaluationContext} supplied.
     * 
     * @param analytic
     * @param evals
     * @param perfatts
     * @param samplingFrequency
     * @param timeWindowInYears
     * @param checkedAnalytics
     */
    public static <D, H> void preEvaluateReducibleAnalytics(Analytic<D, ?> analytic, SortedMap<LocalDate, EvaluationContext> evals, Map<LocalDate, H> perfatts, Frequency samplingFrequency, double timeWindowInYears, Set<Analytic<?, ?>> checkedAnalytics)
    {
        // while traversing the tree it is possible to go through the same analytic
        // more than once. To avoid re-evaluating it make sure to keep a record of
        // analytics already "pre-calculated" for the current set of evaluation contexts
        if (checkedAnalytics.contains(analytic))
            return;

        checkedAnalytics.add(analytic);

        if (analytic instanceof ItfReducibleAnalytic<?, ?>)
        {
            // A copy is reduced, and the result is cached in every context under the original
            // analytic. A later evaluate of that analytic can then use the cached result.
            @SuppressWarnings({ "unchecked", "rawtypes" }) D result = (D) ((ItfReducibleAnalytic) analytic).copy().reduce(evals, perfatts, samplingFrequency, timeWindowInYears);
            for (Map.Entry<LocalDate, EvaluationContext> eval : evals.entrySet())
                eval.getValue().addToCache(analytic, result);
        }

        // Recursion continues below reducible analytics too, into both arguments and dependents.
        for (Object a : analytic.getArguments())
            if (a instanceof Analytic<?, ?>)
                preEvaluateReducibleAnalytics((Analytic<?, ?>) a, evals, perfatts, samplingFrequency, timeWindowInYears, checkedAnalytics);

        for (Analytic<?, ?> a : analytic.getAnalyticDependents())
            preEvaluateReducibleAnalytics(a, evals, perfatts, samplingFrequency, timeWindowInYears, checkedAnalytics);
    }

    /**
     * Returns whether a linker was set on the provided column, and the linker failed to build (not ready to link)
     *
     * @param column
     * @return
     */
    public static boolean isLinkerFailed(ItfTimeSeriesColumn<?> column)
    {
        TSLinker<?, ?, ?> linker = column.getLinker();
        // A column without a linker never counts as failed.
        return linker != null && !linker.isReadyToLink();
    }
}
