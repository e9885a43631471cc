package hu.evmetia.android.androidsoap;

import hu.evmetia.android.androidsoap.soap.Envelope;

import java.util.Map;

/**
 * Sends a SOAP envelope to the service url and parses the reply into an object of the class asked
 * for. Username and password, when both are set, go in a Basic authorization header.
 */
public abstract class Transport {

	private String url;
	private String username;
	private String password;
	/**
	 * False by default; call() reads it on every request, so it can be switched between calls.
	 */
	private boolean DEBUG;

	public Transport(String url) {
		this.url = url;
	}

	public Transport(String url, String username, String password) {
		this.url = url;
		this.username = username;
		this.password = password;
	}

	/**
	 * @param headers extra HTTP headers (the SOAP action), may be null
	 */
	public abstract <T> T call(Envelope envelope, Class<T> cls,
			Map<String, String> headers) throws Exception;

	public String getUrl() {
		return url;
	}

	public String getUsername() {
		return username;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * In debug mode the request and the reply are logged whole.
	 */
	public boolean isDEBUG() {
		return DEBUG;
	}

	/**
	 * When on, whole envelopes are logged, including any tokens or credentials in them.
	 */
	public void setDEBUG(boolean DEBUG) {
		this.DEBUG = DEBUG;
	}

}
