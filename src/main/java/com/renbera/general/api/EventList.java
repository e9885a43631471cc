/*
 * Holds Event entries: getItem creates the list on first call and returns that live list.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class EventList {

	protected List<Event> item;

	/**
	 * @return the item
	 */
	public List<Event> getItem() {
		if (item == null) {
			item = new ArrayList<Event>();
		}
		return this.item;
	}
	
}
