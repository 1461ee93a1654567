// Stand-in for the wallet's own server, which can't be had: the route table of the test server.
package walletserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Method + exact path -> handler. Handlers run one at a time under the state lock, so they read
 * and change {@link ServerState} freely. To answer more paths, write a class with a
 * {@code static void register(Router r)} next to {@link AuthRoutes} and call it from
 * {@link WalletServer#start()}.
 */
public final class Router {

    /** Answers one request from the state; throw {@link HttpError} for an error reply. */
    public interface Handler {
        Reply handle(Req req, ServerState state) throws HttpError;
    }

    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    public Router add(String method, String path, Handler handler) {
        routes.put(method.toUpperCase() + " " + path, handler);
        return this;
    }

    public Handler find(String method, String path) {
        return routes.get(method.toUpperCase() + " " + path);
    }

    boolean knowsPath(String path) {
        for (String key : routes.keySet()) {
            if (key.substring(key.indexOf(' ') + 1).equals(path)) return true;
        }
        return false;
    }

    /** One received request. Header names are matched without regard to case. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> headers;
        public final String body;
        private JsonObject json;

        Req(String method, String path, String rawQuery, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = Collections.unmodifiableMap(parseQuery(rawQuery));
            TreeMap<String, String> h = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            h.putAll(headers);
            this.headers = Collections.unmodifiableMap(h);
            this.body = body == null ? "" : body;
        }

        public String header(String name) {
            return headers.get(name);
        }

        /** The token after "Bearer " in Authorization, or null when there is none. */
        public String bearer() {
            String value = header("Authorization");
            if (value == null) return null;
            value = value.trim();
            if (value.regionMatches(true, 0, "Bearer", 0, 6)) value = value.substring(6).trim();
            return value.isEmpty() ? null : value;
        }

        /** The body as a JSON object; an empty object when the body is empty or not an object. */
        public JsonObject json() {
            if (json == null) {
                JsonObject parsed = new JsonObject();
                try {
                    JsonElement e = JsonParser.parseString(body);
                    if (e != null && e.isJsonObject()) parsed = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: handlers see an empty object and refuse missing fields
                }
                json = parsed;
            }
            return json;
        }

        /** First non-empty string among the given body fields, or null. */
        public String str(String... names) {
            for (String n : names) {
                JsonElement e = json().get(n);
                if (e != null && e.isJsonPrimitive()) {
                    String s = e.getAsString().trim();
                    if (!s.isEmpty()) return s;
                }
            }
            return null;
        }

        private static Map<String, String> parseQuery(String raw) {
            Map<String, String> out = new LinkedHashMap<>();
            if (raw == null || raw.isEmpty()) return out;
            for (String part : raw.split("&")) {
                int eq = part.indexOf('=');
                String k = eq < 0 ? part : part.substring(0, eq);
                String v = eq < 0 ? "" : part.substring(eq + 1);
                out.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
            }
            return out;
        }
    }

    /** A JSON reply with its HTTP status. */
    public static final class Reply {
        public final int status;
        public final JsonElement body;

        public Reply(int status, JsonElement body) {
            this.status = status;
            this.body = body;
        }

        public static Reply ok(JsonElement body) {
            return new Reply(200, body);
        }

        /**
         * The error body the app reads (ErrorResponse / LoginInitErrorResponse):
         * {"status":"failure","errorCode":..,"header":..,"message":..}. Volley's parseFailure passes
         * the message on only when both message and errorCode are set, so both always are.
         */
        public static Reply error(int status, String errorCode, String header, String message) {
            JsonObject o = new JsonObject();
            o.addProperty("status", "failure");
            o.addProperty("errorCode", errorCode);
            o.addProperty("header", header);
            o.addProperty("message", message);
            return new Reply(status, o);
        }
    }

    /** Thrown by a handler to answer with an error reply. */
    public static final class HttpError extends Exception {
        private static final long serialVersionUID = 1L;
        public final Reply reply;

        public HttpError(Reply reply) {
            super(reply.status + " " + reply.body);
            this.reply = reply;
        }

        public HttpError(int status, String errorCode, String header, String message) {
            this(Reply.error(status, errorCode, header, message));
        }
    }
}
