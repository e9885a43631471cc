/*
 * Holds MediaBook entries; getItem creates an empty list on first use, and callers fill it in
 * place.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class MediaBooks {
	
	protected List<MediaBook> item;

	/**
	 * @return the item
	 */
	public List<MediaBook> getItem() {
		if (item == null) {
			item = new ArrayList<MediaBook>();
		}
		return this.item;
	}

}
