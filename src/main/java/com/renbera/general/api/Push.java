package com.renbera.general.api;

/**
 * Push messaging keys of the app's info.
 */
public class Push {

	/**
	 * Both lack setters and stay null unless set within the package or a subclass.
	 */
	protected String uaKey;
	protected String uaSecret;

	/**
	 * @return the uaKey
	 */
	public String getUaKey() {
		return this.uaKey;
	}
	/**
	 * @return the uaSecret
	 */
	public String getUaSecret() {
		return this.uaSecret;
	}

}
