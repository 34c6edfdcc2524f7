/*
 * Adds only a numeric eventTypeId to the name and description inherited from BaseNameDescDTO.
 */
package com.teltavo.dataaccess.dto;

/**
 * An event type, by name.
 */
public class EventTypeDTO extends BaseNameDescDTO {

	private static final long serialVersionUID = 1L;

	private Integer eventTypeId;

	public Integer getEventTypeId() {
		return eventTypeId;
	}

	public void setEventTypeId(Integer eventTypeId) {
		this.eventTypeId = eventTypeId;
	}
}
