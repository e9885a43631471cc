/*
 * Posts an envelope with fixed-length streaming, reads the whole reply into memory and hands it to
 * GenericHandler to build the requested class. Errors from any step are logged and rethrown.
 */
package hu.evmetia.android.androidsoap;

import com.renbera.general.Log;

import hu.evmetia.android.androidsoap.soap.Envelope;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Creates SOAP transports (request/response) over HttpURLConnection (http or https, the
 * platform's trust).
 */
public class HttpTransport extends Transport {

	public HttpTransport(String url) {
		super(url);
	}

	/**
	 * Posts the envelope; a 200 reply is parsed into cls, a 500 reply carrying a SOAP fault
	 * throws with the fault's text, any other status throws.
	 */
	public <T> T call(Envelope envelope, Class<T> cls,
			Map<String, String> headers) throws Exception {
		try {
			// Encoded once, so the streamed length matches the bytes actually written.
			byte[] request = envelope.toString().getBytes("UTF-8");
			if (isDEBUG()) {
				Log.i(getClass().getSimpleName(), "Request: " + envelope.toString());
			}
			HttpURLConnection conn = (HttpURLConnection) new URL(getUrl()).openConnection();
			// 5 seconds to connect and 15 seconds to read.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(15000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-type", "text/xml; charset=UTF-8");
			if (headers != null) {
				for (Map.Entry<String, String> entry : headers.entrySet()) {
					// Set after Content-type, so a caller header with the same name replaces it.
					conn.setRequestProperty(entry.getKey(), entry.getValue());
				}
			}
			// Must equal the byte count, which differs from the character count for non-ASCII
			// text.
			conn.setFixedLengthStreamingMode(request.length);
			OutputStream out = conn.getOutputStream();
			out.write(request);
			out.close();

			int status = conn.getResponseCode();
			// For status 400 and above the error stream may be null; the reply then stays empty.
			InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			if (in != null) {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) > 0) {
					reply.write(buffer, 0, n);
				}
				in.close();
			}
			conn.disconnect();
			if (isDEBUG()) {
				Log.i(getClass().getSimpleName(), "Response: " + reply.toString("UTF-8"));
			}

			GenericHandler genericHandler = new GenericHandler(cls, isDEBUG());
			// A 500 reply is parsed so that a SOAP fault throws with its own text.
			if (status == 200 || status == 500) {
				// a fault in the reply makes the parser throw
				genericHandler.parseWithPullParser(new ByteArrayInputStream(reply.toByteArray()));
			}
			// Any non-200 status throws here, even if parsing a 500 reply did not.
			if (status != 200) {
				throw new Exception("Can't parse the response, status: " + status);
			}
			return (T) genericHandler.getObject();
		} catch (Exception e) {
			Log.e(getClass().getSimpleName(), e.toString(), e);
			throw e;
		}
	}

}
