package com.renbera.general.api;

/**
 * Like Category but without the required and autopopulate flags; the fields are null until set.
 */
public class EventCategory {

	protected String categoryName;
	protected String categoryDisplay;
	protected String categoryType;
	/**
	 * Not created lazily, so it can be null.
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
