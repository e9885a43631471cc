package com.renbera.general.api;

import java.util.ArrayList;
import java.util.List;

/**
 * Wrapper around the Module list of the setup reply.
 */
public class Modules {

	protected List<Module> item;

	/**
	 * @return the item
	 */
	public List<Module> getItem() {
		// Never returns null: a missing list is replaced by an empty, kept one.
		if (item == null) {
			item = new ArrayList<Module>();
		}
		return this.item;
	}

}
