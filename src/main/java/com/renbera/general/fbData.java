/*
 * A mutable holder for one wall post row. The id can be set but has no getter, so it is only seen
 * through toString.
 */
package com.renbera.general;

/**
 * One stored wall post of the fbData table: its author's names, date, image and text.
 */
public class fbData {

	private int id;
	private String fname;
	private String lname;
	private String date;
	private String image;
	private String body;

	public void setId(int id) {
		this.id = id;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	@Override
	public String toString() {
		// Leaves out image and body, so the text shows only the id, the names and the date.
		return "fbData [id=" + id + ", fname=" + fname + ", lname=" + lname + ", date=" + date + "]";
	}

}
