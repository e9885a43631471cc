/*
 * Holds Notification entries; getItem lazily creates the list, so callers get an empty list rather
 * than null.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class Notifications {

	protected List<Notification> item;
	
	/**
	 * @return the item
	 */
	public List<Notification> getItem() {
		if (item == null) {
			item = new ArrayList<Notification>();
		}
		return this.item;
	}

}
