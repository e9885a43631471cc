package com.renbera.general.api;

/**
 * The setup reply of urn:home: the app's info and its modules.
 */
public class Home {

	/**
	 * Both stay null when absent; getModules does not create an empty wrapper.
	 */
	protected Info info;
	protected Modules modules;

	/**
	 * @return the info
	 */
	public Info getInfo() {
		return this.info;
	}
	/**
	 * @return the modules
	 */
	public Modules getModules() {
		return this.modules;
	}

}
