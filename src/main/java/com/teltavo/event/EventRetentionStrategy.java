package com.teltavo.event;

/**
 * What an {@link IEventObservable} does with a new event: RETAIN stores and broadcasts it, LOG only
 * writes it to the log, IGNORE drops it.
 */
public enum EventRetentionStrategy {

	RETAIN, LOG, IGNORE;

}
