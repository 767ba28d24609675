/*
 * Stand-in for the app's ERP web service (the server MyWebService posts to): the HTTP part.
 * It listens on localhost:8765 and serves the two base paths of res/values/strings.xml,
 * /mobilepos (serviceURL) and /demo (demoURL), each a Site with its own sessions and state.
 * A request is a form-encoded POST to <base>/<type>?traceId=...; the reply is JSON.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.stream.JsonWriter;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StandIn {
    public static final int PORT = 8765;
    /** The data files, relative to the project folder (the working directory of Maven and its tests). */
    public static final Path DATA_DIR = Paths.get("stubs", "webservice", "data");

    private static HttpServer server;
    private static ExecutorService executor;
    private static Map<String, Site> sites;

    /** Starts the service on localhost:8765 with fresh state read from the data files. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        sites = new LinkedHashMap<>();
        sites.put("mobilepos", new Site(DATA_DIR, "mobilepos"));
        sites.put("demo", new Site(DATA_DIR, "demo"));
        HttpServer s = bind();
        s.createContext("/", exchange -> handle(sites, exchange));
        executor = Executors.newFixedThreadPool(4);
        s.setExecutor(executor);
        s.start();
        server = s;
    }

    /** Binds localhost:8765, waiting up to five minutes while another run on this machine holds it. */
    private static HttpServer bind() throws IOException {
        for (int tries = 0; ; tries++) {
            try {
                return HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
            } catch (java.net.BindException e) {
                if (tries >= 300) {
                    throw e;
                }
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException interrupted) {
                    throw e;
                }
            }
        }
    }

    /** Stops the service; the state kept since start() is dropped. */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            executor.shutdownNow();
            server = null;
            executor = null;
        }
    }

    /**
     * The running service's app.json of a base path ("mobilepos" or "demo"), live: a change
     * (e.g. a higher requiredBuild) holds for the following requests until stop().
     */
    public static JsonObject appData(String base) {
        return sites.get(base).app;
    }

    /** The new users' customer info (ProfileCustomerInfo) the running service of a base path recorded. */
    public static List<JsonObject> registrations(String base) {
        return sites.get(base).registrations;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("Stand-in web service on http://localhost:" + PORT + "/mobilepos and /demo (data: "
                + DATA_DIR.toAbsolutePath() + ")");
    }

    private static void handle(Map<String, Site> sites, HttpExchange exchange) throws IOException {
        try {
            // "/mobilepos/Login" -> site "mobilepos", type "Login"
            String[] parts = exchange.getRequestURI().getPath().split("/");
            Site site = parts.length == 3 ? sites.get(parts[1]) : null;
            if (site == null) {
                send(exchange, 404, "{\"success\":false,\"message\":\"No such service\"}");
                return;
            }
            Map<String, String> params = parseForm(exchange.getRequestBody());
            Reply reply = site.serve(parts[2], params);
            if (reply == null) {
                send(exchange, 404, "{\"success\":false,\"message\":\"Unknown request type " + parts[2] + "\"}");
                return;
            }
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            exchange.sendResponseHeaders(200, 0);
            try (Writer w = new OutputStreamWriter(exchange.getResponseBody(), StandardCharsets.UTF_8)) {
                reply.write(w);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "{\"success\":false,\"message\":\"Server error\"}");
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(bytes);
        }
    }

    /** "a=x+y&b=1%262" -> {a: "x y", b: "1&2"}. */
    static Map<String, String> parseForm(InputStream in) throws IOException {
        String body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        Map<String, String> params = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    /** What a request type answers: a whole JSON object, or a table streamed row by row. */
    interface Reply {
        void write(Writer w) throws IOException;

        /** The object as it is now (written out at once, so later requests cannot change it mid-reply). */
        static Reply of(JsonObject o) {
            String text = new Gson().toJson(o);
            return w -> w.write(text);
        }

        /**
         * The shape the app's bulk loaders read: "success" first (true clears the table), then
         * "startTime", then each named list, written one row at a time.
         */
        static Reply stream(String startTime, Map<String, List<JsonObject>> lists) {
            return w -> {
                // each row is written as it comes, so the app's loader reads the list while it is sent
                Gson gson = new Gson();
                JsonWriter jw = new JsonWriter(w);
                jw.beginObject();
                jw.name("success").value(true);
                jw.name("startTime").value(startTime);
                for (Map.Entry<String, List<JsonObject>> list : lists.entrySet()) {
                    jw.name(list.getKey()).beginArray();
                    for (JsonObject row : list.getValue()) {
                        gson.toJson(row, jw);
                    }
                    jw.endArray();
                }
                jw.endObject();
                jw.flush();
            };
        }
    }
}
