package stub.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Stand-in for the healthy dining SOAP web services of apicode.healthydiningfinder.com (not app
 * code): the participating restaurants (GetAllHDFKlwClients), their locations within a radius in
 * miles of a place (GetLocationbyncs; the place is "latitude,longitude" or one of the content's
 * place names, the radius defaults to 10 miles) and a restaurant's kids menu dishes
 * (GetRestaurantDetails). Each result is a JSON array inside the operation's Result element,
 * taken from stubs/content/klw.json, read on every request; a request it can't answer gets a
 * SOAP fault.
 */
public final class Klw {

    static final String HOST = "apicode.healthydiningfinder.com";
    private static final double EARTH_RADIUS_MILES = 3958.75;
    private static final double DEFAULT_RADIUS_MILES = 10;

    private Klw() {
    }

    public static void register() {
        Backend.route(HOST, "/webservices/HDFKLWClientsWS.asmx", Klw::handle);
        Backend.route(HOST, "/webservices/KLWLocationncs.asmx", Klw::handle);
        Backend.route(HOST, "/webservices/KLWRestaurantDetailsClientId.asmx", Klw::handle);
    }

    private static void handle(HttpExchange ex) throws IOException {
        String operation = null;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            Element envelope = f.newDocumentBuilder()
                    .parse(new ByteArrayInputStream(Backend.body(ex).getBytes(StandardCharsets.UTF_8))).getDocumentElement();
            Element request = firstChild(firstChild(envelope, "Body"), null);
            operation = request.getLocalName();
            JsonObject data = new Gson().fromJson(Files.readString(Backend.content("klw.json")), JsonObject.class);
            JsonArray result;
            switch (operation) {
                case "GetAllHDFKlwClients":
                    result = clients(data);
                    break;
                case "GetLocationbyncs":
                    String radius = text(request, "radius");
                    result = locations(data, text(request, "location"),
                            radius == null || Double.parseDouble(radius) <= 0 ? DEFAULT_RADIUS_MILES : Double.parseDouble(radius));
                    break;
                case "GetRestaurantDetails":
                    result = client(data, text(request, "clientId")).getAsJsonArray("dishes");
                    break;
                default:
                    throw new IllegalArgumentException("unknown operation " + operation);
            }
            Backend.send(ex, 200, "text/xml; charset=utf-8", envelope("<" + operation + "Response xmlns=\"http://tempuri.org/\"><"
                    + operation + "Result>" + escape(result.toString()) + "</" + operation + "Result></" + operation + "Response>"));
        } catch (Exception e) {
            Backend.send(ex, 500, "text/xml; charset=utf-8", envelope("<soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                    + escape(operation + ": " + e) + "</faultstring></soap:Fault>"));
        }
    }

    /** Every restaurant, without its locations and dishes. */
    private static JsonArray clients(JsonObject data) {
        JsonArray out = new JsonArray();
        for (JsonElement c : data.getAsJsonArray("clients")) {
            out.add(participant(c.getAsJsonObject()));
        }
        return out;
    }

    /** The restaurants' locations within the radius of the place, nearest first, with their distance. */
    private static JsonArray locations(JsonObject data, String place, double radius) {
        double[] at = position(data, place);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement c : data.getAsJsonArray("clients")) {
            for (JsonElement l : c.getAsJsonObject().getAsJsonArray("locations")) {
                JsonObject loc = participant(c.getAsJsonObject());
                l.getAsJsonObject().entrySet().forEach(e -> loc.add(e.getKey(), e.getValue()));
                double d = distance(at[0], at[1], loc.get("lat").getAsDouble(), loc.get("lng").getAsDouble());
                if (d <= radius) {
                    loc.addProperty("distance", String.format(java.util.Locale.ROOT, "%.2f", d));
                    found.add(loc);
                }
            }
        }
        found.sort(Comparator.comparingDouble(o -> o.get("distance").getAsDouble()));
        JsonArray out = new JsonArray();
        found.forEach(out::add);
        return out;
    }

    private static double[] position(JsonObject data, String place) {
        String[] parts = place.split(",");
        if (parts.length == 2 && parts[0].trim().matches("-?[\\d.]+") && parts[1].trim().matches("-?[\\d.]+")) {
            return new double[] {Double.parseDouble(parts[0].trim()), Double.parseDouble(parts[1].trim())};
        }
        JsonArray p = data.getAsJsonObject("places").getAsJsonArray(place.trim().toLowerCase());
        if (p == null) {
            throw new IllegalArgumentException("location not found: " + place);
        }
        return new double[] {p.get(0).getAsDouble(), p.get(1).getAsDouble()};
    }

    /** Great-circle distance in miles. */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return EARTH_RADIUS_MILES * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject client(JsonObject data, String code) {
        for (JsonElement c : data.getAsJsonArray("clients")) {
            if (c.getAsJsonObject().get("client_code").getAsString().equals(code)) {
                return c.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no client " + code);
    }

    private static JsonObject participant(JsonObject client) {
        JsonObject p = client.deepCopy();
        p.remove("locations");
        p.remove("dishes");
        return p;
    }

    private static Element firstChild(Element parent, String localName) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && (localName == null || localName.equals(n.getLocalName()))) {
                return (Element) n;
            }
        }
        throw new IllegalArgumentException("no element " + localName);
    }

    private static String text(Element request, String localName) {
        try {
            return firstChild(request, localName).getTextContent();
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static String envelope(String body) {
        return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                + "<soap:Body>" + body + "</soap:Body></soap:Envelope>";
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
