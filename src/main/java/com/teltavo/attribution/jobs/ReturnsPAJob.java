/*
 * Runs a returns-based performance attribution job. The constructor rejects missing settings,
 * checkData warns when the main asset classification lacks data for the job's dates, and
 * processJob runs a new ReturnsPA over the time series with the given writer. postExecute then
 * records any new classification name the writer produced on the task and its saved instance,
 * while cancel stops the running attribution.
 */
package com.teltavo.attribution.jobs;

import com.teltavo.attribution.returnsbased.IReturnsPAResultsWriter;
import com.teltavo.attribution.returnsbased.ReturnsPA;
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

public class ReturnsPAJob extends AbstractJob {
  private final ReturnsPAParameters           params;
  /**
   * Set by processJob once the empty catch-up check passes; postExecute and cancel both read it.
   */
  private ReturnsPA        rpa          = null;
  private final IReturnsPAResultsWriter returnsPAWriter;

  public ReturnsPAJob(String id, TSParameters tsparams, ReturnsPAParameters params, IDataController dc, IReturnsPAResultsWriter writer) {
    super(id, tsparams, params, dc);
    this.params = params;
    this.returnsPAWriter = writer;
    // Throws NullPointerException if the asset classification name, classification levels,
    // long/short flag or currency-effect flag is null.
    checkReturnsPAParameters();
  }

  @Override
  protected boolean processJob(ICommandContext<Void> context) {
    super.process(context);

    if (emptyCatchUp) return true;

    rpa = new ReturnsPA(this, tsp, returnsPAWriter);
    rpa.process(context);    
    broadcastEvent(eventFactory.getCompletedInfoEvent(null, "Completed running RA " + getName()));
    return rpa.isFinished();
  }

  @Override
  public boolean postExecute(Task task) {
    // emptyCatchUp is checked first so rpa, still null when processJob returned early, is not
    // dereferenced; reaching the end means bool was false, so the method returns false after
    // post-processing.
    boolean bool = emptyCatchUp || rpa.isCancelled() || isCancelled();
    if (bool) return bool;

    abstractPostExecute(task);

    if(returnsPAWriter.getNewClassificationName() != null)
    {
      task.replace(ReturnsPAParameters.PA_CLASSIFICATION_SCHEME, returnsPAWriter.getNewClassificationName());
      
      TaskInstance taskInstance = returnsPAWriter.getTaskInstance();
      if( taskInstance != null )
      {
        taskInstance.replace(ReturnsPAParameters.PA_CLASSIFICATION_SCHEME, returnsPAWriter.getNewClassificationName());
        // Saved only after its entry is replaced, so the stored instance carries the new
        // classification name.
        dc.saveTaskInstance(taskInstance);
      }
    }

    return bool;
  }

  public final void cancel() {
    super.cancel();
    // Nulling tsp turns repeat calls into no-ops for rpa.
    if (null != tsp) {
      if (null != rpa) rpa.cancel();
      tsp = null;
    }
  }

  private final void checkReturnsPAParameters() {
    Preconditions.checkNotNull(params.getMainAssetClassificationName(), "Asset Classification Name is null");
    Preconditions.checkNotNull(params.getClassificationLevels(), "classification levels are null");    
    Preconditions.checkNotNull(params.getSeparateLongShort()," separate long/short information is null");
    Preconditions.checkNotNull(params.isReportCurrencyEffect(), "report currency effect is null");
  }

  @Override
  void checkData(ICommandContext<Void> context) {
    super.checkData(context);
    Map<String, SortedSet<LocalDate>> m = new TreeMap<String, SortedSet<LocalDate>>();
   
    String clsID = params.getMainAssetClassificationName();
    // Only the main asset classification is checked, using the roll-forward day count as the
    // look-back when finding dates with missing data.
    addToMap(m, clsID, getMissingClassificationDates(getDates(), clsID, params.getNumberOfDataRollForwardDays() ));
    for (Map.Entry<String, SortedSet<LocalDate>> e : m.entrySet()) {
      String message = e.getKey() + " missing for:" + e.getValue();
      addEvent(eventFactory.getGeneralWarningEvent(null, message));
    }
  }

  @Override
  protected void checkoutLicense() {
    LicenseManager.getInstance().checkoutFeature("PA_TASK");
  }
  
  @Override
  protected void checkinLicense() {
    LicenseManager.getInstance().checkinFeature("PA_TASK");
  }  
}
