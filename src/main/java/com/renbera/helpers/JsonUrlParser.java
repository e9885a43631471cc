package com.renbera.helpers;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Module and list links may come JSON encoded: a quoted string with escaped slashes
 * ("\"http:\/\/example.com\"") or an object holding a "uri" (or "url"). Plain links pass as they
 * are.
 */
public class JsonUrlParser {

    public static String uriFromJsonString(String link) {
        // Only text that starts with a quote or a brace is tried as JSON; anything else, null
        // included, is returned unchanged.
        if (link == null || !(link.trim().startsWith("\"") || link.trim().startsWith("{"))) {
            return link;
        }
        try {
            Object value = new JSONTokener(link.trim()).nextValue();
            if (value instanceof String) {
                return (String) value;
            }
            if (value instanceof JSONObject) {
                JSONObject json = (JSONObject) value;
                // When neither uri nor url is present, getString throws; the catch handles it and
                // the link is returned unchanged.
                return json.has("uri") ? json.getString("uri") : json.getString("url");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This is also reached for JSON that is neither a string nor an object.
        return link;
    }
}
