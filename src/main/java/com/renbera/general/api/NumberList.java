/*
 * Holds CallNumber entries: getItem creates an empty list on first call and returns it for callers
 * to change directly.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class NumberList {
	
	protected List<CallNumber> item;

	/**
	 * @return the item
	 */
	public List<CallNumber> getItem() {
		if (item == null) {
			item = new ArrayList<CallNumber>();
		}
		return this.item;
	}

}
