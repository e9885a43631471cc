package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the Url list of a module, event or wall post.
 */
public class UrlList {

	protected List<Url> item;

	/**
	 * @return the item
	 */
	public List<Url> getItem() {
		// Never returns null: a missing list becomes an empty one that is kept.
		if (item == null) {
			item = new ArrayList<Url>();
		}
		return this.item;
	}

}
