// Stand-in for the programme's sync server, which can't be had here. It answers the app's sync
// and download requests over HTTP from the records of a JSON file: {"path": [records], ...}.
// Start it with: SyncServer <data file> [port]
package swlserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class SyncServer {
    /** Where a request's cwacId is looked for in a record: the field that each path's records carry. */
    private static final List<String> CWAC_FIELDS = Arrays.asList("cwacKey", "cwackey", "cwac_key", "cwacid");
    /** The paths that answer {"result": [...]} without a count. */
    private static final List<String> RESULT_ONLY = Arrays.asList("cbvs", "savings-groups", "cwacs-quota");

    private final HttpServer server;
    private final JSONObject records;
    private final Map<String, Long> lastSync = new ConcurrentHashMap<>();

    public SyncServer(JSONObject records, int port) throws IOException {
        this.records = records;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The time of the user's last sync, in milliseconds, or null when the user never synced. */
    public Long lastSync(String userId) {
        return lastSync.get(userId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        try {
            JSONObject request = readRequest(exchange);
            if (path.equals("user-sync")) {
                lastSync.put(request.getString("userId"), System.currentTimeMillis());
                respond(exchange, 200, new JSONObject().put("status", true).toString());
                return;
            }
            JSONArray all = records.optJSONArray(path);
            if (all == null) {
                respond(exchange, 404, "{\"error\": \"no such path: " + path + "\"}");
                return;
            }
            JSONArray result = select(all, request);
            if (path.endsWith(".php")) {
                respond(exchange, 200, result.toString());
            } else if (RESULT_ONLY.contains(path)) {
                respond(exchange, 200, new JSONObject().put("result", result).toString());
            } else {
                respond(exchange, 200, new JSONObject().put("count", result.length()).put("result", result).toString());
            }
        } catch (JSONException e) {
            respond(exchange, 400, JSONObject.quote(e.getMessage()));
        }
    }

    /** The records of the requested CWAC, district and phase, for each of these that the request sends, paged. */
    private static JSONArray select(JSONArray all, JSONObject request) throws JSONException {
        int offset = request.optInt("offset", 0);
        int limit = request.optInt("limit", Integer.MAX_VALUE);
        JSONArray result = new JSONArray();
        int matched = 0;
        for (int i = 0; i < all.length() && result.length() < limit; i++) {
            JSONObject record = all.getJSONObject(i);
            if (matches(record, cwacField(record), request, "cwacId")
                    && matches(record, "districtId", request, "districtId")
                    && matches(record, "phase", request, "phase")
                    && matched++ >= offset) {
                result.put(record);
            }
        }
        return result;
    }

    private static String cwacField(JSONObject record) {
        for (String field : CWAC_FIELDS) {
            if (record.has(field)) {
                return field;
            }
        }
        return CWAC_FIELDS.get(0);
    }

    private static boolean matches(JSONObject record, String field, JSONObject request, String param) {
        return !request.has(param) || String.valueOf(record.opt(field)).equals(String.valueOf(request.opt(param)));
    }

    /** The query string's fields with the body's: a JSON object, or form fields. */
    private static JSONObject readRequest(HttpExchange exchange) throws IOException, JSONException {
        JSONObject request = new JSONObject();
        putFormFields(request, exchange.getRequestURI().getRawQuery());
        String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8).trim();
        if (body.startsWith("{")) {
            JSONObject json = new JSONObject(body);
            for (java.util.Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                request.put(key, json.get(key));
            }
        } else {
            putFormFields(request, body);
        }
        return request;
    }

    private static void putFormFields(JSONObject request, String form) throws IOException, JSONException {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            String[] kv = pair.split("=", 2);
            request.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void respond(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws Exception {
        String data = new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8);
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 8080;
        SyncServer server = new SyncServer(new JSONObject(data), port);
        System.out.println("Sync server stand-in on 127.0.0.1:" + server.getPort() + "/");
    }
}
