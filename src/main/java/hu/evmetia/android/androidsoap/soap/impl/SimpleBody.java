package hu.evmetia.android.androidsoap.soap.impl;

import java.util.Map;

/**
 * The SOAP body of a request: one element named by the operation (e.g. "urn:home", the prefix
 * being bound to the envelope's namespace) holding one element per parameter. The parameter
 * values are XML fragments (e.g. "&lt;app&gt;1&lt;/app&gt;&lt;key&gt;k&lt;/key&gt;") and are
 * written as they are, unescaped.
 */
public class SimpleBody {

	private final String operationName;
	/**
	 * Written in the map's iteration order; an ordered map such as LinkedHashMap keeps the
	 * parameters in a fixed order.
	 */
	private final Map<String, ?> parameters;

	public SimpleBody(String operationName, Map<String, ?> parameters) {
		this.operationName = operationName;
		this.parameters = parameters;
	}

	public String getOperationName() {
		return operationName;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("<SOAP-ENV:Body><").append(operationName).append('>');
		// A null map gives an empty operation element, e.g. <urn:home></urn:home>.
		if (parameters != null) {
			for (Map.Entry<String, ?> entry : parameters.entrySet()) {
				// A null value is written as the text "null".
				sb.append('<').append(entry.getKey()).append('>').append(entry.getValue())
						.append("</").append(entry.getKey()).append('>');
			}
		}
		return sb.append("</").append(operationName).append("></SOAP-ENV:Body>").toString();
	}

}
