/*
 * Runs a set of time series objects across every period of the period data as a command: each
 * object is preprocessed, then every period is processed, then each object is postprocessed.
 * getOrderTSOs splits the objects into successive groups in which each object depends only on
 * objects in earlier groups. Within a period the groups run in that order, with members run one
 * after another or each on its own thread, joined before the next group starts. The shared data
 * controller checks the data once, then is told the start and end of each period. A processor runs
 * once, guarded by the finished flag.
 */
package com.teltavo.timeseries;

import com.teltavo.command.AbstractCommand;
import com.teltavo.command.ICommandContext;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Logger;

public class TimeSeriesProcessor extends AbstractCommand<Void> {
	private static final Logger LOG = Logger.getLogger(TimeSeriesProcessor.class);
	
    /**
     * Set only after a full run completes; it stops a second run.
     */
    private boolean finished;
    
    private final TimeSeriesPeriodData tspd;
    private final Set<AbstractTimeSeriesObject> timeSeriesObjects;
    private final boolean parallelExecutable;
    private final TimeSeriesDataController dc;

    public TimeSeriesProcessor(TimeSeriesPeriodData tsd, Set<AbstractTimeSeriesObject> tso, boolean parallelExecutable, TimeSeriesDataController dc) {
        // A non-null object set is stored as passed, not copied, so later additions through
        // addAbstractTimeSeriesObject land in the caller's set.
        super(TimeSeriesProcessor.class.toString(), null, null);
        
        this.tspd = tsd;
        // A null set is replaced by an empty mutable set so that objects can still be added later.
        this.timeSeriesObjects = tso != null ? tso : new HashSet<AbstractTimeSeriesObject>();
        this.parallelExecutable = parallelExecutable;
        this.dc = dc;
        
        StringBuilder sb = new StringBuilder();
        sb.append("Create TimeSeriesProcessor ");
        if (tso != null) {
        	sb.append("for " + tso.size() + " time series objects ");        	
        } 
        else {
            sb.append("for empty time series object set (can be added later) ");
        }
        sb.append("- parallel execution status is " + this.parallelExecutable + ".");
        
        // send a message about our status
        LOG.info(sb.toString());        
    }

    /**
     * Objects added after processTimeSeriesObjects has started are not preprocessed, because
     * preprocessing and ordering read the set when the run begins.
     */
    public void addAbstractTimeSeriesObject(AbstractTimeSeriesObject tso) {
        this.timeSeriesObjects.add(tso);
    }

    /**
     * Layers the objects by dependency. For example, A with no dependencies, B depending on A and
     * C depending on B give [{A}, {B}, {C}]. An empty input gives an empty list.
     */
    public static List<Set<AbstractTimeSeriesObject>> getOrderTSOs(Set<AbstractTimeSeriesObject> timeSeriesObjects) {
        List<Set<AbstractTimeSeriesObject>> tsoOrder = Lists.newArrayList();

        // Works on a copy, because findIndependentTSOs removes members from it.
        Set<AbstractTimeSeriesObject> toBeOrdered = Sets.newHashSet(timeSeriesObjects);
        Set<AbstractTimeSeriesObject> inOrder = Sets.newHashSet();
        
        while (!toBeOrdered.isEmpty()) {
            // If a round removes nothing, the ordering cannot progress. Example: B depends on D,
            // which is not in the set, so B never becomes eligible.
            int check = toBeOrdered.size();
            tsoOrder.add(findIndependentTSOs(toBeOrdered, inOrder));
            
            // if we cant find any elements to add ... problems
            if (check == toBeOrdered.size()) {
                throw new IllegalArgumentException("Missing Dependent Time Series Object or a circular reference exits, cannot order " + AbstractTimeSeriesObject.class.getSimpleName() + "s");
            }
        }
        
        return tsoOrder;
    }

    public void processTimeSeriesObjects() {
        LOG.debug("processAbstractTimeSeriesObjects (invokes preProcessing, processPeriods, postProcessing).");
        
        if (isFinished()) {
            throw new IllegalStateException("Time Series objects have already been processed, cannot reprocess.");
        }
        preProcessing();

        processPeriods();

        postProcessing();
        
        // An exception from any stage leaves finished false.
        finished = true;
    }

    public boolean isFinished() {
        return finished;
    }

    public boolean isParallelExecutable() {
        return parallelExecutable;
    }

    public Set<AbstractTimeSeriesObject> getTimeSeriesObjects() {
        return timeSeriesObjects;
    }

    public TimeSeriesPeriodData getTimeSeriesPeriodData() {
        return tspd;
    }

    public void checkData() {
        dc.checkData(getTimeSeriesPeriodData());
    }

    private void preProcessing() {
        LOG.debug("preProcessing");
        
        // The back-reference is set before preProcess; a false result aborts the run before any
        // period starts.
        for (Iterator<AbstractTimeSeriesObject> iter = timeSeriesObjects.iterator(); iter.hasNext();) {
            AbstractTimeSeriesObject element = iter.next();
            element.setTimeSeriesProcessor(this);
            if (!element.preProcess(tspd)) {
                throw new IllegalArgumentException("Preprocessing problem");
            }
        }
    }

    private void processPeriods() {
        LOG.debug("processPeriods");

        // Validation runs once, before the period loop.
        checkData();

        List<Set<AbstractTimeSeriesObject>> tsoOrder = getOrderTSOs(timeSeriesObjects);
        List<SinglePeriod> periodList = tspd.getPeriods();

        @SuppressWarnings( { "unchecked", "rawtypes" })
        Stack<Thread> threads = null;
        // The stack exists only in parallel mode, and every use of it below is guarded by the same
        // check.
        if (isParallelExecutable()) {
            threads = new Stack<Thread>();
        }
        long totalDuration = 0;
        
        for (int i = 0; i < periodList.size(); i++) {
            long periodStart = System.currentTimeMillis();
            SinglePeriod currentPeriod = periodList.get(i);

            // determine the dataelementinfos we need to handle
            Set<DataElementInfo> requiredData = new HashSet<DataElementInfo>();
            for (AbstractTimeSeriesObject tso : timeSeriesObjects) {
                // Takes the union over all objects, so the controller is asked for every element
                // that any object needs before any object runs.
                requiredData.addAll(tso.getRequiredWorkspaceElementInfo(currentPeriod));
            }
            
            // ask the WS DC to prepare for the data we need for this period            
            dc.startPeriod(currentPeriod, requiredData);

            try {
                
                for (Set<AbstractTimeSeriesObject> s : tsoOrder) {
                    // if one of the time series objects has been cancelled, then...
                    for (Iterator iter = s.iterator(); iter.hasNext(); ) {
                        AbstractTimeSeriesObject tso = (AbstractTimeSeriesObject) iter.next();
                        if (tso.isCancelled()){
                            LOG.info("User Cancelled");
                            // Returning still runs the finally block, and processTimeSeriesObjects
                            // then goes on to postprocessing.
                            return;
                        }
                    }

                    for (AbstractTimeSeriesObject tso : s) {
                        // Setup always runs on the calling thread for every object, before it is
                        // started or processed.
                        tso.setupForPeriod(currentPeriod, dc);
                        if (isParallelExecutable()) {
                            LOG.info("Starting Thread: " + tso);
                            // The thread runs the object as a Runnable; processPeriod is not
                            // called directly in this mode.
                            Thread t = new Thread(tso);
                            t.start();
                            threads.push(t);
                        } 
                        else {
                            tso.processPeriod(currentPeriod, dc);
                        }
                    }
                    
                    if (isParallelExecutable()) {
                        LOG.info("Waiting for Threads to finish");
                        // Joining after each group means no member of a later group starts before
                        // its dependencies finish.
                        joinAll(threads);
                        LOG.info("Threads finished");
                    }
                }

            } 
            finally {

                // wait for any threads still running before the period ends
                if (isParallelExecutable()) {
                    // Covers the exception and cancellation paths; after a normal pass the stack
                    // is already empty.
                    joinAll(threads);
                }

                // let the data controller finish the period
                dc.endPeriod(currentPeriod);
            }
            
            if (!isParallelExecutable()) {
                // Timing is measured only in serial mode, so in parallel mode totalDuration stays
                // 0.
                long periodDuration = System.currentTimeMillis() - periodStart;
                totalDuration += periodDuration;
                LOG.debug("Period duration = " + periodDuration + " msec");
            }
            
            String message = String.format("Processing period %s of %s, completed period %s", i+1, periodList.size(), currentPeriod.getStartOfPeriod().toString());
            // Example: with serial periods taking 10 and 20 ms, the second event reports index 1
            // and an average of 30/2 = 15 ms.
            eventHandler.broadcastEvent(eventFactory.getProgressEvent(message, i, periodList.size()-1, totalDuration/(i+1)));
        }

        LOG.info("Total number of time series periods processed = " + periodList.size() + ".");
        if (!isParallelExecutable()) {
        	LOG.info("Total duration = " + totalDuration + " msec.");
        	if (totalDuration > 0) {
        		// A positive total implies at least one period, so this division cannot be by
        		// zero.
        		LOG.info("Average duration per time series period = " + (totalDuration/periodList.size()) + " msec.");
        	}
        }
        else {
        	LOG.debug("Duration metrics not available in parallel executable mode.");
        }
    }

    /**
     * Peeks and pops only after a successful join, so an interrupted join leaves the thread on the
     * stack to be joined again.
     */
    private static void joinAll(Stack<Thread> threads) {
        while (!threads.empty()) {
            try {
                // wait for the thread to finish
                Thread t = threads.peek();
                t.join();
                threads.pop();
            } 
            catch (InterruptedException e) {
                // interrupted while waiting; retry the join
            }
        }
    }

    private void postProcessing() {
        // Runs in set iteration order, not dependency order, and also runs after a cancellation.
        for (AbstractTimeSeriesObject element : timeSeriesObjects) {
            element.postProcess(tspd);
        }
    }

    /**
     * Selects only members whose dependencies were all placed in earlier rounds, because inOrder
     * is updated only after the loop.
     */
    private static Set<AbstractTimeSeriesObject> findIndependentTSOs(Set<AbstractTimeSeriesObject> toBeOrdered, Set<AbstractTimeSeriesObject> inOrder) {
        Set<AbstractTimeSeriesObject> s = Sets.newHashSet();
        
        for (AbstractTimeSeriesObject tso : toBeOrdered) {
            // rule #1 - if we have no dependencies, we can be placed in the set if we want to
            if (tso.getDependentOnSet().isEmpty()) {
                s.add(tso);
            } 
            // rule #2 - if we have dependencies, and all of those dependencies are in the inOrder set, can add
            else if (inOrder.containsAll(tso.getDependentOnSet())) {
                s.add(tso);
            }
        }

        // Removal happens after iteration to avoid modifying toBeOrdered while looping over it.
        toBeOrdered.removeAll(s);
        inOrder.addAll(s);
        return s;
    }

	@Override
	protected boolean executeAbstract(
			ICommandContext<Void> context) {
		processTimeSeriesObjects();
		return true;
	}

	@Override
	protected void validateAbstract(
			ICommandContext<Void> context) {
		// A null context is rejected before execution.
		if (context == null) {
		    throw new IllegalArgumentException("Context cannot be null");
		}
	}
}
