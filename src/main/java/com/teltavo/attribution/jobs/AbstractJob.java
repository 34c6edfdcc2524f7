/*
 * Base for attribution jobs that run over a time series of periods. The constructor checks the
 * required parameters and builds the period data, retrying once with corrected dates when the date
 * window is out of range. executeAbstract holds a license around processJob. Subclasses call
 * process from processJob; it validates the periods, warns about missing input data and attaches
 * the job as an observer of a shared TimeSeriesProcessor. The emptyCatchUp flag, set during
 * validation, tells subclasses to skip the work when a catch-up run has no periods.
 */
package com.teltavo.attribution.jobs;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.event.Event;
import com.teltavo.event.EventPriority;
import com.teltavo.model.task.Task;
import com.teltavo.timeseries.SinglePeriod;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.timeseries.TimeSeriesDataController;
import com.teltavo.timeseries.TimeSeriesDateRangeException;
import com.teltavo.timeseries.TimeSeriesException;
import com.teltavo.timeseries.TimeSeriesPeriodData;
import com.teltavo.timeseries.TimeSeriesProcessor;
import com.google.common.base.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.joda.time.LocalDate;

public abstract class AbstractJob extends AbstractCommand<Void> implements ITimeseriesJob {
  private static final Logger LOG = Logger.getLogger(AbstractJob.class);
  final IDataController dc;
  final TSParameters tsParams;
  /**
   * Period data built once in the constructor; its periods drive both validation and the dates
   * checked for missing data.
   */
  TimeSeriesPeriodData tspd;
  /**
   * Set by checkTSPD when there are no periods and the parameters ask for catch-up; subclasses
   * read it to skip processing and post-execution.
   */
  boolean emptyCatchUp = false;
  /**
   * Cached processor, created lazily by getTimeSeriesProcessor and reused unless a new one is
   * requested.
   */
  TimeSeriesProcessor tsp;
  private final IParameters params;

  public AbstractJob(String id, TSParameters tsparams, AbstractParameters params, IDataController dc) {
    super(id, id, params);
    this.dc = dc;
    // checkParameters reads both tsParams and params, so both fields are assigned before it runs.
    this.params = params;
    this.tsParams = tsparams;
    checkParameters();
    setTSPD();
  }

  private void setTSPD() {
    // A date-range failure gets one retry with the corrected dates carried by the exception. A
    // TimeSeriesException from either build, including the retry, becomes an error event and an
    // IllegalArgumentException, so construction fails.
    try {

      try {
        tspd = new TimeSeriesPeriodData.Builder().useTSParameters(tsParams, dc).build();
      } catch (TimeSeriesDateRangeException e) {
        // Broadcast an event and set the returned parameters
        LocalDate sDate = e.getStartDate();
        LocalDate eDate = e.getEndDate();
        addEvent(eventFactory.getGeneralWarningEvent(null, e.getMessage() +
            ", using corrected dates, " + "startDate: " + sDate.toString() +
            "  and endDate: " + eDate.toString()));
        // The exception's start is the first day of the range, which useTSParameters takes from the
        // day after the start date.
        tsParams.setStartDate(sDate.minusDays(1));
        tsParams.setEndDate(eDate);
        tspd = new TimeSeriesPeriodData.Builder().useTSParameters(tsParams, dc).build();
      }
    } catch (TimeSeriesException e) {
      addEvent(eventFactory.getGeneralErrorEvent(null, e.getMessage()));
      throw new IllegalArgumentException(e);
    }
  }

  public TimeSeriesProcessor getTimeSeriesProcessor(boolean createNew) {
    // createNew forces a fresh processor with a new data controller; otherwise the first one is
    // kept, so process and subclasses share the same instance through the tsp field.
    if (tsp == null || createNew) {
      TimeSeriesDataController tsdc = new TimeSeriesDataController(dc,
          params.getNumberOfDataRollForwardDays(), eventFactory, eventHandler);
      tsp = new TimeSeriesProcessor(tspd, new HashSet<>(), false,
          tsdc);
    }
    return tsp;
  }

  /**
   * Copies the latest day with saved results onto the task; nothing is written when no such day is
   * known.
   */
  void abstractPostExecute(Task task) {
    LocalDate date = tsParams.getLatestDayWithSavedPeriodResults();
    if (date != null) {
      task.replace("latestDayWithSavedPeriodResults", date.toString());
    }
  }

  @Override
  public boolean executeAbstract(ICommandContext<Void> context) {
    // The flag ensures checkinLicense runs only after a successful checkout; if checkoutLicense
    // throws, no checkin is attempted.
    boolean licenseCheckedOut = false;
    try {
      checkoutLicense();
      licenseCheckedOut = true;
      processJob(context);
    } catch (RuntimeException e) {
      receiveEvent(eventFactory.getGeneralErrorEvent(null, e.getMessage()));
      LOG.error(e.getMessage());
      throw e;
    } finally {
      if (licenseCheckedOut) {
        try {
          checkinLicense();
        } catch (IllegalArgumentException e) {
          receiveEvent(eventFactory.getChainGeneralWarningEvent(e.getMessage()));
          LOG.warn("Error during checkin feature for taskName " + getTaskName() + ".", e);
        }
      }
    }
    // Reached only when nothing was thrown; the result of processJob is not passed on.
    return true;
  }

  /**
   * Run by subclasses at the start of processJob. Validation throws when there are no periods and
   * catch-up is off; with catch-up on it only warns and still sets up the processor, so callers
   * must check emptyCatchUp before doing work.
   */
  boolean process(ICommandContext<Void> context) {
    validateAbstract(context);
    if (emptyCatchUp) {
      String msg = "Nothing to Catch up: Could not create TimeSeries, No. of periods is 0, check the selected dates!" +
          "for " + getName();
      LOG.info(msg);

      addEvent(eventFactory.getGeneralWarningEvent(null, msg));
    }

    TimeSeriesProcessor tsp = getTimeSeriesProcessor(false);
    // Registers the job so events from the processor reach receiveEvent and are rebroadcast.
    tsp.addObserver(this);

    // Forwards the events held at WARNING priority through broadcastEvent.
    for (Event<Void> event : getEventsByPriority(EventPriority.WARNING)) {
      receiveEvent(event);
    }
    return true;
  }

  @Override
  public void validateAbstract(ICommandContext<Void> context) {
    Preconditions.checkNotNull(context, "Context cannot be null");
    checkTSPD(true, context);
  }

  /**
   * With zero periods the job is valid only in catch-up mode: emptyCatchUp takes the catch-up
   * flag, and checkArgument throws IllegalArgumentException when it is false. Data is checked only
   * when periods exist.
   */
  private void checkTSPD(boolean checkData, ICommandContext<Void> context) {
    if (tspd.getPeriods().size() == 0) {
      emptyCatchUp = tsParams.getCatchUp();
      Preconditions.checkArgument(emptyCatchUp,
          "Could not create TimeSeries, No. of periods is 0, check the selected dates!");
    } else {
      if (checkData)
        checkData(context);
    }
  }

  /**
   * Of the dates, only the start date is always required; the end date may be null when a most
   * recent date is given instead.
   */
  private final void checkParameters() {
    Preconditions.checkNotNull(tsParams.getStartDate(), "startDate is null");
    LocalDate end = tsParams.getEndDate();
    if (end == null) {
      Preconditions.checkNotNull(tsParams.getMostRecentDate(), "both End Date and Most Recent Date are null");
    }
    Preconditions.checkNotNull(tsParams.getSamplingFrequency(), "Sampling Frequency is null");
    Preconditions.checkNotNull(params.getPortfolioName(), "Portfolio Name is null");
    Preconditions.checkNotNull(params.getPriceAttributeName(), "Price Attribute Name is null");
    Preconditions.checkNotNull(params.getReturnsAttributeName(), "Forward Returns Id is null");
    Preconditions.checkNotNull(params.getBaseCurrencyCode(), "Base Currency is null");

  }

  /**
   * Collects, per input name, the sampled dates that have no data and no data in the roll-forward
   * window before them, then adds one warning event for each name with gaps. The TreeMap orders
   * warnings by name. A later addToMap under the same name replaces an earlier entry: when the
   * price and returns attributes share a name, the returns result is kept.
   */
  void checkData(ICommandContext<Void> context) {
    Map<String, SortedSet<LocalDate>> m = new TreeMap<String, SortedSet<LocalDate>>();
    SortedSet<LocalDate> dates = getDates();
    SortedSet<LocalDate> allDates = getAllDates();

    int lookback = params.getNumberOfDataRollForwardDays();

    String benchmark = params.getBenchmarkName();
    // A benchmark named Cash, in any case, is not checked. Otherwise its dates are reported only
    // if they are missing both as a portfolio and under the benchmark lookup.
    if (benchmark != null && !benchmark.equalsIgnoreCase("Cash")) {
      SortedSet<LocalDate> bdates = getMissingBenchmarkDates(dates, benchmark, lookback);
      SortedSet<LocalDate> pdates = getMissingPortfolioDates(dates, benchmark, lookback);
      if (!pdates.isEmpty() && !bdates.isEmpty()) {
        addToMap(m, benchmark, bdates);
      }
    }

    String price = params.getPriceAttributeName();
    if (price != null) {
      addToMap(m, price, getMissingAttributeDates(dates, price, lookback));
    }

    // Returns are checked over all dates, which adds the last trading day of the last period,
    // while prices use only each period's previous trading day.
    addToMap(m, params.getReturnsAttributeName(), getMissingAttributeDates(allDates, params.getReturnsAttributeName(), lookback));

    String portfolio = params.getPortfolioName();
    // The portfolio is checked the same way as the benchmark: its dates are reported only when
    // both lookups find them missing.
    SortedSet<LocalDate> pdates = getMissingPortfolioDates(dates, portfolio, lookback);
    SortedSet<LocalDate> bdates = getMissingBenchmarkDates(dates, portfolio, lookback);
    if (!pdates.isEmpty() && !bdates.isEmpty()) {
      addToMap(m, portfolio, pdates);
    }

    // Currency data is checked without the roll-forward window.
    addToMap(m, "Exchange Rate", getMissingCurrrencyAttributeDates(allDates,
        "Exchange Rate"));

    addToMap(m, "Cumulative RFR", getMissingCurrrencyAttributeDates(allDates,
        "Cumulative RFR"));

    for (Map.Entry<String, SortedSet<LocalDate>> e : m.entrySet()) {
      String message = e.getKey() + " missing for:" + e.getValue();
      addEvent(eventFactory.getGeneralWarningEvent(null, message));
    }

  }

  /**
   * Each getMissing method copies the requested dates, removes those the data controller has, then
   * drops any date covered by the roll-forward window. The result is unmodifiable, and the input
   * set is left unchanged.
   */
  SortedSet<LocalDate> getMissingClassificationDates(SortedSet<LocalDate> dates, String name, int lookbackDays) {
    SortedSet<LocalDate> missing = new TreeSet<LocalDate>();
    missing.addAll(dates);
    SortedSet<LocalDate> availableDates = dc.getClassificationDates(name, null, null);
    missing.removeAll(availableDates);
    return Collections.unmodifiableSortedSet(removeLookbackDates(missing, availableDates, lookbackDays));
  }

  SortedSet<LocalDate> getMissingClassificationSchemeDates(SortedSet<LocalDate> dates, String name, int lookbackDays) {
    SortedSet<LocalDate> missing = new TreeSet<LocalDate>();
    missing.addAll(dates);
    SortedSet<LocalDate> availableDates = dc.getClassificationSchemeDates(name, null, null);
    missing.removeAll(availableDates);
    return Collections.unmodifiableSortedSet(removeLookbackDates(missing, availableDates, lookbackDays));
  }

  SortedSet<LocalDate> getMissingFactorRiskModelDates(SortedSet<LocalDate> dates, String name, int lookbackDays) {
    SortedSet<LocalDate> missing = new TreeSet<LocalDate>();
    missing.addAll(dates);
    SortedSet<LocalDate> availableDates = dc.getFactorRiskModelDates(name, null, null);
    missing.removeAll(availableDates);
    return Collections.unmodifiableSortedSet(removeLookbackDates(missing, availableDates, lookbackDays));
  }

  SortedSet<LocalDate> getMissingAttributeDates(SortedSet<LocalDate> dates, String name, int lookbackDays) {
    SortedSet<LocalDate> missing = new TreeSet<LocalDate>();
    missing.addAll(dates);
    SortedSet<LocalDate> availableDates = dc.getAttributeDates(name, null, null);
    missing.removeAll(availableDates);
    return Collections.unmodifiableSortedSet(removeLookbackDates(missing, availableDates, lookbackDays));
  }

  SortedSet<LocalDate> getMissingPortfolioDates(SortedSet<LocalDate> dates, String portfolioName,
      int lookbackDays) {
    SortedSet<LocalDate> missing = new TreeSet<LocalDate>();
    missing.addAll(dates);
    SortedSet<LocalDate> availableDates = dc.getPortfolioDates(portfolioName, null, null);
    missing.removeAll(availableDates);
    return Collections.unmodifiableSortedSet(removeLookbackDates(missing, availableDates, lookbackDays));
  }

  SortedSet<LocalDate> getMissingBenchmarkDates(SortedSet<LocalDate> dates,
      String benchmarkName, int lookbackDays) {
    SortedSet<LocalDate> missing = new TreeSet<LocalDate>();
    missing.addAll(dates);
    // Benchmark data is looked up as an attribute first, and as a portfolio only when the
    // attribute lookup returns null or nothing.
    SortedSet<LocalDate> availableDates = dc.getAttributeDates(benchmarkName, null, null);
    if (availableDates == null || availableDates.isEmpty()) {
      availableDates = dc.getPortfolioDates(benchmarkName, null, null);
    }
    missing.removeAll(availableDates);
    return Collections.unmodifiableSortedSet(removeLookbackDates(missing, availableDates, lookbackDays));
  }

  SortedSet<LocalDate> getMissingCurrrencyAttributeDates(SortedSet<LocalDate> dates,
      String name) {
    SortedSet<LocalDate> missing = new TreeSet<LocalDate>();
    missing.addAll(dates);
    missing.removeAll(dc.getCurrencyAttributeDates(name, null, null));
    return Collections.unmodifiableSortedSet(missing);
  }

  /**
   * An empty input is returned wrapped, without scanning. Otherwise each date is kept only when
   * none of the lookback days before it has data.
   */
  SortedSet<LocalDate> removeLookbackDates(SortedSet<LocalDate> missing,
      SortedSet<LocalDate> availableDates, int lookbackdays) {
    if (missing.isEmpty())
      return Collections.unmodifiableSortedSet(missing);
    SortedSet<LocalDate> mdates = new TreeSet<LocalDate>();
    for (LocalDate d : missing) {
      if (!checkLookbackDates(d, availableDates, lookbackdays)) {
        mdates.add(d);
      }
    }
    return Collections.unmodifiableSortedSet(mdates);

  }

  /**
   * Scans the lookbackdays calendar days before date, not counting date itself. Example:
   * lookbackdays 3 and date 10 Jan checks 9, 8 and 7 Jan and returns true at the first available
   * one. With 0 the loop never runs and the date stays missing.
   */
  private boolean checkLookbackDates(LocalDate date, SortedSet<LocalDate> availableDates,
      int lookbackdays) {
    LocalDate c = date;
    int datesToCheck = lookbackdays;
    while (datesToCheck > 0) {
      c = c.minusDays(1);
      if (availableDates.contains(c)) {
        return true;
      }
      --datesToCheck;
    }
    return false;
  }

  /**
   * Empty sets are skipped, so only names with gaps produce a warning.
   */
  void addToMap(Map<String, SortedSet<LocalDate>> m, String name,
      SortedSet<LocalDate> missingDates) {
    if (!missingDates.isEmpty()) {
      m.put(name, missingDates);
    }
  }

  /**
   * One date per period, its previous trading day; duplicates collapse in the set.
   */
  SortedSet<LocalDate> getDates() {
    SortedSet<LocalDate> dates = new TreeSet<LocalDate>();
    for (SinglePeriod sp : tspd.getPeriods()) {
      dates.add(sp.getPreviousTradingDay());
    }
    return Collections.unmodifiableSortedSet(dates);
  }

  /**
   * The period dates plus the last trading day of the last period; the set ignores that day if it
   * is already present.
   */
  private SortedSet<LocalDate> getAllDates() {
    SortedSet<LocalDate> dates = new TreeSet<LocalDate>();
    dates.addAll(getDates());
    dates.add(tspd.getLastTradingDayOfLastPeriod());
    return Collections.unmodifiableSortedSet(dates);
  }

  public TSParameters getTSParameters() {
    return tsParams;
  }

  public IParameters getAttributionParameters() {
    return params;
  }

  /**
   * Events received from the processor, and the warnings forwarded in process, go straight to
   * broadcastEvent.
   */
  @Override
  public void receiveEvent(Event<Void> e) {
    broadcastEvent(e);
  }

  /**
   * Does the job's work and is expected to call process first; executeAbstract calls it while the
   * license is held.
   */
  protected abstract boolean processJob(ICommandContext<Void> context);

  /**
   * Called before processJob; an exception here skips both processing and checkin.
   */
  protected abstract void checkoutLicense();

  /**
   * Called once after processJob whenever checkout succeeded, even if processing threw; an
   * IllegalArgumentException here becomes a warning.
   */
  protected abstract void checkinLicense();

  @Override
  public abstract boolean postExecute(Task task);

}
