package com.renbera.general.api;

/**
 * Background images of the app's info; home is the home screen's.
 */
public class Backgrounds {

	/**
	 * It has no setter, so only this package or a subclass can fill it.
	 */
	protected String home;

	/**
	 * @return the home
	 */
	public String getHome() {
		return this.home;
	}

}
