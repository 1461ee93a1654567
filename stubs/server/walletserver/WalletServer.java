// Stand-in for the wallet's own server, which can't be had: a small HTTP server on 127.0.0.1
// that answers the paths the app's endpoint classes build, from in-memory state.
package walletserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.zip.GZIPInputStream;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;
import walletserver.ServerState.LoginRequest;
import walletserver.ServerState.OutboxMessage;
import walletserver.ServerState.Stage;
import walletserver.ServerState.Tokens;

/**
 * Start with {@code WalletServer server = WalletServer.start();}, point the app at
 * {@code server.baseUrl()} (Endpoint.setBaseUrl and the session base URL), read OTPs with
 * {@code server.lastOtp(phone)}, and {@code server.stop()} at the end.
 */
public final class WalletServer {

    /** One request as received: method, path (no query), query string, headers, body. */
    public static final class RequestRecord {
        public final String method;
        public final String path;
        public final String query;
        public final Map<String, String> headers;
        public final String body;

        RequestRecord(String method, String path, String query, Map<String, String> headers, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String method() { return method; }
        public String path() { return path; }

        @Override
        public String toString() {
            return method + " " + path;
        }
    }

    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final HttpServer http;
    private final ExecutorService executor;
    private final ServerState state = new ServerState();
    private final Router router = new Router();
    private final List<RequestRecord> requests = Collections.synchronizedList(new ArrayList<>());

    private WalletServer() throws IOException {
        AuthRoutes.register(router);
        AccountRoutes.register(router);
        SimBindingRoutes.register(router);
        AccountSettingsRoutes.register(router);
        HomeRoutes.register(router);
        TransactionRoutes.register(router);
        BillRoutes.register(router);
        MoneyInRoutes.register(router);
        TransferRoutes.register(router);
        CreditRoutes.register(router);
        LoanRoutes.register(router);
        PostpaidRoutes.register(router);
        InsuranceRoutes.register(router);
        ConnectRoutes.register(router);
        CardLookupRoutes.register(router);
        // A path that no route class registers is answered 404 (405 for another method of a known path).
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wallet-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::serve);
        http.createContext(ConnectRoutes.IMAGE_PATH, ConnectRoutes::image);
        state.baseUrl = "http://127.0.0.1:" + http.getAddress().getPort();
    }

    /** Binds 127.0.0.1 on a free port and starts answering. */
    public static WalletServer start() {
        try {
            WalletServer s = new WalletServer();
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot start the wallet server", e);
        }
    }

    /** "http://127.0.0.1:PORT", with no trailing slash. */
    public String baseUrl() {
        return state.baseUrl;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    // ---- what the server received and sent ----------------------------------------------------

    /** Every request received so far, in order, including ones no route answered. */
    public List<RequestRecord> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    /** Every message sent so far (SMS with OTPs, IVR calls), oldest first. */
    public List<OutboxMessage> outbox() {
        synchronized (state) {
            return new ArrayList<>(state.outbox);
        }
    }

    /** The newest OTP sent to the phone, or null if none was. */
    public String lastOtp(String phone) {
        synchronized (state) {
            for (int i = state.outbox.size() - 1; i >= 0; i--) {
                OutboxMessage m = state.outbox.get(i);
                if (m.phone.equals(phone) && m.otp != null) return m.otp;
            }
            return null;
        }
    }

    // ---- seeding and switches for tests -------------------------------------------------------

    /** Creates (or replaces) an account with a cash balance in paise. */
    public Account addAccount(String phone, String name, long balancePaise) {
        synchronized (state) {
            return state.createAccount(phone, name, "", balancePaise);
        }
    }

    public Account addAccount(String phone, String name, String email, long balancePaise) {
        synchronized (state) {
            return state.createAccount(phone, name, email, balancePaise);
        }
    }

    /** The account for the phone, or null. Change its fields inside {@link #withState}. */
    public Account account(String phone) {
        synchronized (state) {
            return state.accounts.get(phone);
        }
    }

    /** A fresh session for an existing account, so a test can start logged in. */
    public Tokens issueTokens(String phone) {
        synchronized (state) {
            Account a = state.accounts.get(phone);
            if (a == null) throw new IllegalArgumentException("No account for " + phone);
            return state.issueTokens(a);
        }
    }

    /** Every access token issued so far expires now; the next call with one gets 401. */
    public void expireAccessTokens() {
        synchronized (state) {
            state.expireAccessTokens();
        }
    }

    /** Lifetime of access tokens issued from now on (default one hour). */
    public void setAccessTokenLifetimeMillis(long millis) {
        synchronized (state) {
            state.accessTokenLifetimeMillis = millis;
        }
    }

    /** User config answers forceLogout = value. */
    public void setForceLogout(boolean value) {
        synchronized (state) {
            state.forceLogout = value;
        }
    }

    /** User config answers forceUpdate = value, with the reason the upgrade dialog shows. */
    public void setForceUpdate(boolean value, String reason) {
        synchronized (state) {
            state.forceUpdate = value;
            state.forceUpdateReason = reason == null ? "" : reason;
        }
    }

    /** After the OTP, this phone's login goes through an IVR call (flow "ivr"). */
    public void setIvrRequired(String phone, boolean required) {
        synchronized (state) {
            if (required) state.ivrPhones.add(phone); else state.ivrPhones.remove(phone);
        }
    }

    /**
     * Answers the pending IVR call of the phone's newest login: "accepted", "rejected",
     * "failure" or "cancelled". Until then ivrStatus answers "initiated".
     */
    public void answerIvr(String phone, String status) {
        synchronized (state) {
            LoginRequest newest = null;
            for (LoginRequest lr : state.loginRequests.values()) {
                if (lr.phone.equals(phone) && lr.stage == Stage.IVR
                        && (newest == null || lr.otpIssuedAt >= newest.otpIssuedAt)) newest = lr;
            }
            if (newest == null) throw new IllegalStateException("No IVR call pending for " + phone);
            newest.ivrAnswer = status;
        }
    }

    /** Login or sign-up of this phone ends in SIM binding (flow "sim_binding"). */
    public void setSimBindingRequired(String phone, boolean required) {
        synchronized (state) {
            if (required) state.simBindingPhones.add(phone); else state.simBindingPhones.remove(phone);
        }
    }

    /** Suspends the phone for the given millis (user_suspended with freezeTime); 0 lifts it, -1 bans it. */
    public void suspend(String phone, long millis) {
        synchronized (state) {
            if (millis == 0) state.suspendedUntil.remove(phone);
            else state.suspendedUntil.put(phone, millis < 0 ? Long.MAX_VALUE : state.now() + millis);
        }
    }

    /** The billers have not sent the receipts of this phone's bill payments yet. */
    public void holdReceipts(String phone) {
        synchronized (state) {
            BillRoutes.holdReceipts(state, phone);
        }
    }

    /** Sets the account's soft-block state ("none" or a key of softBlockConfigMap). */
    public void setSoftBlockState(String phone, String softBlockState) {
        synchronized (state) {
            Account a = state.accounts.get(phone);
            if (a == null) throw new IllegalArgumentException("No account for " + phone);
            a.softBlockState = softBlockState;
        }
    }

    // ---- extension points ---------------------------------------------------------------------

    /** The route table, to add handlers: {@code server.routes().add("GET", "/path", (req, st) -> ...)}. */
    public Router routes() {
        return router;
    }

    /** Runs code against the state under the same lock the handlers hold. */
    public <T> T withState(Function<ServerState, T> f) {
        synchronized (state) {
            return f.apply(state);
        }
    }

    // ---- HTTP -----------------------------------------------------------------------------------

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            String method = ex.getRequestMethod().toUpperCase();
            String path = ex.getRequestURI().getRawPath();
            String query = ex.getRequestURI().getRawQuery();
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k, v.isEmpty() ? "" : v.get(0)));
            String body = readBody(ex);
            requests.add(new RequestRecord(method, path, query, Collections.unmodifiableMap(headers), body));

            Router.Handler h = router.find(method, path);
            if (h == null) {
                reply = router.knowsPath(path)
                        ? Reply.error(405, "method_not_allowed", "Not allowed", method + " is not answered on " + path)
                        : Reply.error(404, "not_found", "Not found", "No handler for " + method + " " + path);
            } else {
                Req req = new Req(method, path, query, headers, body);
                synchronized (state) {
                    try {
                        reply = h.handle(req, state);
                    } catch (HttpError e) {
                        reply = e.reply;
                    }
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = Reply.error(500, "internal_error", "Something went wrong", String.valueOf(e));
        }
        byte[] out = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(reply.status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        String enc = ex.getRequestHeaders().getFirst("Content-Encoding");
        if (enc != null && enc.toLowerCase().contains("gzip")) in = new GZIPInputStream(in);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) bos.write(buf, 0, n);
        return bos.toString(StandardCharsets.UTF_8);
    }
}
