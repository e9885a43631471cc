package com.renbera.general.api;

/**
 * One notification; record is an int, so it defaults to 0.
 */
public class Notification {

	protected int record;
	/**
	 * Both times are raw Strings; nothing here parses them or keeps them in order.
	 */
	protected String scheduled;
	protected String delivered;
	/**
	 * Null until set.
	 */
	protected String message;
	/**
	 * @return the record
	 */
	public int getRecord() {
		return this.record;
	}
	/**
	 * @param record the record to set
	 */
	public void setRecord(int record) {
		this.record = record;
	}
	/**
	 * @return the scheduled
	 */
	public String getScheduled() {
		return this.scheduled;
	}
	/**
	 * @param scheduled the scheduled to set
	 */
	public void setScheduled(String scheduled) {
		this.scheduled = scheduled;
	}
	/**
	 * @return the delivered
	 */
	public String getDelivered() {
		return this.delivered;
	}
	/**
	 * @param delivered the delivered to set
	 */
	public void setDelivered(String delivered) {
		this.delivered = delivered;
	}
	/**
	 * @return the message
	 */
	public String getMessage() {
		return this.message;
	}
	/**
	 * @param message the message to set
	 */
	public void setMessage(String message) {
		this.message = message;
	}

}
