package com.renbera.general.api.model;

/**
 * One campus of the check-in service, as listed by api/setup/campuses/{appID}.
 */
public class Campus {

	/**
	 * The id is kept as a String, the same type as Checkin's campusId.
	 */
	private String campusId;
	private String campusName;

	public String getCampusId() {
		return campusId;
	}

	public void setCampusId(String campusId) {
		this.campusId = campusId;
	}

	public String getCampusName() {
		return campusName;
	}

	public void setCampusName(String campusName) {
		this.campusName = campusName;
	}
}
