package com.teltavo.dataaccess.dto;

/**
 * A historical stress testing event, by name, with its access details.
 */
public class HistoricalStressTestingEventDTO extends BaseAuthorizationDTO {

	private static final long serialVersionUID = 1L;

	private Integer eventId;

	public Integer getEventId() {
		return eventId;
	}

	public void setEventId(Integer eventId) {
		this.eventId = eventId;
	}
}
