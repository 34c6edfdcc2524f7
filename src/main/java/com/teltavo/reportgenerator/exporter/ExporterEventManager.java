package com.teltavo.reportgenerator.exporter;

import com.teltavo.event.Event;
import com.teltavo.event.EventFactory;
import com.teltavo.event.EventHandler;
import com.teltavo.reportgenerator.IEventManager;
import com.teltavo.reportgenerator.ProgressInformation;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * This class helps keep the exporter code clean by handling frequently used
 * methods to avoid repetition. The methods here do the following:
 * <ol>
 * <li>Forward GUI event to the event manager</li>
 * <li>Log common exporter messages</li>
 * </ol>
 * 
 */
public class ExporterEventManager implements IEventManager {
    /**
     * Every IEventManager call is passed on to this delegate. This class adds only logging.
     */
    private final IEventManager eventManager;
    private final Logger log;

    public ExporterEventManager(IEventManager eventManager, Logger log) {
        this.eventManager = eventManager;
        this.log = log;

    }

    /**
     * These messages are logged at debug level, so they appear only when debug logging is enabled
     * for the given logger.
     */
    public void logInitializing() {
        log.debug("Initializing");
    }

    public void logCreatingAnalyticTable() {
        log.debug("Creating analytic table");
    }

    public void logCreatingReportData() {
        log.debug("Creating report data");
    }

    /**
     * Logs all errors caught while creating the analytical table and broadcasts a
     * warning for each of them.
     * 
     * @param userFriendlyError The common error message to be used for each
     *                          exception in the list
     * @param analyticTableExceptions The list of exceptions for which messages will
     *                                be logged
     */
    public void logTableErrors(String userFriendlyError, List<RuntimeException> analyticTableExceptions) {
        // Each exception gets its own error log entry with its stack trace and its own warning
        // event. An empty list does nothing. With "Table failed" and an exception message "x", the
        // text is "Table failed: x".
        String errorMessage = null;
        for (RuntimeException analyticException : analyticTableExceptions) {
            errorMessage = userFriendlyError + ": " + analyticException.getMessage();
            log.error(errorMessage, analyticException);
            eventManager.broadcastWarningEvent(errorMessage);
        }
    }

    /**
     * The event handler and factory are set on the delegate, which does all broadcasting.
     */
    @Override
    public void setEventHandler(EventHandler<Void> eventHandler) {
        eventManager.setEventHandler(eventHandler);

    }

    @Override
    public void setEventFactory(EventFactory<Void> eventFactory) {
        eventManager.setEventFactory(eventFactory);
    }

    @Override
    public ProgressInformation getProgressInformation() {
        return eventManager.getProgressInformation();
    }

    @Override
    public void broadcastEvent(Event<Void> e) {
        eventManager.broadcastEvent(e);
    }

    @Override
    public void broadcastInfoEvent(String message) {
        eventManager.broadcastInfoEvent(message);
    }

    @Override
    public void broadcastProgressEvent(String message) {
        eventManager.broadcastProgressEvent(message);
    }

    @Override
    public void broadcastErrorEvent(String message) {
        eventManager.broadcastErrorEvent(message);

    }

    @Override
    public void broadcastWarningEvent(String message) {
        eventManager.broadcastWarningEvent(message);

    }

}
