package com.teltavo.event;

/**
 * Various {@link Event} types that can be handled differently at each event source.
 */
public enum EventType {

	/**
	 * EventFactory builds every CHAIN_ type with a null payload.
	 */
	STARTED, COMPLETED, GENERAL, PROGRESS, CANCEL,
	VALIDATION, CHAIN_STARTED, CHAIN_COMPLETED, CHAIN_GENERAL, CHAIN_PROGRESS, CHAIN_CANCEL,
	ASSET_RESOLUTION, TASK_COMPLETED;

}
