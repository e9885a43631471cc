package com.renbera.general.api;

/**
 * One map marker; all fields are null until set.
 */
public class Marker {

	protected String title;
	protected String subTitle;
	/**
	 * Coordinates are kept as Strings; nothing here parses or range-checks them.
	 */
	protected String lat;
	protected String lng;
	/**
	 * The nested address, image and contacts can each be null independently.
	 */
	protected PhysicalAddress address;
	protected Image image;
	protected ContactDetails contacts;
	/**
	 * @return the title
	 */
	public String getTitle() {
		return this.title;
	}
	/**
	 * @param title the title to set
	 */
	public void setTitle(String title) {
		this.title = title;
	}
	/**
	 * @return the subTitle
	 */
	public String getSubTitle() {
		return this.subTitle;
	}
	/**
	 * @param subTitle the subTitle to set
	 */
	public void setSubTitle(String subTitle) {
		this.subTitle = subTitle;
	}
	/**
	 * @return the lat
	 */
	public String getLat() {
		return this.lat;
	}
	/**
	 * @param lat the lat to set
	 */
	public void setLat(String lat) {
		this.lat = lat;
	}
	/**
	 * @return the lng
	 */
	public String getLng() {
		return this.lng;
	}
	/**
	 * @param lng the lng to set
	 */
	public void setLng(String lng) {
		this.lng = lng;
	}
	/**
	 * @return the address
	 */
	public PhysicalAddress getAddress() {
		return this.address;
	}
	/**
	 * @param address the address to set
	 */
	public void setAddress(PhysicalAddress address) {
		this.address = address;
	}
	/**
	 * @return the image
	 */
	public Image getImage() {
		return this.image;
	}
	/**
	 * @param image the image to set
	 */
	public void setImage(Image image) {
		this.image = image;
	}
	/**
	 * @return the contacts
	 */
	public ContactDetails getContacts() {
		return this.contacts;
	}
	/**
	 * @param contacts the contacts to set
	 */
	public void setContacts(ContactDetails contacts) {
		this.contacts = contacts;
	}

}
