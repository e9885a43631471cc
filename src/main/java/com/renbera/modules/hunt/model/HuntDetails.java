package com.renbera.modules.hunt.model;

import java.io.Serializable;

/**
 * One hunt location, parsed by Gson from the module's raw items JSON and kept as JSON in the
 * completed items preference
 */
public class HuntDetails implements Serializable {

	private static final long serialVersionUID = 1L;

	public String id;
	public String title;
	public String description;
	/** Data of the code found at the location */
	public String code;

	/**
	 * Locations are the same when their ids are, so stored completed items match freshly loaded ones.
	 */
	@Override
	public boolean equals(Object o) {
		if (!(o instanceof HuntDetails)) {
			return false;
		}
		String otherId = ((HuntDetails) o).id;
		return id == null ? otherId == null : id.equals(otherId);
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, matching equals, so hash-based collections treat equal locations as
		// one. A null id hashes to 0.
		return id == null ? 0 : id.hashCode();
	}
}
