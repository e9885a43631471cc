package com.renbera.general.api;

/**
 * One event; the only primitive field is record, so it alone defaults to 0 and never to null.
 */
public class Event {

	/**
	 * An int here, while Map, MediaBook and MediaStreaming keep record as a String.
	 */
	protected int record;

	protected String eventName;
	/**
	 * Start and end are held as raw Strings; nothing here parses them or checks that start comes
	 * before end.
	 */
	protected String eventStart;
	protected String eventEnd;
	/**
	 * Kept separately from eventEnd, and nothing here keeps the two in step.
	 */
	protected String eventEndString;
	/**
	 * The address parts are separate Strings, and nothing here combines them into eventLocation or
	 * eventLocationString.
	 */
	protected String eventLocAddr1;
	protected String eventLocAddr2;
	protected String eventLocCity;
	protected String eventLocState;
	protected String eventLocZip;
	protected String eventLocation;
	protected String eventLocationString;
	/**
	 * The nested objects below are plain references that stay null until set, unlike the lazily
	 * created lists inside them.
	 */
	protected UrlList eventUrls;
	protected Image eventImage;
	protected ContactDetails eventContacts;
	protected ItemDetails eventDetails;
	
	/**
	 * @return the record
	 */
	public int getRecord() {
		return this.record;
	}

	/**
	 * @param record
	 *            the record to set
	 */
	public void setRecord(int record) {
		this.record = record;
	}

	/**
	 * @return the eventName
	 */
	public String getEventName() {
		return this.eventName;
	}

	/**
	 * @param eventName
	 *            the eventName to set
	 */
	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	/**
	 * @return the eventStart
	 */
	public String getEventStart() {
		return this.eventStart;
	}

	/**
	 * @param eventStart
	 *            the eventStart to set
	 */
	public void setEventStart(String eventStart) {
		this.eventStart = eventStart;
	}

	/**
	 * @return the eventEnd
	 */
	public String getEventEnd() {
		return this.eventEnd;
	}

	/**
	 * @param eventEnd
	 *            the eventEnd to set
	 */
	public void setEventEnd(String eventEnd) {
		this.eventEnd = eventEnd;
	}

	/**
	 * @return the eventEndString
	 */
	public String getEventEndString() {
		return this.eventEndString;
	}

	/**
	 * @param eventEndString
	 *            the eventEndString to set
	 */
	public void setEventEndString(String eventEndString) {
		this.eventEndString = eventEndString;
	}

	/**
	 * @return the eventLocAddr1
	 */
	public String getEventLocAddr1() {
		return this.eventLocAddr1;
	}

	/**
	 * @param eventLocAddr1
	 *            the eventLocAddr1 to set
	 */
	public void setEventLocAddr1(String eventLocAddr1) {
		this.eventLocAddr1 = eventLocAddr1;
	}

	/**
	 * @return the eventLocAddr2
	 */
	public String getEventLocAddr2() {
		return this.eventLocAddr2;
	}

	/**
	 * @param eventLocAddr2
	 *            the eventLocAddr2 to set
	 */
	public void setEventLocAddr2(String eventLocAddr2) {
		this.eventLocAddr2 = eventLocAddr2;
	}

	/**
	 * @return the eventLocCity
	 */
	public String getEventLocCity() {
		return this.eventLocCity;
	}

	/**
	 * @param eventLocCity
	 *            the eventLocCity to set
	 */
	public void setEventLocCity(String eventLocCity) {
		this.eventLocCity = eventLocCity;
	}

	/**
	 * @return the eventLocState
	 */
	public String getEventLocState() {
		return this.eventLocState;
	}

	/**
	 * @param eventLocState
	 *            the eventLocState to set
	 */
	public void setEventLocState(String eventLocState) {
		this.eventLocState = eventLocState;
	}

	/**
	 * @return the eventLocZip
	 */
	public String getEventLocZip() {
		return this.eventLocZip;
	}

	/**
	 * @param eventLocZip
	 *            the eventLocZip to set
	 */
	public void setEventLocZip(String eventLocZip) {
		this.eventLocZip = eventLocZip;
	}

	/**
	 * @return the eventLocation
	 */
	public String getEventLocation() {
		return this.eventLocation;
	}

	/**
	 * @param eventLocation
	 *            the eventLocation to set
	 */
	public void setEventLocation(String eventLocation) {
		this.eventLocation = eventLocation;
	}

	/**
	 * @return the eventLocationString
	 */
	public String getEventLocationString() {
		return this.eventLocationString;
	}

	/**
	 * @param eventLocationString
	 *            the eventLocationString to set
	 */
	public void setEventLocationString(String eventLocationString) {
		this.eventLocationString = eventLocationString;
	}

	/**
	 * @return the eventUrls
	 */
	public UrlList getEventUrls() {
		return this.eventUrls;
	}

	/**
	 * @param eventUrls
	 *            the eventUrls to set
	 */
	public void setEventUrls(UrlList eventUrls) {
		this.eventUrls = eventUrls;
	}

	/**
	 * @return the eventImage
	 */
	public Image getEventImage() {
		return this.eventImage;
	}

	/**
	 * @param eventImage
	 *            the eventImage to set
	 */
	public void setEventImage(Image eventImage) {
		this.eventImage = eventImage;
	}

	/**
	 * @return the eventContacts
	 */
	public ContactDetails getEventContacts() {
		return this.eventContacts;
	}

	/**
	 * @param eventContacts the eventContacts to set
	 */
	public void setEventContacts(ContactDetails eventContacts) {
		this.eventContacts = eventContacts;
	}

	/**
	 * @return the eventDetails
	 */
	public ItemDetails getEventDetails() {
		return this.eventDetails;
	}

	/**
	 * @param eventDetails
	 *            the eventDetails to set
	 */
	public void setEventDetails(ItemDetails eventDetails) {
		this.eventDetails = eventDetails;
	}

}
