// Stub server: a small working replacement for the SDK maker's config and stats servers (JDK HttpServer).
// It serves the union and BMS configs stored in its data folder and the stats endpoints (UUID, events, UUID sync).
package server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    private static final Pattern UNION_CONFIG = Pattern.compile("/union_sdk/v1\\.1/pro/game/common/([^/]+)\\.json");

    private final HttpServer http;
    private final File dataDir;
    /** app_id + "/" + device_id → uuid */
    private final Map<String, String> uuids = new ConcurrentHashMap<>();
    private final List<String> eventNames = new CopyOnWriteArrayList<>();
    private final List<String> log = new CopyOnWriteArrayList<>();

    private StubServer(HttpServer http, File dataDir) {
        this.http = http;
        this.dataDir = dataDir;
    }

    /** Binds 127.0.0.1; port 0 takes a free one. */
    public static StubServer start(int port, File dataDir) {
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            StubServer server = new StubServer(http, dataDir);
            http.createContext("/", server::handle);
            http.start();
            return server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public List<String> eventNames() {
        return new ArrayList<>(eventNames);
    }

    public List<String> log() {
        return new ArrayList<>(log);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath();
        Map<String, String> form = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String detail = form.isEmpty() ? "" : " " + form;
        int status = 200;
        String body;
        Matcher union = UNION_CONFIG.matcher(path);
        if ("GET".equals(method) && union.matches()) {
            body = read(new File(dataDir, union.group(1) + ".json"));
            if (body == null) {
                status = 404;
                body = "no config for " + union.group(1);
            }
        } else if ("POST".equals(method) && path.equals("/common/config/v2/info")) {
            String config = form.get("app_name") == null ? null : read(new File(dataDir, "bms/" + form.get("app_name") + ".json"));
            body = config == null ? error(404, "unknown app") : "{\"code\":0,\"data\":" + config.trim() + "}";
        } else if ("POST".equals(method) && path.equals("/stat/v1/uuid")) {
            String appId = form.get("app_id");
            String deviceId = form.get("device_id");
            body = empty(appId) || empty(deviceId) ? error(400, "missing app_id or device_id")
                    : ok("uuid", uuids.computeIfAbsent(appId + "/" + deviceId, k -> UUID.randomUUID().toString()));
        } else if ("POST".equals(method) && path.equals("/stat/v1/events")) {
            List<String> names = names(form.get("events"));
            detail = names == null ? " unparsable events" : " " + names.size() + " events";
            if (!uuids.containsValue(String.valueOf(form.get("uuid")))) {
                body = error(401, "unknown uuid");
            } else if (names == null) {
                body = error(400, "unparsable events");
            } else {
                eventNames.addAll(names);
                body = ok("received", names.size());
            }
        } else if ("POST".equals(method) && path.equals("/stat/v1/uuid/sync")) {
            String uuid = String.valueOf(form.get("uuid"));
            body = uuids.containsValue(uuid) ? ok("uuid", uuid) : error(401, "unknown uuid");
        } else {
            status = 404;
            body = "not found";
        }
        String line = method + " " + path + detail + " -> " + status + (body.startsWith("{\"code\"") ? " " + body : "");
        log.add(line);
        System.out.println("[StubServer] " + line);
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", status == 200 ? "application/json; charset=utf-8" : "text/plain");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The names of a JSON array of events, null when it isn't one or an event has no name. */
    private static List<String> names(String events) {
        try {
            List<String> names = new ArrayList<>();
            for (JsonElement event : JsonParser.parseString(events).getAsJsonArray()) {
                names.add(event.getAsJsonObject().get("name").getAsString());
            }
            return names;
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static Map<String, String> form(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (!pair.isEmpty()) {
                int eq = pair.indexOf('=');
                form.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static String read(File file) throws IOException {
        return file.isFile() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : null;
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static String ok(String key, Object value) {
        JsonObject data = new JsonObject();
        data.add(key, new Gson().toJsonTree(value));
        JsonObject reply = new JsonObject();
        reply.addProperty("code", 0);
        reply.add("data", data);
        return reply.toString();
    }

    private static String error(int code, String msg) {
        JsonObject reply = new JsonObject();
        reply.addProperty("code", code);
        reply.addProperty("msg", msg);
        return reply.toString();
    }

    /** Arguments: port (default 18080), data folder (default stubs/server/data). */
    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080,
                new File(args.length > 1 ? args[1] : "stubs/server/data"));
        System.out.println("StubServer on " + server.url());
    }
}
