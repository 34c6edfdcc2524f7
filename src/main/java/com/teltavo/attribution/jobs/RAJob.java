/*
 * Runs a risk-analysis job on top of AbstractJob. The constructor rejects missing risk model or
 * scheme names, and checkData adds warnings for dates without classification-scheme or risk-model
 * data. processJob hands the time series and writer to a new RiskAnalysis, and postExecute copies
 * any merged scheme name the writer produced onto the task and its saved instance.
 */
package com.teltavo.attribution.jobs;

import com.teltavo.attribution.riskanalysis.IRiskAnalysisResultsWriter;
import com.teltavo.attribution.riskanalysis.RiskAnalysis;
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

public class RAJob extends AbstractJob {
  private final IRiskAnalysisResultsWriter writer;
  private final RAParameters              raparams;
  /**
   * Created anew on each processJob call and read by postExecute and cancel; stays null until
   * processJob gets past the empty catch-up check.
   */
  private RiskAnalysis                    ra                        =  null;
 
  
  public RAJob(String id, TSParameters tsparams, RAParameters params, IDataController dc, IRiskAnalysisResultsWriter writer) {
    super(id, tsparams, params, dc);
    this.writer = writer;
    this.raparams = params;
    // Runs after raparams is assigned because it reads it; throws NullPointerException when the
    // risk model or main classification scheme name is missing, so no job is built without both.
    checkRAParameters();
  }
  
  @Override
  protected boolean processJob(ICommandContext<Void> context) {
    super.process(context);
    
    if (emptyCatchUp) return true;
      
    ra = new RiskAnalysis(this, tsp, writer);
    ra.process(context);
    broadcastEvent(eventFactory.getCompletedInfoEvent(null, "Completed running RA " + getName()));
    return ra.isFinished();
  }
  
  @Override
  public boolean postExecute(Task task) {
    // emptyCatchUp is tested first so the short-circuit never touches ra, which is null in that
    // case; true means there is nothing to record, and the final return is false because every
    // true case leaves here.
    boolean bool = emptyCatchUp || ra.isCancelled() || isCancelled();
    if (bool) return bool;
    
    abstractPostExecute(task);
    
    if(writer.getMergedClassificationSchemeName() != null)
    {
      task.replace(RAParameters.MERGED_FACTOR_CLASSIFICATION_SCHEME_KEY, writer.getMergedClassificationSchemeName());
      
      TaskInstance taskInstance = writer.getTaskInstance();
      if( taskInstance != null )
      {
        taskInstance.replace(RAParameters.MERGED_FACTOR_CLASSIFICATION_SCHEME_KEY, writer.getMergedClassificationSchemeName()); 
        dc.saveTaskInstance(writer.getTaskInstance());
      }
    
    }
    
    return bool;
  }
  
  public final void cancel() {
    super.cancel();
    // Clearing tsp makes any later cancel skip ra.cancel, so the analysis is cancelled at most
    // once through this path.
    if (null != tsp) {
      if (null != ra) ra.cancel();
      tsp = null;
    }
  }
    
  private final void checkRAParameters() {
    Preconditions.checkNotNull(raparams.getRiskModelName(), "Factor Risk Model Name is null");
    Preconditions.checkNotNull(raparams.getMainFactorClassificationSchemeName(), "Factor Classification Scheme Name is null");
  }
  
  @Override
  void checkData(ICommandContext<Void> context) {
    super.checkData(context);
    int lookback = raparams.getNumberOfDataRollForwardDays();
    // The TreeMap yields warnings in key order, each entry giving one message shaped like "<name>
    // missing for:[date1, date2]".
    Map<String, SortedSet<LocalDate>> m = new TreeMap<String, SortedSet<LocalDate>>();
    SortedSet<LocalDate> dates = getDates();
    String schemeId = raparams.getMainFactorClassificationSchemeName();
    addToMap(m, schemeId, getMissingClassificationSchemeDates(dates, schemeId, lookback));
    String riskModel = raparams.getRiskModelName();
    addToMap(m, riskModel, getMissingFactorRiskModelDates(dates, riskModel, lookback));
    for(Map.Entry<String, SortedSet<LocalDate>> e:m.entrySet()) {
      String message = e.getKey()+" missing for:"+e.getValue();
      addEvent(eventFactory.getGeneralWarningEvent(null, message));
    }
  }

  @Override
  protected void checkoutLicense() {
    LicenseManager.getInstance().checkoutFeature("RA_TASK");
  }

  @Override
  protected void checkinLicense() {
    LicenseManager.getInstance().checkinFeature("RA_TASK");
  }
}
