/*
 * Holds Property entries: getItem never returns null, because it creates an empty list the first
 * time it is called.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class Properties {

	protected List<Property> item;

	/**
	 * @return the item
	 */
	public List<Property> getItem() {
		if (item == null) {
			item = new ArrayList<Property>();
		}
		return this.item;
	}
	
}
