package stub.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend and the other servers the app calls (not app code). One small
 * server on the loopback address of the system property stub.ip (the hosts file maps the code's
 * host names to it): HTTPS on 443 with the build's self-signed key, HTTP on 80. Requests go to the
 * handler registered for their host and the longest path prefix; a GET that no handler takes is
 * answered from the file of that path under the content folder's www/ (feeds, configs, static
 * files). Run alone with main(), or started in-process by the tests and the host launcher.
 */
public final class Backend {

    /** Answers one request. */
    public interface Handler {
        void handle(HttpExchange exchange) throws IOException;
    }

    private static final class Route {
        final String host;
        final String prefix;
        final Handler handler;

        Route(String host, String prefix, Handler handler) {
            this.host = host;
            this.prefix = prefix;
            this.handler = handler;
        }
    }

    private static final List<Route> routes = new ArrayList<>();
    private static boolean started;

    private Backend() {
    }

    public static void main(String[] args) throws Exception {
        start();
        System.out.println("backend stand-in listening on " + address() + ":443 and :80");
        Thread.currentThread().join();
    }

    /** Starts the servers once and registers the services; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (started) {
            return;
        }
        register();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(address(), 443), 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        HttpServer http = HttpServer.create(new InetSocketAddress(address(), 80), 0);
        for (HttpServer server : new HttpServer[] {https, http}) {
            server.createContext("/", Backend::dispatch);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        started = true;
    }

    /** The services of the stand-in, each registering its routes. */
    private static void register() {
        AppBackend.register();
        AppBackendRest.register();
        Ccb.register();
        Klw.register();
        CheckinService.register();
        Geocoding.register();
    }

    /** Registers a handler for a host name ("*" for any) and a path prefix. */
    public static synchronized void route(String host, String prefix, Handler handler) {
        routes.add(new Route(host, prefix, handler));
    }

    static String address() {
        return System.getProperty("stub.ip", "127.0.0.1");
    }

    /** A file or folder of the content folder (system property stub.content). */
    public static Path content(String name) {
        return Paths.get(System.getProperty("stub.content", "stubs/content")).resolve(name);
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("server.keystore", "target/net/server.p12"))) {
            ks.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, "changeit".toCharArray());
        SSLContext ctx = SSLContext.getInstance("TLS", "SunJSSE");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void dispatch(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestHeaders().getFirst("Host");
            host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
            String path = ex.getRequestURI().getPath();
            Route best = null;
            synchronized (Backend.class) {
                for (Route r : routes) {
                    if ((r.host.equals("*") || r.host.equals(host)) && path.startsWith(r.prefix)
                            && (best == null || r.prefix.length() > best.prefix.length())) {
                        best = r;
                    }
                }
            }
            if (best != null) {
                best.handler.handle(ex);
                return;
            }
            Path file = content("www").resolve(path.substring(1)).normalize();
            if (file.startsWith(content("www")) && Files.isRegularFile(file)) {
                send(ex, 200, contentType(file), Files.readAllBytes(file));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private static String contentType(Path file) {
        String name = file.getFileName().toString();
        if (name.endsWith(".json")) return "application/json";
        if (name.endsWith(".xml") || name.endsWith(".rss")) return "text/xml; charset=UTF-8";
        if (name.endsWith(".png")) return "image/png";
        if (name.endsWith(".jpg")) return "image/jpeg";
        return "text/plain; charset=UTF-8";
    }

    /** The request body as text. */
    public static String body(HttpExchange ex) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ex.getRequestBody().transferTo(out);
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        send(ex, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    public static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream o = ex.getResponseBody()) {
                o.write(body);
            }
        }
    }
}
