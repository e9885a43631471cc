package com.renbera.general.api;

/**
 * One thumbnail entry; the two ids are ints and read 0 when unset.
 */
public class ImageThumb {

	/**
	 * Because this is an int, 0 is what an unset parent id reads as.
	 */
	protected int imgParentId;
	protected int imgThumbId;
	/**
	 * Held as a String and passed through unchanged; nothing here decodes it.
	 */
	protected String imgThumbData;
	/**
	 * Null until set.
	 */
	protected String caption;

	/**
	 * @return the imgParentId
	 */
	public int getImgParentId() {
		return this.imgParentId;
	}

	/**
	 * @param imgParentId
	 *            the imgParentId to set
	 */
	public void setImgParentId(int imgParentId) {
		this.imgParentId = imgParentId;
	}

	/**
	 * @return the imgThumbId
	 */
	public int getImgThumbId() {
		return this.imgThumbId;
	}

	/**
	 * @param imgThumbId
	 *            the imgThumbId to set
	 */
	public void setImgThumbId(int imgThumbId) {
		this.imgThumbId = imgThumbId;
	}

	/**
	 * @return the imgThumbData
	 */
	public String getImgThumbData() {
		return this.imgThumbData;
	}

	/**
	 * @param imgThumbData
	 *            the imgThumbData to set
	 */
	public void setImgThumbData(String imgThumbData) {
		this.imgThumbData = imgThumbData;
	}

	/**
	 * @return the caption
	 */
	public String getCaption() {
		return this.caption;
	}

	/**
	 * @param caption
	 *            the caption to set
	 */
	public void setCaption(String caption) {
		this.caption = caption;
	}

}
