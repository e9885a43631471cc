package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the Link list of urn:links.
 */
public class Links {

	protected List<Link> item;

	/**
	 * @return the item
	 */
	public List<Link> getItem() {
		// Never returns null: a missing list becomes an empty one that is kept.
		if (item == null) {
			item = new ArrayList<Link>();
		}
		return this.item;
	}

}
