package com.teltavo.event;

import java.util.Comparator;

/**
 * Orders {@link Event}s by their date time, oldest first.
 */
public class EventTimeComparator implements Comparator<Event<?>> {

	@Override
	public int compare(final Event<?> e1, final Event<?> e2) {
		return e1.getDateTime().compareTo(e2.getDateTime());
	}

}
