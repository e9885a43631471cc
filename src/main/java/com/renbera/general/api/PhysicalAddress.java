package com.renbera.general.api;

/**
 * Postal address parts, each a separate String that is null until set.
 */
public class PhysicalAddress {

	protected String street1;
	/**
	 * Optional second line; may stay null.
	 */
	protected String street2;
	protected String city;
	/**
	 * Stored as given; no abbreviation or validation is applied.
	 */
	protected String state;
	/**
	 * Kept as a String so that leading zeros and letters survive.
	 */
	protected String postalCode;
	/**
	 * County and country are independent fields, and nothing here fills one from the other.
	 */
	protected String county;
	protected String country;
	
	/**
	 * @return the street1
	 */
	public String getStreet1() {
		return this.street1;
	}
	/**
	 * @param street1 the street1 to set
	 */
	public void setStreet1(String street1) {
		this.street1 = street1;
	}
	/**
	 * @return the street2
	 */
	public String getStreet2() {
		return this.street2;
	}
	/**
	 * @param street2 the street2 to set
	 */
	public void setStreet2(String street2) {
		this.street2 = street2;
	}
	/**
	 * @return the city
	 */
	public String getCity() {
		return this.city;
	}
	/**
	 * @param city the city to set
	 */
	public void setCity(String city) {
		this.city = city;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return this.state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	/**
	 * @return the postalCode
	 */
	public String getPostalCode() {
		return this.postalCode;
	}
	/**
	 * @param postalCode the postalCode to set
	 */
	public void setPostalCode(String postalCode) {
		this.postalCode = postalCode;
	}
	/**
	 * @return the county
	 */
	public String getCounty() {
		return this.county;
	}
	/**
	 * @param county the county to set
	 */
	public void setCounty(String county) {
		this.county = county;
	}
	/**
	 * @return the country
	 */
	public String getCountry() {
		return this.country;
	}
	/**
	 * @param country the country to set
	 */
	public void setCountry(String country) {
		this.country = country;
	}

}
