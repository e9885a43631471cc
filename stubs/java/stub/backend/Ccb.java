/*
 * Answers the CCB XML API, the password reset and sign-up pages, and the vendor registration JSON
 * API from ccb.json, which is read when register() runs, plus changes kept in memory. The XML API
 * accepts only the one Basic credential pair in the api object and returns its errors as an errors
 * element with status 200. The vendor API accepts only the app_id and app_key pair in vendor_app
 * and answers 401 otherwise. Individuals added by create_individual or the sign-up form are
 * appended to the loaded JSON. Attendance maps an event id to individual ids and their statuses,
 * and registrations take ids from a counter starting at 1. None of this is written back to the
 * file. All handlers are synchronized on the class. The query and the form body are merged into
 * one parameter map, where a body value replaces a query value of the same name.
 */
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the church management (CCB) API and website that the CCB modules' endpoint names
 * (https://app-backend.example/ccb: api.php's XML services behind basic auth, and the website's
 * password reset and account request forms), and for the app vendor's event registration API
 * (appvendor.example and dev.appvendor.example, JSON). Its data comes from content/ccb.json; the
 * individuals created, account requests, event attendance and registrations made are kept while it runs.
 */
final class Ccb {

    private static JsonObject data;
    private static final Map<String, Map<String, String>> attendance = new HashMap<>();
    private static final List<JsonObject> registrations = new ArrayList<>();
    private static int nextRegistration = 1;

    private Ccb() {
    }

    static void register() {
        try {
            data = JsonParser.parseString(Files.readString(Backend.content("ccb.json"))).getAsJsonObject();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
        Backend.route("app-backend.example", "/ccb/api.php", Ccb::api);
        Backend.route("app-backend.example", "/ccb/w_password.php", Ccb::passwordPage);
        Backend.route("app-backend.example", "/ccb/w_sign_up.php", Ccb::signUpPage);
        Backend.route("appvendor.example", "/api/ccb/registrations", Ccb::registrations);
        Backend.route("dev.appvendor.example", "/api/ccb/registrations", Ccb::registrations);
    }

    // ---------------------------------------------------------------- CCB API (XML)

    private static synchronized void api(HttpExchange ex) throws IOException {
        JsonObject account = data.getAsJsonObject("api");
        String expected = "Basic " + Base64.getEncoder().encodeToString(
                (str(account, "username") + ":" + str(account, "password")).getBytes(StandardCharsets.UTF_8));
        if (!expected.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
            ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"CCB API\"");
            Backend.send(ex, 401, "text/plain", "authorization required");
            return;
        }
        Map<String, String> p = params(ex);
        String srv = p.getOrDefault("srv", "");
        StringBuilder xml = new StringBuilder();
        switch (srv) {
            case "area_list":
            case "meet_day_list":
            case "meet_time_list":
            case "group_type_list":
                xml.append("<items>");
                for (JsonElement e : data.getAsJsonArray(srv)) {
                    xml.append("<item>").append(el("item_id", str(e, "item_id"))).append(el("name", str(e, "name"))).append("</item>");
                }
                xml.append("</items>");
                break;
            case "group_search":
                xml.append("<items>");
                for (JsonElement e : data.getAsJsonArray("groups")) {
                    if (matches(e, "area_id", p) && matches(e, "meet_day_id", p) && matches(e, "meet_time_id", p)
                            && matches(e, "type_id", p)) {
                        xml.append("<item>").append(el("item_id", str(e, "item_id"))).append(group(e)).append("</item>");
                    }
                }
                xml.append("</items>");
                break;
            case "group_profile_from_id": {
                JsonObject g = find("groups", "item_id", p.get("id"));
                if (g == null) {
                    xml.append(error("Group not found"));
                } else {
                    xml.append("<groups><group id=\"").append(esc(p.get("id"))).append("\">").append(group(g)).append("</group></groups>");
                }
                break;
            }
            case "individual_search":
                xml.append("<individuals>");
                for (JsonElement e : data.getAsJsonArray("individuals")) {
                    if (str(e, "email").equalsIgnoreCase(p.getOrDefault("email", ""))) {
                        xml.append(individual(e.getAsJsonObject()));
                    }
                }
                xml.append("</individuals>");
                break;
            case "individual_profile_from_login_password": {
                JsonObject i = find("individuals", "email", p.get("login"));
                if (i == null || !i.has("password") || !str(i, "password").equals(p.get("password"))) {
                    xml.append(error("Invalid login or password"));
                } else {
                    xml.append("<individuals>").append(individual(i)).append("</individuals>");
                }
                break;
            }
            case "create_individual":
                if (p.getOrDefault("first_name", "").isEmpty() || p.getOrDefault("last_name", "").isEmpty()) {
                    xml.append(error("first_name and last_name are required"));
                } else {
                    JsonObject i = new JsonObject();
                    i.addProperty("id", String.valueOf(nextIndividualId()));
                    for (String f : new String[] {"first_name", "last_name", "email", "gender", "birthday", "contact_phone",
                            "mailing_street_address", "mailing_city", "mailing_state", "mailing_zip"}) {
                        i.addProperty(f, p.getOrDefault(f, ""));
                    }
                    i.addProperty("active", "true");
                    data.getAsJsonArray("individuals").add(i);
                    xml.append("<individuals>").append(individual(i)).append("</individuals>");
                }
                break;
            case "calendar_list":
                xml.append("<items>");
                for (String[] item : calendar(LocalDate.parse(p.get("date_start")), LocalDate.parse(p.get("date_end")))) {
                    JsonObject e = find("events", "id", item[1]);
                    xml.append("<item>").append(el("date", item[0]))
                            .append("<event_name ccb_id=\"").append(esc(item[1])).append("\">").append(esc(str(e, "name"))).append("</event_name>")
                            .append(el("event_description", str(e, "description"))).append(el("start_time", str(e, "start_time")))
                            .append(el("end_time", str(e, "end_time"))).append("</item>");
                }
                xml.append("</items>");
                break;
            case "event_profile": {
                JsonObject e = find("events", "id", p.get("id"));
                if (e == null) {
                    xml.append(error("Event not found"));
                } else {
                    xml.append("<events><event id=\"").append(esc(str(e, "id"))).append("\">").append(el("name", str(e, "name")))
                            .append(el("description", str(e, "description")))
                            .append(el("start_datetime", str(e, "date") + " " + str(e, "start_time")))
                            .append(el("end_datetime", str(e, "date") + " " + str(e, "end_time")))
                            .append(el("location", str(e, "location"))).append("<guest_list>");
                    for (Map.Entry<String, String> guest : attendance.getOrDefault(str(e, "id"), new HashMap<>()).entrySet()) {
                        xml.append("<guest id=\"").append(esc(guest.getKey())).append("\">").append(el("status", guest.getValue())).append("</guest>");
                    }
                    xml.append("</guest_list></event></events>");
                }
                break;
            }
            case "add_individual_to_event": {
                JsonObject i = find("individuals", "id", p.get("id"));
                JsonObject e = find("events", "id", p.get("event_id"));
                if (i == null || e == null) {
                    xml.append(error("Individual or event not found"));
                } else {
                    attendance.computeIfAbsent(str(e, "id"), k -> new HashMap<>()).put(str(i, "id"), p.getOrDefault("status", "add"));
                    xml.append("<individuals>").append(individual(i)).append("</individuals>");
                }
                break;
            }
            default:
                xml.append(error("Unknown service: " + srv));
        }
        Backend.send(ex, 200, "text/xml; charset=UTF-8",
                "<?xml version=\"1.0\" encoding=\"UTF-8\"?><ccb_api><response>" + el("service", srv) + xml + "</response></ccb_api>");
    }

    /** The dates of the events in the range, each {date, event id}, by date and start time. */
    private static List<String[]> calendar(LocalDate start, LocalDate end) {
        List<String[]> items = new ArrayList<>();
        for (LocalDate d = start; !d.isAfter(end); d = d.plusDays(1)) {
            for (JsonElement e : data.getAsJsonArray("events")) {
                LocalDate first = LocalDate.parse(str(e, "date"));
                String repeat = str(e, "repeat");
                if (d.equals(first) || d.isAfter(first) && (repeat.equals("daily")
                        || repeat.equals("weekly") && d.getDayOfWeek() == first.getDayOfWeek())) {
                    items.add(new String[] {d.toString(), str(e, "id"), str(e, "start_time")});
                }
            }
        }
        items.sort(Comparator.comparing((String[] i) -> i[0]).thenComparing(i -> i[2]));
        return items;
    }

    private static boolean matches(JsonElement group, String key, Map<String, String> p) {
        String wanted = p.getOrDefault(key, "0");
        return wanted.equals("0") || wanted.equals(str(group, key));
    }

    private static String group(JsonElement g) {
        return el("name", str(g, "name")) + el("description", str(g, "description"))
                + el("grouptype_name", lookup("group_type_list", str(g, "type_id")))
                + el("area_name", lookup("area_list", str(g, "area_id")))
                + el("meet_day_name", lookup("meet_day_list", str(g, "meet_day_id")))
                + el("meet_time_name", lookup("meet_time_list", str(g, "meet_time_id")))
                + el("owner_name", str(g, "owner_name"));
    }

    private static String lookup(String list, String id) {
        JsonObject item = find(list, "item_id", id);
        return item == null ? "" : str(item, "name");
    }

    private static String individual(JsonObject i) {
        return "<individual id=\"" + esc(str(i, "id")) + "\">" + el("full_name", str(i, "first_name") + " " + str(i, "last_name"))
                + el("first_name", str(i, "first_name")) + el("last_name", str(i, "last_name")) + el("email", str(i, "email"))
                + (i.has("active") ? el("active", str(i, "active")) : "") + "</individual>";
    }

    private static int nextIndividualId() {
        int id = 100;
        for (JsonElement e : data.getAsJsonArray("individuals")) {
            id = Math.max(id, Integer.parseInt(str(e, "id")));
        }
        return id + 1;
    }

    private static String error(String text) {
        return "<errors>" + el("error", text) + "</errors>";
    }

    // ---------------------------------------------------------------- CCB website forms

    private static synchronized void passwordPage(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String text;
        if ("request_forgotten".equals(p.get("ax")) && find("individuals", "email", p.get("email")) != null) {
            text = "A password reset email has been sent to " + esc(p.get("email")) + ".";
        } else {
            text = "We could not find a matching email address or login.";
        }
        Backend.send(ex, 200, "text/html; charset=UTF-8", page("Forgot password", text));
    }

    private static synchronized void signUpPage(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        String text;
        if ("request_new".equals(p.get("ax")) && !p.getOrDefault("first_name", "").isEmpty()
                && !p.getOrDefault("last_name", "").isEmpty() && p.getOrDefault("email", "").contains("@")) {
            // a pending profile: found by the individual search, not active and without a login
            JsonObject request = new JsonObject();
            request.addProperty("id", String.valueOf(nextIndividualId()));
            for (String f : new String[] {"first_name", "last_name", "email"}) {
                request.addProperty(f, p.get(f));
            }
            request.addProperty("contact_phone", p.getOrDefault("phone", ""));
            data.getAsJsonArray("individuals").add(request);
            text = "Welcome to Church Community Builder, " + esc(p.get("first_name"))
                    + ". Your request has been sent to the church office.";
        } else {
            text = "Please fill in your first name, last name and e-mail address.";
        }
        Backend.send(ex, 200, "text/html; charset=UTF-8", page("Sign up", text));
    }

    private static String page(String title, String text) {
        return "<html><head><title>" + title + "</title></head><body><p>" + text + "</p></body></html>";
    }

    // ---------------------------------------------------------------- vendor registration API (JSON)

    private static synchronized void registrations(HttpExchange ex) throws IOException {
        Map<String, String> p = params(ex);
        JsonObject app = data.getAsJsonObject("vendor_app");
        if (!str(app, "app_id").equals(p.get("app_id")) || !str(app, "app_key").equals(p.get("app_key"))) {
            json(ex, 401, "{\"error\":\"unknown app\"}");
            return;
        }
        String path = ex.getRequestURI().getPath();
        String id = path.length() > "/api/ccb/registrations/".length() ? path.substring("/api/ccb/registrations/".length()) : null;
        String method = ex.getRequestMethod();
        Gson gson = new Gson();
        if (method.equals("POST") && id == null) {
            JsonObject r = new JsonObject();
            r.addProperty("id", String.valueOf(nextRegistration++));
            for (String f : new String[] {"name", "email", "event_name", "event_timestamp", "ccb_id", "count_adult",
                    "count_child", "comments"}) {
                r.addProperty(f, p.getOrDefault(f, ""));
            }
            registrations.add(r);
            json(ex, 201, gson.toJson(r));
        } else if (method.equals("GET") && id == null) {
            JsonArray list = new JsonArray();
            for (JsonObject r : registrations) {
                if (str(r, "email").equalsIgnoreCase(p.getOrDefault("email", ""))) {
                    list.add(r);
                }
            }
            json(ex, 200, gson.toJson(list));
        } else {
            JsonObject found = null;
            for (JsonObject r : registrations) {
                if (str(r, "id").equals(id)) {
                    found = r;
                }
            }
            if (found == null) {
                json(ex, 404, "{\"error\":\"no such registration\"}");
            } else if (method.equals("DELETE")) {
                registrations.remove(found);
                json(ex, 200, "{}");
            } else {
                JsonObject result = new JsonObject();
                JsonArray list = new JsonArray();
                list.add(found);
                result.add("list", list);
                json(ex, 200, gson.toJson(result));
            }
        }
    }

    private static void json(HttpExchange ex, int status, String body) throws IOException {
        Backend.send(ex, status, "application/json; charset=UTF-8", body);
    }

    // ---------------------------------------------------------------- helpers

    /** The query's and the form body's parameters. */
    private static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> p = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        String body = Backend.body(ex);
        for (String part : ((query == null ? "" : query) + "&" + body).split("&")) {
            int eq = part.indexOf('=');
            if (eq > 0) {
                p.put(URLDecoder.decode(part.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return p;
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e, key).equalsIgnoreCase(value == null ? "" : value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String str(JsonElement o, String key) {
        JsonElement v = o.getAsJsonObject().get(key);
        return v == null || v.isJsonNull() ? "" : v.getAsString();
    }

    private static String el(String name, String text) {
        return "<" + name + ">" + esc(text) + "</" + name + ">";
    }

    private static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
