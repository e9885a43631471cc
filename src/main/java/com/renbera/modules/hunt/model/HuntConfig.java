package com.renbera.modules.hunt.model;

/**
 * The hunt's parameters, parsed by Gson from the module's raw configuration JSON
 */
public class HuntConfig {

	/**
	 * Address of the form offered once every location is found; it already holds a query string
	 */
	public String success_uri;
}
