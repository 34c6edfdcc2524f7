package com.teltavo.event;

import org.joda.time.DateTime;

/**
 * Common event object that can be sent or received by an {@link IEventObservable}.
 */
public class Event<P> {

	/** DateTime of the event */
	private final DateTime dateTime;

	/** Priority of the event */
	private final EventPriority priority;

	/** Type of event */
	private final EventType type;

	/* Optional payload which can be attached to an event. */
	private final P payload;

	/** HAC specific value associated with an event. (if available) */
	private String commandName;

	/** HAC specific value associated with an event. (if available) */
	private String taskName;

	/** HAC specific value associated with an event. (if available) */
	private final String message;

	/** HAC specific value associated with an event. (if available) */
	private int currentIteration;

	/** HAC specific value associated with an event. (if available) */
	private int totalIterations;

	/** HAC specific value associated with an event. (if available) */
	private long iterationDurationEstimate;

	/**
	 * The timestamp is taken when the event is built, not when it is broadcast or stored, so
	 * ordering by time follows creation order.
	 */
	public Event(final EventType type, final EventPriority priority, final P payload, final String commandName, final String taskName,
			final String message, final int currentIteration, final int totalIterations, final long iterationDurationEstimate) {
		this.dateTime = new DateTime();
		this.priority = priority;
		this.type = type;
		this.payload = payload;
		this.commandName = commandName;
		this.taskName = taskName;
		this.message = message;
		this.currentIteration = currentIteration;
		this.totalIterations = totalIterations;
		this.iterationDurationEstimate = iterationDurationEstimate;
	}

	public Event(final EventType type, final EventPriority priority, final P payload, final String commandName, final String taskName,
			final String message) {
		// -1 marks the iteration fields as not applicable. Only progress-style events supply real
		// values.
		this(type, priority, payload, commandName, taskName, message, -1, -1, -1L);
	}

	public DateTime getDateTime() {
		return dateTime;
	}

	public EventPriority getPriority() {
		return priority;
	}

	public P getPayload() {
		return payload;
	}

	public EventType getType() {
		return type;
	}

	public String getCommandName() {
		return commandName;
	}

	public String getTaskName() {
		return taskName;
	}

	public int getCurrentIteration() {
		return currentIteration;
	}

	public int getTotalIterations() {
		return totalIterations;
	}

	public long getIterationDurationEstimate() {
		return iterationDurationEstimate;
	}

	public String getMessage() {
		return message;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("Event|");
		sb.append("dateTime:" + dateTime);
		sb.append(" type:" + type);
		sb.append(" priority:" + priority);
		sb.append(" command name:" + commandName);
		sb.append(" task name:" + taskName);
		sb.append(" message:" + message);
		sb.append(" current iteration:" + currentIteration);
		sb.append(" total iterations:" + totalIterations);
		sb.append(" iteration duration estimate:" + iterationDurationEstimate);
		// A null payload prints as "payload: null" instead of being dereferenced.
		if (payload != null) {
			sb.append(" payload:" + payload.toString());
		} else {
			sb.append(" payload: null");
		}
		return sb.toString();
	}
}
