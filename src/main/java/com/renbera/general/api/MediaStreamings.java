/*
 * Holds MediaStreaming entries: getItem makes the list when it is null and returns that same list
 * on every later call.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class MediaStreamings {

	protected List<MediaStreaming> item;

	/**
	 * @return the item
	 */
	public List<MediaStreaming> getItem() {
		if (item == null) {
			item = new ArrayList<MediaStreaming>();
		}
		return this.item;
	}
	
}
