/*
 * Holds Category entries: getItem creates an empty list on first use and returns that same list
 * for callers to modify.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class Categories {

	protected List<Category> item;

	/**
	 * @return the item
	 */
	public List<Category> getItem() {
		if (item == null) {
			item = new ArrayList<Category>();
		}
		return this.item;
	}
	
}
