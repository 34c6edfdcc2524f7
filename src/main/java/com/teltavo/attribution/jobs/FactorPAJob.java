/*
 * Runs factor-based performance attribution as a licensed job. Construction adds checks for the
 * risk model and factor classification scheme names. processJob runs the shared setup, returns
 * early for an empty catch-up, then runs FactorPA with the cached processor and the results
 * writer. postExecute copies the merged scheme names held by the writer onto the task and its
 * instance and saves the instance. checkData adds warnings for the scheme and risk model to the
 * shared missing-data warnings.
 */
package com.teltavo.attribution.jobs;

import com.teltavo.attribution.factorbased.FactorPA;
import com.teltavo.attribution.factorbased.IFactorPAResultsWriter;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.IDataController;
import com.teltavo.model.task.Task;
import com.teltavo.model.task.TaskInstance;
import com.teltavo.timeseries.TSParameters;
import com.teltavo.utils.license.LicenseManager;
import com.google.common.base.Preconditions;

import java.util.Map;
import java.util.SortedSet;
import java.util.TreeMap;

import org.joda.time.LocalDate;

public class FactorPAJob extends AbstractJob {

  private final IFactorPAResultsWriter writer;
  private final FactorPAParameters facparams;
  /**
   * Created only in processJob, so it stays null for an empty catch-up or for a job that never
   * ran.
   */
  private FactorPA factorPA = null;

  public FactorPAJob(String id, TSParameters tsparams, FactorPAParameters params,
      IDataController dc, IFactorPAResultsWriter writer) {
    super(id, tsparams, params, dc);
    this.writer = writer;
    this.facparams = params;
    checkFactorPAParameters(); // Checks FactorPA specific parameters

  }

  @Override
  protected boolean processJob(ICommandContext<Void> context) {
    // Must run first: it validates, sets emptyCatchUp and creates the tsp passed to FactorPA
    // below.
    super.process(context);
    if (emptyCatchUp) {
      return true;
    }

    factorPA = new FactorPA(this, tsp, writer);
    factorPA.process(context);

    broadcastEvent(eventFactory.getCompletedInfoEvent(null, 
        "Completed running FactorPA " + getName()));

    // The job reports success only when FactorPA finished.
    return factorPA.isFinished();
  }


  @Override
  public boolean postExecute(Task task) {
    // emptyCatchUp is tested first because factorPA is never created in that case. Returns true to
    // skip saving; returns false after the results are written.
    boolean bool = emptyCatchUp || factorPA.isCancelled() || isCancelled();
    if (bool) {
      return bool;
    }
    abstractPostExecute(task);

    TaskInstance taskInstance = writer.getTaskInstance();
    if (writer.getAllFactorsClassificationSchemeName() != null) {
      task.replace("mergedFactorClassificationSchemeName",
          writer.getAllFactorsClassificationSchemeName());
      if (taskInstance != null)
        taskInstance.replace("mergedFactorClassificationSchemeName",
            writer.getAllFactorsClassificationSchemeName());
    }

    if (writer.getIndustryFactorClassificationSchemeName() != null) {
      task.replace("mergedIndustryFactorClassificationSchemeName",
          writer.getIndustryFactorClassificationSchemeName());
      if (taskInstance != null)
        taskInstance.replace("mergedIndustryFactorClassificationSchemeName",
            writer.getIndustryFactorClassificationSchemeName());
    }

    // The task instance is saved only when the writer supplied one.
    if (taskInstance != null) {
      dc.saveTaskInstance(writer.getTaskInstance());
    }
    
    return bool;
  }

  @Override
  public final void cancel() {
    super.cancel();
    // The processor is dropped so a later getTimeSeriesProcessor call builds a new one; FactorPA
    // is cancelled only while a processor exists.
    if (tsp != null) {
      if (factorPA != null) {
        factorPA.cancel();
      }
      tsp = null;
    }
  }

  final void checkFactorPAParameters() {
    Preconditions.checkNotNull(facparams.getRiskModelName(), "Factor Risk Model Name is null");
    Preconditions.checkNotNull(facparams.getMainFactorClassificationSchemeName(), "Factor Classification Scheme Name is null");
  }
  
  /**
   * Base warnings are added first. These checks use their own map, so a scheme or risk model that
   * shares a name with a base input gets a second warning rather than replacing it. They use the
   * period dates and the same roll-forward window.
   */
  @Override
  void checkData(ICommandContext<Void> context) {
    super.checkData(context);

    int lookback = facparams.getNumberOfDataRollForwardDays();

    Map<String, SortedSet<LocalDate>> m = new TreeMap<String, SortedSet<LocalDate>>();
    SortedSet<LocalDate> dates = getDates();

    String schemeId = facparams.getMainFactorClassificationSchemeName();
    addToMap(m, schemeId, getMissingClassificationSchemeDates(dates, schemeId, lookback));

    String riskModel = facparams.getRiskModelName();
    addToMap(m, riskModel, getMissingFactorRiskModelDates(dates, riskModel, lookback));


    for (Map.Entry<String, SortedSet<LocalDate>> e : m.entrySet()) {
      String message = e.getKey() + " missing for:" + e.getValue();
      addEvent(eventFactory.getGeneralWarningEvent(null, message));
    }
  }

  @Override
  protected void checkoutLicense() {
    // Both license calls use the same feature name, so checkout and checkin pair up.
    LicenseManager.getInstance().checkoutFeature("PA_TASK"); 
  }
  @Override
  protected void checkinLicense() {
    LicenseManager.getInstance().checkinFeature("PA_TASK"); 
  }
}
