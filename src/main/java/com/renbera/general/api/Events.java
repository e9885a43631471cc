package com.renbera.general.api;

/**
 * Pairs the record counts with the event list; both references are null until set.
 */
public class Events {

	protected Count count;
	/**
	 * Can be null even when count is set, because the two are set independently.
	 */
	protected EventList events;
	/**
	 * @return the count
	 */
	public Count getCount() {
		return this.count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(Count count) {
		this.count = count;
	}
	/**
	 * @return the events
	 */
	public EventList getEvents() {
		return this.events;
	}
	/**
	 * @param events the events to set
	 */
	public void setEvents(EventList events) {
		this.events = events;
	}

}
