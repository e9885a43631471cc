package com.renbera.general.api;

/**
 * Plain holder for one number entry; all three fields are Strings and stay null until set.
 */
public class CallNumber {
	
	protected String numberType;
	protected String numberTitle;
	/**
	 * The value is kept as given, with no parsing or format check.
	 */
	protected String numberValue;
	
	/**
	 * @return the numberType
	 */
	public String getNumberType() {
		return this.numberType;
	}
	/**
	 * @param numberType the numberType to set
	 */
	public void setNumberType(String numberType) {
		this.numberType = numberType;
	}
	/**
	 * @return the numberTitle
	 */
	public String getNumberTitle() {
		return this.numberTitle;
	}
	/**
	 * @param numberTitle the numberTitle to set
	 */
	public void setNumberTitle(String numberTitle) {
		this.numberTitle = numberTitle;
	}
	/**
	 * @return the numberValue
	 */
	public String getNumberValue() {
		return this.numberValue;
	}
	/**
	 * @param numberValue the numberValue to set
	 */
	public void setNumberValue(String numberValue) {
		this.numberValue = numberValue;
	}

}
