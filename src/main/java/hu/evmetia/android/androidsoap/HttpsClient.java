/*
 * DefaultHttpClient whose connection manager registers plain http on port 80 and https on port
 * 443. The https socket factory uses the client key store and trust store passed to the
 * constructor.
 */
package hu.evmetia.android.androidsoap;

import java.security.KeyStore;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.SingleClientConnManager;
import org.apache.http.params.HttpParams;

/**
 * An HttpClient whose https connections present the given client key store and trust the given
 * trust store (the platform's trust when it is null).
 */
public class HttpsClient extends DefaultHttpClient {

	private final KeyStore keyStore;
	private final KeyStore trustStore;

	public HttpsClient(HttpParams params, KeyStore keyStore, KeyStore trustStore) {
		super(params);
		this.keyStore = keyStore;
		this.trustStore = trustStore;
	}

	@Override
	protected ClientConnectionManager createClientConnectionManager() {
		SchemeRegistry registry = new SchemeRegistry();
		registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
		try {
			// The key store password is passed as null.
			registry.register(new Scheme("https", new SSLSocketFactory(keyStore, null, trustStore), 443));
		} catch (Exception e) {
			// Checked errors from building the factory are wrapped, because the overridden method
			// cannot throw them.
			throw new IllegalStateException(e);
		}
		// SingleClientConnManager serves one connection at a time.
		return new SingleClientConnManager(getParams(), registry);
	}

}
