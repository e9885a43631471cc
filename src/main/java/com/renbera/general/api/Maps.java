/*
 * Holds Map entries; getItem lazily creates an empty list, and changes made through it stay in
 * this object.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class Maps {

	protected List<Map> item;

	/**
	 * @return the item
	 */
	public List<Map> getItem() {
		if (item == null) {
			item = new ArrayList<Map>();
		}
		return this.item;
	}
	
}
