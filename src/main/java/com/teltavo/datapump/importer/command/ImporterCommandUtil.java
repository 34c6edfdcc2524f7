/*
 * Turns command events into readable text. One method returns an observer that prints each event
 * it receives as a single line to standard output. The other joins all events held in an importer
 * context into one string with a newline between events. Both write the type, priority and command
 * name, and add the current iteration, total iterations and duration estimate only for PROGRESS
 * and CHAIN_PROGRESS events.
 */
package com.teltavo.datapump.importer.command;

import com.teltavo.event.Event;
import com.teltavo.event.EventType;
import com.teltavo.event.IEventObserver;

/**
 * Utility methods for importer commands.
 */
public final class ImporterCommandUtil {
    /**
     * This is a static helper class.
     */
    private ImporterCommandUtil() { }

    /**
     * Provides a generic observer that outputs to System.out.
     * 
     * @return observer
     */
    public static IEventObserver<Void> getSystemOutVoidEventObserver() {
        // Each call returns a new anonymous observer that keeps no state, so every event is
        // formatted on its own.
        return new IEventObserver<Void>() {
            @Override
            public void receiveEvent(final Event<Void> event) {
                final StringBuilder sb = new StringBuilder("observer event received");
                sb.append(" type:" + event.getType());
                sb.append(" priority:" + event.getPriority());
                sb.append(" task name:" + event.getTaskName());
                sb.append(" command name:" + event.getCommandName());
                // The observer also writes the task name, and it always ends with the message,
                // whatever the event type.
                if ((event.getType().equals(EventType.PROGRESS)) || (event.getType().equals(EventType.CHAIN_PROGRESS))) {
                    sb.append(" current iteration:" + event.getCurrentIteration());
                    sb.append(" total iterations:" + event.getTotalIterations());
                    sb.append(" iteration duration estimate:" + event.getIterationDurationEstimate());
                }
                sb.append(" message:" + event.getMessage());
                System.out.println(sb.toString());
            }
        };
    }

    /**
     * Utility for displaying the event messages within a context.
     * 
     * @param context This is the context in the command.
     * 
     * @return String This is the output generated from the context.
     */
    public static String getStringEventsFromContext(final ImporterCommandContext context) {
        final StringBuilder sb = new StringBuilder();
        int count = 0;
        for (final Event<Void> event : context.getAllEvents()) {
            // The pre-increment makes count 1 on the first event, so no newline comes before it
            // and one comes before each later event; three events give two newlines.
            if (++count > 1) {
                sb.append("\n");
            }
            sb.append(" Event type:" + event.getType());
            sb.append(" priority:" + event.getPriority());
            sb.append(" command name:" + event.getCommandName());
            if (event.getType().equals(EventType.PROGRESS) || event.getType().equals(EventType.CHAIN_PROGRESS)) {
                sb.append(" current iteration:" + event.getCurrentIteration());
                sb.append(" total iterations:" + event.getTotalIterations());
                sb.append(" iteration duration estimate:" + event.getIterationDurationEstimate());
            } else {
                sb.append(" message:" + event.getMessage());
            }
        }
        // A context with no events yields an empty string.
        return sb.toString();
    }

}
