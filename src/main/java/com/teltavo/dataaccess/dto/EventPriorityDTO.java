package com.teltavo.dataaccess.dto;

/**
 * Adds only the numeric priority id. All other state is inherited.
 */
public class EventPriorityDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;

	/**
	 * Event Priority Id.
	 */
	private Integer eventPriorityId;

	/**
	 * Returns the Event Priority Id.
	 * 
	 * @return Event Priority Id.
	 */
	public Integer getEventPriorityId() {
		return eventPriorityId;
	}

	/**
	 * Sets the Event Priority Id.
	 * 
	 * @param eventPriorityId
	 *            Event Priority Id.
	 */
	public void setEventPriorityId(Integer eventPriorityId) {
		this.eventPriorityId = eventPriorityId;
	}

}
