package com.teltavo.event;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Writes events to a log, each at the level of its priority.
 */
public final class EventLogger {

	private EventLogger() {
	}

	/**
	 * Events of any priority other than ERROR, WARNING or INFO are not logged.
	 */
	public static void logEvents(Logger log, List<Event<Void>> events) {
		for (Event<Void> event : events) {
			if (event.getPriority().equals(EventPriority.ERROR)) {
				log.error("EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
						+ event.getMessage());
			} else if (event.getPriority().equals(EventPriority.WARNING)) {
				log.warn("EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
						+ event.getMessage());
			} else if (event.getPriority().equals(EventPriority.INFO)) {
				log.info("EVENT task:" + event.getTaskName() + " command:" + event.getCommandName() + " "
						+ event.getMessage());
			}
		}
	}

}
