package schoolserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Local replacement of the school server (stand-in, not the real one). It serves every URL the app calls on
 * 127.0.0.1: https on port 443, with the key in stubs/server/server.p12, for every host the app names. The app's
 * https:// requests arrive here through the proxy setting (https.proxyHost/https.proxyPort): port 2979 takes each
 * proxy CONNECT and joins it to port 443, so the TLS session runs end to end between app and server. Replies are
 * computed from the data loaded from stubs/server/school.json; writes are kept in memory until {@link #reset()}.
 */
public class SchoolServer {
    public static final int PROXY_PORT = 2979;
    public static final int HTTPS_PORT = 443;
    static final Path DIR = Path.of("stubs", "server");
    static final Gson GSON = new Gson();

    private static SchoolServer running;

    /** The school's data, as loaded from school.json and changed by the requests since. */
    public volatile JsonObject data;
    /** Every request received since the last reset, oldest first. */
    public final List<Req> received = new ArrayList<>();
    private final Map<String, Function<Req, Object>> routes = new HashMap<>();

    /** One request: its path, and its parameters from a form body or the members of a JSON body. */
    public static class Req {
        public final String path;
        public final String body;
        public final Map<String, String> form = new LinkedHashMap<>();
        public JsonObject json;

        Req(String path, String body) {
            this.path = path;
            this.body = body;
            String trimmed = body.trim();
            if (trimmed.startsWith("{")) {
                json = JsonParser.parseString(trimmed).getAsJsonObject();
            } else if (!trimmed.isEmpty()) {
                for (String pair : trimmed.split("&")) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }

        /** A parameter as text, from the form or the JSON body; null when absent. */
        public String param(String name) {
            if (json != null) {
                JsonElement e = json.get(name);
                return e == null || e.isJsonNull() ? null : e.getAsString();
            }
            return form.get(name);
        }

        public int intParam(String name) {
            return Integer.parseInt(param(name).trim());
        }
    }

    /** Starts the server once for this JVM, or returns the running one with its data reloaded. */
    public static synchronized SchoolServer start() throws Exception {
        if (running == null) {
            SchoolServer server = new SchoolServer();
            server.reset();
            server.listen();
            running = server;
        } else {
            running.reset();
        }
        return running;
    }

    SchoolServer() {
        MobileData.register(this);
        Account.register(this);
        Timetable.register(this);
        Attendance.register(this);
        Behaviour.register(this);
        DailyBook.register(this);
        Results.register(this);
        Uploads.register(this);
        Messages.register(this);
    }

    /** Reloads the starting data and forgets the requests received. */
    public synchronized void reset() throws Exception {
        data = JsonParser.parseString(Files.readString(DIR.resolve("school.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        received.clear();
    }

    /** Serves the given path (the part after the host) with the handler; its result is the reply. */
    public void route(String path, Function<Req, Object> handler) {
        routes.put(path, handler);
    }

    /** The requests received on a path, oldest first. */
    public synchronized List<Req> requests(String path) {
        List<Req> list = new ArrayList<>();
        for (Req r : received) {
            if (r.path.equals(path)) {
                list.add(r);
            }
        }
        return list;
    }

    private void listen() throws Exception {
        ServerSocket proxy = new ServerSocket(PROXY_PORT, 50, InetAddress.getByName("127.0.0.1"));
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket client = proxy.accept();
                    new Thread(() -> tunnel(client)).start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        accept.setDaemon(true);
        accept.start();

        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(DIR.resolve("server.p12").toFile())) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", HTTPS_PORT), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", this::handle);
        https.start();
    }

    /** Reads the proxy's CONNECT request (any target), answers it, then copies bytes both ways to the https port. */
    private static void tunnel(Socket client) {
        try (client; Socket server = new Socket("127.0.0.1", HTTPS_PORT)) {
            InputStream in = client.getInputStream();
            int last = 0;
            int c;
            while ((c = in.read()) >= 0) { // the request line and headers end with an empty line
                last = last << 8 | c;
                if (last == 0x0D0A0D0A) {
                    break;
                }
            }
            client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            Thread up = new Thread(() -> {
                try {
                    in.transferTo(server.getOutputStream());
                    server.shutdownOutput();
                } catch (Exception ignored) {
                    // the other side closed
                }
            });
            up.start();
            server.getInputStream().transferTo(client.getOutputStream());
            // the server has closed the connection (after a reply, or when idle): close the app's side too
        } catch (Exception ignored) {
            // the app or the server closed the connection
        }
    }

    private void handle(HttpExchange exchange) {
        try (exchange) {
            String path = exchange.getRequestURI().getPath();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Function<Req, Object> handler = routes.get(path);
            int status = 200;
            Object reply;
            synchronized (this) {
                if (handler == null) {
                    status = 404;
                    reply = "not found: " + path;
                } else {
                    Req req = new Req(path, body);
                    received.add(req);
                    reply = handler.apply(req);
                }
            }
            byte[] bytes = (reply instanceof JsonElement ? GSON.toJson((JsonElement) reply) : String.valueOf(reply))
                    .getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ---- helpers for the endpoint classes ----

    public static String b64(String text) {
        return Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    public static String unb64(String text) {
        return new String(Base64.getMimeDecoder().decode(text), StandardCharsets.UTF_8);
    }

    public JsonArray array(String name) {
        return data.getAsJsonArray(name);
    }

    /** The first element of the named array whose field equals the value, or null. */
    public JsonObject find(String array, String field, Object value) {
        for (JsonElement e : array(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** All elements of the named array whose field equals the value. */
    public List<JsonObject> where(String array, String field, Object value) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : array(array)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && o.get(field).getAsString().equals(String.valueOf(value))) {
                list.add(o);
            }
        }
        return list;
    }

    /** The next free id in the named array's field. */
    public int nextId(String array, String field, int first) {
        int next = first;
        for (JsonElement e : array(array)) {
            next = Math.max(next, e.getAsJsonObject().get(field).getAsInt() + 1);
        }
        return next;
    }

    public String dbName() {
        return data.getAsJsonObject("school").get("DbName").getAsString();
    }

    /** An object with ErrorCode "0000" and the given array under the given name. */
    public static JsonObject ok(String name, JsonElement value) {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", "0000");
        if (name != null) {
            o.add(name, value);
        }
        return o;
    }

    /** The error reply for a request for another school's data. */
    public static JsonObject error() {
        JsonObject o = new JsonObject();
        o.addProperty("ErrorCode", "9999");
        return o;
    }
}
