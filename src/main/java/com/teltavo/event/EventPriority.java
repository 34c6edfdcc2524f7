package com.teltavo.event;

/**
 * Various {@link Event} priorities that can be handled differently at each event source.
 */
public enum EventPriority {

	INFO, WARNING, DEBUG, ERROR;

	

	/**
	 * Less than operator of INFO < WARNING < DEBUG < ERROR. This is strict in the
	 * less than sense. (e.g. DEBUG < DEBUG) is false. A null argument yields false.
	 */
	public boolean isLessThan(EventPriority other) {
		// The rules are that INFO is less than every other priority and WARNING is less than DEBUG
		// and ERROR. DEBUG is less than ERROR only, and ERROR is less than nothing.
		if (other == null) {
			return false;
		}

		if (this == other) {
			return false;
		} else if (this == EventPriority.INFO) {
			return true;
		} else if (this == EventPriority.WARNING && other != EventPriority.INFO) {
			return true;
		} else if (this == EventPriority.DEBUG && other == EventPriority.ERROR) {
			return true;
		}

		return false;
	}

}
