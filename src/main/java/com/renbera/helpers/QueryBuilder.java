/*
 * Joins the pairs in list order as the encoded name, '=', and the encoded value, with '&' between
 * pairs; an empty list gives an empty string.
 */
package com.renbera.helpers;

import org.apache.http.NameValuePair;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

/**
 * Builds a form-encoded body ("name=value&name2=value2", UTF-8) from name/value pairs.
 */
public class QueryBuilder {

    public static String buildQuery(List<NameValuePair> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        for (NameValuePair pair : params) {
            // The separator goes before every pair but the first, so the result never ends in '&'.
            if (result.length() > 0) {
                result.append('&');
            }
            // URLEncoder turns a space into '+', so the value "a b&c" is written as "a+b%26c".
            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append('=');
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }
}
