// Stand-in for the wallet's own server, which can't be had: the device's push token, push acks
// and the analytics events the app uploads.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * Keeps, per server: the push token of each account (login) and of each install (no account),
 * the acks of pushes, and the events uploaded, signed in or not. Tests read them through
 * {@link #of(WalletServer)}.
 */
public final class ConnectRoutes {

    private static final Map<ServerState, ConnectRoutes> ALL = new WeakHashMap<>();

    /** phone -> push token of its latest login registration. */
    public final Map<String, String> loginTokens = new HashMap<>();
    /** Push tokens registered by installs, in order. */
    public final List<String> installTokens = new ArrayList<>();
    /** One entry per ack: the push id and what happened to it ("delivered", "open", ...). */
    public final List<JsonObject> pushAcks = new ArrayList<>();
    /** Each uploaded event (name, attrs, ...), with "phone" when the upload was signed in. */
    public final List<JsonObject> events = new ArrayList<>();

    private ConnectRoutes() {
    }

    static ConnectRoutes of(ServerState st) {
        synchronized (ALL) {
            return ALL.computeIfAbsent(st, k -> new ConnectRoutes());
        }
    }

    /** What this server has received. Read it under {@code server.withState}. */
    public static ConnectRoutes of(WalletServer server) {
        return server.withState(ConnectRoutes::of);
    }

    static void register(Router r) {
        r.add("POST", "/orchestrationService/v1/cds/login", ConnectRoutes::loginToken);
        r.add("POST", "/orchestrationService/v1/cds/install", ConnectRoutes::installToken);
        r.add("POST", "/marketing/v2/feedback/push", ConnectRoutes::pushAck);
        r.add("POST", "/connectservice/v1/connect/event", (req, st) -> events(req, st, true));
        r.add("POST", "/connectservice/v1/connect/public/event", (req, st) -> events(req, st, false));
    }

    /** GcmRegistrationBody of a signed-in user: the token becomes the account's. */
    static Reply loginToken(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        String token = token(req);
        of(st).loginTokens.put(a.phone, token);
        return success();
    }

    /** GcmRegistrationBody of an install, signed in or not. */
    static Reply installToken(Req req, ServerState st) throws HttpError {
        of(st).installTokens.add(token(req));
        return success();
    }

    private static String token(Req req) throws HttpError {
        String token = req.str("registrationId");
        if (token == null) {
            throw new HttpError(400, "invalid_request", "Could not register", "registrationId is missing.");
        }
        return token;
    }

    /** One ack (an object) or several (an array); each names its push. */
    static Reply pushAck(Req req, ServerState st) throws HttpError {
        List<JsonObject> acks = objects(req.body);
        if (acks.isEmpty()) {
            throw new HttpError(400, "invalid_request", "Could not record", "No ack in the body.");
        }
        of(st).pushAcks.addAll(acks);
        return success();
    }

    /**
     * One event (an object with "name") or a batch (an array, or an object holding "events").
     * The signed-in path needs the bearer token of an account.
     */
    static Reply events(Req req, ServerState st, boolean signedIn) throws HttpError {
        Account a = signedIn ? st.requireAccount(req) : null;
        List<JsonObject> events = objects(req.body);
        for (JsonObject e : events) {
            if (!e.has("name")) {
                throw new HttpError(400, "invalid_request", "Could not record", "An event has no name.");
            }
        }
        for (JsonObject e : events) {
            if (a != null) e.addProperty("phone", a.phone);
            of(st).events.add(e);
        }
        return success();
    }

    private static List<JsonObject> objects(String body) throws HttpError {
        JsonElement parsed;
        try {
            parsed = JsonParser.parseString(body);
        } catch (RuntimeException e) {
            throw new HttpError(400, "invalid_request", "Could not read", "The body is not JSON.");
        }
        List<JsonObject> out = new ArrayList<>();
        if (parsed != null && parsed.isJsonObject() && parsed.getAsJsonObject().has("events")
                && parsed.getAsJsonObject().get("events").isJsonArray()) {
            parsed = parsed.getAsJsonObject().get("events");
        }
        if (parsed != null && parsed.isJsonArray()) {
            for (JsonElement e : (JsonArray) parsed) {
                if (e.isJsonObject()) out.add(e.getAsJsonObject());
            }
        } else if (parsed != null && parsed.isJsonObject()) {
            out.add(parsed.getAsJsonObject());
        }
        return out;
    }

    private static Reply success() {
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return Reply.ok(o);
    }
}
