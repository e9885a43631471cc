package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the Detail list of a module or event.
 */
public class ItemDetails {

	protected List<Detail> item;

	/**
	 * @return the item
	 */
	public List<Detail> getItem() {
		// Never returns null: a missing list is replaced by an empty, kept one.
		if (item == null) {
			item = new ArrayList<Detail>();
		}
		return this.item;
	}

}
