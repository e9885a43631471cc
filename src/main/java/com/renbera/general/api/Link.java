package com.renbera.general.api;

/**
 * One entry of the links reply.
 */
public class Link {

	/**
	 * Neither field has a setter; both stay null unless set within the package.
	 */
	protected String linkTitle;
	protected String linkUrl;

	/**
	 * @return the linkTitle
	 */
	public String getLinkTitle() {
		return this.linkTitle;
	}
	/**
	 * @return the linkUrl
	 */
	public String getLinkUrl() {
		return this.linkUrl;
	}

}
