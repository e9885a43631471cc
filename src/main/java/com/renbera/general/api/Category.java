package com.renbera.general.api;

/**
 * One category entry; every field starts null until a setter runs.
 */
public class Category {

	protected String categoryName;
	protected String categoryDisplay;
	protected String categoryType;
	/**
	 * Held as a String rather than a boolean, so callers compare the text themselves, and a null
	 * here means it was never set.
	 */
	protected String categoryRequired;
	/**
	 * Also a String flag and null when unset.
	 */
	protected String categoryAutopopulate;
	/**
	 * Unlike the list wrappers, this reference is not created lazily and may be null.
	 */
	protected CategoryItems categoryItems;

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return this.categoryName;
	}
	/**
	 * @param categoryName the categoryName to set
	 */
	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}
	/**
	 * @return the categoryDisplay
	 */
	public String getCategoryDisplay() {
		return this.categoryDisplay;
	}
	/**
	 * @param categoryDisplay the categoryDisplay to set
	 */
	public void setCategoryDisplay(String categoryDisplay) {
		this.categoryDisplay = categoryDisplay;
	}
	/**
	 * @return the categoryType
	 */
	public String getCategoryType() {
		return this.categoryType;
	}
	/**
	 * @param categoryType the categoryType to set
	 */
	public void setCategoryType(String categoryType) {
		this.categoryType = categoryType;
	}
	/**
	 * @return the categoryRequired
	 */
	public String getCategoryRequired() {
		return this.categoryRequired;
	}
	/**
	 * @param categoryRequired the categoryRequired to set
	 */
	public void setCategoryRequired(String categoryRequired) {
		this.categoryRequired = categoryRequired;
	}
	/**
	 * @return the categoryAutopopulate
	 */
	public String getCategoryAutopopulate() {
		return this.categoryAutopopulate;
	}
	/**
	 * @param categoryAutopopulate the categoryAutopopulate to set
	 */
	public void setCategoryAutopopulate(String categoryAutopopulate) {
		this.categoryAutopopulate = categoryAutopopulate;
	}
	/**
	 * @return the categoryItems
	 */
	public CategoryItems getCategoryItems() {
		return this.categoryItems;
	}
	/**
	 * @param categoryItems the categoryItems to set
	 */
	public void setCategoryItems(CategoryItems categoryItems) {
		this.categoryItems = categoryItems;
	}

}
