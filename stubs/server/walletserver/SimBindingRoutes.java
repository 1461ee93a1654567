// Stand-in for the wallet's own server, which can't be had: SIM binding by an SMS from the device.
package walletserver;

import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;
import walletserver.ServerState.LoginRequest;
import walletserver.ServerState.Stage;

/**
 * SIM binding (PermissionActivity). A login whose phone needs binding answers flow "sim_binding"
 * with actionUrl = BASE/olamoney/v1/sim-binding/verify?requestId=ID, and while binding the app's
 * access token is that requestId.
 * <ul>
 * <li>GET actionUrl: the SMS the app is to send from its SIM ({smsTo, smsText}).</li>
 * <li>POST /sms-gateway/inbound {from, to, text}: the operator delivering an SMS that a device
 * sent to the binding number. The start launcher and tests call it (or {@link #receiveSms}) with
 * what the device sent, as they read the OTP outbox in place of an SMS the other way.</li>
 * <li>POST actionUrl: ends the login with a session once the SMS came from the login's phone.</li>
 * </ul>
 */
final class SimBindingRoutes {

    /** The number the binding SMS goes to. */
    static final String BINDING_NUMBER = "56767";

    /** Binding SMS of one login request: the text asked for, and the phone it came from. */
    private static final class Binding {
        final String text;
        String from;

        Binding(String text) {
            this.text = text;
        }
    }

    // Per server; handlers and receiveSms run under the state lock.
    private static final Map<ServerState, Map<String, Binding>> BINDINGS = new WeakHashMap<>();

    private SimBindingRoutes() {
    }

    static void register(Router r) {
        r.add("GET", "/olamoney/v1/sim-binding/verify", SimBindingRoutes::instructions);
        r.add("POST", "/olamoney/v1/sim-binding/verify", SimBindingRoutes::verify);
        r.add("POST", "/sms-gateway/inbound", SimBindingRoutes::inbound);
    }

    // ---- GET verify?requestId: {status:"pending", requestId, smsTo, smsText} ----------------------

    static Reply instructions(Req req, ServerState st) throws HttpError {
        LoginRequest lr = bindingRequest(req, st);
        Map<String, Binding> bindings = bindings(st);
        Binding b = bindings.get(lr.requestId);
        if (b == null) {
            b = new Binding("WALLET BIND " + st.newId("").substring(0, 8).toUpperCase());
            bindings.put(lr.requestId, b);
        }
        JsonObject o = new JsonObject();
        o.addProperty("status", "pending");
        o.addProperty("requestId", lr.requestId);
        o.addProperty("smsTo", BINDING_NUMBER);
        o.addProperty("smsText", b.text);
        return Reply.ok(o);
    }

    // ---- POST verify?requestId: {status, flow:"login", requestId, session} -----------------------

    static Reply verify(Req req, ServerState st) throws HttpError {
        LoginRequest lr = bindingRequest(req, st);
        Binding b = bindings(st).get(lr.requestId);
        if (b == null || b.from == null) {
            throw new HttpError(400, "sms_not_received", "SMS not received",
                    "We have not received the verification SMS from your phone yet. Please try again.");
        }
        if (!b.from.equals(lr.phone)) {
            throw new HttpError(400, "sim_mismatch", "Different SIM",
                    "The SMS came from another number. Use the SIM of the number you log in with.");
        }
        Account a = st.accounts.get(lr.phone);
        if (a == null) throw new HttpError(400, "request_expired", "Request expired", "Please start again.");
        lr.stage = Stage.DONE;
        a.simBound = true;
        bindings(st).remove(lr.requestId);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("flow", "login");
        o.addProperty("requestId", lr.requestId);
        o.add("session", st.sessionJson(st.issueTokens(a)));
        return Reply.ok(o);
    }

    // ---- POST /sms-gateway/inbound {from, to, text} ------------------------------------------------

    static Reply inbound(Req req, ServerState st) throws HttpError {
        String from = req.str("from");
        String text = req.str("text");
        if (from == null || text == null) throw new HttpError(400, "bad_request", "Invalid request", "from and text are needed.");
        boolean matched = receiveSms(st, from, req.str("to"), text);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("matched", matched);
        return Reply.ok(o);
    }

    /**
     * Records an SMS that reached the binding number; true when it is a binding SMS still awaited.
     * Call under the state lock ({@code server.withState(st -> SimBindingRoutes.receiveSms(...))}).
     */
    static boolean receiveSms(ServerState st, String from, String to, String text) {
        if (to != null && !BINDING_NUMBER.equals(to.trim())) return false;
        String digits = from.replaceAll("\\D", "");
        String phone = digits.length() > 10 ? digits.substring(digits.length() - 10) : digits;
        for (Binding b : bindings(st).values()) {
            if (b.from == null && b.text.equals(text.trim())) {
                b.from = phone;
                return true;
            }
        }
        return false;
    }

    // ---- helpers ----------------------------------------------------------------------------------

    private static Map<String, Binding> bindings(ServerState st) {
        return BINDINGS.computeIfAbsent(st, k -> new HashMap<>());
    }

    /** The login request named by ?requestId, in its binding stage, with its id as the Bearer. */
    private static LoginRequest bindingRequest(Req req, ServerState st) throws HttpError {
        String id = req.query.get("requestId");
        if (id == null) id = req.str("requestId");
        LoginRequest lr = id == null ? null : st.loginRequests.get(id);
        if (lr == null || lr.stage != Stage.SIM_BINDING) {
            throw new HttpError(400, "request_expired", "Request expired",
                    "This login request is no longer valid. Please start again.");
        }
        if (!id.equals(req.bearer())) {
            throw new HttpError(401, "unauthorized", "Session expired", "Not allowed to bind for this request.");
        }
        return lr;
    }
}
