package com.renbera.general.api;

/**
 * One item made of a type tag and its properties.
 */
public class Thing {

	protected String type;
	/**
	 * Not created lazily, so it may be null.
	 */
	protected Properties properties;
	/**
	 * @return the type
	 */
	public String getType() {
		return this.type;
	}
	/**
	 * @param type the type to set
	 */
	public void setType(String type) {
		this.type = type;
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
	
}
