// Stand-in for the wallet's own server, which can't be had: the device's push token, push acks,
// the analytics events the app uploads and their medium-priority config, and the in-app campaign
// rules, images and acks.
package walletserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import javax.imageio.ImageIO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * Keeps, per server: the push token of each account (login) and of each install (no account),
 * the acks of pushes, the events uploaded, signed in or not, the in-app rules fetches and the
 * in-app acks. The in-app rules are the campaigns of connect.json, the event config its
 * medium_priority_config. Tests read them through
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
    /** Phones whose app fetched the in-app rules, one entry per fetch. */
    public final List<String> rulesFetches = new ArrayList<>();
    /** Each in-app ack (campaign_id, event "shown"/"clicked"/"dismissed", ...), with "phone". */
    public final List<JsonObject> inAppAcks = new ArrayList<>();

    /** In-app path prefix of the campaign images; "c-101.png" after it names campaign c-101. */
    public static final String IMAGE_PATH = "/olaconnect/olacast/inapp/image/";
    private static JsonObject data;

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
        r.add("POST", "/olaconnect/olacast/inapp/get_template/default", ConnectRoutes::inAppRules);
        r.add("POST", "/olaconnect/v3/feedback", ConnectRoutes::inAppAck);
        r.add("GET", "/events/getConfig", (req, st) -> Reply.ok(data().getAsJsonObject("medium_priority_config")));
    }

    /** The campaigns of connect.json: their rules, with "{baseUrl}" for this server's. */
    static JsonArray campaigns() {
        return data().getAsJsonArray("campaigns");
    }

    private static synchronized JsonObject data() {
        if (data == null) {
            String path = "/walletserver/connect.json";
            InputStream in = ConnectRoutes.class.getResourceAsStream(path);
            if (in == null) {
                throw new IllegalStateException("Missing " + path + " on the class path (stubs/server-data)");
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                data = JsonParser.parseReader(reader).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + path, e);
            }
        }
        return data;
    }

    /** The rules of every campaign for a signed-in app ({"os":"android"}), under one request id. */
    static Reply inAppRules(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        if (!"android".equals(req.str("os"))) {
            throw new HttpError(400, "invalid_request", "Could not fetch", "os must be android.");
        }
        String requestId = UUID.randomUUID().toString();
        JsonArray content = new JsonArray();
        for (JsonElement c : campaigns()) {
            JsonObject campaign = st.withBaseUrl(c).getAsJsonObject();
            campaign.addProperty("request_id", requestId);
            content.add(campaign);
        }
        of(st).rulesFetches.add(a.phone);
        JsonObject o = new JsonObject();
        o.addProperty("request_id", requestId);
        o.addProperty("user_id", a.userId);
        o.addProperty("request_type", "inapp");
        o.add("content", content);
        return Reply.ok(o);
    }

    /** A batch of in-app acks; each names its campaign and what happened to it. */
    static Reply inAppAck(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        List<JsonObject> acks = objects(req.body);
        if (acks.isEmpty()) {
            throw new HttpError(400, "invalid_request", "Could not record", "No ack in the body.");
        }
        for (JsonObject ack : acks) {
            if (!ack.has("campaign_id") || !ack.has("event")) {
                throw new HttpError(400, "invalid_request", "Could not record", "An ack has no campaign or event.");
            }
        }
        for (JsonObject ack : acks) {
            ack.addProperty("phone", a.phone);
            of(st).inAppAcks.add(ack);
        }
        return success();
    }

    /** GET IMAGE_PATH + id + ".png": a small solid PNG for a known campaign, else 404. */
    static void image(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring(IMAGE_PATH.length());
        boolean known = false;
        for (JsonElement c : campaigns()) {
            known |= name.equals(c.getAsJsonObject().get("campaign_id").getAsString() + ".png");
        }
        if (!known || !"GET".equals(ex.getRequestMethod())) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        BufferedImage img = new BufferedImage(32, 16, BufferedImage.TYPE_INT_RGB);
        int green = new Color(0x2e, 0x7d, 0x32).getRGB();
        for (int x = 0; x < 32; x++) {
            for (int y = 0; y < 16; y++) img.setRGB(x, y, green);
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(img, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream os = ex.getResponseBody()) {
            png.writeTo(os);
        }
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
