package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Google's geocoding endpoint (not app code): GET
 * maps.googleapis.com/maps/api/geocode/json?latlng=LAT,LNG reverse-geocodes a point to the
 * address of the nearest of the backend's own places (the things of content.json that carry lat,
 * lng, city, state and zip), in Google's reply form (results[].address_components with their
 * types, formatted_address, geometry; status). A point farther than MAX_METRES from every place
 * gets ZERO_RESULTS, a request without latlng INVALID_REQUEST.
 */
final class Geocoding {

    private static final double MAX_METRES = 25000;

    private Geocoding() {
    }

    static void register() {
        Backend.route("maps.googleapis.com", "/maps/api/geocode/json", Geocoding::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        // Only latlng is read: Google's endpoint also needs a key parameter and answers
        // REQUEST_DENIED without one, and it honours parameters such as language and result_type,
        // while this stub accepts a request without a key and ignores every other parameter.
        String latlng = query(ex.getRequestURI().getRawQuery()).get("latlng");
        JsonObject reply = new JsonObject();
        JsonArray results = new JsonArray();
        if (latlng == null || !latlng.matches("-?[0-9.]+,-?[0-9.]+")) {
            reply.addProperty("status", "INVALID_REQUEST");
        } else {
            String[] point = latlng.split(",");
            Map<String, String> place = nearest(Double.parseDouble(point[0]), Double.parseDouble(point[1]));
            if (place != null) {
                // At most one result is sent, unlike Google, which for a point usually returns
                // several, from the street address up to the country.
                results.add(result(place));
            }
            reply.addProperty("status", place == null ? "ZERO_RESULTS" : "OK");
        }
        reply.add("results", results);
        Backend.send(ex, 200, "application/json; charset=UTF-8", reply.toString());
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    /** The place with a city nearest to the point, within MAX_METRES; null if none. */
    private static Map<String, String> nearest(double lat, double lng) throws IOException {
        JsonObject content = JsonParser.parseString(
                new String(Files.readAllBytes(Backend.content("content.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        Map<String, String> best = null;
        double bestMetres = MAX_METRES;
        for (Map.Entry<String, JsonElement> app : content.getAsJsonObject("apps").entrySet()) {
            JsonObject things = app.getValue().getAsJsonObject().getAsJsonObject("things");
            for (Map.Entry<String, JsonElement> module : things == null ? new JsonObject().entrySet() : things.entrySet()) {
                Map<Integer, String> names = new HashMap<>();
                for (JsonElement property : module.getValue().getAsJsonObject().getAsJsonObject("properties").getAsJsonArray("item")) {
                    names.put(property.getAsJsonObject().get("id").getAsInt(), property.getAsJsonObject().get("name").getAsString());
                }
                for (JsonElement thing : module.getValue().getAsJsonObject().getAsJsonArray("things")) {
                    Map<String, String> values = new HashMap<>();
                    for (JsonElement value : thing.getAsJsonObject().getAsJsonObject("properties").getAsJsonArray("item")) {
                        values.put(names.get(value.getAsJsonObject().get("id").getAsInt()), value.getAsJsonObject().get("value").getAsString());
                    }
                    if (values.containsKey("lat") && values.containsKey("lng") && values.containsKey("city")) {
                        double metres = metres(lat, lng, Double.parseDouble(values.get("lat")), Double.parseDouble(values.get("lng")));
                        if (metres <= bestMetres) {
                            best = values;
                            bestMetres = metres;
                        }
                    }
                }
            }
        }
        return best;
    }

    private static JsonObject result(Map<String, String> place) {
        JsonArray components = new JsonArray();
        component(components, place.get("street.1"), "route");
        component(components, place.get("city"), "locality", "political");
        component(components, place.get("state"), "administrative_area_level_1", "political");
        component(components, place.get("zip"), "postal_code");
        JsonObject location = new JsonObject();
        location.addProperty("lat", Double.parseDouble(place.get("lat")));
        location.addProperty("lng", Double.parseDouble(place.get("lng")));
        JsonObject geometry = new JsonObject();
        geometry.add("location", location);
        // Each result here carries only address_components, formatted_address and
        // geometry.location; Google's results also hold place_id, types and
        // geometry.location_type.
        JsonObject result = new JsonObject();
        result.add("address_components", components);
        StringBuilder address = new StringBuilder();
        for (JsonElement c : components) {
            address.append(address.length() == 0 ? "" : ", ").append(c.getAsJsonObject().get("long_name").getAsString());
        }
        result.addProperty("formatted_address", address.toString());
        result.add("geometry", geometry);
        return result;
    }

    /** An address component; the backend's places name each part once, so long and short names agree. */
    private static void component(JsonArray components, String name, String... types) {
        if (name == null) {
            return;
        }
        JsonObject c = new JsonObject();
        c.addProperty("long_name", name);
        c.addProperty("short_name", name);
        JsonArray t = new JsonArray();
        for (String type : types) {
            t.add(type);
        }
        c.add("types", t);
        components.add(c);
    }

    private static double metres(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
