/*
 * A plain holder for one check-in form's values, with a getter and a setter per field and no
 * checks on either. Every value, the head counts and coordinates included, is kept as a String, so
 * what the form holds goes in as it is and any number parsing or formatting is left to the code
 * that fills or reads the object. Every field stays null until its setter is called.
 */
package com.renbera.general.api.model;

/**
 * One check-in as the form collects it, posted to api/checkin/{appID} of the check-in service.
 */
public class Checkin {

	private String firstName;
	private String lastName;
	private String phoneNumber;
	private String emailAddress;
	/**
	 * Counts are text; nothing here makes sure they hold digits or are not negative.
	 */
	private String adultCount;
	private String childCount;
	private String eventName;
	private String comments;
	private String campusId;
	/**
	 * Coordinates as text; either may stay null when no position was set.
	 */
	private String latitude;
	private String longitude;
	private String deviceIdentifier;

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public void setPhoneNumber(String phoneNumber) {
		this.phoneNumber = phoneNumber;
	}

	public String getEmailAddress() {
		return emailAddress;
	}

	public void setEmailAddress(String emailAddress) {
		this.emailAddress = emailAddress;
	}

	public String getAdultCount() {
		return adultCount;
	}

	public void setAdultCount(String adultCount) {
		this.adultCount = adultCount;
	}

	public String getChildCount() {
		return childCount;
	}

	public void setChildCount(String childCount) {
		this.childCount = childCount;
	}

	public String getEventName() {
		return eventName;
	}

	public void setEventName(String eventName) {
		this.eventName = eventName;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getCampusId() {
		return campusId;
	}

	public void setCampusId(String campusId) {
		this.campusId = campusId;
	}

	public String getLatitude() {
		return latitude;
	}

	public void setLatitude(String latitude) {
		this.latitude = latitude;
	}

	public String getLongitude() {
		return longitude;
	}

	public void setLongitude(String longitude) {
		this.longitude = longitude;
	}

	public String getDeviceIdentifier() {
		return deviceIdentifier;
	}

	public void setDeviceIdentifier(String deviceIdentifier) {
		this.deviceIdentifier = deviceIdentifier;
	}
}
