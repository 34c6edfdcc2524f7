package com.teltavo.event;

import com.teltavo.datapump.cli.util.CommandLineHelper;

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
		CommandLineHelper.logEvents(log, events);
	}

}
