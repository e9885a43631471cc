/*
 * Holds Marker entries: getItem never returns null, because it creates the list when none exists
 * yet.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class Markers {
	
	protected List<Marker> item;

	/**
	 * @return the item
	 */
	public List<Marker> getItem() {
		if (item == null) {
			item = new ArrayList<Marker>();
		}
		return this.item;
	}

}
