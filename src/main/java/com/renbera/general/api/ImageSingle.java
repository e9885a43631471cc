package com.renbera.general.api;

/**
 * The reply of urn:image: one full Base64 encoded image by its id.
 */
public class ImageSingle {

	/**
	 * It has no setter, so only this package or a subclass can fill it.
	 */
	protected String imgData;

	/**
	 * @return the imgData
	 */
	public String getImgData() {
		return this.imgData;
	}

}
