/*
 * Holds Thing entries; getItem lazily creates the list and returns it for callers to edit.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class ThingsList {

	protected List<Thing> item;

	/**
	 * @return the item
	 */
	public List<Thing> getItem() {
		if (item == null) {
			item = new ArrayList<Thing>();
		}
		return this.item;
	}
	
}
