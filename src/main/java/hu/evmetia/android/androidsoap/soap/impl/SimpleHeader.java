package hu.evmetia.android.androidsoap.soap.impl;

/**
 * The (empty) SOAP header of a request.
 */
public class SimpleHeader {

	@Override
	public String toString() {
		// Self-closing element, so the request carries a Header with no entries.
		return "<SOAP-ENV:Header/>";
	}

}
