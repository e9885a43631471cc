package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the values of one Detail.
 */
public class DetailValues {

	protected List<String> item;

	/**
	 * @return the item
	 */
	public List<String> getItem() {
		// Never returns null: a missing list becomes an empty one that is kept.
		if (item == null) {
			item = new ArrayList<String>();
		}
		return this.item;
	}

}
