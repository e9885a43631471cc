package com.renbera.general.api;

/**
 * Record counters; being int, both read 0 when never set, so 0 cannot be told apart from absent.
 */
public class Count {

	protected int totalRecords;
	protected int queryRecords;
	/**
	 * @return the totalRecords
	 */
	public int getTotalRecords() {
		return this.totalRecords;
	}
	/**
	 * @param totalRecords the totalRecords to set
	 */
	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}
	/**
	 * @return the queryRecords
	 */
	public int getQueryRecords() {
		return this.queryRecords;
	}
	/**
	 * @param queryRecords the queryRecords to set
	 */
	public void setQueryRecords(int queryRecords) {
		this.queryRecords = queryRecords;
	}

}
