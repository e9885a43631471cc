/*
 * Holds ImageThumb entries; getItem builds the list when it is null, and callers add thumbnails to
 * it in place.
 */
package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

public class PictureThumbs {

	protected List<ImageThumb> item;

	/**
	 * @return the item
	 */
	public List<ImageThumb> getItem() {
		if (item == null) {
			item = new ArrayList<ImageThumb>();
		}
		return this.item;
	}

}
