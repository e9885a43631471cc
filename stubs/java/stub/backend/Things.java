package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the backend's things search (not app code), the urn:things operation of
 * AppBackend. The content holds per module id {"properties": {"item": [{id, type, name,
 * display}]}, "things": [{type, properties: {"item": [{id, value}]}}]}: a thing's values are named
 * through the module's property list. The request's JSON is {"module": id, "query": {...}}; a
 * thing is kept when it passes every key of the query:
 * <ul>
 * <li>"start" and "end.date" (dates, "2012-9-1" or "2012-09-01 19:00"): the thing's start..end
 * days overlap the asked days;</li>
 * <li>"lat", "lng" and a distance ("5 mi", "800 m", "2 km", under the module's range name): the
 * thing's lat/lng lie within it;</li>
 * <li>true: the property is "true" or "1"; a list: the property equals one of its entries; any
 * other value: the property contains it, ignoring case.</li>
 * </ul>
 * The reply (Things) holds count (totalRecords: all matches, queryRecords: those sent), the
 * module's properties and the page of things.
 */
final class Things {

    private Things() {
    }

    static JsonObject answer(JsonObject app, JsonObject request, String start, String limit) {
        JsonObject module = app.getAsJsonObject("things").getAsJsonObject(request.get("module").getAsString());
        JsonObject properties = module == null ? new JsonObject() : module.getAsJsonObject("properties");
        Map<String, String> ids = new HashMap<>();
        if (module != null) {
            for (JsonElement property : properties.getAsJsonArray("item")) {
                ids.put(property.getAsJsonObject().get("name").getAsString(),
                        property.getAsJsonObject().get("id").getAsString());
            }
        }
        JsonObject query = request.has("query") ? request.getAsJsonObject("query") : new JsonObject();
        JsonArray matches = new JsonArray();
        for (JsonElement thing : module == null ? new JsonArray() : module.getAsJsonArray("things")) {
            Map<String, String> values = new HashMap<>();
            for (Map.Entry<String, String> name : ids.entrySet()) {
                for (JsonElement value : thing.getAsJsonObject().getAsJsonObject("properties").getAsJsonArray("item")) {
                    if (value.getAsJsonObject().get("id").getAsString().equals(name.getValue())) {
                        values.put(name.getKey(), value.getAsJsonObject().get("value").getAsString());
                    }
                }
            }
            if (matches(query, values)) {
                matches.add(thing);
            }
        }
        JsonArray page = AppBackend.page(matches, start, limit);
        JsonObject list = new JsonObject();
        list.add("item", page);
        JsonObject reply = new JsonObject();
        reply.add("count", AppBackend.count(matches.size(), page.size()));
        reply.add("properties", properties);
        reply.add("things", list);
        return reply;
    }

    private static boolean matches(JsonObject query, Map<String, String> values) {
        if (query.has("start") || query.has("end.date")) {
            String begins = values.get("start");
            String ends = values.containsKey("end.date") ? values.get("end.date") : begins;
            if (begins == null
                    || query.has("end.date") && day(begins) > day(query.get("end.date").getAsString())
                    || query.has("start") && day(ends) < day(query.get("start").getAsString())) {
                return false;
            }
        }
        for (Map.Entry<String, JsonElement> key : query.entrySet()) {
            String name = key.getKey();
            JsonElement wanted = key.getValue();
            if (name.equals("start") || name.equals("end.date") || name.equals("lat") || name.equals("lng")) {
                continue;
            }
            if (query.has("lat") && query.has("lng") && wanted.isJsonPrimitive() && metres(wanted.getAsString()) >= 0) {
                if (!values.containsKey("lat") || !values.containsKey("lng")
                        || distance(query.get("lat").getAsDouble(), query.get("lng").getAsDouble(),
                        Double.parseDouble(values.get("lat")), Double.parseDouble(values.get("lng")))
                        > metres(wanted.getAsString())) {
                    return false;
                }
                continue;
            }
            String value = values.get(name);
            if (value == null) {
                return false;
            }
            if (wanted.isJsonArray()) {
                boolean any = false;
                for (JsonElement entry : wanted.getAsJsonArray()) {
                    any |= entry.getAsString().equalsIgnoreCase(value);
                }
                if (!any) {
                    return false;
                }
            } else if (wanted.getAsJsonPrimitive().isBoolean()) {
                if (wanted.getAsBoolean() != (value.equals("true") || value.equals("1"))) {
                    return false;
                }
            } else if (!value.toLowerCase().contains(wanted.getAsString().toLowerCase())) {
                return false;
            }
        }
        return true;
    }

    /** A date's day as yyyymmdd; the time after the date is ignored. */
    private static int day(String date) {
        String[] parts = date.trim().split("[ T]")[0].split("-");
        return Integer.parseInt(parts[0]) * 10000 + Integer.parseInt(parts[1]) * 100 + Integer.parseInt(parts[2]);
    }

    /** A distance such as "5 mi", "800 m" or "2 km" in metres; -1 if it is none. */
    private static double metres(String distance) {
        String[] parts = distance.trim().split("\\s+");
        if (parts.length != 2 || !parts[0].matches("[0-9.]+")) {
            return -1;
        }
        double number = Double.parseDouble(parts[0]);
        switch (parts[1]) {
            case "m":
                return number;
            case "km":
                return number * 1000;
            case "mi":
                return number * 1609.344;
            default:
                return -1;
        }
    }

    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }
}
