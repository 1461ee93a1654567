// Stand-in for the wallet's own server, which can't be had: about text, payment limits and the
// password change.
package walletserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

import walletserver.Router.HttpError;
import walletserver.Router.Reply;
import walletserver.Router.Req;
import walletserver.ServerState.Account;

/**
 * The account settings paths: the password change (PasswordEndpoint.changePassword), the about text (AboutOlaMoneyEndpoint, data file about.json) and
 * the payment limits (PaymentLimitsEndpoint). A limit change is held until the OTP sent to the
 * outbox is confirmed: setLimit answers a reference id, validateLimit applies the change, and
 * resendOtp sends a fresh OTP for it. A limit of -1 means none set. All need the Bearer token.
 */
public final class AccountSettingsRoutes {

    private static final int MAX_WRONG_OTP = 3;

    /** Count and amount (rupees) of one payment type; -1 for no limit. */
    private static final class Limit {
        long count = -1;
        long amount = -1;
    }

    /** A limit change waiting for its OTP. */
    private static final class PendingChange {
        final String phone;
        final String type;
        final long count;
        final long amount;
        String otp;
        int wrongAttempts;

        PendingChange(String phone, String type, long count, long amount) {
            this.phone = phone;
            this.type = type;
            this.count = count;
            this.amount = amount;
        }
    }

    /** Per server: limits by phone and type, pending changes by reference id. */
    private static final class Limits {
        final Map<String, Map<String, Limit>> byPhone = new HashMap<>();
        final Map<Long, PendingChange> pending = new HashMap<>();
        long nextReference = 5001;
    }

    // Handlers run under the state lock.
    private static final Map<ServerState, Limits> LIMITS = new WeakHashMap<>();
    private static final SecureRandom RANDOM = new SecureRandom();

    private AccountSettingsRoutes() {
    }

    static void register(Router r) {
        r.add("GET", "/orchestrationService/v2/combinedDashboard/aboutOlaMoney", AccountSettingsRoutes::about);
        r.add("POST", "/olamoney/v1/user/global/getLimit", AccountSettingsRoutes::getLimit);
        r.add("POST", "/olamoney/v1/user/global/setLimit", AccountSettingsRoutes::setLimit);
        r.add("POST", "/olamoney/v1/user/global/validateLimit", AccountSettingsRoutes::validateLimit);
        r.add("POST", "/olamoney/v1/user/global/resendOtp", AccountSettingsRoutes::resendOtp);
        r.add("POST", "/olamoney/v3/users/changePassword", AccountSettingsRoutes::changePassword);
    }

    // ---- changePassword {currentPassword, newPassword, confirmPassword}: ChangePasswordResponse -----

    /** Passwords by phone, per server; an account of the OTP login has none until one is set. */
    private static final Map<ServerState, Map<String, String>> PASSWORDS = new WeakHashMap<>();

    /** The password the user set earlier (the legacy password login), or null for none. */
    public static void setPassword(ServerState st, String phone, String password) {
        passwords(st).put(phone, password);
    }

    public static String password(ServerState st, String phone) {
        return passwords(st).get(phone);
    }

    /**
     * A refusal is a 200 with status "failure": INCORRECT_PASSWORD when the current password is
     * not the account's, PASSWORD_MISMATCH or INVALID_PASSWORD (6 to 20 characters, a letter and a
     * digit, no spaces) for the new one. A change ends the session, so the app logs in again.
     */
    static Reply changePassword(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        String current = req.str("currentPassword");
        String next = req.str("newPassword");
        JsonObject o = new JsonObject();
        o.addProperty("status", "failure");
        if (current == null || !current.equals(passwords(st).get(a.phone))) {
            o.addProperty("reason", "INCORRECT_PASSWORD");
            o.addProperty("text", "The current password is incorrect.");
        } else if (next == null || !next.equals(req.str("confirmPassword"))) {
            o.addProperty("reason", "PASSWORD_MISMATCH");
            o.addProperty("text", "The new passwords do not match.");
        } else if (!next.matches("\\S{6,20}") || !next.matches(".*\\p{L}.*") || !next.matches(".*\\d.*")) {
            o.addProperty("reason", "INVALID_PASSWORD");
            o.addProperty("text", "Use 6 to 20 characters with a letter and a digit, and no spaces.");
        } else {
            passwords(st).put(a.phone, next);
            st.revokeSession(req.bearer());
            o.addProperty("status", "success");
            o.addProperty("text", "Your password has been changed.");
        }
        return Reply.ok(o);
    }

    private static Map<String, String> passwords(ServerState st) {
        return PASSWORDS.computeIfAbsent(st, k -> new HashMap<>());
    }

    // ---- about: {status, message, data:{aboutDescription}} -----------------------------------------

    static Reply about(Req req, ServerState st) throws HttpError {
        st.requireAccount(req);
        JsonObject data = new JsonObject();
        data.addProperty("aboutDescription", load("about.json").get("aboutDescription").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        o.addProperty("message", "");
        o.add("data", data);
        return Reply.ok(o);
    }

    // ---- getLimit {type:"all"}: PaymentLimitsResponse ----------------------------------------------

    static Reply getLimit(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        return Reply.ok(limitsJson(limits(st), a.phone));
    }

    // ---- setLimit {type, txn_limit, txn_count}: {user_global_limit_intermediate_reference_id} -------

    static Reply setLimit(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        String type = req.str("type");
        if (!"p2p".equals(type) && !"p2bank".equals(type) && !"p2m".equals(type)) {
            throw new HttpError(400, "bad_request", "Invalid request", "Unknown payment type.");
        }
        long amount = number(req, "txn_limit");
        long count = number(req, "txn_count");
        // -1 and -1 reset the limit; otherwise both must be positive.
        boolean reset = amount == -1 && count == -1;
        if (!reset && (amount <= 0 || count <= 0)) {
            throw new HttpError(400, "bad_request", "Invalid limit", "Enter an amount and a number of payments above zero.");
        }
        Limits l = limits(st);
        PendingChange change = new PendingChange(a.phone, type, count, amount);
        long reference = l.nextReference++;
        l.pending.put(reference, change);
        sendOtp(st, change);
        JsonObject o = new JsonObject();
        o.addProperty("user_global_limit_intermediate_reference_id", reference);
        return Reply.ok(o);
    }

    // ---- validateLimit {user_global_limit_intermediate_reference_id, otp}: PaymentLimitsResponse ----

    static Reply validateLimit(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        Limits l = limits(st);
        long reference = number(req, "user_global_limit_intermediate_reference_id");
        PendingChange change = l.pending.get(reference);
        if (change == null || !change.phone.equals(a.phone)) {
            throw new HttpError(400, "request_expired", "Request expired", "This limit change is no longer valid. Please start again.");
        }
        String otp = req.str("otp");
        if (otp == null || !otp.equals(change.otp)) {
            change.wrongAttempts++;
            if (change.wrongAttempts >= MAX_WRONG_OTP) {
                l.pending.remove(reference);
                throw new HttpError(400, "request_expired", "Too many attempts", "Too many wrong OTPs. Please start again.");
            }
            throw new HttpError(400, "bad_request", "Incorrect OTP", "The OTP you entered is incorrect.");
        }
        l.pending.remove(reference);
        Limit limit = limitsOf(l, a.phone).computeIfAbsent(change.type, k -> new Limit());
        limit.count = change.count;
        limit.amount = change.amount;
        return Reply.ok(limitsJson(l, a.phone));
    }

    // ---- resendOtp {user_global_limit_intermediate_reference_id} -----------------------------------

    static Reply resendOtp(Req req, ServerState st) throws HttpError {
        Account a = st.requireAccount(req);
        PendingChange change = limits(st).pending.get(number(req, "user_global_limit_intermediate_reference_id"));
        if (change == null || !change.phone.equals(a.phone)) {
            throw new HttpError(400, "request_expired", "Request expired", "This limit change is no longer valid. Please start again.");
        }
        sendOtp(st, change);
        JsonObject o = new JsonObject();
        o.addProperty("status", "success");
        return Reply.ok(o);
    }

    /** The phone's limits as getLimit answers them (call inside withState). */
    public static JsonObject paymentLimits(ServerState st, String phone) {
        return limitsJson(limits(st), phone);
    }

    // ---- helpers ------------------------------------------------------------------------------------

    private static void sendOtp(ServerState st, PendingChange change) {
        StringBuilder otp = new StringBuilder();
        for (int i = 0; i < ServerState.OTP_LENGTH; i++) otp.append(RANDOM.nextInt(10));
        change.otp = otp.toString();
        String text = change.otp + " is your OTP to change your wallet payment limit. Do not share it with anyone.";
        st.outbox.add(new ServerState.OutboxMessage(change.phone, "sms", text, change.otp, st.now()));
    }

    private static JsonObject limitsJson(Limits l, String phone) {
        Map<String, Limit> mine = limitsOf(l, phone);
        JsonObject o = new JsonObject();
        o.add("peerPaymentLimit", limitJson(mine.get("p2p")));
        o.add("bankPaymentLimit", limitJson(mine.get("p2bank")));
        return o;
    }

    private static JsonObject limitJson(Limit limit) {
        JsonObject o = new JsonObject();
        o.addProperty("transactionCount", limit == null ? -1 : limit.count);
        o.addProperty("transactionAmount", limit == null ? -1 : limit.amount);
        return o;
    }

    private static Limits limits(ServerState st) {
        return LIMITS.computeIfAbsent(st, k -> new Limits());
    }

    private static Map<String, Limit> limitsOf(Limits l, String phone) {
        return l.byPhone.computeIfAbsent(phone, k -> new HashMap<>());
    }

    private static long number(Req req, String name) throws HttpError {
        String value = req.str(name);
        try {
            return value == null ? 0 : Long.parseLong(value);
        } catch (NumberFormatException e) {
            throw new HttpError(400, "bad_request", "Invalid request", name + " must be a number.");
        }
    }

    private static JsonObject load(String name) {
        InputStream in = AccountSettingsRoutes.class.getResourceAsStream("/walletserver/" + name);
        if (in == null) throw new IllegalStateException("Missing /walletserver/" + name + " (stubs/server-data)");
        try (Reader r = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + name, e);
        }
    }
}
