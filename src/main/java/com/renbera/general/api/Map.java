package com.renbera.general.api;

/**
 * One map entry with a String record id, a title and its markers.
 */
public class Map {

	/**
	 * A String here, unlike the int record in Event and Notification.
	 */
	protected String record;
	protected String title;
	/**
	 * Not created lazily, so it may be null when the map has no markers set.
	 */
	protected Markers markers;
	/**
	 * @return the record
	 */
	public String getRecord() {
		return this.record;
	}
	/**
	 * @param record the record to set
	 */
	public void setRecord(String record) {
		this.record = record;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the markers
	 */
	public Markers getMarkers() {
		return this.markers;
	}
	/**
	 * @param markers the markers to set
	 */
	public void setMarkers(Markers markers) {
		this.markers = markers;
	}

}
