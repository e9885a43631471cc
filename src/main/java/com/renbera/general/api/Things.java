package com.renbera.general.api;

/**
 * Top-level result made of counts, shared properties and the item list; each part can be null.
 */
public class Things {

	protected Count count;
	/**
	 * Held separately from the properties of each Thing, and nothing here merges the two.
	 */
	protected Properties properties;
	protected ThingsList things;
	/**
	 * @return the count
	 */
	public Count getCount() {
		return this.count;
	}
	/**
	 * @param count the count to set
	 */
	public void setCount(Count count) {
		this.count = count;
	}
	/**
	 * @return the properties
	 */
	public Properties getProperties() {
		return this.properties;
	}
	/**
	 * @param properties the properties to set
	 */
	public void setProperties(Properties properties) {
		this.properties = properties;
	}
	/**
	 * @return the things
	 */
	public ThingsList getThings() {
		return this.things;
	}
	/**
	 * @param things the things to set
	 */
	public void setThings(ThingsList things) {
		this.things = things;
	}

}
