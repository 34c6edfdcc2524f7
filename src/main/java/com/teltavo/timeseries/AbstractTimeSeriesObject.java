/*
 * Base for time-series steps that run as commands. A processor must first be set with
 * setTimeSeriesProcessor. Then setupForPeriod stores the period and data controller, and run
 * (reached directly or through executeAbstract) calls processPeriod once with them. After a normal
 * return the setup flag is cleared, so every further run needs a fresh setupForPeriod.
 * Dependencies are kept in a set keyed by id, and the finished flag is only stored here for
 * callers to set and read.
 */
package com.teltavo.timeseries;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.teltavo.datacontroller.exception.DataException;
import com.google.common.collect.Ordering;

import java.util.Set;
import java.util.TreeSet;

public abstract class AbstractTimeSeriesObject extends AbstractCommand<Void> implements Runnable, RequiredWorkspaceElementInfoProvider {
    
    /**
     * Checked by run, which throws when it is still null.
     */
    protected TimeSeriesProcessor tsp;
    private final Set<AbstractTimeSeriesObject> dependentOn;
    private final String id;
    /**
     * This field, periodIsSetup and dataController are written together by setupForPeriod and read
     * by run.
     */
    private SinglePeriod currentPeriod;
    private boolean periodIsSetup;
    private TimeSeriesDataController dataController;
    private boolean finished;
    
    public AbstractTimeSeriesObject(String id) {
        super(id, id, null);
        this.id = id;
        // Ordered by id (toString), so objects with the same id count as one dependency.
        this.dependentOn = new TreeSet<AbstractTimeSeriesObject>(Ordering.usingToString());
    }
    
    /**
     * Hands the context to the processor's execute rather than calling processPeriod itself.
     */
    public void process(ICommandContext<Void> context) {
        this.tsp.execute(context);
    }
    
    /**
     * A null set is ignored; entries whose id is already present are not added again.
     */
    public final void addDependentOnSet(Set<AbstractTimeSeriesObject> timeSeriesObjects) {
        if (timeSeriesObjects != null)
            this.dependentOn.addAll(timeSeriesObjects);
    }
    
    public final void addDependent(AbstractTimeSeriesObject tso) {
        this.dependentOn.add(tso);
    }
    
    /**
     * Default hook that accepts every period; subclasses may override it.
     */
    public boolean preProcess(TimeSeriesPeriodData tspd) {
        return true;
    }
    
    public abstract boolean processPeriod(SinglePeriod sp, TimeSeriesDataController tsdc);
    
    public boolean postProcess(TimeSeriesPeriodData tspd) {
        return true;
    }
    
    /**
     * Overwrites any earlier setup, so only the latest period and controller are processed by the
     * next run.
     */
    public final void setupForPeriod(SinglePeriod sp, TimeSeriesDataController tsdc) {
        this.currentPeriod = sp;
        this.dataController = tsdc;
        this.periodIsSetup = true;
    }
    
    @Override
    public final void run() {
        if (this.tsp == null) {
            throw new IllegalArgumentException("setTimeSeriesProcessor() has to be called first for: " + this);
        }
        
        // If processPeriod throws, the flag is not cleared, and a later run processes the same
        // period again.
        if (this.periodIsSetup) {
            try {
                this.processPeriod(this.currentPeriod, this.dataController);
            } catch(DataException e) {
                // The DataException is rethrown as a RuntimeException whose message is prefixed
                // and which keeps the original as its cause.
                throw new RuntimeException("Data Exception in time series: "+ e.getMessage(), e);
            }
            this.periodIsSetup = false;
        } else {
            throw new IllegalArgumentException("setupForPeriod() has to be called first!");
        }
    }

    /**
     * Always reports true; failures reach the caller only as exceptions from run.
     */
    @Override
    public boolean executeAbstract(ICommandContext<Void> context){
        this.run();
        return true;
    }
    
    /**
     * The dependency set orders by this string, so the id alone decides which objects count as the
     * same dependency.
     */
    @Override
    public final String toString() {
        return this.id;
    }
    
    public final void setTimeSeriesProcessor(TimeSeriesProcessor tsp) {
        this.tsp = tsp;
    }
    
    public final TimeSeriesProcessor getTimeSeriesProcessor() {
        return this.tsp;
    }
    
    public final boolean isFinished() {
        return this.finished;
    }
    
    public final void setFinished(boolean b) {
        this.finished = b;
    }
    
    /**
     * Returns the live set, so changes made by callers alter this object's dependencies.
     */
    public final Set<AbstractTimeSeriesObject> getDependentOnSet() {
        return this.dependentOn;
    }

    @Override
    public void validateAbstract(ICommandContext<Void> context) {
        // Only a null context is rejected.
        if(context == null) throw new IllegalArgumentException("Context cannot be null");
        
    }
    
}
