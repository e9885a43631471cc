package com.renbera.general.api;

/**
 * One streaming entry; everything except streamingLength is a String.
 */
public class MediaStreaming {

	protected String record;
	protected String streamingTitle;
	/**
	 * The date is raw text and is not parsed here.
	 */
	protected String streamingDate;
	protected String streamingSummary;
	/**
	 * Not checked to be a well-formed URL.
	 */
	protected String streamingUrl;
	/**
	 * Integer rather than int, so an unset length is null instead of 0; unboxing it while null
	 * throws NullPointerException.
	 */
	protected Integer streamingLength;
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
	 * @return the streamingTitle
	 */
	public String getStreamingTitle() {
		return this.streamingTitle;
	}
	/**
	 * @param streamingTitle the streamingTitle to set
	 */
	public void setStreamingTitle(String streamingTitle) {
		this.streamingTitle = streamingTitle;
	}
	/**
	 * @return the streamingDate
	 */
	public String getStreamingDate() {
		return this.streamingDate;
	}
	/**
	 * @param streamingDate the streamingDate to set
	 */
	public void setStreamingDate(String streamingDate) {
		this.streamingDate = streamingDate;
	}
	/**
	 * @return the streamingSummary
	 */
	public String getStreamingSummary() {
		return this.streamingSummary;
	}
	/**
	 * @param streamingSummary the streamingSummary to set
	 */
	public void setStreamingSummary(String streamingSummary) {
		this.streamingSummary = streamingSummary;
	}
	/**
	 * @return the streamingUrl
	 */
	public String getStreamingUrl() {
		return this.streamingUrl;
	}
	/**
	 * @param streamingUrl the streamingUrl to set
	 */
	public void setStreamingUrl(String streamingUrl) {
		this.streamingUrl = streamingUrl;
	}
	/**
	 * @return the streamingLength
	 */
	public Integer getStreamingLength() {
		return this.streamingLength;
	}
	/**
	 * @param streamingLength the streamingLength to set
	 */
	public void setStreamingLength(Integer streamingLength) {
		this.streamingLength = streamingLength;
	}

}
