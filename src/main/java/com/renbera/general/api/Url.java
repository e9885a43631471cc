package com.renbera.general.api;

/**
 * One titled link; the link may be a JSON encoded uri (see JsonUrlParser).
 */
public class Url {

	protected String urlTitle;
	/**
	 * This can hold the raw JSON form. JsonUrlParser.uriFromJsonString turns it into a plain link
	 * and leaves plain links unchanged.
	 */
	protected String urlLink;

	/**
	 * @return the urlTitle
	 */
	public String getUrlTitle() {
		return this.urlTitle;
	}
	/**
	 * @param urlTitle the urlTitle to set
	 */
	public void setUrlTitle(String urlTitle) {
		this.urlTitle = urlTitle;
	}
	/**
	 * @return the urlLink
	 */
	public String getUrlLink() {
		return this.urlLink;
	}
	/**
	 * @param urlLink the urlLink to set
	 */
	public void setUrlLink(String urlLink) {
		this.urlLink = urlLink;
	}

}
