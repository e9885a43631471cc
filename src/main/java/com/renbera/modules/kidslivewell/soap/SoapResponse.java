/*
 * Builds a SOAP 1.1 request for one operation, posts it over HttpURLConnection and keeps the text
 * of each direct child of the "<operation>Response" element as a property. call wraps post and
 * turns I/O and XML errors into a logged null. post writes the envelope, sends it and picks the
 * body or error stream. parse then walks the reply with a namespace-aware pull parser. Properties
 * are only added by parse, in document order, so getProperty(0) is the first child.
 */
package com.renbera.modules.kidslivewell.soap;

import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * The answer of a healthy dining web service operation: the values of the elements inside its
 * response element, in order (the operation's result comes first).
 */
public class SoapResponse {

    public static final String TAG = SoapResponse.class.getName();
    public static final String NAMESPACE = "http://tempuri.org/";
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /**
     * 20 seconds, applied to both the connect and the read timeout.
     */
    private static final int TIMEOUT = 20 * 1000;

    private List<Object> properties = new ArrayList<Object>();

    /**
     * Throws IndexOutOfBoundsException when the reply held fewer than index + 1 child elements.
     */
    public Object getProperty(int index) {
        return properties.get(index);
    }

    /**
     * Posts a SOAP 1.1 request for the operation with its parameters, given as name and value
     * pairs, to the service's address. Returns null when the service can't be reached or answers
     * with a fault.
     */
    static SoapResponse call(String address, String operation, Object... params) {
        try {
            return post(address, operation, params);
        } catch (IOException | XmlPullParserException e) {
            Log.e(TAG, operation + " failed: " + e);
            return null;
        }
    }

    private static SoapResponse post(String address, String operation, Object... params) throws IOException, XmlPullParserException {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter request = new StringWriter();
        serializer.setOutput(request);
        serializer.startDocument("utf-8", null);
        serializer.setPrefix("soap", SOAP_ENV);
        serializer.startTag(SOAP_ENV, "Envelope");
        serializer.startTag(SOAP_ENV, "Body");
        // Binding the empty prefix puts the operation and parameter elements in NAMESPACE without
        // a prefix.
        serializer.setPrefix("", NAMESPACE);
        serializer.startTag(NAMESPACE, operation);
        // Params come in name/value pairs, the name at the even index; a trailing name without a
        // value is ignored. For example, ("token", t, "radius", null) writes only the token
        // element, because a null value leaves its element out.
        for (int i = 0; i + 1 < params.length; i += 2) {
            if (params[i + 1] != null) {
                serializer.startTag(NAMESPACE, (String) params[i]);
                serializer.text(params[i + 1].toString());
                serializer.endTag(NAMESPACE, (String) params[i]);
            }
        }
        serializer.endTag(NAMESPACE, operation);
        serializer.endTag(SOAP_ENV, "Body");
        serializer.endTag(SOAP_ENV, "Envelope");
        serializer.endDocument();

        HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + NAMESPACE + operation + "\"");
            OutputStream out = connection.getOutputStream();
            out.write(request.toString().getBytes("UTF-8"));
            out.close();

            // Any status other than 200 reads the error stream, so a fault body sent with an error
            // status is still parsed and yields null.
            boolean fault = connection.getResponseCode() != HttpURLConnection.HTTP_OK;
            InputStream in = fault ? connection.getErrorStream() : connection.getInputStream();
            // getErrorStream gives null when there is no body; the IOException is logged by call,
            // which returns null.
            if (in == null) {
                throw new IOException("HTTP " + connection.getResponseCode() + " from " + address);
            }
            return parse(in, operation + "Response");
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Reads the values of the response element's children; a Fault element gives null.
     */
    private static SoapResponse parse(InputStream in, String responseElement) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        SoapResponse response = null;
        // Depth of the response element's children; -1 until that element is met, so no earlier
        // element can match.
        int depth = -1;
        for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
            if (event != XmlPullParser.START_TAG) {
                continue;
            }
            // Compared by local name, since namespace processing strips the prefix.
            if (parser.getName().equals("Fault")) {
                // The rest of the document is read only to log the faultstring.
                for (event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                    if (event == XmlPullParser.START_TAG && parser.getName().equals("faultstring")) {
                        Log.e(TAG, "SOAP fault: " + parser.nextText());
                    }
                }
                return null;
            } else if (parser.getName().equals(responseElement)) {
                response = new SoapResponse();
                // Only elements exactly one level below the response element are recorded.
                depth = parser.getDepth() + 1;
            } else if (response != null && parser.getDepth() == depth) {
                // nextText consumes through the end tag. For example,
                // <XResponse><XResult>[...]</XResult></XResponse> gives property 0 = "[...]". A
                // child with nested elements makes nextText throw XmlPullParserException.
                response.properties.add(parser.nextText());
            }
        }
        // null when the reply had no response element.
        return response;
    }
}
