package com.renbera.general;

import com.renbera.general.api.Marker;

/**
 * A map marker with the street address of one of a thing's other locations.
 */
public class ExpandedMarker extends Marker {

	/**
	 * Each address part is null until its setter is called; nothing here checks or formats them.
	 */
	private String street;
	private String city;
	private String state;
	private String zip;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

}
