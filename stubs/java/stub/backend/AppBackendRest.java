/*
 * Serves the push token, activity and push group endpoints for two fixed host names from in-memory
 * state: tokens maps each token to its latest form fields, and subscriptions maps a token to the
 * group ids it joined, both lost when the process ends. App ids, app keys and the group list come
 * from AppBackend.app. Activity reports are checked and acknowledged but never stored. Every
 * handler is synchronized on the class, so the two maps are only touched under that lock.
 */
package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the app backend's REST endpoints (not app code), on app-backend.example and its
 * stage host. State is kept in memory while the server runs.
 * <ul>
 * <li>POST api/system/token (form: token, app_id, platform, identifier): registers the push
 * token, or updates a known one; DELETE api/system/token/{appId}/{token}?key={appKey}
 * unregisters it.</li>
 * <li>POST api/system/activity (form: identifier, app_id, key, platform, os_version, device_type,
 * lat, lng, action or module_id): accepts one activity of the app.</li>
 * <li>GET api/push/groups/{appId}?combined&amp;token={token}: the app's push groups (content's
 * "groups") as {"result":{"items":[{"id","title","description","is_member"}]}};
 * POST api/push/groups/{appId}/{groupId} (form: token) subscribes the token,
 * DELETE api/push/groups/{appId}/{groupId}/{token} unsubscribes it.</li>
 * </ul>
 * An unknown app (or, where a key is sent, a wrong key) gets 403.
 */
public final class AppBackendRest {

    private static final Map<String, Map<String, String>> tokens = new HashMap<>();
    private static final Map<String, Set<String>> subscriptions = new HashMap<>();

    private AppBackendRest() {
    }

    static void register() {
        for (String host : new String[] {"app-backend.example", "stage.app-backend.example"}) {
            Backend.route(host, "/api/system/token", AppBackendRest::token);
            Backend.route(host, "/api/system/activity", AppBackendRest::activity);
            Backend.route(host, "/api/push/groups/", AppBackendRest::groups);
        }
    }

    /** The registration of a push token (its form fields), or null. */
    public static synchronized Map<String, String> registration(String token) {
        return tokens.get(token);
    }

    private static synchronized void token(HttpExchange ex) throws IOException {
        if (ex.getRequestMethod().equals("POST")) {
            Map<String, String> form = form(Backend.body(ex));
            String token = form.get("token");
            Map<String, String> known = tokens.get(token);
            if (known == null && AppBackend.app(form.getOrDefault("app_id", "")) == null) {
                Backend.send(ex, 403, "application/json", "{\"error\":\"unknown app\"}");
                return;
            }
            if (known == null) {
                tokens.put(token, form);
            } else {
                known.putAll(form);
            }
            Backend.send(ex, 200, "application/json", "{\"result\":\"ok\"}");
        } else if (ex.getRequestMethod().equals("DELETE")) {
            String[] path = ex.getRequestURI().getPath().split("/");
            JsonObject app = AppBackend.app(path[path.length - 2]);
            String key = form(ex.getRequestURI().getRawQuery()).get("key");
            if (app == null || !app.get("appKey").getAsString().equals(key)) {
                Backend.send(ex, 403, "application/json", "{\"error\":\"unknown app or wrong key\"}");
                return;
            }
            boolean removed = tokens.remove(path[path.length - 1]) != null;
            Backend.send(ex, removed ? 200 : 404, "application/json", removed ? "{\"result\":\"ok\"}" : "{\"error\":\"unknown token\"}");
        } else {
            Backend.send(ex, 405, "text/plain", "");
        }
    }

    private static synchronized void activity(HttpExchange ex) throws IOException {
        Map<String, String> form = form(Backend.body(ex));
        JsonObject app = AppBackend.app(form.getOrDefault("app_id", ""));
        if (app == null || !app.get("appKey").getAsString().equals(form.get("key"))) {
            Backend.send(ex, 403, "application/json", "{\"error\":\"unknown app or wrong key\"}");
            return;
        }
        Backend.send(ex, 200, "application/json", "{\"result\":\"ok\"}");
    }

    private static synchronized void groups(HttpExchange ex) throws IOException {
        // api/push/groups/{appId}[/{groupId}[/{token}]]
        String[] path = ex.getRequestURI().getPath().substring("/api/push/groups/".length()).split("/");
        JsonObject app = AppBackend.app(path[0]);
        if (app == null) {
            Backend.send(ex, 403, "application/json", "{\"error\":\"unknown app\"}");
            return;
        }
        JsonArray groups = app.getAsJsonArray("groups");
        if (ex.getRequestMethod().equals("GET") && path.length == 1) {
            String token = form(ex.getRequestURI().getRawQuery()).getOrDefault("token", "");
            Set<String> member = subscriptions.getOrDefault(token, new HashSet<>());
            JsonArray items = new JsonArray();
            for (JsonElement group : groups) {
                JsonObject item = group.getAsJsonObject().deepCopy();
                item.addProperty("is_member", member.contains(item.get("id").getAsString()));
                items.add(item);
            }
            JsonObject result = new JsonObject();
            result.add("items", items);
            JsonObject reply = new JsonObject();
            reply.add("result", result);
            Backend.send(ex, 200, "application/json", reply.toString());
            return;
        }
        String group = path.length > 1 ? path[1] : "";
        boolean known = false;
        for (JsonElement g : groups) {
            known |= g.getAsJsonObject().get("id").getAsString().equals(group);
        }
        if (!known) {
            Backend.send(ex, 404, "application/json", "{\"error\":\"unknown group\"}");
        } else if (ex.getRequestMethod().equals("POST") && path.length == 2) {
            String token = form(Backend.body(ex)).getOrDefault("token", "");
            subscriptions.computeIfAbsent(token, t -> new HashSet<>()).add(group);
            Backend.send(ex, 200, "application/json", "{\"result\":\"ok\"}");
        } else if (ex.getRequestMethod().equals("DELETE") && path.length == 3) {
            subscriptions.getOrDefault(path[2], new HashSet<>()).remove(group);
            Backend.send(ex, 200, "application/json", "{\"result\":\"ok\"}");
        } else {
            Backend.send(ex, 405, "text/plain", "");
        }
    }

    /** Form or query fields; a field without '=' has an empty value. */
    private static Map<String, String> form(String text) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                fields.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return fields;
    }
}
