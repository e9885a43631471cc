package stub.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Stand-in for the app backend's SOAP service (not app code): POST /api/?v=5 of
 * app-backend.example and its stage host. Reads the content file content.json
 * (apps by appID, each with its appKey, info, things, categories, notifications, media, links,
 * maps, pictures, images, wall posts) and the module files modules/*.json (one api Module each,
 * in file-name order), and answers the operations the app calls.
 * <p>
 * Request: a SOAP 1.1 envelope whose Body holds one element named by the operation (urn:home,
 * urn:things ...) with one parameter element ("request" or "requests") of child elements: app,
 * key (checked against the content: unknown app or wrong key is a SOAP fault with HTTP 500),
 * user, dev, start, limit (a page: items from index start up to, not including, limit; an empty
 * or negative start is 0, an empty, 0 or negative limit no bound), record (an id), query (JSON), fn, ln, fbID, post, img.
 * Reply: the operation's response element (e.g. urn:homeResponse) in the Body, holding the content
 * JSON turned into XML: an object's keys are elements, an array repeats its key's element (so
 * {"item":[..]} gives item elements), a value is the element's text.
 */
public final class AppBackend {

    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    private static JsonObject content;

    private AppBackend() {
    }

    static void register() {
        for (String host : new String[] {"app-backend.example", "stage.app-backend.example"}) {
            Backend.route(host, "/api/", AppBackend::handle);
        }
    }

    /** The content of one app (null if unknown), loaded once; tests may change it in place. */
    public static synchronized JsonObject app(String appId) {
        if (content == null) {
            try (Reader in = Files.newBufferedReader(Backend.content("content.json"), StandardCharsets.UTF_8)) {
                content = JsonParser.parseReader(in).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        JsonElement app = content.getAsJsonObject("apps").get(appId);
        return app == null ? null : app.getAsJsonObject();
    }

    /** The modules of the content folder, in file-name order. */
    static JsonArray modules() throws IOException {
        JsonArray modules = new JsonArray();
        TreeSet<Path> files = new TreeSet<>();
        try (DirectoryStream<Path> dir = Files.newDirectoryStream(Backend.content("modules"), "*.json")) {
            dir.forEach(files::add);
        }
        for (Path file : files) {
            try (Reader in = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                modules.add(JsonParser.parseReader(in));
            }
        }
        return modules;
    }

    private static void handle(HttpExchange ex) throws IOException {
        String namespace = "";
        String operation = "";
        try {
            Document doc;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(Backend.body(ex))));
            } catch (Exception e) {
                throw new SoapFault("Malformed request: " + e.getMessage());
            }
            Element op = firstChild((Element) doc.getElementsByTagNameNS(SOAP_ENV, "Body").item(0));
            if (op == null) {
                throw new SoapFault("No operation");
            }
            namespace = op.getNamespaceURI() == null ? "" : op.getNamespaceURI();
            operation = op.getLocalName();
            Map<String, String> request = new HashMap<>();
            for (Element param = firstChild(op); param != null; param = next(param)) {
                for (Element value = firstChild(param); value != null; value = next(value)) {
                    request.put(value.getLocalName(), value.getTextContent());
                }
            }
            JsonObject app = app(request.getOrDefault("app", ""));
            if (app == null) {
                throw new SoapFault("Unknown app: " + request.get("app"));
            }
            if (!app.get("appKey").getAsString().equals(request.get("key"))) {
                throw new SoapFault("Wrong key for app " + request.get("app"));
            }
            JsonElement reply;
            synchronized (AppBackend.class) {
                reply = answer(operation, app, request);
            }
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, JsonElement> field : reply.getAsJsonObject().entrySet()) {
                xml(sb, field.getKey(), field.getValue());
            }
            send(ex, 200, namespace, "<ns1:" + operation + "Response>" + sb + "</ns1:" + operation + "Response>");
        } catch (SoapFault e) {
            send(ex, 500, namespace, "<SOAP-ENV:Fault><faultcode>SOAP-ENV:Client</faultcode><faultstring>"
                    + escape(e.getMessage()) + "</faultstring></SOAP-ENV:Fault>");
        }
    }

    private static JsonElement answer(String operation, JsonObject app, Map<String, String> request) throws IOException {
        switch (operation) {
            case "home": {
                JsonObject home = new JsonObject();
                home.add("info", app.get("info"));
                JsonObject modules = new JsonObject();
                modules.add("item", modules());
                home.add("modules", modules);
                return home;
            }
            case "things":
                return Things.answer(app, JsonParser.parseString(request.get("query")).getAsJsonObject(),
                        request.get("start"), request.get("limit"));
            case "categories": {
                String module = JsonParser.parseString(request.get("query")).getAsJsonObject().get("module").getAsString();
                JsonElement categories = app.getAsJsonObject("categories").get(module);
                return categories == null ? new JsonObject() : categories;
            }
            case "notifications":
                return app.get("notifications");
            case "media_streamings":
                return app.get("mediaStreamings");
            case "media_books":
                return app.get("mediaBooks");
            case "links":
                return app.get("links");
            case "maps":
                return app.get("maps");
            case "picture_thumbs": {
                JsonObject thumbs = new JsonObject();
                thumbs.add("item", page(app.getAsJsonObject("pictureThumbs").getAsJsonArray("item"),
                        request.get("start"), request.get("limit")));
                return thumbs;
            }
            case "image": {
                JsonElement image = app.getAsJsonObject("images").get(request.getOrDefault("record", ""));
                if (image == null) {
                    throw new SoapFault("No image " + request.get("record"));
                }
                return image;
            }
            case "post_wall": {
                JsonArray posts = app.getAsJsonObject("wallPosts").getAsJsonArray("item");
                JsonObject post = new JsonObject();
                post.addProperty("record", Integer.toString(posts.size() + 1));
                post.addProperty("fname", request.get("fn"));
                post.addProperty("lname", request.get("ln"));
                post.addProperty("postTimestamp", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
                post.addProperty("postBody", request.get("post"));
                post.addProperty("fbId", request.get("fbID"));
                if (request.get("img") != null && !request.get("img").isEmpty()) {
                    JsonObject image = new JsonObject();
                    image.addProperty("imgThumbData", request.get("img"));
                    JsonObject images = new JsonObject();
                    images.add("item", image);
                    post.add("images", images);
                }
                JsonArray newest = new JsonArray();
                newest.add(post);
                newest.addAll(posts);
                app.getAsJsonObject("wallPosts").add("item", newest);
                return wallPosts(newest, request);
            }
            case "wall_posts":
                return wallPosts(app.getAsJsonObject("wallPosts").getAsJsonArray("item"), request);
            default:
                throw new SoapFault("Unknown operation " + operation);
        }
    }

    /** Count and posts, as PostWall and WallPosts read them. */
    private static JsonObject wallPosts(JsonArray posts, Map<String, String> request) {
        JsonArray page = page(posts, request.get("start"), request.get("limit"));
        JsonObject reply = new JsonObject();
        reply.add("count", count(posts.size(), page.size()));
        JsonObject list = new JsonObject();
        list.add("item", page);
        reply.add("wallPosts", list);
        return reply;
    }

    static JsonObject count(int total, int query) {
        JsonObject count = new JsonObject();
        count.addProperty("totalRecords", total);
        count.addProperty("queryRecords", query);
        return count;
    }

    /**
     * The items from index start up to, not including, limit; an empty or negative start is 0,
     * an empty, zero or negative limit is no bound.
     */
    static JsonArray page(JsonArray items, String start, String limit) {
        int to = number(limit) > 0 ? Math.min(number(limit), items.size()) : items.size();
        JsonArray page = new JsonArray();
        for (int i = Math.max(0, number(start)); i < to; i++) {
            page.add(items.get(i));
        }
        return page;
    }

    private static int number(String value) {
        return value == null || value.trim().isEmpty() ? -1 : Integer.parseInt(value.trim());
    }

    private static void xml(StringBuilder sb, String name, JsonElement value) {
        if (value == null || value.isJsonNull()) {
            return;
        }
        if (value.isJsonArray()) {
            for (JsonElement item : value.getAsJsonArray()) {
                xml(sb, name, item);
            }
            return;
        }
        sb.append('<').append(name).append('>');
        if (value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> field : value.getAsJsonObject().entrySet()) {
                xml(sb, field.getKey(), field.getValue());
            }
        } else {
            sb.append(escape(value.getAsString()));
        }
        sb.append("</").append(name).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static Element firstChild(Element parent) {
        return parent == null ? null : element(parent.getFirstChild());
    }

    private static Element next(Element sibling) {
        return element(sibling.getNextSibling());
    }

    private static Element element(Node node) {
        while (node != null && node.getNodeType() != Node.ELEMENT_NODE) {
            node = node.getNextSibling();
        }
        return (Element) node;
    }

    private static void send(HttpExchange ex, int status, String namespace, String body) throws IOException {
        Backend.send(ex, status, "text/xml; charset=UTF-8", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"" + SOAP_ENV + "\" xmlns:ns1=\"" + escape(namespace)
                + "\"><SOAP-ENV:Body>" + body + "</SOAP-ENV:Body></SOAP-ENV:Envelope>");
    }

    /** A request the service refuses: answered with a SOAP fault. */
    static final class SoapFault extends RuntimeException {
        SoapFault(String message) {
            super(message);
        }
    }
}
