/*
 * Sends a SOAP envelope as a UTF-8 text/xml POST to the transport's URL, adding any caller headers
 * and Basic authentication when both credentials are set. A 200 reply is parsed with
 * GenericHandler into an object of the requested class; any other status throws. With no key store
 * it uses a DefaultHttpClient; otherwise it builds an HttpsClient from the key and trust stores.
 * In debug mode the request and response bodies are logged. Every exception is logged and then
 * rethrown.
 */
package hu.evmetia.android.androidsoap;

import com.renbera.general.Log;

import hu.evmetia.Base64Encoder;
import hu.evmetia.android.androidsoap.soap.Envelope;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.KeyStore;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Creates SOAPTransports (Request/Response) using HttpClient (Http/Https).
 *
 */
public class HttpsTransport extends Transport {

	/**
	 * Both stores stay null unless the five-argument constructor is used; a non-null keyStore
	 * switches call to HttpsClient.
	 */
	private KeyStore keyStore;
	private KeyStore trustStore;

	public HttpsTransport(String url) {
		super(url);
	}

	public HttpsTransport(String url, String username, String password) {
		super(url, username, password);
	}

	public HttpsTransport(String url, String username, String password,
			KeyStore keyStore, KeyStore trustStore) {
		super(url, username, password);
		this.keyStore = keyStore;
		this.trustStore = trustStore;
	}

	public <T> T call(Envelope envelope, Class<T> cls) throws Exception {
		return call(envelope, cls, null);
	}

	public <T> T call(Envelope envelope, Class<T> cls,
			Map<String, String> headers) throws Exception {
		try {
			long time0 = System.nanoTime();
			HttpPost httppost = new HttpPost(getUrl());
			httppost.setEntity(new StringEntity(envelope.toString(), "UTF-8"));
			httppost.setHeader("Content-type", "text/xml; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					// setHeader replaces any header with the same name, so a caller's Content-type
					// entry overrides the default set above.
					httppost.setHeader(entry.getKey(), entry.getValue());
				}
			}
			if (getUsername() != null && getPassword() != null) {
				// The credential is the base64 of "username:password", per HTTP Basic
				// authentication.
				httppost.addHeader(
						"Authorization",
						"Basic "
								+ Base64Encoder.encodeString(getUsername()
										+ ":" + getPassword()));
			}
			HttpParams httpParameters = new BasicHttpParams();
			// Values are in milliseconds: 5 seconds to connect and 6 seconds of socket inactivity
			// while reading.
			HttpConnectionParams.setConnectionTimeout(httpParameters, 5000);
			HttpConnectionParams.setSoTimeout(httpParameters, 6000);

			if (this.isDEBUG()) {
				Log.i(this.getClass().getSimpleName(), "Request: "
						+ envelope.toString());
			}

			HttpClient httpclient;
			if (keyStore == null) {
				httpclient = new DefaultHttpClient(httpParameters);
			} else {
				httpclient = new HttpsClient(httpParameters, keyStore,
						trustStore);
			}
			HttpResponse response = httpclient.execute(httppost);

			int status = response.getStatusLine().getStatusCode();

			// Dividing the nanoTime difference by 1000 gives microseconds; for example, 2,500,000
			// ns is logged as 2500us.
			Log.i(this.getClass().getSimpleName(), "The server has been replied. "
					+ ((System.nanoTime() - time0) / 1000)
					+ "us, status is " + status);
			time0 = System.nanoTime();
			InputStream instream = response.getEntity().getContent();

			if (this.isDEBUG()){
				// Reading the body to log it uses up the stream, so it is then rebuilt from the
				// collected text as UTF-8 bytes for the parser, with each line ending in "\n".
				InputStreamReader isr = new InputStreamReader(instream);
				BufferedReader br = new BufferedReader(isr);
				String line;
				StringBuilder sb = new StringBuilder();
				line = br.readLine();
				while (line != null) {
					sb.append(line);
					sb.append("\n");
					line = br.readLine();
				}
				Log.i(this.getClass().getSimpleName(), "Response: "
						+ sb.toString());
				br.close();
				isr.close();
				instream.close();
				instream = new ByteArrayInputStream((sb.toString()).getBytes("UTF-8"));
				Log.i(this.getClass().getSimpleName(), "DEBUG mode delay: "
						+ ((System.nanoTime() - time0) / 1000) + "us");
				time0 = System.nanoTime();
			}

			GenericHandler genericHandler = new GenericHandler(cls,
					this.isDEBUG());
			// For non-200 statuses the body is never parsed and the exception below reaches the
			// catch.
			if (status == 200) {
				genericHandler.parseWithPullParser(instream);
				Log.i(this.getClass().getSimpleName(), "The reply has been parsed: "
						+ ((System.nanoTime() - time0) / 1000) + "us");
				// The cast to T is unchecked.
				return (T) genericHandler.getObject();
			} else {
				throw new Exception("Can't parse the response, status: "
						+ status);
			}

		} catch (Exception e) {
			Log.e(this.getClass().getSimpleName(), e.toString(), e);
			throw e;
		}
	}

}
