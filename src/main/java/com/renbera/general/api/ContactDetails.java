/*
 * Holds Contact entries; getItem builds the list when it is null, so it never returns null and
 * callers add to it directly.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class ContactDetails {

	protected List<Contact> item;

	/**
	 * @return the item
	 */
	public List<Contact> getItem() {
		if (item == null) {
			item = new ArrayList<Contact>();
		}
		return this.item;
	}
	
}
