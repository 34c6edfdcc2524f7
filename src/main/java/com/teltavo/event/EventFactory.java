/*
 * Builds Event objects that all carry the commandName and taskName fixed at construction, so
 * callers only supply the message, the payload and, for progress, the iteration counts. Each
 * method pairs one EventType with one EventPriority. Every method except the two progress ones
 * uses the six-argument Event constructor, which sets currentIteration, totalIterations and
 * iterationDurationEstimate to -1. The progress methods pass real counts, and they and the chain
 * methods always attach a null payload. The factory holds only its two final fields and no other
 * state.
 */
package com.teltavo.event;

/**
 * Event factories used to encapsulate the process of creating {@link Event}'s. These factories
 * are written specifically with HAC State in mind (commandName & taskName) so future changes to how events
 * are created only have to be written once without breaking heterogenous creation routes.
 */
public class EventFactory<P> {

	private final String commandName;

	private final String taskName;

	/**
	 * There is no null check: null names pass into every event and print as null in
	 * Event.toString.
	 */
	public EventFactory(String commandName, String taskName) {
		this.commandName = commandName;
		this.taskName = taskName;
	}

	/**
	 * Uses the nine-argument constructor with a null payload. For example, ("rows", 3, 10, 250L)
	 * yields a PROGRESS/INFO event with currentIteration 3, totalIterations 10 and an estimate of
	 * 250.
	 */
	public Event<P> getProgressEvent(final String message, final int currentIteration, final int totalIterations, final long iterationDurationEstimate) {
		return new Event<P>(EventType.PROGRESS, EventPriority.INFO, null, commandName, taskName, message, currentIteration, totalIterations,
				iterationDurationEstimate);
	}

	/**
	 * Cancellation is reported at WARNING, not ERROR, so filtering by ERROR priority will not find
	 * it.
	 */
	public Event<P> getCancelWarningEvent(final P payload, final String message) {
		return new Event<P>(EventType.CANCEL, EventPriority.WARNING, payload, commandName, taskName, message);
	}

	public Event<P> getGeneralInfoEvent(final P payload, final String message) {
		return new Event<P>(EventType.GENERAL, EventPriority.INFO, payload, commandName, taskName, message);
	}

	/**
	 * Under EventPriority.isLessThan, DEBUG ranks above WARNING and below ERROR. In EventHandler's
	 * LOG mode, DEBUG has no branch of its own and is logged at info with an unknown-priority
	 * prefix.
	 */
	public Event<P> getGeneralDebugEvent(final P payload, final String message) {
		return new Event<P>(EventType.GENERAL, EventPriority.DEBUG, payload, commandName, taskName, message);
	}

	public Event<P> getGeneralWarningEvent(final P payload, final String message) {
		return new Event<P>(EventType.GENERAL, EventPriority.WARNING, payload, commandName, taskName, message);
	}

	public Event<P> getGeneralErrorEvent(final P payload, final String message) {
		return new Event<P>(EventType.GENERAL, EventPriority.ERROR, payload, commandName, taskName, message);
	}

	public Event<P> getStartedInfoEvent(final P payload, final String message) {
		return new Event<P>(EventType.STARTED, EventPriority.INFO, payload, commandName, taskName, message);
	}

	public Event<P> getCompletedInfoEvent(final P payload, final String message) {
		return new Event<P>(EventType.COMPLETED, EventPriority.INFO, payload, commandName, taskName, message);
	}

	public Event<P> getValidationInfoEvent(final P payload, final String message) {
		return new Event<P>(EventType.VALIDATION, EventPriority.INFO, payload, commandName, taskName, message);
	}

	public Event<P> getValidationDebugEvent(final P payload, final String message) {
		return new Event<P>(EventType.VALIDATION, EventPriority.DEBUG, payload, commandName, taskName, message);
	}

	public Event<P> getValidationWarningEvent(final P payload, final String message) {
		return new Event<P>(EventType.VALIDATION, EventPriority.WARNING, payload, commandName, taskName, message);
	}

	public Event<P> getValidationErrorEvent(final P payload, final String message) {
		return new Event<P>(EventType.VALIDATION, EventPriority.ERROR, payload, commandName, taskName, message);
	}

	/**
	 * CHAIN_PROGRESS is a separate type from PROGRESS, so a type filter for PROGRESS does not
	 * return these events.
	 */
	public Event<P> getChainProgressEvent(final String message, final int currentIteration, final int totalIterations, final long iterationDurationEstimate) {
		return new Event<P>(EventType.CHAIN_PROGRESS, EventPriority.INFO, null, commandName, taskName, message, currentIteration, totalIterations,
				iterationDurationEstimate);
	}

	/**
	 * Chain event methods take no payload argument and always pass null.
	 */
	public Event<P> getChainStartedInfoEvent(final String message) {
		return new Event<P>(EventType.CHAIN_STARTED, EventPriority.INFO, null, commandName, taskName, message);
	}

	public Event<P> getChainCompletedInfoEvent(final String message) {
		return new Event<P>(EventType.CHAIN_COMPLETED, EventPriority.INFO, null, commandName, taskName, message);
	}

	public Event<P> getChainCancelWarningEvent(final String message) {
		return new Event<P>(EventType.CHAIN_CANCEL, EventPriority.WARNING, null, commandName, taskName, message);
	}

	public Event<P> getChainGeneralInfoEvent(final String message) {
		return new Event<P>(EventType.CHAIN_GENERAL, EventPriority.INFO, null, commandName, taskName, message);
	}

	public Event<P> getChainGeneralDebugEvent(final String message) {
		return new Event<P>(EventType.CHAIN_GENERAL, EventPriority.DEBUG, null, commandName, taskName, message);
	}

	public Event<P> getChainGeneralWarningEvent(final String message) {
		return new Event<P>(EventType.CHAIN_GENERAL, EventPriority.WARNING, null, commandName, taskName, message);
	}

	public Event<P> getChainGeneralErrorEvent(final String message) {
		return new Event<P>(EventType.CHAIN_GENERAL, EventPriority.ERROR, null, commandName, taskName, message);
	}

	/**
	 * TASK_COMPLETED is distinct from COMPLETED, so the two kinds of completion can be told apart
	 * by type.
	 */
	public Event<P> getTaskCompletedInfoEvent(final P payload, final String message) {
		return new Event<P>(EventType.TASK_COMPLETED, EventPriority.INFO, payload, commandName, taskName, message);
	}

}
