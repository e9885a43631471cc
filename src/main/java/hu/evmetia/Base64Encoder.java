package hu.evmetia;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Base64 for the SOAP client's Basic authorization header and the image data the backend sends.
 */
public class Base64Encoder {

	public static String encodeString(String text) {
		// Always UTF-8, so non-ASCII text encodes the same on every device; no line breaks are
		// added.
		return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Line breaks and other characters outside the alphabet are skipped; null gives null.
	 */
	public static byte[] decode(String encoded) {
		if (encoded == null) {
			return null;
		}
		return Base64.getMimeDecoder().decode(encoded);
	}

}
