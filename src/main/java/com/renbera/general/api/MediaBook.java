package com.renbera.general.api;

/**
 * One book entry; every field is a String and null until set.
 */
public class MediaBook {

	/**
	 * Record is a String id here, not an int.
	 */
	protected String record;
	protected String bookTitle;
	/**
	 * Stored as given; nothing here validates its digits or checksum.
	 */
	protected String bookIsbn;
	protected String bookAuthor;
	/**
	 * Not checked to be a well-formed URL.
	 */
	protected String bookUrl;
	/**
	 * @return the record
	 */
	public String getRecord() {
		return this.record;
	}
	/**
	 * @param record the record to set
	 */
	public void setRecord(String record) {
		this.record = record;
	}
	/**
	 * @return the bookTitle
	 */
	public String getBookTitle() {
		return this.bookTitle;
	}
	/**
	 * @param bookTitle the bookTitle to set
	 */
	public void setBookTitle(String bookTitle) {
		this.bookTitle = bookTitle;
	}
	/**
	 * @return the bookIsbn
	 */
	public String getBookIsbn() {
		return this.bookIsbn;
	}
	/**
	 * @param bookIsbn the bookIsbn to set
	 */
	public void setBookIsbn(String bookIsbn) {
		this.bookIsbn = bookIsbn;
	}
	/**
	 * @return the bookAuthor
	 */
	public String getBookAuthor() {
		return this.bookAuthor;
	}
	/**
	 * @param bookAuthor the bookAuthor to set
	 */
	public void setBookAuthor(String bookAuthor) {
		this.bookAuthor = bookAuthor;
	}
	/**
	 * @return the bookUrl
	 */
	public String getBookUrl() {
		return this.bookUrl;
	}
	/**
	 * @param bookUrl the bookUrl to set
	 */
	public void setBookUrl(String bookUrl) {
		this.bookUrl = bookUrl;
	}

}
