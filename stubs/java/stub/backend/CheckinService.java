package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (not app code) for the check-in service (checkin-service.example and
 * stage.checkin-service.example: api/setup/campuses/{appID}, api/checkin/{appID}) and for the
 * backend's end-user lookup (api/user/identifier/{identifier} of app-backend.example and its stage
 * host). Apps, their campuses and known end users come from content/checkin.json; every check-in
 * posted is kept, in order.
 */
public final class CheckinService {

    private static final List<Map<String, String>> checkins = Collections.synchronizedList(new ArrayList<>());
    private static JsonObject apps;
    private static volatile boolean refuseNext;

    private CheckinService() {
    }

    static void register() {
        for (String host : new String[] {"checkin-service.example", "stage.checkin-service.example"}) {
            Backend.route(host, "/api/setup/campuses/", CheckinService::campuses);
            Backend.route(host, "/api/checkin/", CheckinService::checkin);
        }
        for (String host : new String[] {"app-backend.example", "stage.app-backend.example"}) {
            Backend.route(host, "/api/user/identifier/", CheckinService::user);
        }
    }

    /** The next check-in posted is answered 503, as by a service that is down (for tests). */
    public static void refuseNext() {
        refuseNext = true;
    }

    /** The check-ins posted so far, each as its form fields plus "app_id". */
    public static List<Map<String, String>> checkins() {
        synchronized (checkins) {
            return new ArrayList<>(checkins);
        }
    }

    private static synchronized JsonObject app(String appId) throws IOException {
        if (apps == null) {
            try (Reader in = Files.newBufferedReader(Backend.content("checkin.json"))) {
                apps = JsonParser.parseReader(in).getAsJsonObject().getAsJsonObject("apps");
            }
        }
        return apps.getAsJsonObject(appId);
    }

    private static String last(HttpExchange ex) {
        String path = ex.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static void campuses(HttpExchange ex) throws IOException {
        JsonObject app = app(last(ex));
        if (app == null) {
            Backend.send(ex, 404, "application/json", "{\"error\":\"unknown app\"}");
            return;
        }
        JsonObject result = new JsonObject();
        result.add("items", app.getAsJsonArray("campuses"));
        JsonObject answer = new JsonObject();
        answer.add("result", result);
        Backend.send(ex, 200, "application/json", answer.toString());
    }

    /** A multipart form post; the app's own id and at least a name are required. */
    private static void checkin(HttpExchange ex) throws IOException {
        String appId = last(ex);
        JsonObject app = app(appId);
        if (!"POST".equals(ex.getRequestMethod()) || app == null) {
            Backend.send(ex, app == null ? 404 : 405, "application/json", "{\"error\":\"no such check-in list\"}");
            return;
        }
        Map<String, String> fields = form(ex);
        if (refuseNext) {
            refuseNext = false;
            Backend.send(ex, 503, "application/json", "{\"error\":\"service unavailable\"}");
            return;
        }
        if (fields.getOrDefault("first_name", "").isEmpty() || fields.getOrDefault("last_name", "").isEmpty()
                || !campusKnown(app.getAsJsonArray("campuses"), fields.get("campus_id"))) {
            Backend.send(ex, 400, "application/json", "{\"error\":\"name and a campus of this app are required\"}");
            return;
        }
        fields.put("app_id", appId);
        checkins.add(fields);
        Backend.send(ex, 201, "application/json", "{\"result\":{\"id\":" + checkins.size() + "}}");
    }

    private static boolean campusKnown(JsonArray campuses, String campusId) {
        if (campuses.size() == 0) {
            return true;
        }
        for (JsonElement c : campuses) {
            if (c.getAsJsonObject().get("id").getAsString().equals(campusId)) {
                return true;
            }
        }
        return false;
    }

    /** The text parts of a multipart/form-data body by name; a file part gives its size in bytes. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        if (type == null || !type.contains("boundary=")) {
            return fields;
        }
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0];
        for (String part : body.split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            if (split < 0 || name < 0 || name > split) {
                continue;
            }
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4, Math.max(split + 4, part.length() - 2));
            boolean file = part.substring(0, split).contains("filename=");
            fields.put(key, file ? String.valueOf(value.length())
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
        }
        return fields;
    }

    /** The end user known for a device identifier, for the app whose id and key the query gives. */
    private static void user(HttpExchange ex) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? java.net.URLDecoder.decode(kv[1], "UTF-8") : "");
        }
        JsonObject app = query.containsKey("app_id") ? app(query.get("app_id")) : null;
        if (app == null || !app.get("appKey").getAsString().equals(query.get("api_key"))) {
            Backend.send(ex, 403, "application/json", "{\"error\":\"unknown app or key\"}");
            return;
        }
        JsonObject user = app.getAsJsonObject("users").getAsJsonObject(last(ex));
        if (user == null) {
            Backend.send(ex, 404, "application/json", "{\"error\":\"no such user\"}");
        } else {
            Backend.send(ex, 200, "application/json", user.toString());
        }
    }
}
