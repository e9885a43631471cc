package hu.evmetia.android.androidsoap.soap.impl;

import hu.evmetia.android.androidsoap.soap.Envelope;

/**
 * A SOAP 1.1 envelope whose operation prefix (the part of the operation name before ':', e.g.
 * "urn") is bound to the given namespace, the service's base url + "/api".
 */
public class SimpleEnvelope implements Envelope {

	private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	private final String namespace;
	private SimpleHeader header;
	private SimpleBody body;

	public SimpleEnvelope(String namespace) {
		this.namespace = namespace;
	}

	public void setHeader(SimpleHeader header) {
		this.header = header;
	}

	public void setBody(SimpleBody body) {
		this.body = body;
	}

	public SimpleBody getBody() {
		return body;
	}

	@Override
	public String toString() {
		// Without a body the operation is "", so no prefix is declared and only the bare envelope
		// is written.
		String operation = body == null ? "" : body.getOperationName();
		int colon = operation.indexOf(':');
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"").append(SOAP_ENV).append('"');
		// A name such as "urn:home" declares xmlns:urn; a name with no prefix, or one starting
		// with ':', declares nothing.
		if (colon > 0) {
			sb.append(" xmlns:").append(operation, 0, colon).append("=\"").append(namespace).append('"');
		}
		sb.append('>');
		if (header != null) {
			// The header comes before the body, the order SOAP 1.1 requires.
			sb.append(header);
		}
		if (body != null) {
			sb.append(body);
		}
		return sb.append("</SOAP-ENV:Envelope>").toString();
	}

}
