package com.dravitra.standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in of the clouds that the app talks to (the Ayla user, device and rules services, the
 * app's own cloud and its push variant, the phone identity provider, the weather service, the H5
 * server's feedback page), on loopback. One server; each service answers under its own prefix
 * below the base URL: {@code /ayla/user}, {@code /ayla/device}, {@code /ayla/rules},
 * {@code /cloud}, {@code /push}, {@code /phone}, {@code /weather}, {@code /h5}. State lives in
 * memory, seeded from the data files in {@code stubs/server/resources/standin}. {@link #start()}
 * sets the system property {@value #SERVER_PROPERTY}, the setting that points the app's server
 * URLs at this machine.
 */
public final class StandInCloud {

    public static final String SERVER_PROPERTY = "lark.server";

    /** One service's routes, registered at start. */
    public interface Service {
        void register(StandInCloud cloud);
    }

    public interface Handler {
        Response handle(Request request) throws Exception;
    }

    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final byte[] body;
        public final List<String> groups;

        Request(String method, String path, Map<String, String> query, Map<String, String> headers, byte[] body, List<String> groups) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
            this.groups = groups;
        }

        /** The path part matched by the n-th group of the route's pattern. */
        public String group(int n) {
            return groups.get(n - 1);
        }

        public String header(String name) {
            return headers.get(name.toLowerCase());
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public JsonObject json() {
            JsonElement e = JsonParser.parseString(bodyText().isEmpty() ? "{}" : bodyText());
            return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        }

        /** Fields of an application/x-www-form-urlencoded body. */
        public Map<String, String> form() {
            return parseQuery(bodyText());
        }
    }

    public static final class Response {
        public final int status;
        public final String contentType;
        public final byte[] body;

        public Response(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        public static Response json(int status, Object body) {
            String text = body instanceof String ? (String) body : GSON.toJson(body);
            return new Response(status, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        public static Response ok(Object body) {
            return json(200, body);
        }
    }

    public static final Gson GSON = new Gson();
    private static StandInCloud sRunning;
    private static Object sApplication;

    private volatile List<Object[]> routes = new ArrayList<>();
    /** The routes being registered, which replace {@link #routes} once all services are in. */
    private List<Object[]> pending;
    private HttpServer server;
    private String baseUrl;

    /**
     * Starts the stand-in once per process (the services found in {@link #SERVICES}) and returns
     * its base URL. Each new application of the host (each test) finds the services back in their
     * seeded state.
     */
    public static synchronized String start() {
        if (sRunning == null) {
            StandInCloud cloud = new StandInCloud();
            cloud.listen();
            sRunning = cloud;
        }
        Object application = RuntimeEnvironment.getApplication();
        if (application != sApplication) {
            sRunning.registerServices();
            sApplication = application;
        }
        System.setProperty(SERVER_PROPERTY, sRunning.baseUrl);
        return sRunning.baseUrl;
    }

    private void registerServices() {
        pending = new ArrayList<>();
        for (String name : SERVICES) {
            try {
                ((Service) Class.forName(name).getDeclaredConstructor().newInstance()).register(this);
            } catch (ClassNotFoundException notYetWritten) {
                // a service whose routes are not written yet answers 404
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        routes = pending;
        pending = null;
    }

    /** The services of this stand-in, each in its own class in this package. */
    static final String[] SERVICES = {
            "com.dravitra.standin.AylaCloud",
            "com.dravitra.standin.AppCloud",
    };

    public String baseUrl() {
        return baseUrl;
    }

    /** Registers a handler for a method ("*" for any) and a path pattern (a regex over the whole path). */
    public void route(String method, String pathRegex, Handler handler) {
        pending.add(new Object[]{method, Pattern.compile(pathRegex), handler});
    }

    /** Reads a seed data file from {@code stubs/server/resources/standin}. */
    public static JsonObject seed(String name) {
        try (InputStream in = StandInCloud.class.getResourceAsStream("/standin/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void listen() {
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", this::dispatch);
        server.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in-cloud");
            t.setDaemon(true);
            return t;
        }));
        server.start();
        baseUrl = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Response response;
        try {
            response = answer(exchange);
        } catch (Exception e) {
            response = Response.json(500, "{\"error\":\"" + e + "\"}");
        }
        exchange.getResponseHeaders().set("Content-Type", response.contentType);
        exchange.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
        if (response.body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(response.body);
            }
        }
        exchange.close();
    }

    private Response answer(HttpExchange exchange) throws Exception {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        Map<String, String> headers = new LinkedHashMap<>();
        exchange.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.isEmpty() ? "" : v.get(0)));
        byte[] body = readAll(exchange.getRequestBody());
        for (Object[] route : routes) {
            if (!"*".equals(route[0]) && !method.equalsIgnoreCase((String) route[0])) {
                continue;
            }
            Matcher m = ((Pattern) route[1]).matcher(path);
            if (m.matches()) {
                List<String> groups = new ArrayList<>();
                for (int i = 1; i <= m.groupCount(); i++) {
                    groups.add(URLDecoder.decode(m.group(i), "UTF-8"));
                }
                return ((Handler) route[2]).handle(new Request(method, path,
                        parseQuery(exchange.getRequestURI().getRawQuery()), headers, body, groups));
            }
        }
        return Response.json(404, "{\"error\":\"no route " + method + " " + path + "\"}");
    }

    /** Text put into a page's HTML (content or an attribute value). */
    static String escapeHtml(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> parseQuery(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            try {
                map.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
