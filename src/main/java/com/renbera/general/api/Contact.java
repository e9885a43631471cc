package com.renbera.general.api;

/**
 * Plain holder for one contact entry; the fields are null until set.
 */
public class Contact {
	
	protected String contactType;
	protected String contactTitle;
	/**
	 * Stored exactly as given, with no check on its format.
	 */
	protected String contactValue;
	/**
	 * @return the contactType
	 */
	public String getContactType() {
		return this.contactType;
	}
	/**
	 * @param contactType the contactType to set
	 */
	public void setContactType(String contactType) {
		this.contactType = contactType;
	}
	/**
	 * @return the contactTitle
	 */
	public String getContactTitle() {
		return this.contactTitle;
	}
	/**
	 * @param contactTitle the contactTitle to set
	 */
	public void setContactTitle(String contactTitle) {
		this.contactTitle = contactTitle;
	}
	/**
	 * @return the contactValue
	 */
	public String getContactValue() {
		return this.contactValue;
	}
	/**
	 * @param contactValue the contactValue to set
	 */
	public void setContactValue(String contactValue) {
		this.contactValue = contactValue;
	}

}
