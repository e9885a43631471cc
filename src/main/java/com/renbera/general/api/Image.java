package com.renbera.general.api;

/**
 * A Base64 encoded image held by an event or a map marker; imgId names its full size image
 * (urn:image).
 */
public class Image {

	/**
	 * This is an int, so an unset id reads as 0 rather than null.
	 */
	protected int imgId;
	protected String imgData;

	/**
	 * @return the imgId
	 */
	public int getImgId() {
		return this.imgId;
	}
	/**
	 * @return the imgData
	 */
	public String getImgData() {
		return this.imgData;
	}
	/**
	 * @param imgData the imgData to set
	 */
	public void setImgData(String imgData) {
		this.imgData = imgData;
	}

}
