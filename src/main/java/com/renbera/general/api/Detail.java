package com.renbera.general.api;

/**
 * One typed detail of a module or event; its values are the strings in detailValues.
 */
public class Detail {

	protected String detailType;
	/**
	 * It may stay null until set; unlike getItem, this getter creates nothing.
	 */
	protected DetailValues detailValues;

	/**
	 * @return the detailType
	 */
	public String getDetailType() {
		return this.detailType;
	}
	/**
	 * @param detailType the detailType to set
	 */
	public void setDetailType(String detailType) {
		this.detailType = detailType;
	}
	/**
	 * @return the detailValues
	 */
	public DetailValues getDetailValues() {
		return this.detailValues;
	}
	/**
	 * @param detailValues the detailValues to set
	 */
	public void setDetailValues(DetailValues detailValues) {
		this.detailValues = detailValues;
	}

}
