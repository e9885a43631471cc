package hu.evmetia.android.androidsoap.soap;

import hu.evmetia.android.androidsoap.soap.impl.SimpleBody;
import hu.evmetia.android.androidsoap.soap.impl.SimpleHeader;

/**
 * A SOAP request; toString() gives the XML document that is posted.
 */
public interface Envelope {

	/**
	 * Either part may be left unset; SimpleEnvelope then writes no element for it.
	 */
	void setHeader(SimpleHeader header);

	void setBody(SimpleBody body);

	SimpleBody getBody();

}
