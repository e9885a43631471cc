package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

/**
 * The choices of a multiple or select category.
 */
public class CategoryItems {

	protected List<String> item;

	/**
	 * @return the item
	 */
	public List<String> getItem() {
		// Never returns null: a missing list is replaced by an empty one, which later adds go
		// into.
		if (item == null) {
			item = new ArrayList<String>();
		}
		return this.item;
	}

}
